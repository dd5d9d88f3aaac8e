/*
 * Decodes track-name packets into a MusicInfo. Byte 0 picks the text encoding, bytes 1 and 2 give
 * a big-endian track number, and the rest is text. parseText handles a name that fits in one
 * packet. Longer names arrive as startPacket, then zero or more appendChunk calls, then
 * finishText. Those calls concatenate raw bytes and decode only once at the end, so a character
 * split across packets is still decoded whole. The encoding, byte buffer and result live in the
 * singleton between these calls.
 */
package com.cyleto.library.core;

import com.cyleto.library.model.MusicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * description：文本包相关的解析
 */

public class TextPacketParser {
    private static TextPacketParser instance;
    // 1: UTF-16LE, otherwise GBK
    private int encoding;
    /**
     * Holds at most one array, the text bytes gathered so far; each append replaces it with a
     * larger merged copy.
     */
    List<byte[]> chunks = new ArrayList<>();
    private MusicInfo result;

    private TextPacketParser() {

    }

    public static TextPacketParser getInstance() {
        if (instance == null) {
            synchronized (TextPacketParser.class) {
                if (instance == null) {
                    instance = new TextPacketParser();
                }
            }
        }
        return instance;
    }

    public void startPacket(byte[] fullPacket) {
        chunks.clear();
        result = new MusicInfo();
        byte[] dataByte = new byte[fullPacket.length - 3];
        encoding = fullPacket[0];
        // Track number is big-endian, e.g. 0x00 0x07 gives 7. Packets shorter than three bytes
        // fail with an exception before any text is read.
        int id = ((fullPacket[1] & 0xff) << 8) + (fullPacket[2] & 0xff);
        result.setTrack(id);
        System.arraycopy(fullPacket, 3, dataByte, 0, dataByte.length);
        chunks.add(dataByte);
    }

    public void appendChunk(byte[] chunk) {
        // Requires startPacket first; with chunks empty, get(0) throws an index exception.
        byte[] toMerge = chunks.get(0);
        chunks.clear();
        byte[] merged = new byte[toMerge.length + chunk.length];
        System.arraycopy(toMerge, 0, merged, 0, toMerge.length);
        System.arraycopy(chunk, 0, merged, toMerge.length, chunk.length);
        chunks.add(merged);
    }

    public MusicInfo finishText(byte[] lastChunk) throws UnsupportedEncodingException {
        String name = null;
        byte[] toMerge = chunks.get(0);
        chunks.clear();
        byte[] merged = new byte[toMerge.length + lastChunk.length];
        System.arraycopy(toMerge, 0, merged, 0, toMerge.length);
        System.arraycopy(lastChunk, 0, merged, toMerge.length, lastChunk.length);
        // Decoding runs once on the full merged bytes, with byte 0 equal to 1 choosing UTF-16LE
        // and any other value GBK.
        if (encoding == 1) {
            name = new String(merged, "UTF-16LE");
        } else {
            name = new String(merged, "gbk");
        }
        result.setName(name);
        return result;
    }

    /**
     * Leaves chunks untouched but replaces result and encoding, so calling it in the middle of a
     * multi-packet name changes what finishText will use.
     */
    public MusicInfo parseText(byte[] fullPacket) throws UnsupportedEncodingException {
        result = new MusicInfo();
        byte[] dataByte = new byte[fullPacket.length - 3];
        String name = null;
        encoding = fullPacket[0];
        int id = ((fullPacket[1] & 0xff) << 8) + (fullPacket[2] & 0xff);
        result.setTrack(id);
        System.arraycopy(fullPacket, 3, dataByte, 0, dataByte.length);
        if (encoding == 1) {
            name = new String(dataByte, "UTF-16LE");
        } else {
            name = new String(dataByte, "gbk");
        }
        result.setName(name);
        return result;
    }
}
