/*
 * Plain holder for a track's name and number, which stay null and 0 until set.
 */
package com.cyleto.library.model;

import java.io.Serializable;

/**
 * 音乐名字信息
 */
public class MusicInfo implements Serializable {
    /**
     * 音乐名字
     */
    private String name;
    /**
     * 曲目
     */
    private int track;

    public String getName() {
        return name;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTrack() {
        return track;
    }

    @Override
    public String toString() {
        // The labels printed here, MusicNameInfo and musicName, differ from the class and field
        // names.
        return "MusicNameInfo{" +
                "musicName='" + name + '\'' +
                ", track=" + track +
                '}';
    }
}
