package com.cyleto.library.command;

/**
 * Fm相关接口
 */
public interface FmApi extends Attachable {
}
