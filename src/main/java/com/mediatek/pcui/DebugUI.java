/*
 * Builds and runs a desktop SWT window that talks to a device through a SocketThread client. Typed
 * commands, menu items, control-panel checkboxes and toolbar buttons are turned into text commands
 * and sent with msgCmd. Replies come back as PCEventType objects on the static sEventQueue,
 * through insertEvent or pushEvent. A background loop started by startConnect drains that queue,
 * records the last state, joins fragmented replies and passes widget work to the display thread
 * with asyncExec, because SWT widgets may only be touched there. Parsed stage and animation dumps
 * fill two trees and property tables through TreeTools and AnimationTools, and performance samples
 * feed chart series and can be appended to a text file. open() builds the widgets and blocks in
 * the event loop until the shell is disposed; closing it after a confirmation sends "bye" and
 * stops both background loops.
 */
package com.mediatek.pcui;

import com.mediatek.ngin3d.debugtools.messagepackage.Utils;
import com.mediatek.ngin3d.debugtools.pc.clientagent.PCEventType;
import com.mediatek.ngin3d.debugtools.pc.clientagent.SocketThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;
import org.json.JSONObject;

public class DebugUI {

    /**
     * Starts the thread that drains sEventQueue, then creates and starts a fresh socket client.
     * Both keep running until stopCallBackThread and stopNIOThread are called, which the Yes
     * branch of the close dialog does. The client is handed whatever mShell holds at the moment of
     * the call.
     */
    public void startConnect() {
        startCallBackThread();
        startNIOThread();
    }

