package com.cyleto.library.command;

/**
 * 均衡器相关接口
 */
public interface EqualizerApi extends Attachable {
}
