package com.mediatek.ngin3d.debugtools.messagepackage;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One frame of the debug link: byte 0 the message type, byte 1 the type item, bytes 2-5 the data
 * length as a big-endian int, then the data. msgDecode keeps the fields of the last frame read.
 */
public class NDBMessage {
    private static final int HEADER_SIZE = 6;

    private byte mMessageType;
    private byte mTypeItem;
    private byte[] mData = new byte[0];

    /**
     * A null data gives a frame with length 0.
     */
    public byte[] msgEncode(byte type, byte item, byte[] data) {
        int length = (data == null) ? 0 : data.length;
        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + length);
        frame.put(type).put(item).putInt(length);
        if (data != null) {
            frame.put(data);
        }
        return frame.array();
    }

    /**
     * Reads the frame at the start of buf; bytes after it are ignored. Returns false, keeping the
     * previous fields, when buf is shorter than the header or the length runs past its end.
     */
    public boolean msgDecode(byte[] buf) {
        if (buf == null || buf.length < HEADER_SIZE) {
            return false;
        }
        int length = Utils.readInt(buf, 2);
        if (length < 0 || length > buf.length - HEADER_SIZE) {
            return false;
        }
        mMessageType = buf[0];
        mTypeItem = buf[1];
        mData = Arrays.copyOfRange(buf, HEADER_SIZE, HEADER_SIZE + length);
        return true;
    }

    public byte getMessageType() {
        return mMessageType;
    }

    public byte getTypeItem() {
        return mTypeItem;
    }

    /**
     * The data decoded with the platform charset, as DebugUI decodes its replies.
     */
    public String getMsgData() {
        return new String(mData);
    }

    public byte[] getMsgByteData() {
        return mData;
    }
}
