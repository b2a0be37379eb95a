package com.mediatek.ngin3d.debugtools.messagepackage;

public class Utils {
    /**
     * The big-endian int in the four bytes from offset.
     */
    public static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }
}
