package com.mediatek.pcui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the GTK dialogs (message boxes, file and folder choosers) that block the UI thread
 * inside their open(), from the keyboard as a person would, through xdotool. With no window
 * manager under Xvfb nothing gives a new dialog the focus, so the new window is focused first.
 */
class Keyboard {

    /**
     * Call before the dialog is opened. In the background, waits until the UI thread is inside
     * open() of that dialog class, focuses the window that has appeared since the call, types the
     * text over what is there (none for null) and presses the keys (separated by spaces). Counts 1
     * when the dialog has closed.
     */
    static AtomicInteger answer(Thread ui, String dialog, String text, String key) throws Exception {
        List<String> before = windows();
        AtomicInteger answered = new AtomicInteger();
        Thread thread = new Thread(() -> {
            try {
                long end = System.currentTimeMillis() + 20000;
                List<String> opened = new ArrayList<String>();
                while (!inside(ui, dialog) || opened.isEmpty()) {
                    if (System.currentTimeMillis() > end) {
                        return;
                    }
                    Thread.sleep(100);
                    opened = windows();
                    opened.removeAll(before);
                }
                Thread.sleep(300);
                List<String> xdotool = new ArrayList<String>(List.of("xdotool", "windowfocus", "--sync",
                        opened.get(opened.size() - 1)));
                if (text != null) {
                    // A leading '/' opens a chooser's location entry, which takes a moment.
                    xdotool.addAll(List.of("key", "ctrl+a", "type", text.substring(0, 1)));
                }
                new ProcessBuilder(xdotool).inheritIO().start().waitFor();
                if (text != null) {
                    Thread.sleep(500);
                    new ProcessBuilder("xdotool", "type", text.substring(1)).inheritIO().start().waitFor();
                }
                new ProcessBuilder(("xdotool key " + key).split(" ")).inheritIO().start().waitFor();
                while (inside(ui, dialog)) {
                    Thread.sleep(50);
                }
                answered.incrementAndGet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "keyboard");
        thread.setDaemon(true);
        thread.start();
        return answered;
    }

    private static List<String> windows() throws IOException {
        Process search = new ProcessBuilder("xdotool", "search", "--maxdepth", "1", "--onlyvisible", "--name", "")
                .start();
        return new ArrayList<String>(Arrays.asList(new String(search.getInputStream().readAllBytes()).split("\n")));
    }

    private static boolean inside(Thread ui, String dialog) {
        for (StackTraceElement frame : ui.getStackTrace()) {
            if (frame.getClassName().endsWith("." + dialog) && frame.getMethodName().equals("open")) {
                return true;
            }
        }
        return false;
    }
}
