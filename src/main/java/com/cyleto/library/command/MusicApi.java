package com.cyleto.library.command;

/**
 * 所有与音乐播放相关的接口
 */
public interface MusicApi extends Attachable {
}
