package com.cyleto.library.command;

/**
 * 音频相关控制接口
 */
public interface VolumeApi extends Attachable {
}