    /**
     * Reads the adb path back from the batch file in the working directory, puts it in the Tools
     * menu text, and ticks that item only if adb.exe is really found in that folder. It runs once
     * while the menu is built and again each time the Tools menu is armed.
     */
    private void checkAdbforwardbatExistAndChangeMenuBar() {
        File file = new File(sUserdir + File.separator + mFilename);
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(sUserdir + File.separator + mFilename);
                BufferedReader br = new BufferedReader(fr);
                String temp = br.readLine();
                String rawdata = "";
                // The path is reset before parsing, so a file without a usable cd line leaves it
                // empty rather than keeping a value from an earlier read.
                sAdbPath = "";
                while (temp != null) {
                    rawdata += temp;
                    temp = br.readLine();
                }
                fr.close();
                // The lines are joined without separators. So "call cd /d D:\sdk" followed by "call
                // adb forward ..." splits on "call" into "", " cd /d D:\sdk" and " adb forward
                // ...". substring(4) then drops " cd ", and the replace "/d ", leaving "D:\sdk".
                String[] sarray = rawdata.split("call");
                if (sarray.length > 1 && sarray[1].indexOf("cd") >= 0) {
                    sAdbPath = sarray[1].substring(4, sarray[1].length()).replaceFirst("^/d ", "");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With an empty path this becomes the separator followed by "adb.exe", so the menu text
        // shows "null" in that case instead of the file path.
        final File fileadb = new File(sAdbPath + File.separator + "adb.exe");
        if (sAdbPath == null || "".equals(sAdbPath)) {
            mMntmAdbPath.setText("Adb Path\t[adb.exe path: null]");
        } else {
            mMntmAdbPath.setText("Adb Path\t[adb.exe path: "
                    + fileadb.getPath() + "]");
        }
        // The tick is set later, on the UI thread. It depends on whether adb.exe exists in the
        // parsed folder, not on whether the batch file exists, so a batch file pointing at a
        // folder without adb.exe leaves the item unticked.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                File adbFile = new File(sAdbPath + File.separator + "adb.exe");
                if (adbFile.exists()) {
                    mMntmAdbPath.setSelection(true);
                } else {
                    mMntmAdbPath.setSelection(false);
                }
            }
        });
    }

    /**
     * Open the window.
     */
    public void open() {
        // Builds every widget, lays them out, and then stays in the event loop until the shell is
        // disposed, so the call returns only after the window is gone. The shell is opened before
        // most children exist; the layout() call near the end places them all at once.
        mDisplay = Display.getDefault();
        createContents();
        mShell.setImage(new Image(mDisplay, sUiTools
                .setImageIconToImage(IMG_URL_MTK)));
        mShell.open();
        mShell.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent me) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent me) {
            }

            @Override
            public void mouseDown(MouseEvent me) {
            }
        });
        // FormLayout lets every child below be positioned by FormData attachments, either to the
        // shell's edges or to sibling controls.
        mShell.setLayout(new FormLayout());

        Menu menu = new Menu(mShell, SWT.BAR);
        mShell.setMenuBar(menu);

        MenuItem mntmTools = new MenuItem(menu, SWT.CASCADE);
        mntmTools.setText("Tools");

        Menu menuTools = new Menu(mntmTools);
        mntmTools.setMenu(menuTools);
        // Arming happens when the Tools entry is highlighted, just before its menu shows.
        // Re-reading the batch file here keeps the adb path text and tick current, even if the
        // file changed on disk while the tool was running.
        mntmTools.addArmListener(new ArmListener() {
            @Override
            public void widgetArmed(ArmEvent arg0) {
                checkAdbforwardbatExistAndChangeMenuBar();
            }
        });

        // Get asks for the whole stage dump and clears the panes straight away. The reply comes
        // back as RESPONSE_OK and rebuilds the stage tree there. Unlike a typed command, this path
        // does not change mIsGetId.
        MenuItem mntmGet = new MenuItem(menuTools, SWT.NONE);
        mntmGet.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                msgCmd(sClientThread, "get");
                String outString = "User> get" + "\n";
                sUiTools.printCommandOut(outString);
                clearAllStatus();
            }
        });
        mntmGet.setText("Get\tCtrl+G");
        mntmGet.setAccelerator(SWT.CTRL + 'G');

        MenuItem mntmSearch = new MenuItem(menuTools, SWT.NONE);
        mntmSearch.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Search opens only after a successful full dump has set mIsAutoGet. Until then,
                // and after any RESPONSE_FAIL or INITIAL_STATE, the shortcut does nothing.
                if (mIsAutoGet) {
                    SearchDialog prs = new SearchDialog(mShell, SWT.NONE);
                    prs.open();
                }
            }
        });
        mntmSearch.setText("Search\tCtrl+F");
        mntmSearch.setAccelerator(SWT.CTRL + 'F');

        MenuItem mntmRemove = new MenuItem(menuTools, SWT.NONE);
        mntmRemove.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Remove acts on the JSON object of the last node selected in the stage tree. With
                // nothing selected yet, the object is null and the command is skipped.
                if (sTreeItemObject != null) {
                    sUiTools.removeActorId(sTreeItemObject);
                }
            }
        });
        mntmRemove.setText("Remove\tCtrl+D");
        mntmRemove.setAccelerator(SWT.CTRL + 'D');

        new MenuItem(menuTools, SWT.SEPARATOR);

        // A check item: clicking it toggles the tick by itself, so the code below sets the tick
        // again from whether adb.exe was found after the folder is chosen.
        mMntmAdbPath = new MenuItem(menuTools, SWT.CHECK);
        mMntmAdbPath.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The folder dialog is opened from a later asyncExec, after the menu's selection
                // event has finished, and the rest of the checks run inside the same runnable.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        DirectoryDialog dlg = new DirectoryDialog(mShell);
                        dlg.setMessage("select adb.exe Location...");
                        dlg.setText("open");
                        String dir = dlg.open();
                        if (dir != null) {
                            FileWriter fr;
                            try {
                                // The file name is relative, so it resolves against user.dir, the
                                // same directory checkAdbforwardbatExistAndChangeMenuBar reads
                                // from. The cd line must come first, because only the part after
                                // the first "call" is read back as the path. /d changes the drive
                                // too, when the folder is on another one.
                                fr = new FileWriter(mFilename);
                                fr.write("call " + "cd /d " + dir + "\n");
                                fr.write("call " + "adb forward tcp:12580 tcp:31286");
                                fr.close();
                                // The path is replaced only after both lines were written. If the
                                // dialog is cancelled or the write fails, the previous sAdbPath
                                // stays and is checked again below.
                                sAdbPath = dir;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Checks the folder now held in sAdbPath, which is the new choice or,
                        // after a cancel, the earlier one.
                        final File file = new File(sAdbPath + File.separator + "adb.exe");
                        if (file.exists()) {
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    mMntmAdbPath.setSelection(true);
                                    // Wakes one thread waiting on Main.sWait, once a usable
                                    // adb.exe has been confirmed.
                                    synchronized (Main.sWait) {
                                        Main.sWait.notify();
                                    }
                                }
                            });
                        } else {
                            // The click has already toggled the tick, so it is cleared here when
                            // adb.exe is missing, and a message box explains why.
                            mMntmAdbPath.setSelection(false);
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    int style = SWT.APPLICATION_MODAL | SWT.YES;
                                    MessageBox message = new MessageBox(mShell, style);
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
                            });
                        }
                        // The menu text is refreshed last, from the same file object, so it names
                        // the folder that was just checked.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (sAdbPath != null && !"".equals(sAdbPath)) {
                                    mMntmAdbPath.setText("Adb Path\t[adb.exe path: "
                                            + file.getPath() + "]");
                                } else {
                                    mMntmAdbPath.setText("Adb Path\t[adb.exe path: null]");
                                }
                            }
                        });
                    }
                });

            }
        });
        // Fills in the adb path item once at start-up, before the menu is first opened.
        checkAdbforwardbatExistAndChangeMenuBar();

        MenuItem mntmSave = new MenuItem(menu, SWT.CASCADE);
        mntmSave.setText("Save");
        Menu menuSave = new Menu(mntmSave);
        mntmSave.setMenu(menuSave);

        // Saves the text of the last stage dump. Until a full get has succeeded, nothing is stored
        // and the item does nothing.
        MenuItem mntmSaveJson = new MenuItem(menuSave, SWT.NONE);
        mntmSaveJson.setText("Save JSON\tCtrl+J");
        mntmSaveJson.setAccelerator(SWT.CTRL + 'J');
        mntmSaveJson.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (sCallbackJsonValue != null) {
                    sUiTools.saveJSONData(mShell, sCallbackJsonValue, 0);
                }
            }
        });

        // Saves the text of the last animation dump, with 1 passed where the stage dump passes 0.
        // It does nothing until an animation get has succeeded.
        MenuItem mntmSaveAnimation = new MenuItem(menuSave, SWT.NONE);
        mntmSaveAnimation.setText("Save Animation\tCtrl+A");
        mntmSaveAnimation.setAccelerator(SWT.CTRL + 'A');
        mntmSaveAnimation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (sCallbackAnimationValue != null) {
                    sUiTools.saveJSONData(mShell, sCallbackAnimationValue, 1);
                }
            }
        });

        MenuItem mntmSeparator = new MenuItem(menuSave, SWT.SEPARATOR);
        mntmSeparator.setText("check_menuitem");

        // While ticked, every perf reply (RESPONSE_GET_PERF_OK) is appended to the chosen file.
        final MenuItem mntmSaveInfo = new MenuItem(menuSave, SWT.CHECK);
        mntmSaveInfo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // On a check item the selection already shows the new state: true means the user
                // has just ticked it.
                if (mntmSaveInfo.getSelection()) {
                    sInfoSavePath = saveMemPath();
                    if (sInfoSavePath != null) {
                        String outString = "Server> Save Info to : " + sInfoSavePath + "\n";
                        sUiTools.printCommandOut(outString);
                        mIsSavingInfo = true;
                    } else {
                        // A cancelled file dialog returns null, so the tick is taken back and
                        // saving stays off.
                        mntmSaveInfo.setSelection(false);
                    }
                } else {
                    // Only an active save prints the stop message; the path and flag are cleared
                    // together so the perf handler stops writing.
                    if (sInfoSavePath != null) {
                        sInfoSavePath = null;
                        mIsSavingInfo = false;
                        String outString = "Server> Stop SaveSave Info\n";
                        sUiTools.printCommandOut(outString);
                    }
                }
            }
        });
        mntmSaveInfo.setText("Save Info\tCtrl+I");
        mntmSaveInfo.setAccelerator(SWT.CTRL + 'I');

        MenuItem mntmHelp = new MenuItem(menu, SWT.CASCADE);
        mntmHelp.setEnabled(false);
        mntmHelp.setText("Help");
        Menu menuHelp = new Menu(mntmHelp);
        mntmHelp.setMenu(menuHelp);

        MenuItem mntmAbout = new MenuItem(menuHelp, SWT.NONE);
        mntmAbout.setText("About\tCtrl+V");
        mntmAbout.setAccelerator(SWT.CTRL + 'V');

        // Left panel: its left edge is 4 px and its right edge 506 px from the shell's left, so it
        // keeps a width of 502 whatever the window size. Its bottom is tied to the status bar once
        // that label exists.
        mCompositeJsonViewer = new Composite(mShell, SWT.BORDER);
        mCompositeJsonViewer.setLayout(new FormLayout());
        FormData fd_compositeJsonViewer = new FormData();
        fd_compositeJsonViewer.top = new FormAttachment(0, 10);
        fd_compositeJsonViewer.left = new FormAttachment(0, 4);
        fd_compositeJsonViewer.right = new FormAttachment(0, 506);
        mCompositeJsonViewer.setLayoutData(fd_compositeJsonViewer);
        mFormToolkit.adapt(mCompositeJsonViewer);
        mFormToolkit.paintBordersFor(mCompositeJsonViewer);
        mCompositeJsonViewer.setBackground(SWTResourceManager
                .getColor(SWT.COLOR_WIDGET_BACKGROUND));

        // Stage property table, to the right of the stage tree. Its left and bottom attachments
        // are filled in later, once the tree and other widgets it depends on exist.
        sStageTable = new Table(mCompositeJsonViewer, SWT.BORDER | SWT.FULL_SELECTION
                | SWT.HIDE_SELECTION | SWT.VIRTUAL);
        sStageTable.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        FormData fd_sTable = new FormData();
        fd_sTable.top = new FormAttachment(0, 10);
        fd_sTable.right = new FormAttachment(100, -7);
        sStageTable.setLayoutData(fd_sTable);
        mFormToolkit.adapt(sStageTable);
        mFormToolkit.paintBordersFor(sStageTable);
        sStageTable.setHeaderVisible(true);
        sStageTable.setLinesVisible(true);
        sStageTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                int selIndex = sStageTable.getSelectionIndex();
                // A double-click beside the rows leaves no row selected.
                if (selIndex == -1) {
                    return;
                }
                TableItem item = sStageTable.getItem(selIndex);
                String propertyName = item.getText(0);
                // A double-click opens the modify dialog only when the selected tree node is named
                // position, scale, anchor, rotation or color, or when the clicked row is name or
                // visible; other rows ignore it.
                if (sTreeItemName.equals("position") || sTreeItemName.equals("scale")
                        || sTreeItemName.equals("anchor") || sTreeItemName.equals("rotation")
                        || sTreeItemName.equals("color")
                        || propertyName.equals("name") || propertyName.equals("visible")) {
                    // Whatever the dialog returns is kept in modifymId. The MODIFY_OK handler then
                    // sends a get, and the RESPONSE_OK handler expands the rebuilt tree to that id
                    // and clears it.
                    modifymId = sUiTools.modifyProperties(mShell);
                }
            }
        });

        TableColumn tblclmnProperties = new TableColumn(sStageTable, SWT.NONE);
        tblclmnProperties.setWidth(98);
        tblclmnProperties.setText("Properties");

        TableColumn tblclmnValue = new TableColumn(sStageTable, SWT.NONE);
        tblclmnValue.setWidth(118);
        tblclmnValue.setText("Value");

        sStageTree = new Tree(mCompositeJsonViewer, SWT.BORDER);
        // The table's left edge can be tied to the tree only once the tree exists, so this
        // attachment is filled in after the table's FormData was applied; the layout reads it when
        // layout() runs.
        fd_sTable.left = new FormAttachment(sStageTree, 24);
        sStageTree.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        FormData fd_sTree = new FormData();
        // The tree's bottom follows the table's bottom, which is set later to 284 px above the
        // panel's bottom, so both end at the same height.
        fd_sTree.bottom = new FormAttachment(sStageTable, 0, SWT.BOTTOM);
        fd_sTree.top = new FormAttachment(0, 10);
        // The tree's right edge is 254 px from the panel's right edge, which leaves the strip
        // where the property table sits.
        fd_sTree.right = new FormAttachment(100, -254);
        fd_sTree.left = new FormAttachment(0, 10);
        sStageTree.setLayoutData(fd_sTree);
        sStageTree.setHeaderVisible(true);
        sStageTree.setLinesVisible(true);
        mFormToolkit.adapt(sStageTree);
        mFormToolkit.paintBordersFor(sStageTree);
        // Children are built lazily: expanding a node asks TreeTools to build its subtree from
        // mUITreeNodeList on a later turn of the event loop.
        sStageTree.addTreeListener(new TreeListener() {
            @Override
            public void treeExpanded(TreeEvent e) {
                sTreeItem = (TreeItem) e.item;
                System.out.println("\nthe treeExpanded is: " + sTreeItem.getText());
                // The runnable reads the field sTreeItem when it runs, not a copy, so the node
                // built is the one stored by the latest expansion event.
                mDisplay.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        sTreeTools.buildExpandedTree(sTreeItem, mUITreeNodeList);
                    }
                });
            }

            @Override
            public void treeCollapsed(TreeEvent e) {
                TreeItem ti = (TreeItem) e.item;
                System.out.println("\nthe treeCollapsed is: " + ti.getText());
            }
        });
        sStageTree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The animation panes describe a previously chosen node, so they are emptied
                // before the new selection is shown.
                sAnimationTable.removeAll();
                sAnimationTree.removeAll();
                sSelectTreeItem = (TreeItem) e.item;
                sTreeItemObject = (JSONObject) sSelectTreeItem.getData();
                sTreeItemName = sSelectTreeItem.getText();
                // The root "Stage" has no parent item, so the name lookups are skipped for it, and
                // the parent and grandparent names keep whatever the previous selection left. A
                // direct child of the root gets a null grandparent name.
                if (!sTreeItemName.equals("Stage")) {
                    sTreeParentItemName = sSelectTreeItem.getParentItem().getText();
                    if (sSelectTreeItem.getParentItem().getParentItem() != null) {
                        sTreeGParentItemName = sSelectTreeItem.getParentItem()
                                .getParentItem().getText();
                    } else {
                        sTreeGParentItemName = null;
                    }
                }
                // Fills the property table from the selected item; the names and JSON object
                // stored above are read later by the table's double-click handler and by the
                // Remove item.
                sTreeTools.buildStageTable(sSelectTreeItem);
            }
        });
        sStageTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {

            }
        });
        TreeColumn trclmnTree = new TreeColumn(sStageTree, SWT.NONE);
        trclmnTree.setWidth(1024);
        trclmnTree.setText("Tree");

        Button btnAdd = new Button(mShell, SWT.NONE);
        btnAdd.setFont(SWTResourceManager.getFont("Times New Roman", 9, SWT.NORMAL));
        FormData fd_btnAdd = new FormData();
        fd_btnAdd.left = new FormAttachment(0, 683);
        fd_btnAdd.right = new FormAttachment(100, -252);

        fd_btnAdd.bottom = new FormAttachment(100, 90);
        btnAdd.setLayoutData(fd_btnAdd);
        mFormToolkit.adapt(btnAdd, true, true);
        btnAdd.setText("Add");

        Button btnDelete = new Button(mShell, SWT.NONE);
        // Add is placed 24 px below Delete; that attachment can only be written once the Delete
        // button exists.
        fd_btnAdd.top = new FormAttachment(btnDelete, 24);
        btnDelete.setFont(SWTResourceManager.getFont("Times New Roman", 9, SWT.NORMAL));
        FormData fd_btnDelete = new FormData();
        fd_btnDelete.bottom = new FormAttachment(100, 66);
        fd_btnDelete.left = new FormAttachment(0, 692);
        fd_btnDelete.right = new FormAttachment(100, -243);
        btnDelete.setLayoutData(fd_btnDelete);
        mFormToolkit.adapt(btnDelete, true, true);
        btnDelete.setText("Delete");

        sConnectStatus = new Label(mShell, SWT.BORDER);
        // The panel stops 6 px above the status bar. This is set here because the label did not
        // exist when the panel's FormData was made.
        fd_compositeJsonViewer.bottom = new FormAttachment(sConnectStatus, -6);
        FormData fd_ConnectStatus = new FormData();
        fd_ConnectStatus.left = new FormAttachment(0);
        fd_ConnectStatus.right = new FormAttachment(100, 2);
        // The status bar is a 24 px strip along the bottom of the shell, stretching across the
        // full width.
        fd_ConnectStatus.top = new FormAttachment(100, -24);
        fd_ConnectStatus.bottom = new FormAttachment(100);
        sConnectStatus.setLayoutData(fd_ConnectStatus);
        mFormToolkit.adapt(sConnectStatus, true, true);
        sConnectStatus.setBackground(SWTResourceManager
                .getColor(SWT.COLOR_WIDGET_BACKGROUND));

        Group grpCommandLine = new Group(mShell, SWT.NONE);
        grpCommandLine.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        grpCommandLine.setLayout(new FormLayout());
        FormData fd_grpCommandLine = new FormData();
        // The command group fills the right column from 6 px below the texture chart down to 8 px
        // above the status bar.
        fd_grpCommandLine.bottom = new FormAttachment(sConnectStatus, -8);
        // Both edges follow the left panel's right edge: left 6 px past it and right 508 px past
        // it, so the group is 502 px wide.
        fd_grpCommandLine.right = new FormAttachment(mCompositeJsonViewer,
                508, SWT.RIGHT);
        fd_grpCommandLine.left = new FormAttachment(mCompositeJsonViewer,
                6);
        grpCommandLine.setLayoutData(fd_grpCommandLine);
        grpCommandLine.setText("Command Line");
        mFormToolkit.adapt(grpCommandLine);
        mFormToolkit.paintBordersFor(grpCommandLine);
        grpCommandLine.setBackground(SWTResourceManager
                .getColor(SWT.COLOR_WIDGET_BACKGROUND));

        // Read-only output console. printCommandOut appends to it, and the clean command empties
        // it.
        styledCommamdOut = new StyledText(grpCommandLine, SWT.READ_ONLY | SWT.BORDER
                | SWT.MULTI | SWT.CANCEL | SWT.V_SCROLL);
        FormData fd_styledCommamdOut = new FormData();
        fd_styledCommamdOut.bottom = new FormAttachment(100, -7);
        fd_styledCommamdOut.top = new FormAttachment(0, 37);
        fd_styledCommamdOut.right = new FormAttachment(100, -7);
        fd_styledCommamdOut.left = new FormAttachment(0, 7);

        styledCommamdOut.setLayoutData(fd_styledCommamdOut);
        styledCommamdOut.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
        // Each line's colours come from UiTools when the control asks for styles, so colouring can
        // depend on each line's text.
        styledCommamdOut.addLineStyleListener(new LineStyleListener() {
            @Override
            public void lineGetStyle(LineStyleEvent event) {
                sUiTools.setCommandOutColor(mShell, event);
            }
        });

        mFormToolkit.adapt(styledCommamdOut);
        mFormToolkit.paintBordersFor(styledCommamdOut);
        styledCommamdOut.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        styledCommamdOut.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        // Right column, top to bottom: control panel 10 to 66, CPU chart from 6 to 116 px below
        // the panel (72 to 182), frame interval chart 188 to 298, CImage chart from 6 to 116 px
        // below that (304 to 414), texture chart 420 to 530, then the command group.
        Composite composite_Cpu = new Composite(mShell, SWT.EMBEDDED);
        composite_Cpu.setLayout(new FormLayout());
        FormData fd_composite_Cpu = new FormData();
        fd_composite_Cpu.right = new FormAttachment(mCompositeJsonViewer, 500, SWT.RIGHT);
        fd_composite_Cpu.left = new FormAttachment(mCompositeJsonViewer, 6);
        composite_Cpu.setLayoutData(fd_composite_Cpu);
        mFormToolkit.adapt(composite_Cpu);
        mFormToolkit.paintBordersFor(composite_Cpu);
        // The CPU chart takes two values per sample; the perf handler feeds it the first two
        // fields of each reply.
        mCPUSeries = new DataSeries("CPU&FPS", "CPU", "FPS", composite_Cpu, mFormToolkit);

        Composite composite_cimage = new Composite(mShell, SWT.EMBEDDED);
        composite_cimage.setLayout(new FormLayout());
        FormData fd_composite_cimage = new FormData();
        fd_composite_cimage.right = new FormAttachment(mCompositeJsonViewer, 500, SWT.RIGHT);
        fd_composite_cimage.left = new FormAttachment(mCompositeJsonViewer, 6);
        composite_cimage.setLayoutData(fd_composite_cimage);
        mFormToolkit.adapt(composite_cimage);
        mFormToolkit.paintBordersFor(composite_cimage);
        mCImageSeries = new DataSeries("CImage", "CImage", 0, 100,
                composite_cimage, mFormToolkit);

        Composite composite_texture = new Composite(mShell, SWT.EMBEDDED);
        // The command group's top can refer to the texture chart only now that that composite
        // exists.
        fd_grpCommandLine.top = new FormAttachment(composite_texture, 6);
        // The combo sits 10 px above the output area, whose top is 37 px into the group; its list
        // holds the command templates from sComboItems.
        mCommandCombo = new Combo(grpCommandLine, SWT.DROP_DOWN);
        FormData fd_mCommandCombo = new FormData();
        fd_mCommandCombo.bottom = new FormAttachment(styledCommamdOut, -10);
        fd_mCommandCombo.right = new FormAttachment(100, -8);
        fd_mCommandCombo.left = new FormAttachment(0, 7);
        mCommandCombo.setLayoutData(fd_mCommandCombo);
        mCommandCombo.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        mCommandCombo.setItems(sComboItems);
        mCommandCombo.setText("get");
        mCommandCombo.setTextLimit(50);
        mCommandCombo.select(0);
        // Only Enter on either keyboard does anything; other keys just edit the text in the box.
        mCommandCombo.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                    case SWT.CR:
                    case SWT.KEYPAD_CR: {
                        // The command is sent before it is echoed, and the box is cleared after
                        // every Enter; a "bye" answered Yes has disposed both by then.
                        enterCommandLine(mCommandCombo.getText());
                        if (mCommandCombo.isDisposed()) {
                            break;
                        }
                        String outString = "User> " + mCommandCombo.getText() + "\n";
                        sUiTools.printCommandOut(outString);
                        mCommandCombo.setText("");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mFormToolkit.adapt(mCommandCombo);
        mFormToolkit.paintBordersFor(mCommandCombo);
        composite_texture.setLayout(new FormLayout());
        FormData fd_composite_texture = new FormData();
        // The texture chart has fixed top and bottom edges, 420 and 530 px, so it does not stretch
        // when the window grows.
        fd_composite_texture.bottom = new FormAttachment(0, 530);
        fd_composite_texture.right = new FormAttachment(mCompositeJsonViewer, 500, SWT.RIGHT);
        fd_composite_texture.left = new FormAttachment(mCompositeJsonViewer, 6);
        fd_composite_texture.top = new FormAttachment(0, 420);
        composite_texture.setLayoutData(fd_composite_texture);
        mFormToolkit.adapt(composite_texture);
        mFormToolkit.paintBordersFor(composite_texture);
        mTextureseries = new DataSeries("Texture", "Texture", 30000, 4000000,
                composite_texture, mFormToolkit);

        Composite composite_Frame_Interval = new Composite(mShell, SWT.EMBEDDED);
        // The CImage chart is tied below the frame interval chart, which is created only here, so
        // its top and bottom attachments are written now.
        fd_composite_cimage.bottom = new FormAttachment(composite_Frame_Interval, 116, SWT.BOTTOM);
        fd_composite_cimage.top = new FormAttachment(composite_Frame_Interval, 6);
        FormData fd_composite_Frame_Interval = new FormData();
        fd_composite_Frame_Interval.bottom = new FormAttachment(0, 298);
        fd_composite_Frame_Interval.right = new FormAttachment(mCompositeJsonViewer, 500, SWT.RIGHT);
        fd_composite_Frame_Interval.top = new FormAttachment(0, 188);
        fd_composite_Frame_Interval.left = new FormAttachment(mCompositeJsonViewer, 6);
        composite_Frame_Interval.setLayoutData(fd_composite_Frame_Interval);
        mFormToolkit.adapt(composite_Frame_Interval);
        mFormToolkit.paintBordersFor(composite_Frame_Interval);
        // Frame-interval chart, fed one value per RESPONSE_GET_FRAME_INTERVAL_OK event while the
        // Frame interval box is ticked.
        mFrameIntervalSeries = new FrameSeries("FrameInterval", "FrameInterval",
                composite_Frame_Interval, mFormToolkit);

        sAnimationTree = new Tree(mCompositeJsonViewer, SWT.BORDER);
        sAnimationTree.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // The selected item is copied into a final local, so the runnable later fills the
        // animation table from this event's item.
        sAnimationTree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                final TreeItem ti = (TreeItem) e.item;
                mDisplay.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        sAnimationTools.buildAnimationTable(ti);
                    }
                });
            }
        });
        // Like the stage tree, animation children are built on a later turn of the event loop,
        // from mUIAnimationNodeList.
        sAnimationTree.addTreeListener(new TreeAdapter() {
            public void treeExpanded(TreeEvent e) {
                sAnimationItem = (TreeItem) e.item;
                System.out.println("\nthe treeExpanded is: " + sAnimationItem.getText());
                mDisplay.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        sAnimationTools.buildExpandedTree(sAnimationItem, mUIAnimationNodeList);
                    }
                });
            }
        });
        sAnimationTree.setLinesVisible(true);
        sAnimationTree.setHeaderVisible(true);
        FormData fd_aTree = new FormData();
        fd_aTree.left = new FormAttachment(0, 10);
        fd_aTree.bottom = new FormAttachment(100, -10);
        sAnimationTree.setLayoutData(fd_aTree);
        mFormToolkit.adapt(sAnimationTree);
        mFormToolkit.paintBordersFor(sAnimationTree);

        TreeColumn trclmnAnimation = new TreeColumn(sAnimationTree, SWT.NONE);
        trclmnAnimation.setWidth(227);
        trclmnAnimation.setText("Animation");

        sAnimationTable = new Table(mCompositeJsonViewer, SWT.BORDER | SWT.FULL_SELECTION
                | SWT.HIDE_SELECTION | SWT.VIRTUAL);
        // The animation tree ends 24 px left of the animation table; the table exists only now, so
        // the attachment is set here.
        fd_aTree.right = new FormAttachment(sAnimationTable, -24);

        sAnimationTable.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        sAnimationTable.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
        sAnimationTable.setLinesVisible(true);
        sAnimationTable.setHeaderVisible(true);
        FormData fd_aTable = new FormData();
        // The animation table starts at the same height as the animation tree and starts 268 px
        // from the panel's left edge.
        fd_aTable.top = new FormAttachment(sAnimationTree, 0, SWT.TOP);
        fd_aTable.bottom = new FormAttachment(100, -10);
        fd_aTable.left = new FormAttachment(0, 268);
        fd_aTable.right = new FormAttachment(100, -7);
        sAnimationTable.setLayoutData(fd_aTable);
        mFormToolkit.adapt(sAnimationTable);
        mFormToolkit.paintBordersFor(sAnimationTable);

        TableColumn propertiesColumn = new TableColumn(sAnimationTable, SWT.NONE);
        propertiesColumn.setWidth(98);
        propertiesColumn.setText("Properties");

        TableColumn valueColumn = new TableColumn(sAnimationTable, SWT.NONE);
        valueColumn.setWidth(117);
        valueColumn.setText("Value");

        // Status box under the stage tree; the animation tree is then placed 6 px below it.
        sStatusTree = new Text(mCompositeJsonViewer, SWT.WRAP | SWT.READ_ONLY | SWT.BORDER
                | SWT.MULTI | SWT.V_SCROLL);
        fd_aTree.top = new FormAttachment(sStatusTree, 6);
        FormData fd_mStatus_Tree = new FormData();
        // It ends 251 px above the panel's bottom, which also sets where the animation tree
        // starts.
        fd_mStatus_Tree.bottom = new FormAttachment(100, -251);
        fd_mStatus_Tree.top = new FormAttachment(sStageTree, 6);
        fd_mStatus_Tree.left = new FormAttachment(0, 10);
        sStatusTree.setLayoutData(fd_mStatus_Tree);
        mFormToolkit.adapt(sStatusTree, true, true);

        sStatusProperties = new Text(mCompositeJsonViewer, SWT.WRAP | SWT.READ_ONLY | SWT.BORDER
                | SWT.MULTI | SWT.V_SCROLL);
        fd_mStatus_Tree.right = new FormAttachment(sStatusProperties, -24);
        // The stage table ends 284 px above the panel's bottom. Through the attachment made
        // earlier, the stage tree ends there too.
        fd_sTable.bottom = new FormAttachment(100, -284);
        FormData fd_mStatus_Properties = new FormData();
        fd_mStatus_Properties.bottom = new FormAttachment(sAnimationTable, -6);
        // The property status box fills the gap between the stage table above and the animation
        // table below.
        fd_mStatus_Properties.top = new FormAttachment(sStageTable, 6);
        fd_mStatus_Properties.left = new FormAttachment(sStageTable, 0, SWT.LEFT);
        fd_mStatus_Properties.right = new FormAttachment(100, -7);
        sStatusProperties.setLayoutData(fd_mStatus_Properties);
        mFormToolkit.adapt(sStatusProperties, true, true);

        // Control panel at the top of the right column, 10 to 66 px; the CPU chart is placed
        // relative to it.
        Group grpControlPanel = new Group(mShell, SWT.NONE);
        fd_composite_Cpu.bottom = new FormAttachment(grpControlPanel, 116, SWT.BOTTOM);
        fd_composite_Cpu.top = new FormAttachment(grpControlPanel, 6);
        grpControlPanel.setText("Control Panel");
        FormData fd_grpControlPanel = new FormData();
        fd_grpControlPanel.bottom = new FormAttachment(0, 66);
        fd_grpControlPanel.right = new FormAttachment(mCompositeJsonViewer, 399, SWT.RIGHT);
        fd_grpControlPanel.top = new FormAttachment(0, 10);
        fd_grpControlPanel.left = new FormAttachment(mCompositeJsonViewer, 6);
        grpControlPanel.setLayoutData(fd_grpControlPanel);
        mFormToolkit.adapt(grpControlPanel);
        mFormToolkit.paintBordersFor(grpControlPanel);
        grpControlPanel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));

        mTickInterval = new Spinner(grpControlPanel, SWT.BORDER);
        mTickInterval.setBounds(64, 14, 48, 26);
        mTickInterval.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // Ticks are chosen in steps of 100 up to 5000; the chosen value is sent as the argument of
        // "tick".
        mTickInterval.setIncrement(100);
        mTickInterval.setMaximum(5000);
        mFormToolkit.adapt(mTickInterval);
        mFormToolkit.paintBordersFor(mTickInterval);

        mCpuCheckBox = new Button(grpControlPanel, SWT.CHECK);
        mCpuCheckBox.setBounds(118, 10, 52, 16);
        mCpuCheckBox.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // Ticking starts the CPU stream and, the first time any stream is started, "start perf
        // all". It then stores the spinner value as both the countdown and its reload value and
        // resends "set" only if the smallest active interval changed.
        mCpuCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (mCpuCheckBox.getSelection()) {
                    mIsCpu = true;
                    msgCmd(sClientThread, "start perf cpu");
                    if (!mIsGetting) {
                        msgCmd(sClientThread, "start perf all");
                        mIsGetting = true;
                    }
                    // The spinner's value is read once here; changing it later has no effect until
                    // the box is ticked again.
                    mCPUTemp = Integer.parseInt(mCpuInterval.getText());
                    mCPUStatic = Integer.parseInt(mCpuInterval.getText());
                    // Example: the current interval is 50, the CPU spinner shows 300 and Mem is
                    // off. getDataMinInterval returns 300, so "set 300" is sent and
                    // mCurrentInterval becomes 300.
                    if (mCurrentInterval != getDataMinInterval()) {
                        mCurrentInterval = getDataMinInterval();
                        msgCmd(sClientThread, "set " + mCurrentInterval);
                    }
                } else {
                    mIsCpu = false;
                    msgCmd(sClientThread, "stop perf cpu");
                    if (mCurrentInterval != getDataMinInterval()) {
                        mCurrentInterval = getDataMinInterval();
                        msgCmd(sClientThread, "set " + mCurrentInterval);
                    }
                    // "stop perf all" goes out only when none of the three data boxes remains
                    // ticked, and mIsGetting is cleared so the next tick starts the stream again.
                    if (!isKeeppingGetData()) {
                        mIsGetting = false;
                        msgCmd(sClientThread, "stop perf all");
                    }
                }
            }
        });
        mFormToolkit.adapt(mCpuCheckBox, true, true);
        mCpuCheckBox.setText("Cpu");
        mCpuCheckBox.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));

        mCpuInterval = new Spinner(grpControlPanel, SWT.BORDER);
        mCpuInterval.setBounds(118, 32, 51, 21);
        mCpuInterval.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // CPU intervals run from 100 to 5000 in steps of 100.
        mCpuInterval.setIncrement(100);
        mCpuInterval.setMaximum(5000);
        mCpuInterval.setMinimum(100);
        mFormToolkit.adapt(mCpuInterval);
        mFormToolkit.paintBordersFor(mCpuInterval);

        mMemCheckBox = new Button(grpControlPanel, SWT.CHECK);
        mMemCheckBox.setBounds(233, 10, 52, 16);
        mMemCheckBox.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // Same steps as the Cpu box, for the memory stream, with its own countdown and reload
        // value.
        mMemCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (mMemCheckBox.getSelection()) {
                    mIsMem = true;
                    msgCmd(sClientThread, "start perf mem");
                    if (!mIsGetting) {
                        msgCmd(sClientThread, "start perf all");
                        mIsGetting = true;
                    }
                    mMEMTemp = Integer.parseInt(mMemInterval.getText());
                    mMEMStatic = Integer.parseInt(mMemInterval.getText());
                    if (mCurrentInterval != getDataMinInterval()) {
                        mCurrentInterval = getDataMinInterval();
                        msgCmd(sClientThread, "set " + mCurrentInterval);
                    }
                } else {
                    mIsMem = false;
                    msgCmd(sClientThread, "stop perf mem");
                    if (mCurrentInterval != getDataMinInterval()) {
                        mCurrentInterval = getDataMinInterval();
                        msgCmd(sClientThread, "set " + mCurrentInterval);
                    }
                    if (!isKeeppingGetData()) {
                        mIsGetting = false;
                        msgCmd(sClientThread, "stop perf all");
                    }
                }
            }
        });
        mFormToolkit.adapt(mMemCheckBox, true, true);
        mMemCheckBox.setText("Mem");
        mMemCheckBox.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));

        mMemInterval = new Spinner(grpControlPanel, SWT.BORDER);
        mMemInterval.setBounds(233, 32, 52, 21);
        mMemInterval.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        mMemInterval.setMaximum(5000);
        mMemInterval.setMinimum(100);
        mMemInterval.setIncrement(100);
        mFormToolkit.adapt(mMemInterval);
        mFormToolkit.paintBordersFor(mMemInterval);

        mFpsCheckBox = new Button(grpControlPanel, SWT.CHECK);
        mFpsCheckBox.setBounds(176, 10, 51, 16);
        mFpsCheckBox.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // FPS shares the CPU chart, so it reloads the CPU countdown from the CPU spinner rather
        // than having its own interval.
        mFpsCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (mFpsCheckBox.getSelection()) {
                    mIsFps = true;
                    msgCmd(sClientThread, "start perf fps");
                    if (!mIsGetting) {
                        msgCmd(sClientThread, "start perf all");
                        mIsGetting = true;
                    }
                    mCPUTemp = Integer.parseInt(mCpuInterval.getText());
                    mCPUStatic = Integer.parseInt(mCpuInterval.getText());
                    if (mCurrentInterval != getDataMinInterval()) {
                        mCurrentInterval = getDataMinInterval();
                        msgCmd(sClientThread, "set " + mCurrentInterval);
                    }
                } else {
                    mIsFps = false;
                    msgCmd(sClientThread, "stop perf fps");
                    if (mCurrentInterval != getDataMinInterval()) {
                        mCurrentInterval = getDataMinInterval();
                        msgCmd(sClientThread, "set " + mCurrentInterval);
                    }
                    if (!isKeeppingGetData()) {
                        mIsGetting = false;
                        msgCmd(sClientThread, "stop perf all");
                    }
                }
            }
        });
        mFormToolkit.adapt(mFpsCheckBox, true, true);
        mFpsCheckBox.setText("FPS");
        mFpsCheckBox.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));

        mFrameCheckBox = new Button(grpControlPanel, SWT.CHECK);
        mFrameCheckBox.setBounds(293, 10, 97, 16);
        mFrameCheckBox.setFont(SWTResourceManager.getFont(
                "Times New Roman Baltic", 9, SWT.NORMAL));
        // Frame-interval sampling is started and stopped on its own; it does not touch mIsGetting
        // or the interval sent by "set".
        mFrameCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (mFrameCheckBox.getSelection()) {
                    msgCmd(sClientThread, "start frame");
                } else {
                    msgCmd(sClientThread, "stop frame");
                }
            }
        });
        mFormToolkit.adapt(mFrameCheckBox, true, true);
        mFrameCheckBox.setText("Frame interval");
        mFrameCheckBox.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));

        ToolBar toolBar = new ToolBar(grpControlPanel, SWT.FLAT | SWT.RIGHT);
        toolBar.setBounds(10, 14, 102, 26);
        mFormToolkit.adapt(toolBar);
        mFormToolkit.paintBordersFor(toolBar);

        mTltmPause = new ToolItem(toolBar, SWT.NONE);
        mTltmTick = new ToolItem(toolBar, SWT.NONE);
        mTltmPause.setImage(sUiTools.getImage(IMG_URL_PAUSE));

        // The icon shows the action the next click will take: play while paused, pause while
        // running. The matching "pause ngin" or "resume ngin" command is sent on each click.
        mTltmPause.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (mIsPlaying) {
                    mIsPlaying = !mIsPlaying;
                    mTltmPause.setImage(sUiTools.getImage(IMG_URL_PLAY));
                    msgCmd(sClientThread, "pause ngin");

                } else {
                    mIsPlaying = !mIsPlaying;
                    mTltmPause.setImage(sUiTools.getImage(IMG_URL_PAUSE));
                    msgCmd(sClientThread, "resume ngin");

                }
                // Stepping is allowed only while paused, so Tick is enabled exactly when
                // mIsPlaying is false.
                mTltmTick.setEnabled(!mIsPlaying);
            }
        });
        mTltmTick.setEnabled(!mIsPlaying);
        mTltmTick.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The check repeats the enabled state, so a tick is sent only while paused, with
                // the spinner's text as its argument.
                if (!mIsPlaying) {
                    msgCmd(sClientThread, "tick " + mTickInterval.getText());
                }
            }
        });

        mTltmTick.setImage(new Image(mDisplay, sUiTools
                .setImageIconToImage(IMG_URL_NEXT)));

        // Places every child now that all FormData attachments are in place.
        mShell.layout();
        // Standard SWT loop: events are dispatched until none are left, then the thread sleeps
        // until new work arrives; the extra 1 ms sleep runs on each pass.
        while (!mShell.isDisposed()) {
            if (!mDisplay.readAndDispatch()) {
                mDisplay.sleep();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        mShell.dispose();
    }

    /**
     * Create contents of the window.
     */
    protected void createContents() {
        // Creates the 1024 by 768 shell and attaches the close confirmation; open() adds
        // everything else.
        mShell = new Shell();
        mShell.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
        mShell.setSize(1024, 768);
        mShell.setText("Ngin3D Debug Monitor Server");
        mShell.addListener(SWT.Close, new Listener() {
            @Override
            public void handleEvent(Event event) {
                int style = SWT.APPLICATION_MODAL | SWT.YES | SWT.NO;
                MessageBox messageBox = new MessageBox(mShell, style);
                messageBox.setText("Information");
                messageBox.setMessage("Close?");
                boolean mClose = false;
                // Yes sends "bye", stops the callback loop and the socket, and closes the display,
                // which ends open()'s loop.
                if (messageBox.open() == SWT.YES) {
                    msgCmd(sClientThread, "bye");
                    mClose = true;
                    stopCallBackThread();
                    stopNIOThread();
                    mDisplay.close();
                }
                // With No, doit stays false, so the close is cancelled and the window stays open.
                event.doit = mClose;
            }
        });
    }

    /**
     * Handles one typed line: "bye" and "clean" are acted on locally. Every other line, known or
     * not, is sent unchanged after mIsGetId is set to say how the next RESPONSE_OK should be
     * shown.
     */
    public void enterCommandLine(String readline) {
        System.out.println("your command: " + readline);
        // Splitting on a single space keeps empty parts: "get  12" with two spaces gives "get", ""
        // and "12", which matches none of the get rules below but is still sent.
        String[] cmd = readline.split(" ");
        // state RESTART: the app is not ready yet
        if (sCurrentState != PCEventType.RESTART) {
            // While the state is RESTART, even "bye" and "clean" are ignored.
            if (cmd.length == 1 && readline.equals("bye")) {
                // Closing the shell fires the close listener, so a typed bye goes through the same
                // confirmation as the window's close button.
                mShell.close();
            } else if (cmd.length == 1 && readline.equals("clean")) {
                clearAllStatus();
                styledCommamdOut.setText("");
                styledCommamdOut.redraw();
                // Scrolling to the largest index moves the now empty console to its end.
                styledCommamdOut.setTopIndex(Integer.MAX_VALUE);
            } else {
                // Examples: "get" and "get animation 12" clear mIsGetId, so the reply fills a
                // tree; "get 12" sets it, so the reply is printed raw to the console.
                if (cmd[0].equals("get") && cmd.length == 1) {
                    mIsGetId = false;
                } else if (cmd[0].equals("get") && cmd[1].equals("animation") && cmd.length == 3) {
                    mIsGetId = false;
                } else if (cmd[0].equals("get") && cmd.length == 2) {
                    mIsGetId = true;
                } else if (cmd[0].equals("remove") && cmd.length == 2) {
                    // The reply reopens the tree next to this id, as after Tools > Remove.
                    UiTools.removeIdNumber = cmd[1];
                }
                msgCmd(sClientThread, readline);
            }
        }
    }

    /**
     * A null client, as after stopNIOThread, makes the command a silent no-op rather than an
     * error.
     */
    public void msgCmd(SocketThread client, String readline) {
        if (client != null) {
            client.sendmsg(readline);
        }
    }

    /**
     * A new client is made on each call, so a restart gets a fresh connection. The shell is handed
     * to it after start(), so the client's thread may begin before setShell is called.
     */
    private void startNIOThread() {
        sClientThread = new SocketThread(COMMANDER);
        sClientThread.start();
        sClientThread.setShell(mShell);
    }

    /**
     * Stopping only clears the client's mClientWhile flag and drops the reference; msgCmd ignores
     * commands until startNIOThread runs again.
     */
    private void stopNIOThread() {
        if (sClientThread != null) {
            sClientThread.mClientWhile = false;
            sClientThread = null;
        }
    }

    /**
     * Static entry point for other threads: wraps a type and text value in an event and queues it
     * for the callback loop.
     */
    public static void insertEvent(byte type, String value) {
        PCEventType event = new PCEventType(type, value);
        pushEvent(event);
    }

    /**
     * The queue is a ConcurrentLinkedQueue, so any thread can offer without locking; the callback
     * loop handles events in arrival order.
     */
    public static void pushEvent(PCEventType event) {
        sEventQueue.offer(event);
    }

    /**
     * The label is updated on the UI thread. The null check covers events that arrive before
     * open() has built the status bar.
     */
    private void setNetworkState(final String state) {
        new Thread() {
            public void run() {
                mDisplay.asyncExec(new Runnable() {
                    public void run() {
                        if (sConnectStatus != null) {
                            sConnectStatus.setText(state);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the callback thread while sRunCallBackPool is true, handling one event per pass and
     * sleeping 2 ms between passes. UI changes are posted with asyncExec; counters, buffers and
     * flags are updated directly on this thread.
     */
    private void onCallBackPoolHandler() {
        while (sRunCallBackPool) {
            if (!sEventQueue.isEmpty()) {
                final PCEventType thisEvent;
                try {
                    thisEvent = sEventQueue.poll();
                } catch (NoSuchElementException e) {
                    continue;
                }
                // sCurrentState records the last state; enterCommandLine ignores all typed input
                // while it is RESTART. The animation dump, frame interval and remove replies leave
                // it unchanged.
                switch (thisEvent.mState) {
                    case PCEventType.INITIAL_STATE:
                        sCurrentState = thisEvent.mState;
                        setNetworkState("INITIAL");
                        mIsAutoGet = false;
                        clearAllStatus();
                        break;
                    case PCEventType.CONNECT:
                        sCurrentState = PCEventType.CONNECT;
                        System.out.println("TOOLS STATE: CONNECT!");
                        setNetworkState("CONNECT");
                        msgCmd(sClientThread, "stop perf all");
                        msgCmd(sClientThread, "stop frame");
                        // The get is posted to the UI thread, so it is queued after the two stop
                        // commands sent just above; the panes and control panel are reset with it.
                        new Thread() {
                            public void run() {
                                mDisplay.asyncExec(new Runnable() {
                                    public void run() {
                                        msgCmd(sClientThread, "get");
                                        String outString = "User> get" + "\n";
                                        sUiTools.printCommandOut(outString);
                                        clearAllStatus();
                                        clearConnectStatus();
                                    }
                                });
                            }
                        }.start();
                        break;
                    case PCEventType.SEND_WAIT:
                        sCurrentState = PCEventType.SEND_WAIT;
                        break;
                    case PCEventType.RESPONSE_OK: {
                        sCurrentState = PCEventType.RESPONSE_OK;
                        System.out.println("TOOLS STATE: RESPONSE_OK!");
                        if (thisEvent.mData != null) {
                            // Each fragment starts with a 5-byte header, so only the bytes after
                            // it are counted and kept. Fragments of 105 and 45 bytes give a
                            // 140-byte message. The list and counter are shared with the animation
                            // dump, so one response's fragments are expected to end before another
                            // response begins.
                            mCombineDataLength += thisEvent.mData.length - 5;
                            sResMsgList.add(Arrays.copyOfRange(thisEvent.mData, 5,
                                    thisEvent.mData.length));
                            // byte 4 marks whether more fragments follow
                            if (thisEvent.mData[4] == 0) {
                                byte[] completeValue = new byte[mCombineDataLength];
                                int offset = 0;
                                for (int i = 0; i < sResMsgList.size(); i++) {
                                    System.arraycopy(sResMsgList.get(i), 0, completeValue,
                                            offset, sResMsgList.get(i).length);
                                    offset += sResMsgList.get(i).length;
                                }
                                sResMsgList.clear();
                                mCombineDataLength = 0;
                                final String msg = new String(completeValue);
                                // The joined reply is decoded with the platform default charset.
                                System.out.println(msg);
                                // A single-id get prints its one raw reply to the console. A full get
                                // or an animation get is parsed into the stage tree instead.
                                if (mIsGetId) {
                                    mDisplay.asyncExec(new Runnable() {
                                        public void run() {
                                            sUiTools.printCommandOut("Server> " + msg + "\n");
                                        }
                                    });
                                    mIsGetId = false;
                                } else {
                                    // A reply reading exactly "error tag" is dropped, so the
                                    // previous tree and saved JSON stay in place.
                                    if (msg != null && !msg.equals("error tag")) {
                                        System.out.println(msg);
                                        sCallbackJsonValue = msg;
                                        sJsonParser = new JsonParser();
                                        // An empty node list means nothing is drawn and mIsAutoGet
                                        // stays as it was, though the text is already kept for
                                        // Save JSON.
                                        mUITreeNodeList = sJsonParser.doJsonParse(msg);
                                        if (mUITreeNodeList.size() != 0) {
                                            new Thread() {
                                                public void run() {
                                                    mDisplay.asyncExec(new Runnable() {
                                                        public void run() {
                                                            sUiTools.printCommandOut("Server> "
                                                                    + msg + "\n");
                                                            mIsAutoGet = true;
                                                            sTreeTools.buildStageTreeHeader(msg,
                                                                    mUITreeNodeList);
                                                            // After a modify or a remove, the rebuilt tree is
                                                            // expanded to the stored id, which is then cleared
                                                            // so later gets rebuild without expanding.
                                                            if (modifymId != null) {
                                                                sTreeTools.autoExpandTreeById(modifymId);
                                                            }
                                                            modifymId = null;
                                                        }
                                                    });
                                                }
                                            }.start();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // This clears mIsAutoGet, so the Search menu does nothing until a later dump
                    // succeeds. A failed get of one id ends as an answered one does.
                    case PCEventType.RESPONSE_FAIL:
                        sCurrentState = PCEventType.RESPONSE_FAIL;
                        mIsAutoGet = false;
                        mIsGetId = false;
                        System.out.println("\nTOOLS STATE: RESPONSE_FAIL!");
                        break;
                    case PCEventType.MODIFY_OK:
                        sCurrentState = PCEventType.MODIFY_OK;
                        mDisplay.asyncExec(new Runnable() {
                            public void run() {
                                sUiTools.printCommandOut("Server> TOOLS STATE: MODIFY_OK!\n");
                                // A follow-up get is sent only when the change came from the
                                // modify dialog. Its reply, handled as RESPONSE_OK, then expands
                                // the tree to that node.
                                if (modifymId != null) {
                                    msgCmd(sClientThread, "get");
                                    String outString = "User> get" + "\n";
                                    sUiTools.printCommandOut(outString);
                                    clearAllStatus();
                                }
                            }
                        });
                        System.out.println("\nTOOLS STATE: MODIFY_OK!");
                        break;
                    case PCEventType.MODIFY_FAIL:
                        sCurrentState = PCEventType.MODIFY_FAIL;
                        mDisplay.asyncExec(new Runnable() {
                            public void run() {
                                sUiTools.printCommandOut("Server> TOOLS STATE: MODIFY_FAIL!\n");
                            }
                        });
                        System.out.println("\nTOOLS STATE: MODIFY_FAIL!");
                        break;
                    case PCEventType.RESTART:
                        sCurrentState = PCEventType.RESTART;
                        System.out.println("\nTOOLS STATE: APP NOT READY! check app...");
                        // The socket is replaced with a new one. The 500 ms sleep that follows
                        // holds up all later queued events, which wait behind it.
                        stopNIOThread();
                        startNIOThread();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PCEventType.RESPONSE_GET_PERF_OK: {
                        sCurrentState = PCEventType.RESPONSE_GET_PERF_OK;
                        // The raw reply text is appended, one line per sample, before it is
                        // printed or split.
                        if (mIsSavingInfo) {
                            saveMemData(thisEvent.mValue, sInfoSavePath);
                        }
                        System.out.println(thisEvent.mValue);
                        mDisplay.asyncExec(new Runnable() {
                            public void run() {
                                String outString = "Server> RESPONSE_GET_PERF : " + thisEvent.mValue
                                        + "\n";
                                sUiTools.printCommandOut(outString);
                            }
                        });
                        // Fields are separated by single spaces: the first is read as an int and
                        // the second as a double for the CPU chart; the third and fourth hold a
                        // colon and only the text after it is read as an int.
                        String[] fields = thisEvent.mValue.split(" ");
                        if (mCPUSeries != null && (mIsCpu || mIsFps)) {
                            // Countdown example: the CPU spinner is 300 and the current interval
                            // is 300. The first reply takes 300 to 0, which is not below 0, so
                            // nothing is drawn; the second goes to -300, so a point is drawn and
                            // the countdown is reset to 300.
                            mCPUTemp -= mCurrentInterval;
                            if (mCPUTemp < 0) {
                                mCPUTemp = mCPUStatic;
                                mCPUSeries.setTwoData(Integer.parseInt(fields[0]),
                                        Double.parseDouble(fields[1]));
                            }
                        }
                        // Memory samples use their own countdown in the same way and feed two
                        // charts from one reply: CImage from the third field and Texture from the
                        // fourth.
                        if (mCImageSeries != null && mTextureseries != null && (mIsMem)) {
                            mMEMTemp -= mCurrentInterval;
                            if (mMEMTemp < 0) {
                                mMEMTemp = mMEMStatic;
                                mCImageSeries.setOneData(Integer.parseInt(fields[2].split(":")[1]));
                                mTextureseries.setOneData(Integer.parseInt(fields[3].split(":")[1]));
                            }
                        }
                        break;
                    }
                    case PCEventType.RESPONSE_ANIMATION_DUMP_FAIL:
                        System.out.println("TOOLS STATE: RESPONSE_ANIMATION_DUMP_FAIL!");
                        break;
                    case PCEventType.RESPONSE_ANIMATION_DUMP_OK: {
                        System.out.println("TOOLS STATE: RESPONSE_ANIMATION_DUMP_OK!");
                        // The same fragment rules as RESPONSE_OK apply here, and both cases use the
                        // same list and length counter. The finished message replaces the saved
                        // animation dump and the animation node list.
                        mCombineDataLength += thisEvent.mData.length - 5;
                        sResMsgList.add(Arrays.copyOfRange(thisEvent.mData, 5,
                                thisEvent.mData.length));
                        if (thisEvent.mData[4] == 0) {
                            byte[] completeValue = new byte[mCombineDataLength];
                            int offset = 0;
                            for (int i = 0; i < sResMsgList.size(); i++) {
                                System.arraycopy(sResMsgList.get(i), 0, completeValue,
                                        offset, sResMsgList.get(i).length);
                                offset += sResMsgList.get(i).length;
                            }
                            sResMsgList.clear();
                            mCombineDataLength = 0;
                            final String msg = new String(completeValue);
                            if (msg != null && !msg.equals("error tag")) {
                                System.out.println(msg);
                                sCallbackAnimationValue = msg;
                                // The old list and parser are dropped before parsing, so the
                                // animation tree is built only from this dump.
                                mUIAnimationNodeList = null;
                                sJsonParser = null;
                                sJsonParser = new JsonParser();
                                mUIAnimationNodeList = sJsonParser.doJsonParse(msg);
                                if (mUIAnimationNodeList.size() != 0) {
                                    new Thread() {
                                        public void run() {
                                            mDisplay.asyncExec(new Runnable() {
                                                public void run() {
                                                    sAnimationTools.buildAnimationTreeHeader(msg,
                                                            mUIAnimationNodeList);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            }
                        }
                        break;
                    }
                    case PCEventType.RESPONSE_GET_FRAME_INTERVAL_OK: {
                        // The frame chart receives the int that Utils.readInt reads from the start
                        // of the event's data; replies without data are skipped.
                        if (mFrameIntervalSeries != null && thisEvent.mData != null) {
                            mFrameIntervalSeries.setFrameData(Utils.readInt(thisEvent.mData, 0));
                        }
                        break;
                    }
                    // The get is sent right away, and the tree is expanded on the UI thread. That
                    // runnable waits 100 ms on the UI thread, then expands the node whose id is
                    // one less than the id held by UiTools. The rebuild from the get's reply waits
                    // behind it, so that node is also handed to the rebuild, as after a modify.
                    case PCEventType.RESPONSE_REMOVE_OK:
                        modifymId = String.valueOf(
                                Integer.parseInt(sUiTools.getRemoveIdNumber()) - 1);
                        msgCmd(sClientThread, "get");
                        mDisplay.asyncExec(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    int i = Integer.parseInt(sUiTools.getRemoveIdNumber());
                                    sTreeTools.autoExpandTreeById(String.valueOf(i - 1));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Once the flag is cleared the loop ends, drops any events still queued and stops the
        // socket client as well.
        sEventQueue.clear();
        stopNIOThread();
    }

    /**
     * Asks where to save device info, suggesting Device_Info.txt under C:/ with a *.txt filter. It
     * returns the chosen path or null on cancel.
     */
    private String saveMemPath() {
        FileDialog fd = new FileDialog(mShell, SWT.SAVE);
        fd.setText("Save device info");
        fd.setFileName("Device_Info.txt");
        fd.setFilterPath("C:/");
        String[] filterExt = {"*.txt"};
        fd.setFilterExtensions(filterExt);
        return fd.open();
    }

    /**
     * Opens the file in append mode on each call and writes one UTF-8 line, so samples build up
     * across calls and a new session adds to an existing file.
     */
    private void saveMemData(String fileData, String fileName) {
        try {
            FileOutputStream outStream = new FileOutputStream(fileName, true);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "utf-8");
            writer.write(fileData);
            writer.write("\n");
            writer.flush();
            writer.close();
            outStream.close();
        } catch (Exception e) {
            // Saving stops, and the console says so, rather than failing at every sample.
            mIsSavingInfo = false;
            sUiTools.printCommandOut("Server> Save Info failed: " + e.getMessage() + "\n");
        }
    }

    /**
     * Runs the callback loop on a new thread, so the caller returns at once.
     */
    private void callBackThread() {
        new Thread() {
            public void run() {
                onCallBackPoolHandler();
            }
        }.start();
    }

    /**
     * The flag is set before the thread starts, so the loop's first check finds it true.
     */
    private void startCallBackThread() {
        sRunCallBackPool = true;
        callBackThread();
    }

    /**
     * Clearing the flag lets the loop finish its current pass and then exit.
     */
    private void stopCallBackThread() {
        sRunCallBackPool = false;
    }

    /**
     * True while any of the Cpu, Mem or FPS boxes is ticked. It reads widget state, so it must run
     * on the UI thread, as the checkbox handlers do.
     */
    private boolean isKeeppingGetData() {
        if (!mCpuCheckBox.getSelection() && !mMemCheckBox.getSelection()
                && !mFpsCheckBox.getSelection()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Picks the interval to send with "set". Example: CPU 300 and Mem 500 both active gives
     * min(300, 500) = 300; with only Mem ticked it gives 500. With nothing ticked the Mem reload
     * value is used, which is 0 until Mem has been ticked once.
     */
    private int getDataMinInterval() {
        if (!mCpuCheckBox.getSelection() && !mFpsCheckBox.getSelection()) {
            return mMEMStatic;
        } else if (!mMemCheckBox.getSelection()) {
            return mCPUStatic;
        } else {
            return Math.min(mCPUStatic, mMEMStatic);
        }
    }

    /**
     * Posted to the UI thread, so it can be called from the callback thread; it empties both
     * status boxes and both tree and table pairs.
     */
    private void clearAllStatus() {
        mDisplay.asyncExec(new Runnable() {
            public void run() {
                sStatusTree.setText("");
                sStatusProperties.setText("");
                sStageTable.removeAll();
                sStageTree.removeAll();
                sAnimationTable.removeAll();
                sAnimationTree.removeAll();
            }
        });
    }

    /**
     * Resets the control panel to match a fresh connection, on which "stop perf all" and "stop
     * frame" were just sent: all boxes are unticked, the pause icon is shown, Tick is disabled and
     * mIsGetting is cleared.
     */
    private void clearConnectStatus() {
        mDisplay.asyncExec(new Runnable() {
            public void run() {
                mCpuCheckBox.setSelection(false);
                mTltmPause.setImage(sUiTools.getImage(IMG_URL_PAUSE));
                mIsPlaying = true;
                mTltmTick.setEnabled(!mIsPlaying);
                mMemCheckBox.setSelection(false);
                mFpsCheckBox.setSelection(false);
                mFrameCheckBox.setSelection(false);
                mIsGetting = false;
            }
        });
    }

    /**
     * Passed to each new SocketThread when the client is created.
     */
    private static final String COMMANDER = "mediatek";
    private TreeItem sTreeItem;
    private TreeItem sAnimationItem;
    private DataSeries mCPUSeries;
    private FrameSeries mFrameIntervalSeries;
    private DataSeries mCImageSeries;
    private DataSeries mTextureseries;
    private JsonParser sJsonParser;
    /**
     * The interval last sent with "set". The checkbox handlers compare against it so "set" is sent
     * only when the smallest active interval changes.
     */
    private int mCurrentInterval = 50;
    private String sInfoSavePath;
    private boolean mIsGetting;
    private boolean mIsCpu;
    private boolean mIsMem;
    private boolean mIsFps;
    private boolean mIsSavingInfo;
    private Combo mCommandCombo;
    /**
     * Command templates for the combo's drop-down list; words such as mId, name, value and
     * interval are placeholders to replace before pressing Enter.
     */
    private static String[] sComboItems = {
        "get", "get mId", "get animation mId", "modi mId name value",
        "pause ngin", "resume ngin", "remove mId",
        "start perf all", "start frame", "stop perf all", "set interval",
        "start perf cpu", "start perf fps", "start perf mem",
        "stop perf cpu", "stop perf fps", "stop perf mem", "stop frame",
        "tick interval", "clean",
    };
    private boolean mIsPlaying = true;

    private final FormToolkit mFormToolkit = new FormToolkit(
            Display.getDefault());
    /**
     * Helper objects shared by every DebugUI through static fields; the handlers above reach the
     * tree, animation and console code only through them.
     */
    private static TreeTools sTreeTools = new TreeTools();
    private static AnimationTools sAnimationTools = new AnimationTools();
    private static UiTools sUiTools = new UiTools();
    private Label sConnectStatus;
    /**
     * Id of the node to expand after the next stage rebuild. The modify dialog or a remove reply
     * sets it, and the RESPONSE_OK rebuild clears it.
     */
    private String modifymId;
    protected Shell mShell;
    protected static Text sStatusTree;
    protected static Text sStatusProperties;
    protected static SocketThread sClientThread;

    protected static StyledText styledCommamdOut;
    public Composite mCompositeJsonViewer;
    protected Display mDisplay;
    /**
     * Nodes of the last parsed stage dump; the tree-expand handler builds children from this list,
     * and each successful full get replaces it.
     */
    protected static ArrayList<Node<JSONObject>> mUITreeNodeList =
            new ArrayList<Node<JSONObject>>();
    /**
     * Nodes of the last parsed animation dump, replaced by each successful animation get.
     */
    protected static ArrayList<Node<JSONObject>> mUIAnimationNodeList =
            new ArrayList<Node<JSONObject>>();
    /**
     * Raw text of the last stage dump, the data behind Save JSON.
     */
    protected String sCallbackJsonValue;
    protected String sCallbackAnimationValue;
    protected static Tree sStageTree;
    protected static Table sStageTable;
    protected static Tree sAnimationTree;
    protected static Table sAnimationTable;
    protected static TreeItem sSelectTreeItem;
    protected static TreeItem sFirstTreeItem;

    /**
     * Hand-off point between the socket side and the UI: producers call insertEvent or pushEvent,
     * and only the callback loop in this class takes events out.
     */
    public static Queue<PCEventType> sEventQueue = new ConcurrentLinkedQueue<PCEventType>();

    /**
     * Loop flag for onCallBackPoolHandler, set by startCallBackThread and cleared by
     * stopCallBackThread or the close dialog.
     */
    public static boolean sRunCallBackPool;
    /**
     * Last state recorded by the callback loop; enterCommandLine refuses all typed input while it
     * equals RESTART.
     */
    protected static byte sCurrentState;
    /**
     * Fragment bodies waiting to be joined, with their 5-byte headers removed. Stage and animation
     * replies share this list until a fragment whose byte 4 is 0 arrives.
     */
    public LinkedList<byte[]> sResMsgList = new LinkedList<byte[]>();
    /**
     * Total body length of the fragments held in sResMsgList, used to size the joined buffer;
     * reset to 0 after each join.
     */
    protected int mCombineDataLength;
    /**
     * True when the next RESPONSE_OK should be printed raw instead of parsed; set by a typed "get"
     * with one id and cleared after that reply or a RESPONSE_FAIL.
     */
    protected boolean mIsGetId;
    /**
     * Set after a successful stage dump has been drawn; it gates the Search menu.
     */
    protected boolean mIsAutoGet;
    protected static String sTreeItemName;
    protected static String sTreeParentItemName;
    protected static String sTreeGParentItemName;
    /**
     * Countdowns and reload values for the chart sampling: each perf reply subtracts the current
     * interval from a countdown, and a point is drawn when it falls below 0.
     */
    private int mCPUTemp;
    private int mMEMTemp;
    private int mCPUStatic;
    private int mMEMStatic;
    private Spinner mTickInterval;
    private Spinner mCpuInterval;
    private Spinner mMemInterval;
    private Button mCpuCheckBox;
    private Button mMemCheckBox;
    private Button mFpsCheckBox;
    private Button mFrameCheckBox;
    private ToolItem mTltmPause;
    private ToolItem mTltmTick;
    /**
     * JSON object of the last selected stage-tree node, read by the Remove menu item.
     */
    protected static JSONObject sTreeItemObject;

    /**
     * Icons loaded with getResource relative to this class's package; a missing file gives a null
     * URL.
     */
    public static final URL IMG_URL_MTK = DebugUI.class.getResource("images/mediatek.gif");
    public static final URL IMG_URL_PLAY = DebugUI.class.getResource("images/icon_play.gif");
    public static final URL IMG_URL_PAUSE = DebugUI.class.getResource("images/icon_pause.gif");
    public static final URL IMG_URL_NEXT = DebugUI.class.getResource("images/icon_next.gif");
    public static final URL IMG_URL_OBJ = DebugUI.class.getResource("images/obj.gif");
    public static final URL IMG_URL_ARRAY = DebugUI.class.getResource("images/array.gif");
    public static final URL IMG_URL_PROPERTIES = DebugUI.class.getResource("images/keyvalue.gif");
    public static final URL IMG_URL_ANIMATION = DebugUI.class.getResource("images/animation.gif");
    /**
     * Batch file that keeps the adb folder. The menu writes it through a relative path and reads
     * it under sUserdir, so both refer to the working directory.
     */
    private static String mFilename = "adbforward.bat";
    /**
     * Folder holding adb.exe, parsed from the batch file or chosen in the folder dialog; empty
     * when unknown.
     */
    private static String sAdbPath = "";
    private static String sUserdir = System.getProperty("user.dir");
    private MenuItem mMntmAdbPath;
}
