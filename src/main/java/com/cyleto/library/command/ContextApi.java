package com.cyleto.library.command;

/**
 * 需要Context才能实现的模块接口。
 */
public interface ContextApi extends Attachable {
}
