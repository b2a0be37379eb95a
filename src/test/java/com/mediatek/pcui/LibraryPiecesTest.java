/*
 * Small unit checks of three pieces used by the UI. One checks the StatusAction message shown in a
 * JFace status line, one checks Node's bounded child insert and remove, and one checks the result
 * strings of CommandVerification.
 */
package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mediatek.ngin3d.debugtools.pc.clientagent.CommandVerification;

public class LibraryPiecesTest {

    @Test
    public void statusActionCountsItsRunsIntoTheStatusLine() {
        // The status line made as a window makes its own, and the label that it shows.
        StatusLineManager statusLine = new StatusLineManager();
        // createControl on a shell gives the status line's composite, and its first child is the
        // CLabel that shows the message.
        Composite line = (Composite) statusLine.createControl(new Shell(Display.getDefault()));
        StatusAction action = new StatusAction(statusLine);
        action.run();
        action.run();
        // Two runs put count 2 in the message.
        assertEquals("The status action has fired. Count: 2", ((CLabel) line.getChildren()[0]).getText());
    }

    @Test
    public void nodeChildListInsertsAndRemovesWithinBounds() {
        Node<String> root = new Node<String>("root");
        root.insertChildAt(0, new Node<String>("b"));
        root.insertChildAt(0, new Node<String>("a"));
        // Inserting at index 2 when there are two children appends at the end, because an index
        // equal to the size is allowed.
        root.insertChildAt(2, new Node<String>("c"));
        assertEquals("{root,[a,b,c]}", root.toString());
        // With three children, 4 is beyond the size and is refused.
        assertThrows(IndexOutOfBoundsException.class, () -> root.insertChildAt(4, new Node<String>("x")));
        // Removal allows only 0 to 2 here, so 3, which is the size, throws.
        assertThrows(IndexOutOfBoundsException.class, () -> root.removeChildAt(3));
        root.removeChildAt(1);
        assertEquals("{root,[a,c]}", root.toString());
    }

    @Test
    public void commandVerificationChecks() {
        // Each check returns "pass" or an error text, not a boolean.
        assertEquals("pass", CommandVerification.isInteger("-12"));
        assertEquals("the value not a INTEGER", CommandVerification.isInteger("1.5"));
        assertEquals("pass", CommandVerification.isIntegerOrFloat("0.5"));
        assertEquals("value not a INTEGER or FLOAT", CommandVerification.isIntegerOrFloat("x"));
        // Both ends of the range are inclusive: 0 and 255 pass, while -1 and 256 fail.
        assertEquals("pass", CommandVerification.isIntegerRangeOK_0to255("0"));
        assertEquals("pass", CommandVerification.isIntegerRangeOK_0to255("255"));
        assertEquals("the value exceed 0~255", CommandVerification.isIntegerRangeOK_0to255("-1"));
        assertEquals("the value exceed 0~255", CommandVerification.isIntegerRangeOK_0to255("256"));
        // A non-number gets the integer message, not the range message.
        assertEquals("the value not a INTEGER", CommandVerification.isIntegerRangeOK_0to255("a"));
    }
}
