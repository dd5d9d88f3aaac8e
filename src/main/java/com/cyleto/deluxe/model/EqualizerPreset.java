package com.cyleto.deluxe.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A named set of eight band values (0..24, 12 is flat). toString() gives the JSON that is saved
 * and read back with the keys "seek1" to "seek8".
 */
public class EqualizerPreset {
    private final String name;
    private final int seek1, seek2, seek3, seek4, seek5, seek6, seek7, seek8;

    public EqualizerPreset(String name, int seek1, int seek2, int seek3, int seek4,
                           int seek5, int seek6, int seek7, int seek8) {
        this.name = name;
        this.seek1 = seek1;
        this.seek2 = seek2;
        this.seek3 = seek3;
        this.seek4 = seek4;
        this.seek5 = seek5;
        this.seek6 = seek6;
        this.seek7 = seek7;
        this.seek8 = seek8;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject(true);
        json.put("name", name);
        int[] seeks = {seek1, seek2, seek3, seek4, seek5, seek6, seek7, seek8};
        for (int i = 0; i < seeks.length; i++) {
            json.put("seek" + (i + 1), seeks[i]);
        }
        return json.toJSONString();
    }
}
