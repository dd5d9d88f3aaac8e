package com.cyleto.library.command;

/**
 * 灯控接口
 */
public interface LampApi extends Attachable {
}
