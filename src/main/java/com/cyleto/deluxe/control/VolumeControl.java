package com.cyleto.deluxe.control;

/**
 * Marks a volume change made by the app itself (from a speaker report), so a slider listener can
 * tell it from a change the user made: wrap the change in beginUpdate()/endUpdate().
 */
public class VolumeControl {
    private boolean updating;

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }
}
