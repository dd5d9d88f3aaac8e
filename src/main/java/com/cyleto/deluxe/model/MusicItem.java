package com.cyleto.deluxe.model;

/**
 * A music file on the phone: the name shown in the lists and the path it is played from.
 */
public class MusicItem {
    private final String name;
    private final String path;

    public MusicItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
