package com.cyleto.deluxe.model;

import java.util.Iterator;
import java.util.List;

/**
 * An FM station: a name and its frequency in MHz (e.g. 99.2). Used both for the channels a search
 * found and for the saved favourites.
 */
public class FmFavorite {
    private String name;
    private float frequency;

    public FmFavorite() {
    }

    public FmFavorite(String name, float frequency) {
        this.name = name;
        this.frequency = frequency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    /**
     * True when a station of the list has exactly this frequency.
     */
    public static boolean contains(List<FmFavorite> list, Float frequency) {
        for (FmFavorite item : list) {
            if (item.getFrequency() == frequency) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every station of the list that has exactly this frequency.
     */
    public static void remove(List<FmFavorite> list, Float frequency) {
        Iterator<FmFavorite> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getFrequency() == frequency) {
                iterator.remove();
            }
        }
    }
}
