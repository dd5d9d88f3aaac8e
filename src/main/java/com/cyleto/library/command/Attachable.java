package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;

/**
 * 所有注册到管理者之前的模块都必须要实现Attachable接口
 */
public interface Attachable {

    /**
     * 为各个模块设置数据接口
     * @param callback 数据通道接口
     */
    void attach(DataCallback callback);
}
