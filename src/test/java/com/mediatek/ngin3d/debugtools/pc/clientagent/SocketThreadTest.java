/*
 * Runs a real SocketThread against a ServerSocket on loopback port 12580 that plays the device
 * side. read takes exactly one frame off the stream by its header length. The tests check three
 * things: commands the client refuses put nothing on the wire; several frames written at once, one
 * of them large, each become an event on DebugUI.sEventQueue; and pushEvent loses nothing under
 * concurrent pushers. The tests share the static queue and the port, so each closes its sockets
 * before the next binds 12580 again.
 */
package com.mediatek.ngin3d.debugtools.pc.clientagent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mediatek.ngin3d.debugtools.messagepackage.NDBMessage;
import com.mediatek.ngin3d.debugtools.messagepackage.Utils;
import com.mediatek.pcui.DebugUI;

public class SocketThreadTest {

    /**
     * Reads the header first, then grows the array to 6 + length and fills the rest, so msgDecode
     * sees exactly one frame. readFully blocks until every byte arrives, or until the socket
     * timeout where one is set.
     */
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
        // The listener is bound before the client starts, so its connect finds it; accept returns
        // once the client is in.
        ServerSocket device = new ServerSocket(12580, 1, InetAddress.getLoopbackAddress());
        SocketThread client = new SocketThread("mediatek");
        client.start();
        Socket socket = device.accept();
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The first frame after connecting is type 1, item 17, carrying the string given to the
        // constructor.
        NDBMessage sync = read(in);
        assertEquals(1, sync.getMessageType());
        assertEquals(17, sync.getTypeItem());
        assertEquals("mediatek", sync.getMsgData());

        // Not an integer, outside 0..255, incomplete values, a bad visible, too many tokens.
        for (String bad : new String[] {"get abc", "remove 1.5", "get animation x", "modi 3 color 1,2,3,256",
            "modi 3 color 1,2,3", "modi 3 position 1,a,3", "modi 3 visible yes", "modi 3 name a b"}) {
            client.sendmsg(bad);
        }
        // If any of the bad commands had been sent, this read would return that frame instead, so
        // these asserts prove none was written.
        client.sendmsg("modi 3 anchor 0.5,0.5,0");
        NDBMessage modify = read(in);
        assertEquals(5, modify.getMessageType());
        assertEquals(113, modify.getTypeItem());
        assertEquals("modi 3 anchor 0.5,0.5,0", modify.getMsgData());
        // A bare tick goes out as type 4, item 99, with data "1000".
        client.sendmsg("tick");
        NDBMessage next = read(in);
        assertEquals(4, next.getMessageType());
        assertEquals(99, next.getTypeItem());
        assertEquals("1000", next.getMsgData());

        // Ends the client's loop, and closes both sockets so the next test can bind port 12580
        // again.
        client.mClientWhile = false;
        socket.close();
        device.close();
    }

    @Test
    public void framesSharingAReadOrSpanningReadsAreAllHandled() throws Exception {
        ServerSocket device = new ServerSocket(12580, 1, InetAddress.getLoopbackAddress());
        SocketThread client = new SocketThread("mediatek");
        client.start();
        Socket socket = device.accept();
        // Discards the connect frame.
        read(new DataInputStream(socket.getInputStream()));
        NDBMessage message = new NDBMessage();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // All three frames are concatenated and sent in one write, so the client must split them
        // from shared reads. The third carries 6000 zero bytes.
        frames.write(message.msgEncode((byte) 1, (byte) 70, null));
        frames.write(message.msgEncode((byte) 3, (byte) 86, "4".getBytes()));
        frames.write(message.msgEncode((byte) 3, (byte) 88, new byte[6000]));
        socket.getOutputStream().write(frames.toByteArray());

        List<PCEventType> events = new ArrayList<PCEventType>();
        long end = System.currentTimeMillis() + 10000;
        // Polls the shared static queue for up to 10 seconds. Events in INITIAL_STATE or SEND_WAIT
        // are skipped, so only the three results of the frames are counted.
        while (events.size() < 3 && System.currentTimeMillis() < end) {
            PCEventType event = DebugUI.sEventQueue.poll();
            if (event == null) {
                Thread.sleep(10);
            } else if (event.mState != PCEventType.INITIAL_STATE && event.mState != PCEventType.SEND_WAIT) {
                events.add(event);
            }
        }
        assertEquals(3, events.size());
        // Events keep the order of the frames: item 70 gives CONNECT, item 86 carries "4" in
        // mValue, and item 88 carries its raw bytes in mData.
        assertEquals(PCEventType.CONNECT, events.get(0).mState);
        assertEquals("4", events.get(1).mValue);
        assertEquals(6000, events.get(2).mData.length);

        client.mClientWhile = false;
        socket.close();
        device.close();
    }

    @Test
    public void eventsPushedFromSeveralThreadsAreAllQueued() throws Exception {
        // Four threads each push 10000 events, so 40000 must come out.
        Thread[] pushers = new Thread[4];
        for (int t = 0; t < pushers.length; t++) {
            pushers[t] = new Thread(() -> {
                for (int i = 0; i < 10000; i++) {
                    DebugUI.pushEvent(new PCEventType(PCEventType.RESPONSE_FAIL, "pushed"));
                }
            });
            pushers[t].start();
        }
        for (Thread pusher : pushers) {
            pusher.join();
        }
        int pushed = 0;
        // Drains the queue until poll returns null. Only "pushed" events are counted, so events
        // left by earlier tests don't change the total.
        for (PCEventType event = DebugUI.sEventQueue.poll(); event != null; event = DebugUI.sEventQueue.poll()) {
            pushed += "pushed".equals(event.mValue) ? 1 : 0;
        }
        assertEquals(40000, pushed);
    }
}
