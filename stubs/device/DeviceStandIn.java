// Stand-in for the device: the engine's debug server that the monitor reaches through
// "adb forward tcp:12580 tcp:31286". It is no engine: it holds the scene and animations of
// scene.json beside it, answers the monitor's requests from them, and runs a plain frame loop
// that its perf and frame-interval streams measure. It speaks the frame of the project's own
// NDBMessage, as shared/PROTOCOL.md describes.
package device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mediatek.ngin3d.debugtools.messagepackage.NDBMessage;
import com.mediatek.ngin3d.debugtools.messagepackage.Utils;

/**
 * Listens on localhost, one monitor at a time, and waits for the next when one goes. Usage:
 * DeviceStandIn [port], port 12580 by default. Ctrl+C tells a connected monitor (6,69) first.
 */
public class DeviceStandIn {
    public static final int DEFAULT_PORT = 12580;
    private static final int FRAGMENT_SIZE = 1024;
    private static final long DRAIN_STEP_MS = 20;
    private static final long FRAME_MS = 16;
    private static final long FRAME_INTERVAL_PERIOD_MS = 100;

    private final ServerSocket mServer;
    private final JsonObject mDocument;
    private final JsonObject mStage;
    private final JsonObject mAnimations;
    private volatile Connection mConnection;
    private volatile boolean mClosed;

    // the frame loop
    private final Object mEngineLock = new Object();
    private boolean mPaused;
    private long mLastFrameTime;
    private volatile int mLastFrameMs;
    private final Deque<Long> mFrameTimes = new ArrayDeque<Long>();

    public static void main(String[] args) throws IOException {
        final DeviceStandIn device = new DeviceStandIn(
                args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(device::shutdown));
        System.out.println("device stand-in listening on localhost:" + device.mServer.getLocalPort());
        device.serve();
    }

    public DeviceStandIn(int port) throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                DeviceStandIn.class.getResourceAsStream("scene.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mDocument = data.getAsJsonObject("stage");
        mStage = mDocument.getAsJsonObject("Stage");
        mAnimations = data.getAsJsonObject("animations");
        mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread engine = new Thread(this::runFrames, "frame loop");
        engine.setDaemon(true);
        engine.start();
    }

    /**
     * Serves one monitor after another until shutdown.
     */
    public void serve() {
        while (!mClosed) {
            try (Socket socket = mServer.accept()) {
                mConnection = new Connection(socket);
                mConnection.readRequests();
            } catch (IOException e) {
                if (!mClosed) {
                    System.out.println("device stand-in: " + e);
                }
            } finally {
                if (mConnection != null) {
                    mConnection.stop();
                    mConnection = null;
                }
            }
        }
    }

