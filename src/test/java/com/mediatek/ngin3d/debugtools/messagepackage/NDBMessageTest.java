/*
 * Checks NDBMessage framing both ways: msgEncode builds the six-byte header and data, and
 * msgDecode reads one frame from the start of a longer buffer. It refuses buffers too short for
 * the header or whose length field runs past the end. Utils.readInt is also checked at a nonzero
 * offset.
 */
package com.mediatek.ngin3d.debugtools.messagepackage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class NDBMessageTest {

    @Test
    public void frameDecodesFromTheStartOfALongerReadBuffer() {
        NDBMessage message = new NDBMessage();
        byte[] frame = message.msgEncode((byte) 5, (byte) 113, "modi 3 name box".getBytes());
        // "modi 3 name box" is 15 bytes, so the header is type 5, item 113, then 15 as a
        // big-endian int: 0,0,0,15.
        assertArrayEquals(new byte[] {5, 113, 0, 0, 0, 15}, Arrays.copyOf(frame, 6));

        // SocketThread hands over its whole read buffer, with the next frame's bytes after this one.
        byte[] buffer = new byte[4096];
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        // A stray byte right after the frame; decode must stop at the encoded length and leave it
        // out of the data.
        buffer[frame.length] = 9;
        assertTrue(message.msgDecode(buffer));
        assertEquals(5, message.getMessageType());
        assertEquals(113, message.getTypeItem());
        assertEquals("modi 3 name box", message.getMsgData());

        // A null data encodes to a bare header with length 0, and decoding it replaces the
        // previous 15 bytes with an empty array.
        assertTrue(message.msgDecode(message.msgEncode((byte) 6, (byte) 114, null)));
        assertEquals(0, message.getMsgByteData().length);
    }

    @Test
    public void shortOrOverrunningBufferIsRefused() {
        NDBMessage message = new NDBMessage();
        // Five bytes is one short of the six-byte header.
        assertFalse(message.msgDecode(new byte[] {3, 66, 0, 0, 0}));
        byte[] frame = message.msgEncode((byte) 3, (byte) 66, new byte[] {1, 2, 3});
        // Dropping the last byte leaves a length of 3 with only 2 data bytes, so length >
        // buf.length - 6.
        assertFalse(message.msgDecode(Arrays.copyOf(frame, frame.length - 1)));
        // 0xfffffffe read big-endian is -2, which the negative-length check refuses.
        assertFalse(message.msgDecode(new byte[] {3, 66, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe}));
        // From offset 1 the bytes 0,0,3,0xe8 give 3*256 + 232 = 1000; the leading 9 shows the
        // offset is honoured.
        assertEquals(1000, Utils.readInt(new byte[] {9, 0, 0, 3, (byte) 0xe8}, 1));
    }
}
