package com.cyleto.library.command;

/**
 * 模式切换相关接口
 */
public interface ModeApi extends Attachable {
}