    /**
     * Tells a connected monitor that the device goes away, then stops listening.
     */
    public void shutdown() {
        mClosed = true;
        Connection connection = mConnection;
        if (connection != null) {
            connection.send(6, 69, null);
            connection.drain();
        }
        try {
            mServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void runFrames() {
        while (true) {
            try {
                Thread.sleep(FRAME_MS);
                synchronized (mEngineLock) {
                    while (mPaused) {
                        mEngineLock.wait();
                    }
                    long now = System.currentTimeMillis();
                    frame(mLastFrameTime == 0 ? FRAME_MS : now - mLastFrameTime);
                    mLastFrameTime = now;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void frame(long lengthMs) {
        synchronized (mFrameTimes) {
            mFrameTimes.addLast(System.currentTimeMillis());
        }
        mLastFrameMs = (int) lengthMs;
    }

    private void setPaused(boolean paused) {
        synchronized (mEngineLock) {
            mPaused = paused;
            mLastFrameTime = 0;
            mEngineLock.notifyAll();
        }
    }

    private int framesInLastSecond() {
        long since = System.currentTimeMillis() - 1000;
        synchronized (mFrameTimes) {
            while (!mFrameTimes.isEmpty() && mFrameTimes.peekFirst() < since) {
                mFrameTimes.removeFirst();
            }
            return mFrameTimes.size();
        }
    }

    private static boolean hasId(JsonObject object, String id) {
        JsonElement mId = object.get("mId");
        return mId != null && mId.isJsonPrimitive() && mId.getAsString().equals(id);
    }

    /**
     * The object that holds, under some key, the actor with this mId; null when there is none.
     */
    private static JsonObject findHolder(JsonObject object, String id) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                JsonObject child = entry.getValue().getAsJsonObject();
                if (hasId(child, id)) {
                    return object;
                }
                JsonObject holder = findHolder(child, id);
                if (holder != null) {
                    return holder;
                }
            }
        }
        return null;
    }

    private static String keyOf(JsonObject holder, String id) {
        for (Map.Entry<String, JsonElement> entry : holder.entrySet()) {
            if (entry.getValue().isJsonObject() && hasId(entry.getValue().getAsJsonObject(), id)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private JsonObject findObject(String id) {
        if (hasId(mStage, id)) {
            return mStage;
        }
        JsonObject holder = findHolder(mStage, id);
        return holder == null ? null : holder.getAsJsonObject(keyOf(holder, id));
    }

    private static int countActors(JsonObject object) {
        int count = object.has("mId") ? 1 : 0;
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                count += countActors(entry.getValue().getAsJsonObject());
            }
        }
        return count;
    }

    /**
     * Applies "modi <id> <item> <value>"; returns null when done, else the reason it failed.
     */
    private String modify(String line) {
        String[] tokens = line.split(" ", 4);
        if (tokens.length != 4) {
            return "format: modi <mId> <item> <value>";
        }
        JsonObject object = findObject(tokens[1]);
        if (object == null) {
            return "no object with mId " + tokens[1];
        }
        String item = tokens[2];
        String value = tokens[3].trim();
        if (item.equals("name")) {
            object.addProperty("name", value);
        } else if (item.equals("visible")) {
            if (!value.equals("true") && !value.equals("false")) {
                return "visible takes true or false, not " + value;
            }
            object.addProperty("visible", Boolean.parseBoolean(value));
        } else if (item.matches("position|rotation|scale|anchor|color")) {
            if (!object.has(item) || !object.get(item).isJsonObject()) {
                return "mId " + tokens[1] + " has no " + item;
            }
            String[] numbers = value.split(",");
            if (numbers.length != (item.equals("color") ? 4 : 3)) {
                return item + " takes " + (item.equals("color") ? 4 : 3) + " numbers, not " + value;
            }
            JsonArray array = new JsonArray();
            for (String number : numbers) {
                try {
                    array.add(new JsonPrimitive(new BigDecimal(number.trim())));
                } catch (NumberFormatException e) {
                    return number + " is not a number";
                }
            }
            JsonObject property = object.getAsJsonObject(item);
            for (Map.Entry<String, JsonElement> entry : property.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    entry.setValue(array);
                }
            }
        } else {
            return "unknown item " + item;
        }
        return null;
    }

    private String perfSample(Connection c) {
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long cpu = c.mCpu ? Math.max(0, Math.round(os.getProcessCpuLoad() * 100)) : 0;
        int fps = c.mFps ? framesInLastSecond() : 0;
        int cimage = 0;
        long texture = 0;
        if (c.mMem) {
            synchronized (mDocument) {
                cimage = countActors(mStage);
            }
            Runtime runtime = Runtime.getRuntime();
            texture = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        }
        return cpu + " " + fps + " cimage:" + cimage + " texture:" + texture;
    }

    /**
     * One monitor: its requests are read here, and everything it is sent goes through one writer
     * thread, frame after frame.
     */
    private class Connection {
        private final Socket mSocket;
        private final NDBMessage mMessage = new NDBMessage();
        private final BlockingQueue<byte[]> mOut = new LinkedBlockingQueue<byte[]>();
        private final Thread mWriter;
        private volatile boolean mOpen = true;
        volatile boolean mPerfAll, mCpu, mFps, mMem, mFrame;
        volatile int mInterval = 1000;

        Connection(Socket socket) {
            mSocket = socket;
            mWriter = startThread(this::writeFrames, "writer");
            startThread(this::sendPerf, "perf");
            startThread(this::sendFrameIntervals, "frame interval");
        }

        private Thread startThread(Runnable body, String name) {
            Thread thread = new Thread(body, "device " + name);
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        void send(int type, int item, byte[] data) {
            mOut.add(mMessage.msgEncode((byte) type, (byte) item, data));
        }

        /**
         * The text as fragments: a 4-byte sequence number, 1 while more follow, then a chunk.
         */
        void sendFragments(int item, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            int sequence = 0;
            for (int start = 0; start == 0 || start < bytes.length; start += FRAGMENT_SIZE) {
                int end = Math.min(bytes.length, start + FRAGMENT_SIZE);
                send(3, item, ByteBuffer.allocate(5 + end - start).putInt(sequence++)
                        .put((byte) (end < bytes.length ? 1 : 0))
                        .put(Arrays.copyOfRange(bytes, start, end)).array());
            }
        }

        private void writeFrames() {
            try {
                OutputStream out = mSocket.getOutputStream();
                while (true) {
                    out.write(mOut.take());
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                mOut.clear();
            }
        }

        private void sendPerf() {
            while (mOpen) {
                sleep(mInterval);
                if (mPerfAll && mOpen) {
                    send(3, 73, perfSample(this).getBytes(StandardCharsets.UTF_8));
                }
            }
        }

        private void sendFrameIntervals() {
            while (mOpen) {
                sleep(FRAME_INTERVAL_PERIOD_MS);
                if (mFrame && mOpen) {
                    send(3, 84, ByteBuffer.allocate(4).putInt(mLastFrameMs).array());
                }
            }
        }

        private void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                mOpen = false;
            }
        }

        /**
         * Waits, a second at most, until the writer has sent all that is queued.
         */
        void drain() {
            for (int i = 0; i < 50 && !mOut.isEmpty(); i++) {
                sleep(DRAIN_STEP_MS);
            }
            sleep(DRAIN_STEP_MS);
        }

        void stop() {
            mOpen = false;
            mWriter.interrupt();
        }

        void readRequests() throws IOException {
            DataInputStream in = new DataInputStream(mSocket.getInputStream());
            byte[] header = new byte[6];
            while (mOpen) {
                try {
                    in.readFully(header);
                } catch (IOException e) {
                    return; // the monitor went away
                }
                byte[] frame = Arrays.copyOf(header, 6 + Utils.readInt(header, 2));
                in.readFully(frame, 6, frame.length - 6);
                mMessage.msgDecode(frame);
                if (!handle(mMessage.getMessageType(), mMessage.getTypeItem(), mMessage.getMsgData())) {
                    drain();
                    return;
                }
            }
        }

        /**
         * Answers one request; false for bye.
         */
        private boolean handle(int type, int item, String data) {
            switch (type * 256 + item) {
                case 1 * 256 + 17:
                    send(1, 70, null);
                    break;
                case 2 * 256 + 33:
                    synchronized (mDocument) {
                        sendFragments(66, mDocument.toString());
                    }
                    break;
                case 2 * 256 + 34:
                    synchronized (mDocument) {
                        JsonObject object = findObject(data);
                        if (object == null) {
                            send(3, 67, ("no object with mId " + data).getBytes(StandardCharsets.UTF_8));
                        } else {
                            sendFragments(66, object.toString());
                        }
                    }
                    break;
                case 2 * 256 + 51:
                    if (mAnimations.has(data)) {
                        sendFragments(88, mAnimations.get(data).toString());
                    } else {
                        send(3, 89, null);
                    }
                    break;
                case 2 * 256 + 52:
                    try {
                        int interval = Integer.parseInt(data.trim());
                        if (interval > 0) {
                            mInterval = interval;
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("device stand-in: set " + data + " ignored");
                    }
                    break;
                case 2 * 256 + 35: mPerfAll = true; break;
                case 2 * 256 + 36: mCpu = true; break;
                case 2 * 256 + 37: mFps = true; break;
                case 2 * 256 + 38: mMem = true; break;
                case 2 * 256 + 39: mPerfAll = false; break;
                case 2 * 256 + 40: mCpu = false; break;
                case 2 * 256 + 41: mFps = false; break;
                case 2 * 256 + 48: mMem = false; break;
                case 2 * 256 + 49: mFrame = true; break;
                case 2 * 256 + 50: mFrame = false; break;
                case 4 * 256 + 97:
                    setPaused(true);
                    break;
                case 4 * 256 + 98:
                    setPaused(false);
                    break;
                case 4 * 256 + 99:
                    synchronized (mEngineLock) {
                        if (mPaused) {
                            try {
                                frame(Integer.parseInt(data.trim()));
                            } catch (NumberFormatException e) {
                                System.out.println("device stand-in: tick " + data + " ignored");
                            }
                        }
                    }
                    break;
                case 4 * 256 + 100:
                    synchronized (mDocument) {
                        JsonObject holder = findHolder(mStage, data);
                        if (holder == null) {
                            send(3, 67, ("no actor with mId " + data).getBytes(StandardCharsets.UTF_8));
                        } else {
                            holder.remove(keyOf(holder, data));
                            send(3, 86, data.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    break;
                case 5 * 256 + 113:
                    String reason;
                    synchronized (mDocument) {
                        reason = modify(data);
                    }
                    if (reason == null) {
                        send(3, 71, ("modified: " + data).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(3, 72, reason.getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                case 6 * 256 + 114:
                    return false;
                default:
                    System.out.println("device stand-in: unknown request " + type + "," + item);
            }
            return true;
        }
    }
}
