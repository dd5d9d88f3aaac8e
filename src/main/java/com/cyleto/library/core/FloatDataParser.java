/*
 * Decodes packets of 16-bit values into a SoundSettings. The first two bytes of a packet give a
 * big-endian level, and each following byte pair is read little-endian, divided by ten and floored
 * to a whole number as a band value. The singleton keeps the band list and the result object
 * between calls. A multi-packet message is therefore read by parseHeaderPacket, then any number of
 * appendPacket calls, and finally appendPacketAndBuild. parsePacket handles a message that fits in
 * one packet.
 */
package com.cyleto.library.core;

import com.cyleto.library.model.SoundSettings;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * description：浮点数相关的包的解析
 */

public class FloatDataParser {
    private static FloatDataParser instance;
    /**
     * Accumulates band values across header and append calls; only parsePacket and
     * parseHeaderPacket clear it.
     */
    private ArrayList<Float> values = new ArrayList<>();
    private SoundSettings result;

    private FloatDataParser() {

    }

    public static FloatDataParser getInstance() {
        if (instance == null) {
            synchronized (FloatDataParser.class) {
                if (instance == null) {
                    instance = new FloatDataParser();
                }
            }
        }
        return instance;
    }

    public SoundSettings parsePacket(byte[] packageData) {
        values.clear();
        result = new SoundSettings();
        byte[] shortByte = new byte[2];
        int dataOut;
        // Big-endian level, e.g. bytes 0x01 0x2C give 256 + 44 = 300. A packet shorter than two
        // bytes fails here with an index exception.
        dataOut = ((packageData[0] & 0xFF) << 8) + (packageData[1] & 0xFF);
        result.setLevel(dataOut);
        byte[] dataByte = new byte[packageData.length - 2];
        System.arraycopy(packageData, 2, dataByte, 0, dataByte.length);
        // Integer division drops a trailing odd byte, so a 5-byte remainder yields two bands.
        for (int i = 0; i < dataByte.length / 2; i++) {
            System.arraycopy(dataByte, 2 * i, shortByte, 0, 2);
            // Little-endian and unsigned, so values run from 0 to 65535. For example, bytes 0xEB
            // 0x00 give 235, then 23.5, which is floored to 23.0.
            dataOut = ((shortByte[1] & 0xFF) << 8) + (shortByte[0] & 0xFF);
            // Format "#0" with FLOOR keeps no decimals, so the division by ten is immediately
            // truncated back to a whole number before being parsed to a float.
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            float f = dataOut / (float) 10.0;
            f = Float.parseFloat(df.format(f));
            values.add(f);
        }

        result.setBands(values.toArray(new Float[values.size()]));
        return result;
    }

    /**
     * Same decoding as parsePacket but returns nothing, leaving result and values open for later
     * appends.
     */
    public void parseHeaderPacket(byte[] packageData) {
        values.clear();
        result = new SoundSettings();
        byte[] shortByte = new byte[2];
        int dataOut;
        dataOut = ((packageData[0] & 0xFF) << 8) + (packageData[1] & 0xFF);
        result.setLevel(dataOut);
        byte[] dataByte = new byte[packageData.length - 2];
        System.arraycopy(packageData, 2, dataByte, 0, dataByte.length);
        for (int i = 0; i < dataByte.length / 2; i++) {
            System.arraycopy(dataByte, 2 * i, shortByte, 0, 2);
            dataOut = ((shortByte[1] & 0xFF) << 8) + (shortByte[0] & 0xFF);
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            float f = dataOut / (float) 10.0;
            f = Float.parseFloat(df.format(f));
            values.add(f);
        }
    }

    public void appendPacket(byte[] packageData) {
        byte[] shortByte = new byte[2];
        int dataOut;
        // Append packets have no level prefix: every byte pair, starting at offset 0, becomes a
        // band.
        for (int i = 0; i < packageData.length / 2; i++) {
            System.arraycopy(packageData, 2 * i, shortByte, 0, 2);
            dataOut = ((shortByte[1] & 0xFF) << 8) + (shortByte[0] & 0xFF);
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            float f = dataOut / (float) 10.0;
            f = Float.parseFloat(df.format(f));
            values.add(f);
        }
    }

    /**
     * Needs an earlier parsePacket or parseHeaderPacket call, since result is only created there
     * and would otherwise be null at the setBands call.
     */
    public SoundSettings appendPacketAndBuild(byte[] packageData) {
        byte[] shortByte = new byte[2];
        int dataOut;
        for (int i = 0; i < packageData.length / 2; i++) {
            System.arraycopy(packageData, 2 * i, shortByte, 0, 2);
            dataOut = ((shortByte[1] & 0xFF) << 8) + (shortByte[0] & 0xFF);
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            float f = dataOut / (float) 10.0;
            f = Float.parseFloat(df.format(f));
            values.add(f);
        }
        // The band array covers every value gathered since the last clear, header and appended
        // packets alike.
        result.setBands(values.toArray(new Float[values.size()]));
        return result;
    }
}
