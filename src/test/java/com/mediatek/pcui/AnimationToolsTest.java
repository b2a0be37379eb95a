package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class AnimationToolsTest {

    static final String MOVE = "{\"Animation\":{\"mId\":1,\"name\":\"move\",\"duration\":1000,"
            + "\"keyframes\":{\"time\":[0,0.5,1],\"x\":[10,50,90]}}}";

    private static TreeItem expand(AnimationTools tools, TreeItem item, ArrayList<Node<JSONObject>> nodes) {
        // An object item shows an expander through its one placeholder child.
        assertEquals(1, item.getItemCount());
        tools.buildExpandedTree(item, nodes);
        return item;
    }

    /**
     * The animation tree and table as DebugUI makes them, on a shell of their own.
     */
    private static Shell views() {
        Shell shell = new Shell(Display.getDefault());
        DebugUI.sAnimationTree = new Tree(shell, SWT.BORDER);
        DebugUI.sAnimationTable = new Table(shell, SWT.BORDER);
        new TableColumn(DebugUI.sAnimationTable, SWT.NONE);
        new TableColumn(DebugUI.sAnimationTable, SWT.NONE);
        return shell;
    }

    private static TreeItem top(String name) {
        for (TreeItem item : DebugUI.sAnimationTree.getItems()) {
            if (item.getText().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void animationTreeExpandsToAnArraysRowsAndIsRebuiltForTheNextDump() {
        Shell shell = views();
        AnimationTools tools = new AnimationTools();

        ArrayList<Node<JSONObject>> nodes = new JsonParser().doJsonParse(MOVE);
        tools.buildAnimationTreeHeader(MOVE, nodes);
        TreeItem root = expand(tools, DebugUI.sAnimationTree.getItem(0), nodes);
        assertEquals("Animation", root.getText());
        Image icon = root.getImage();
        TreeItem keyframes = expand(tools, root.getItem(0), nodes);
        assertEquals("keyframes", keyframes.getText());
        assertEquals(2, keyframes.getItemCount());

        tools.buildAnimationTable(keyframes.getItem(0));
        assertEquals(3, DebugUI.sAnimationTable.getItemCount());
        assertEquals("[1]", DebugUI.sAnimationTable.getItem(1).getText(0));
        assertEquals("0.5", DebugUI.sAnimationTable.getItem(1).getText(1));
        tools.buildAnimationTable(root);
        assertEquals("duration", DebugUI.sAnimationTable.getItem(2).getText(0));
        assertEquals("1000", DebugUI.sAnimationTable.getItem(2).getText(1));

        // A second, smaller dump replaces the first and expands from a fresh slot count.
        String turn = "{\"Animation\":{\"mId\":2,\"keyframes\":{\"angle\":[0,90]}}}";
        ArrayList<Node<JSONObject>> second = new JsonParser().doJsonParse(turn);
        tools.buildAnimationTreeHeader(turn, second);
        assertEquals(1, DebugUI.sAnimationTree.getItemCount());
        // Each build shows the one icon image rather than a new one.
        assertSame(icon, DebugUI.sAnimationTree.getItem(0).getImage());
        root = expand(tools, DebugUI.sAnimationTree.getItem(0), second);
        keyframes = expand(tools, root.getItem(0), second);
        assertEquals("angle", keyframes.getItem(0).getText());
        shell.dispose();
    }

    @Test
    public void nestedNamesTopLevelValuesAndArraysOutsideAnIdHaveTheirOwnViews() {
        Shell shell = views();
        AnimationTools tools = new AnimationTools();
        String group = "{\"Animation\":{\"name\":\"group\",\"Animation\":{\"mId\":2,\"keyframes\":{\"x\":[1,2]}},"
                + "\"time\":[0,1]},\"speed\":2}";
        ArrayList<Node<JSONObject>> nodes = new JsonParser().doJsonParse(group);
        tools.buildAnimationTreeHeader(group, nodes);

        // The top-level item expands to its own children only, and the nested one of the same
        // name to its own.
        TreeItem root = expand(tools, top("Animation"), nodes);
        assertEquals(2, root.getItemCount());
        TreeItem nested = expand(tools, root.getItem(0), nodes);
        assertEquals("keyframes", nested.getItem(0).getText());

        // An array in a top-level object without mId lists its values.
        tools.buildAnimationTable(root.getItem(1));
        assertEquals("1.0", DebugUI.sAnimationTable.getItem(1).getText(1));
        // A top-level value has no object to list.
        tools.buildAnimationTable(top("speed"));
        assertEquals(0, DebugUI.sAnimationTable.getItemCount());
        shell.dispose();
    }
}
