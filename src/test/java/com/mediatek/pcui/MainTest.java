package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

public class MainTest {

    @Test
    public void adbFolderIsFoundThroughTheWrittenBatchFile() throws Exception {
        File adbDir = Files.createTempDirectory("adb").toFile();
        new File(adbDir, "adb.exe").createNewFile();
        File bat = new File(System.getProperty("user.dir"), "adbforward.bat");
        // The same two lines that Main.selectAdbPath writes.
        FileWriter writer = new FileWriter(bat);
        writer.write("call cd /d " + adbDir.getPath() + "\n");
        writer.write("call adb forward tcp:12580 tcp:31286");
        writer.close();

        Display display = Display.getDefault();
        // Main's window is made on the display's thread, as Main.main does.
        Main.sAdbPath = "";
        Thread forward = new Thread(Main::adbCallForward);
        long end = System.currentTimeMillis() + 10000;
        // The display's thread runs all that is posted as soon as the worker has to wait for the
        // monitor, as an open window does on a reconnect: no notify may come before the wait.
        synchronized (Main.sWait) {
            forward.start();
            while (forward.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            while (display.readAndDispatch()) {
            }
        }
        while (forward.isAlive() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
        }
        bat.delete();
        assertFalse(forward.isAlive(), "adbCallForward still waits for an adb folder");
        assertEquals(adbDir.getPath(), Main.sAdbPath);
    }
}
