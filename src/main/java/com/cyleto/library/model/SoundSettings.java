/*
 * Holds a level and per-band values. The array is stored and returned by reference, and its boxed
 * elements may be null.
 */
package com.cyleto.library.model;

import java.io.Serializable;

public class SoundSettings implements Serializable {
    /**
     * 等级
     */
    int level;
    /**
     * 各频段的值
     */
    Float[] bands;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBands(Float[] bands) {
        this.bands = bands;
    }

    public Float[] getBands() {
        return bands;
    }
}
