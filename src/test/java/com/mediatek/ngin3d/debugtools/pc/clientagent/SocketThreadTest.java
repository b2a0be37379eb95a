package com.mediatek.ngin3d.debugtools.pc.clientagent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.mediatek.ngin3d.debugtools.messagepackage.NDBMessage;
import com.mediatek.ngin3d.debugtools.messagepackage.Utils;

public class SocketThreadTest {

    private static NDBMessage read(DataInputStream in) throws Exception {
        byte[] frame = new byte[6];
        in.readFully(frame);
        frame = Arrays.copyOf(frame, 6 + Utils.readInt(frame, 2));
        in.readFully(frame, 6, frame.length - 6);
        NDBMessage message = new NDBMessage();
        message.msgDecode(frame);
        return message;
    }

    @Test
    public void refusedCommandsSendNothing() throws Exception {
        ServerSocket device = new ServerSocket(12580, 1, InetAddress.getLoopbackAddress());
        SocketThread client = new SocketThread("mediatek");
        client.start();
        Socket socket = device.accept();
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        NDBMessage sync = read(in);
        assertEquals(1, sync.getMessageType());
        assertEquals(17, sync.getTypeItem());
        assertEquals("mediatek", sync.getMsgData());

        // Not an integer, outside 0..255, incomplete values, a bad visible, too many tokens.
        for (String bad : new String[] {"get abc", "remove 1.5", "get animation x", "modi 3 color 1,2,3,256",
            "modi 3 color 1,2,3", "modi 3 position 1,a,3", "modi 3 visible yes", "modi 3 name a b"}) {
            client.sendmsg(bad);
        }
        client.sendmsg("modi 3 anchor 0.5,0.5,0");
        NDBMessage modify = read(in);
        assertEquals(5, modify.getMessageType());
        assertEquals(113, modify.getTypeItem());
        assertEquals("modi 3 anchor 0.5,0.5,0", modify.getMsgData());
        client.sendmsg("tick");
        NDBMessage next = read(in);
        assertEquals(4, next.getMessageType());
        assertEquals(99, next.getTypeItem());
        assertEquals("1000", next.getMsgData());

        client.mClientWhile = false;
        socket.close();
        device.close();
    }
}
