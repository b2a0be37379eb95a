package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.StatusLineManager;
import org.junit.jupiter.api.Test;

import com.mediatek.ngin3d.debugtools.pc.clientagent.CommandVerification;

public class LibraryPiecesTest {

    @Test
    public void statusActionCountsItsRunsIntoTheStatusLine() {
        List<String> messages = new ArrayList<String>();
        StatusAction action = new StatusAction(new StatusLineManager() {
            @Override
            public void setMessage(String message) {
                messages.add(message);
            }
        });
        action.run();
        action.run();
        assertEquals(List.of("The status action has fired. Count: 1", "The status action has fired. Count: 2"),
                messages);
    }

    @Test
    public void nodeChildListInsertsAndRemovesWithinBounds() {
        Node<String> root = new Node<String>("root");
        root.insertChildAt(0, new Node<String>("b"));
        root.insertChildAt(0, new Node<String>("a"));
        root.insertChildAt(2, new Node<String>("c"));
        assertEquals("{root,[a,b,c]}", root.toString());
        assertThrows(IndexOutOfBoundsException.class, () -> root.insertChildAt(4, new Node<String>("x")));
        assertThrows(IndexOutOfBoundsException.class, () -> root.removeChildAt(3));
        root.removeChildAt(1);
        assertEquals("{root,[a,c]}", root.toString());
    }

    @Test
    public void commandVerificationChecks() {
        assertEquals("pass", CommandVerification.isInteger("-12"));
        assertEquals("the value not a INTEGER", CommandVerification.isInteger("1.5"));
        assertEquals("pass", CommandVerification.isIntegerOrFloat("0.5"));
        assertEquals("value not a INTEGER or FLOAT", CommandVerification.isIntegerOrFloat("x"));
        assertEquals("pass", CommandVerification.isIntegerRangeOK_0to255("0"));
        assertEquals("pass", CommandVerification.isIntegerRangeOK_0to255("255"));
        assertEquals("the value exceed 0~255", CommandVerification.isIntegerRangeOK_0to255("-1"));
        assertEquals("the value exceed 0~255", CommandVerification.isIntegerRangeOK_0to255("256"));
        assertEquals("the value not a INTEGER", CommandVerification.isIntegerRangeOK_0to255("a"));
    }
}
