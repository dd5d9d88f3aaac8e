/*
 * Process-wide singleton that owns one DeviceManager and registers command modules onto it.
 * initialize builds the DeviceManager from the given context, device type and callback. attach
 * then gives that manager's sender to each module as its data channel, and gives ContextCommands
 * the stored context. Modules must be attached after initialize or getProtocol, because attach
 * returns null while no DeviceManager exists.
 */
package com.cyleto.library;

import android.content.Context;

import com.cyleto.library.callback.DeviceCallback;
import com.cyleto.library.command.Attachable;
import com.cyleto.library.command.ContextCommands;
import com.cyleto.library.core.DeviceManager;

/**
 * 统一管理模块SDK库，只有通过注册该管理器上的模块，才能使用各个功能库。
 */
public class SdkManager {

    private static volatile SdkManager instance;
    private Context context;
    private int deviceType;
    private DeviceCallback callback;
    private DeviceManager protocol;

    protected SdkManager() { }

    public static SdkManager getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 为该管理器注册一个功能模块
     * @param extension 要注册的功能模块
     * @param <T> 要注册的功能模块类型
     * @return 传入的功能模块；若为DeviceManager则返回已有实例；未初始化时返回null。
     */
    public <T extends Attachable> T attach(T extension) {
        if (protocol != null) {
            // Passing a DeviceManager does not register it; the existing manager is returned
            // instead.
            if (extension instanceof DeviceManager) {
                return (T) protocol;
            }
            extension.attach(protocol.sender);
            if (extension instanceof ContextCommands) {
                ((ContextCommands) extension).setContext(context);
            }
            return extension;
        }
        return null;
    }

    /**
     * 初始化
     * @param context 上下文
     * @param deviceType 设备类型
     * @param callback 设备相关事件回调
     */
    public void initialize(Context context, int deviceType, DeviceCallback callback) {
        this.context = context;
        this.deviceType = deviceType;
        this.callback = callback;
        // Each call builds a new DeviceManager, and modules attached before keep the sender of the
        // previous one.
        protocol = new DeviceManager(context, deviceType, callback);
    }

    public DeviceManager getProtocol() {
        if (protocol == null) {
            protocol = new DeviceManager(context, deviceType, callback);
        }
        return protocol;
    }


}
