/*
 * Finds the adb.exe folder, keeps it in a batch file that changes to that folder and sets up an
 * adb port forward, runs that batch file, and then lets the debug window connect. main starts a
 * background thread for adbCallForward followed by mWindow.startConnect, then calls mWindow.open
 * on its own thread. adbCallForward holds the sWait monitor, reads the folder back from
 * adbforward.bat in the user.dir folder, posts any dialogs to the SWT display thread, and then
 * waits on sWait until a posted task calls notify. selectAdbPath runs on the display thread, asks
 * for a folder, rewrites the batch file and notifies only when adb.exe is found there.
 */
package com.mediatek.pcui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class Main {

    static DebugUI mWindow = new DebugUI();
    static String mFilename = "adbforward.bat";
    static String sAdbPath = "";
    private static String sUserdir = System.getProperty("user.dir");
    /**
     * Lock and condition shared by the background thread and the display-thread tasks; every wait
     * and notify on it happens inside synchronized (sWait), as does every write of sAdbPath.
     */
    public static String sWait = "";

    public static void main(String[] args) {
        // The tasks this thread posts through asyncExec run only when the display thread
        // dispatches events.
        startConnect();
        mWindow.open();
    }

    private static void startConnect() {
        new Thread() {
            public void run() {
                // adbCallForward returns only after a notify, so startConnect always follows the
                // port-forward command; if no notify ever comes, this thread never reaches
                // startConnect.
                adbCallForward();
                mWindow.startConnect();
            }
        }.start();
    }

    private static void selectAdbPath() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Entering the monitor here blocks until the background thread is inside wait(),
                // since adbCallForward holds sWait until then.
                synchronized (sWait) {
                    DirectoryDialog dlg = new DirectoryDialog(mWindow.mShell);
                    dlg.setMessage("select adb.exe Location...");
                    dlg.setText("open");

                    // open returns null when the dialog is cancelled; then nothing is written and
                    // the check below uses the sAdbPath read earlier, which may be empty.
                    String dir = dlg.open();
                    if (dir != null) {

                        FileWriter fr;
                        try {
                            fr = new FileWriter(mFilename);
                            // adbCallForward reads this format back: the cd command must come
                            // first, and both lines must start with "call". /d changes the drive
                            // too, when the folder is on another one.
                            fr.write("call cd /d " + dir + "\n");
                            fr.write("call adb forward tcp:12580 tcp:31286");
                            fr.close();

                            sAdbPath = dir;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    // Found: notify wakes the thread waiting in adbCallForward. Not found: only a
                    // message is posted and nothing is notified, so that thread keeps waiting.
                    File file = new File(sAdbPath + File.separator + "adb.exe");
                    if (file.exists()) {
                        sWait.notify();
                    } else {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                synchronized (sWait) {
                                    int style = SWT.APPLICATION_MODAL | SWT.YES;
                                    MessageBox message = new MessageBox(mWindow.mShell,
                                            style);
                                    message.setText("not find adb.exe!!");
                                    if (sAdbPath != null && !"".equals(sAdbPath)) {
                                        message.setMessage("the adb.exe path: "
                                                + file.getPath()
                                                + "\n\n is NOT find. "
                                                + "\n\n please re-select adb.exe path in menu bar!");
                                    } else {
                                        message.setMessage("the adb.exe path: null"
                                                + "\n\n is NOT find. "
                                                + "\n\n please re-select adb.exe path in menu bar!");
                                    }
                                    message.open();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public static void adbCallForward() {
        // The monitor is held from before anything is posted until wait() gives it up, so a UI
        // callback cannot notify before the wait has begun.
        synchronized (sWait) {
            File file = new File(sUserdir + File.separator + mFilename);
            if (file.exists()) {

                try {
                    FileReader fr = new FileReader(sUserdir + File.separator + mFilename);
                    BufferedReader br = new BufferedReader(fr);
                    // Lines are joined with no separator, which is why the commands are told apart
                    // by splitting on "call" below.
                    String temp = br.readLine();
                    String rawdata = "";
                    // Reset so that a file without a cd command leaves sAdbPath empty, and the
                    // check below then looks for File.separator + "adb.exe".
                    sAdbPath = "";
                    while (temp != null) {
                        rawdata += temp;// store the all cmd
                        temp = br.readLine();
                    }
                    fr.close();
                    // split the cmd
                    String[] sarray = rawdata.split("call");
                    // find the adb cmd
                    if (sarray.length > 1 && sarray[1].indexOf("cd") >= 0) {
                        // Example: rawdata "call cd /d C:\sdkcall adb forward tcp:12580
                        // tcp:31286" splits into "", " cd /d C:\sdk" and " adb forward ...".
                        // substring(4) drops " cd " and the replace "/d ", which gives "C:\sdk".
                        sAdbPath = sarray[1].substring(4, sarray[1].length())
                                .replaceFirst("^/d ", "");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File fileadb = new File(sAdbPath + File.separator + "adb.exe");
                if (fileadb.exists()) {
                    System.out.println("find the adb.exe! -->" + sAdbPath + File.separator
                            + "adb.exe");

                    // notify is posted instead of called here, because this thread still holds the
                    // monitor; the posted task can take it only after this thread reaches wait().
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            synchronized (sWait) {
                                sWait.notify();
                            }
                        }
                    });
                } else {

                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            synchronized (sWait) {
                                int style = SWT.APPLICATION_MODAL | SWT.YES | SWT.NO;
                                MessageBox message = new MessageBox(mWindow.mShell,
                                        style);
                                message.setText("not find adb.exe!!");
                                message.setMessage("go to select ADB platfrom-tools location!");
                                // Yes opens the folder dialog; No posts nothing further, so no
                                // notify is sent on this path.
                                if (message.open() == SWT.YES) {
                                    selectAdbPath();
                                }
                            }
                        }

                    });
                }
            } else {
                selectAdbPath();

            }
            try {
                // wait gives up sWait, which lets the posted tasks enter their synchronized
                // blocks; it returns after one of them calls notify.
                sWait.wait();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            System.out.println("the adb platfrom-tools location: " + sAdbPath);
            try {
                Runtime.getRuntime().exec(sUserdir + File.separator + mFilename);
                System.out.println("run adb forword patch file! path:"
                        + sUserdir + File.separator + mFilename);
                try {
                    // The pause delays the return, so startConnect runs at least 500 ms after the
                    // batch file was started.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
