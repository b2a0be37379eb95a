/*
 * Drives the whole program end to end. A DeviceStandIn serves on a daemon thread, Main runs the
 * SWT UI on a thread of its own, and each test acts through menus, keys and tree events, then
 * waits for the console, trees, tables or status label to change. Every widget access goes through
 * ui (syncExec) or uiLater (asyncExec) on the display thread. waitFor repeats a condition there
 * until it holds or 20 seconds pass. The tests share one program, one device scene and the static
 * DebugUI widgets, so each depends on what the earlier ones left behind.
 */
package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import device.DeviceStandIn;

/**
 * The program started as Main starts it, against the device stand-in on localhost:12580, one
 * test a job of shared/JOBS.md, in order: the stand-in's scene changes as the jobs run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class JobsTest {
    /**
     * One perf line as the console prints it: two numbers, then cimage and texture counts, then a
     * newline. Groups 1 to 4 are read by lastSample in that order.
     */
    static final Pattern PERF = Pattern.compile("RESPONSE_GET_PERF : (\\d+) (\\d+) cimage:(\\d+) texture:(\\d+)\n");

    /**
     * The thread running Main.main; tests find its Display, hand it to Keyboard.answer, join it
     * and hook its uncaught exceptions.
     */
    static Thread sUi;
    static Display sDisplay;
    static DeviceStandIn sDevice;

    @BeforeAll
    static void startDeviceAndProgram() throws Exception {
        // The batch file is written before Main starts, so it already exists whenever the program
        // reads it. Its first line is the one the Adb Path test later checks is rewritten.
        FileWriter bat = new FileWriter("adbforward.bat");
        bat.write("call cd /d " + new File("../stubs/adb").getCanonicalPath() + "\n");
        bat.write("call adb forward tcp:12580 tcp:31286");
        bat.close();
        startDevice();
        sUi = new Thread(() -> Main.main(new String[0]), "ui");
        sUi.start();
        // findDisplay returns null until the UI thread has created its display; ui and uiLater
        // can't run before then.
        while ((sDisplay = Display.findDisplay(sUi)) == null) {
            Thread.sleep(20);
        }
        // The program counts as ready only once the stage tree has an item, that is, after the
        // first stage dump arrived.
        waitFor("the stage tree", () -> DebugUI.sStageTree != null && DebugUI.sStageTree.getItemCount() > 0);
    }

    /**
     * Also called again after shutdown in the reconnect test, to put a fresh device on the same
     * port. The daemon flag keeps serve from holding the JVM open.
     */
    static void startDevice() throws Exception {
        sDevice = new DeviceStandIn(DeviceStandIn.DEFAULT_PORT);
        Thread serve = new Thread(sDevice::serve, "device");
        serve.setDaemon(true);
        serve.start();
    }

    /**
     * syncExec blocks until the callable has run on the display thread. Its Runnable can't throw
     * checked exceptions, so they are wrapped and rethrown here on the caller's thread. The
     * one-slot arrays carry the result and error out of the lambda.
     */
    static <T> T ui(Callable<T> call) {
        Object[] result = new Object[1];
        RuntimeException[] error = new RuntimeException[1];
        sDisplay.syncExec(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = new RuntimeException(e);
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Returns at once. Used where a handler may open a modal dialog or message box whose event
     * loop would otherwise hold the test thread inside syncExec.
     */
    static void uiLater(Runnable run) {
        sDisplay.asyncExec(run);
    }

    /**
     * On timeout, the failure message carries the whole console, so a failing wait shows what the
     * program printed.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(ui(condition))) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + "; console:\n" + console());
            }
            Thread.sleep(50);
        }
    }

    /**
     * Passing a Class reads a static field of it with a null target; passing an object reads a
     * field declared on its own class, since getDeclaredField doesn't look at superclasses.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    static String console() {
        return ui(() -> DebugUI.styledCommamdOut.getText());
    }

    static String status() throws Exception {
        return ui(() -> ((Label) field(Main.mWindow, "sConnectStatus")).getText());
    }

    /**
     * The limit of -1 keeps trailing empty strings, so pieces minus one is the count even at the
     * very end: "a,b," split on "," gives 3 pieces, 2 matches. Pattern.quote keeps characters such
     * as { literal.
     */
    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Entries are matched by prefix, because item text can go on past the name, as with the Adb
     * Path item and its path after a tab.
     */
    static MenuItem menu(String top, String item) {
        return ui(() -> {
            for (MenuItem menu : Main.mWindow.mShell.getMenuBar().getItems()) {
                if (menu.getText().equals(top)) {
                    for (MenuItem entry : menu.getMenu().getItems()) {
                        if (entry.getText().startsWith(item)) {
                            return entry;
                        }
                    }
                }
            }
            throw new AssertionError("no menu " + top + " > " + item);
        });
    }

    /**
     * The check state is set first because notifyListeners doesn't change it, so a listener
     * reading getSelection sees the new state.
     */
    static void fire(MenuItem item, boolean checked) {
        uiLater(() -> {
            item.setSelection(checked);
            item.notifyListeners(SWT.Selection, new Event());
        });
    }

    /**
     * Posts the Enter as a person's key would come, so that what its handler throws ends the UI
     * thread as it would end the program.
     */
    static void type(String command) throws Exception {
        // Reflection is fine on the test thread; setting the text and sending the key happen on
        // the UI thread.
        Combo combo = (Combo) field(Main.mWindow, "mCommandCombo");
        uiLater(() -> {
            combo.setText(command);
            Event enter = new Event();
            enter.keyCode = SWT.CR;
            combo.notifyListeners(SWT.KeyDown, enter);
        });
    }

    /**
     * Walks one name per level. Among duplicate names at a level, the last match wins, and the
     * walk returns null as soon as a level has no match.
     */
    static TreeItem item(Tree tree, String... path) {
        return ui(() -> {
            TreeItem[] items = tree.getItems();
            TreeItem found = null;
            for (String name : path) {
                found = null;
                for (TreeItem item : items) {
                    if (item.getText().equals(name)) {
                        found = item;
                    }
                }
                if (found == null) {
                    return null;
                }
                items = found.getItems();
            }
            return found;
        });
    }

    static List<String> children(Tree tree, String... path) {
        return ui(() -> {
            List<String> names = new ArrayList<String>();
            // Runs inside the outer ui call on the display thread; syncExec from that thread runs
            // the callable directly, so the nesting doesn't block.
            TreeItem parent = item(tree, path);
            // A missing parent gives an empty list, so conditions can compare before the item
            // exists.
            for (TreeItem child : parent == null ? new TreeItem[0] : parent.getItems()) {
                names.add(child.getText());
            }
            return names;
        });
    }

    /**
     * Waits for the item, then hands its tree the event a person's click would give.
     */
    static TreeItem treeEvent(Tree tree, int type, String... path) throws Exception {
        // Waits first because the item may only appear after a device reply. The event carries the
        // item, so handlers reading event.item see the clicked one.
        waitFor(String.join("/", path), () -> item(tree, path) != null);
        return ui(() -> {
            Event event = new Event();
            event.item = item(tree, path);
            tree.notifyListeners(type, event);
            return (TreeItem) event.item;
        });
    }

    static void expand(Tree tree, String... path) throws Exception {
        TreeItem item = treeEvent(tree, SWT.Expand, path);
        ui(() -> {
            // Notifying Expand doesn't open the item, so it is opened here as a click would;
            // select sets the tree selection the same way.
            item.setExpanded(true);
            return null;
        });
    }

    static void select(Tree tree, String... path) throws Exception {
        TreeItem item = treeEvent(tree, SWT.Selection, path);
        ui(() -> {
            tree.setSelection(item);
            return null;
        });
    }

    static String row(org.eclipse.swt.widgets.Table table, int index) {
        // Gives null rather than throwing while the table has fewer rows than index + 1, as during
        // a rebuild. Otherwise it gives "column0=column1".
        return ui(() -> table.getItemCount() <= index ? null
                : table.getItem(index).getText(0) + "=" + table.getItem(index).getText(1));
    }

    static <T extends Control> T control(Class<T> type, String text) {
        return ui(() -> find(Main.mWindow.mShell, type, text));
    }

    /**
     * Depth-first through nested composites, returning the first control of the type. With a text
     * given, only a Button with exactly that text matches; other controls compare against null and
     * never match.
     */
    static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof Button
                    ? ((Button) child).getText() : null))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void check(String box, boolean checked) {
        Button button = control(Button.class, box);
        uiLater(() -> {
            button.setSelection(checked);
            button.notifyListeners(SWT.Selection, new Event());
        });
    }

    /**
     * Waits for a visible shell with the title, then returns the first shell with that title.
     */
    static Shell dialog(String title) throws Exception {
        waitFor(title, () -> {
            for (Shell shell : sDisplay.getShells()) {
                if (title.equals(shell.getText()) && shell.isVisible()) {
                    return true;
                }
            }
            return false;
        });
        return ui(() -> {
            for (Shell shell : sDisplay.getShells()) {
                if (title.equals(shell.getText())) {
                    return shell;
                }
            }
            return null;
        });
    }

    /**
     * The last perf sample printed: cpu, fps, cimage, texture.
     */
    static int[] lastSample() {
        // The loop keeps only the last match, so the newest sample wins; with no perf line yet it
        // gives null. For example, "... : 12 30 cimage:3 texture:8\n" gives {12, 30, 3, 8}.
        Matcher matcher = PERF.matcher(console());
        int[] sample = null;
        while (matcher.find()) {
            sample = new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))};
        }
        return sample;
    }

    static void waitForSample(String what, java.util.function.Predicate<int[]> test) throws Exception {
        waitFor(what, () -> lastSample() != null && test.test(lastSample()));
    }

    @Test
    @Order(1)
    public void startConnectsAndAsksForTheStage() throws Exception {
        // Starting up sends a get by itself, so the console opens with that echo before anything
        // is typed.
        waitFor("CONNECT", () -> status().equals("CONNECT"));
        assertTrue(console().startsWith("User> get\n"));
        assertNotNull(item(DebugUI.sStageTree, "Stage"));
    }

    @Test
    @Order(2)
    public void getBuildsTheStageTreeFromTheJoinedFragments() throws Exception {
        // The count taken before Get lets the wait see exactly one more dump. A tree count of 1
        // shows the old tree was replaced, not added to.
        int dumps = count(console(), "Server> {\"Stage\"");
        Image icon = ui(() -> item(DebugUI.sStageTree, "Stage").getImage());
        fire(menu("Tools", "Get"), false);
        waitFor("a second stage dump", () -> count(console(), "Server> {\"Stage\"") == dumps + 1
                && DebugUI.sStageTree.getItemCount() == 1);
        // The rebuilt tree shows the one icon image rather than a new one.
        assertSame(icon, ui(() -> item(DebugUI.sStageTree, "Stage").getImage()));
        assertEquals(List.of("color", "box", "title", "camera"), children(DebugUI.sStageTree, "Stage"));
        waitFor("the stage status", () -> DebugUI.sStatusTree.getText().equals("Stage -> Object :4  Properties :3"));
        // The last joined dump is kept in sCallbackJsonValue and must appear in full as one
        // console line.
        String dump = (String) field(Main.mWindow, "sCallbackJsonValue");
        assertTrue(console().contains("Server> " + dump + "\n"));
    }

    @Test
    @Order(3)
    public void expandingBuildsChildrenAndSelectingFillsTheTable() throws Exception {
        // Children are built only on expanding, and lamp then expands one level deeper.
        expand(DebugUI.sStageTree, "Stage", "box");
        waitFor("box's children", () -> children(DebugUI.sStageTree, "Stage", "box")
                .equals(List.of("position", "rotation", "scale", "anchor", "color", "lamp")));
        expand(DebugUI.sStageTree, "Stage", "box", "lamp");
        waitFor("lamp's children", () -> children(DebugUI.sStageTree, "Stage", "box", "lamp")
                .equals(List.of("position", "scale", "color")));
        select(DebugUI.sStageTree, "Stage", "box", "lamp");
        waitFor("lamp's properties", () -> "mId=2".equals(row(DebugUI.sStageTable, 0))
                && DebugUI.sStatusProperties.getText().equals("lamp -> Object :3  Properties :3"));
        assertEquals("name=lamp", row(DebugUI.sStageTable, 1));
    }

    @Test
    @Order(4)
    public void selectingAnAnimatedActorDumpsItsAnimation() throws Exception {
        select(DebugUI.sStageTree, "Stage", "box");
        expand(DebugUI.sAnimationTree, "Animation");
        expand(DebugUI.sAnimationTree, "Animation", "keyframes");
        // Selecting an array lists its entries by index, so row 1 is "[1]=0.5".
        select(DebugUI.sAnimationTree, "Animation", "keyframes", "time");
        waitFor("the time rows", () -> "[1]=0.5".equals(row(DebugUI.sAnimationTable, 1)));

        // A typed dump replaces the first.
        type("get animation 3");
        // After the new dump, the Animation item holds one empty-named child, the placeholder that
        // shows its expander until it is expanded.
        waitFor("the second dump", () -> children(DebugUI.sAnimationTree, "Animation").equals(List.of("")));
        expand(DebugUI.sAnimationTree, "Animation");
        expand(DebugUI.sAnimationTree, "Animation", "keyframes");
        waitFor("alpha", () -> item(DebugUI.sAnimationTree, "Animation", "keyframes", "alpha") != null);
        select(DebugUI.sAnimationTree, "Animation");
        waitFor("fade", () -> "name=fade".equals(row(DebugUI.sAnimationTable, 1)));
    }

    @Test
    @Order(5)
    public void doubleClickedPointIsModifiedAndTheTreeReopened() throws Exception {
        select(DebugUI.sStageTree, "Stage", "box", "position");
        // Row 1 shows the point as [x,y,z].
        waitFor("the point row", () -> "point=[100,200,0]".equals(row(DebugUI.sStageTable, 1)));
        // A double-click beside the rows opens nothing.
        ui(() -> {
            // With no row selected, the double-click must open nothing; the next step then finds a
            // single dialog.
            DebugUI.sStageTable.deselectAll();
            DebugUI.sStageTable.notifyListeners(SWT.MouseDoubleClick, new Event());
            return null;
        });
        // Done with uiLater because this double-click opens the modal Properties Dialog.
        uiLater(() -> {
            DebugUI.sStageTable.setSelection(1);
            DebugUI.sStageTable.notifyListeners(SWT.MouseDoubleClick, new Event());
        });
        Shell dialog = dialog("Properties Dialog");
        int dumps = count(console(), "Server> {\"Stage\"");
        ui(() -> {
            // Child 3 is taken to be the value field, so this depends on the order of the dialog's
            // controls.
            Text value = (Text) dialog.getChildren()[3];
            value.setText("[150,250,5]");
            find(dialog, Button.class, "Confirm").notifyListeners(SWT.Selection, new Event());
            return null;
        });
        // The edited point goes out with comma-separated values; after the reply, a fresh stage
        // dump follows.
        waitFor("the modify reply and the next dump", () -> console().contains("User>modi 1 position 150,250,5\n")
                && console().contains("Server> TOOLS STATE: MODIFY_OK!\n")
                && count(console(), "Server> {\"Stage\"") == dumps + 1);
        // After that dump the tree is reopened down to box, so position is there without expanding
        // again.
        waitFor("the tree reopened at box", () -> item(DebugUI.sStageTree, "Stage", "box", "position") != null);
        select(DebugUI.sStageTree, "Stage", "box", "position");
        waitFor("the new point", () -> "point=[150,250,5]".equals(row(DebugUI.sStageTable, 1)));
    }

    @Test
    @Order(6)
    public void getOfOneIdPrintsItsReply() throws Exception {
        type("get 2");
        waitFor("lamp's reply", () -> console().contains("Server> {\"mId\":2,\"name\":\"lamp\""));
        // After a typed get of one id, answered or failed, the menu's get builds the tree again.
        type("get 99");
        int dumps = count(console(), "Server> {\"Stage\"");
        fire(menu("Tools", "Get"), false);
        waitFor("a fresh tree", () -> count(console(), "Server> {\"Stage\"") == dumps + 1
                && item(DebugUI.sStageTree, "Stage", "box") != null);
    }

    @Test
    @Order(7)
    public void searchExpandsDownToANestedIdAndRefusesAnUnknownOne() throws Exception {
        // The tree rebuilt by the last Get is collapsed, so lamp must be reached by the search's
        // own expanding.
        assertNull(item(DebugUI.sStageTree, "Stage", "box", "lamp"));
        fire(menu("Tools", "Search"), false);
        Shell dialog = dialog("Search Dialog");
        ui(() -> {
            // With a null text, find returns the dialog's first Text.
            find(dialog, Text.class, null).setText("2");
            find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
            return null;
        });
        waitFor("lamp", () -> item(DebugUI.sStageTree, "Stage", "box", "lamp") != null
                && item(DebugUI.sStageTree, "Stage", "box").getExpanded());
        waitFor("the search line", () -> console().contains("Server> Search mId 2\n"));
        // An id absent from the tree gives false.
        assertFalse(ui(() -> new TreeTools().autoExpandTreeById("99")));
    }

    @Test
    @Order(8)
    public void removedActorLeavesTheNextTree() throws Exception {
        // A typed remove is followed by a rebuilt tree without title. The menu Remove acts on the
        // selected item, which the console shows as remove 4 for camera.
        type("remove 3");
        waitFor("the tree without title", () -> children(DebugUI.sStageTree, "Stage")
                .equals(List.of("color", "box", "camera")));
        select(DebugUI.sStageTree, "Stage", "camera");
        fire(menu("Tools", "Remove"), false);
        waitFor("the tree without camera", () -> console().contains("User> remove 4\n")
                && children(DebugUI.sStageTree, "Stage").equals(List.of("color", "box")));
    }

    @Test
    @Order(9)
    public void commandLineCleansAndRefusesABadCommand() throws Exception {
        type("clean");
        // clean empties the console, then echoes itself.
        waitFor("an empty console", () -> console().equals("User> clean\n"));
        // The counter Keyboard.answer returns reaches 1 once the error box has been answered.
        AtomicInteger boxes = Keyboard.answer(sUi, "MessageBox", null, "Escape");
        type("tick x1");
        waitFor("the error box", () -> boxes.get() == 1);
        // The refused command leaves only its echo, with no server line after it.
        assertEquals("User> clean\nUser> tick x1\n", console());
    }

    @Test
    @Order(10)
    public void pauseStepAndResumeDriveTheEngine() throws Exception {
        // The FPS box turns perf lines on; more than 20 in the second field means the engine is
        // running.
        check("FPS", true);
        waitForSample("frames", sample -> sample[1] > 20);
        ToolBar toolBar = control(ToolBar.class, null);
        ToolItem pause = ui(() -> toolBar.getItem(0));
        ToolItem step = ui(() -> toolBar.getItem(1));
        Image playing = ui(() -> pause.getImage());
        // The first tool item toggles pause: its image changes, and step is enabled only while
        // paused.
        uiLater(() -> pause.notifyListeners(SWT.Selection, new Event()));
        waitForSample("a paused engine", sample -> sample[1] == 0);
        assertNotSame(playing, ui(() -> pause.getImage()));
        assertTrue(ui(() -> step.getEnabled()));
        ui(() -> {
            // With the spinner at 500, one step shows as 1 in the next sample's second field.
            control(Spinner.class, null).setSelection(500);
            step.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        waitForSample("one tick", sample -> sample[1] == 1);
        uiLater(() -> pause.notifyListeners(SWT.Selection, new Event()));
        waitForSample("a running engine", sample -> sample[1] > 20);
        assertFalse(ui(() -> step.getEnabled()));
        // Each box is unticked at the end, so later tests start with sampling off; the Save Info
        // test relies on only Cpu being on.
        check("FPS", false);
    }

    @Test
    @Order(11)
    public void perfSamplesArePlotted() throws Exception {
        check("Cpu", true);
        check("Mem", true);
        waitForSample("a memory sample", sample -> sample[2] == 3 && sample[3] > 0);
        // Each chart wrapper keeps its dataset in a private datasets field, read by reflection two
        // levels deep.
        TimeSeriesCollection cpu = (TimeSeriesCollection) field(field(Main.mWindow, "mCPUSeries"), "datasets");
        TimeSeriesCollection cimage = (TimeSeriesCollection) field(field(Main.mWindow, "mCImageSeries"), "datasets");
        TimeSeriesCollection texture = (TimeSeriesCollection) field(field(Main.mWindow, "mTextureseries"), "datasets");
        waitFor("plotted samples", () -> cpu.getSeries(0).getItemCount() > 0 && cimage.getSeries(0).getItemCount() > 0
                && texture.getSeries(0).getItemCount() > 0);
        // The latest plotted cimage value matches the 3 printed in the sample.
        assertEquals(3, cimage.getSeries(0).getValue(cimage.getSeries(0).getItemCount() - 1).intValue());
        check("Cpu", false);
        check("Mem", false);
    }

    @Test
    @Order(12)
    public void frameIntervalsArePlotted() throws Exception {
        check("Frame interval", true);
        XYSeries frames = (XYSeries) field(field(Main.mWindow, "mFrameIntervalSeries"), "mXYSeries");
        waitFor("frame intervals", () -> frames.getItemCount() > 2);
        double interval = frames.getY(frames.getItemCount() - 1).doubleValue();
        // The newest interval must lie between 10 and 200.
        assertTrue(interval >= 10 && interval < 200, "interval " + interval);
        check("Frame interval", false);
    }

    @Test
    @Order(13)
    public void savesWriteTheLastDumps() throws Exception {
        File folder = Files.createTempDirectory("save").toFile();
        File json = new File(folder, "json.txt");
        File animation = new File(folder, "animation.txt");
        // The answer is arranged before the menu fires, so the file dialog it opens is answered
        // with this path.
        Keyboard.answer(sUi, "FileDialog", json.getPath(), "Return");
        fire(menu("Save", "Save JSON"), false);
        waitFor("the saved stage", () -> json.length() > 0);
        // The file must hold exactly the last joined stage dump.
        assertEquals(field(Main.mWindow, "sCallbackJsonValue"), Files.readString(json.toPath()));
        Keyboard.answer(sUi, "FileDialog", animation.getPath(), "Return");
        fire(menu("Save", "Save Animation"), false);
        waitFor("the saved animation", () -> animation.length() > 0);
        // The animation saved is the last one dumped, the fade from the typed get.
        assertTrue(Files.readString(animation.toPath()).contains("\"name\":\"fade\""));
    }

    @Test
    @Order(14)
    public void savedInfoTakesEachPerfSampleUntilUnticked() throws Exception {
        File info = new File(Files.createTempDirectory("info").toFile(), "info.txt");
        Keyboard.answer(sUi, "FileDialog", info.getPath(), "Return");
        MenuItem saveInfo = menu("Save", "Save Info");
        // Save Info is a check item: ticking it starts appending one line per perf sample, and
        // unticking it stops.
        fire(saveInfo, true);
        waitFor("the save line", () -> console().contains("Server> Save Info to : " + info.getPath() + "\n"));
        check("Cpu", true);
        waitFor("two saved samples", () -> info.exists() && Files.readAllLines(info.toPath()).size() >= 2);
        fire(saveInfo, false);
        waitFor("the stop line", () -> console().contains("Server> Stop SaveSave Info\n"));
        check("Cpu", false);
        for (String line : Files.readAllLines(info.toPath())) {
            // With only Cpu on, every line has a number followed by zero fps and zero counts.
            assertTrue(line.matches("\\d+ 0 cimage:0 texture:0"), line);
        }
    }

    @Test
    @Order(15)
    public void adbPathMenuWritesTheBatchFileAndTicks() throws Exception {
        File folder = Files.createTempDirectory("adb").toFile();
        // The folder must hold an adb.exe; the menu text then shows the folder followed by
        // /adb.exe.
        new File(folder, "adb.exe").createNewFile();
        Keyboard.answer(sUi, "DirectoryDialog", folder.getPath(), "Return");
        MenuItem adbPath = menu("Tools", "Adb Path");
        fire(adbPath, false);
        waitFor("the tick and path", () -> adbPath.getSelection() && adbPath.getText().contains(folder.getPath()));
        assertEquals("call cd /d " + folder.getPath(), Files.readAllLines(new File("adbforward.bat").toPath()).get(0));
        // Opening the Tools menu reads the path back from the file.
        assertEquals("Adb Path\t[adb.exe path: " + folder.getPath() + "/adb.exe]", ui(() -> {
            // Arming the first top menu makes the program read the path back from the file and set
            // the item's text.
            Main.mWindow.mShell.getMenuBar().getItem(0).notifyListeners(SWT.Arm, new Event());
            return adbPath.getText();
        }));
    }

    @Test
    @Order(16)
    public void lostDeviceIsReconnectedWhenItIsBack() throws Exception {
        // Shutting the device drops the link, and the status falls to INITIAL. A new device on the
        // same port must be reconnected with no user action.
        sDevice.shutdown();
        waitFor("INITIAL", () -> status().equals("INITIAL"));
        startDevice();
        waitFor("CONNECT", () -> status().equals("CONNECT"));
        // The device came back with its whole scene.
        waitFor("camera", () -> children(DebugUI.sStageTree, "Stage").contains("camera"));
    }

    @Test
    @Order(17)
    public void fragmentsAreJoinedUntilTheLastOne() throws Exception {
        // One dump split mid-JSON into three frames: a 4-byte index, a byte that is 1 while more
        // follow and 0 on the last, then the text. They go straight onto the event queue as
        // RESPONSE_OK events, without a socket.
        String[] chunks = {"{\"Stage\":{\"mId\":0,", "\"probe\":{\"mId\":9,", "\"name\":\"p\"}}}"};
        for (int i = 0; i < chunks.length; i++) {
            byte[] frame = java.nio.ByteBuffer.allocate(5 + chunks[i].length()).putInt(i)
                    .put((byte) (i < chunks.length - 1 ? 1 : 0)).put(chunks[i].getBytes()).array();
            DebugUI.pushEvent(new com.mediatek.ngin3d.debugtools.pc.clientagent.PCEventType(
                    com.mediatek.ngin3d.debugtools.pc.clientagent.PCEventType.RESPONSE_OK, frame));
        }
        // Only once the last chunk arrives is the joined text parsed, so the tree shows just
        // probe.
        waitFor("the joined stage", () -> children(DebugUI.sStageTree, "Stage").equals(List.of("probe")));
    }

    @Test
    @Order(18)
    public void byeAsksBeforeClosing() throws Exception {
        AtomicInteger boxes = Keyboard.answer(sUi, "MessageBox", null, "Return");
        type("bye");
        waitFor("the Close? box answered No", () -> boxes.get() == 1);
        assertFalse(ui(() -> Main.mWindow.mShell.isDisposed()));
        assertEquals("CONNECT", status());
    }

    @Test
    @Order(19)
    public void byeAnsweredYesEndsTheProgramCleanly() throws Exception {
        List<Throwable> uncaught = new ArrayList<Throwable>();
        // Collects anything thrown on the UI thread while closing; an empty list means the program
        // ended without an error.
        sUi.setUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        Keyboard.answer(sUi, "MessageBox", null, "Right Return");
        type("bye");
        // Waits up to 20 seconds for the UI thread to end.
        sUi.join(20000);
        assertFalse(sUi.isAlive(), "the window is still open");
        assertEquals(List.of(), uncaught);
    }
}
