package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class PropertiesDialogTest {

    /**
     * Opens the dialog on a row, confirms each value in turn and returns the value it gives back.
     * An error box is expected, and answered, for each value but the last.
     */
    private static String edit(String name, String value, String... tries) throws Exception {
        Display display = Display.getDefault();
        Shell parent = new Shell(display);
        Table table = new Table(parent, SWT.NONE);
        new TableColumn(table, SWT.NONE);
        new TableColumn(table, SWT.NONE);
        TableItem row = new TableItem(table, SWT.NONE);
        row.setText(new String[] {name, value});
        List<AtomicInteger> boxes = new ArrayList<AtomicInteger>();
        display.asyncExec(() -> {
            Shell dialog = null;
            for (Shell shell : display.getShells()) {
                if (shell.getText().equals("Properties Dialog")) {
                    dialog = shell;
                }
            }
            for (int i = 0; i < tries.length; i++) {
                try {
                    if (i < tries.length - 1) {
                        boxes.add(Keyboard.answer(Thread.currentThread(), "MessageBox", null, "Escape"));
                    }
                    ((Text) dialog.getChildren()[3]).setText(tries[i]);
                    ((Button) dialog.getChildren()[0]).notifyListeners(SWT.Selection, new Event());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        PropertiesDialog dialog = new PropertiesDialog(parent, SWT.NONE, row);
        dialog.open();
        parent.dispose();
        assertEquals(tries.length - 1, boxes.size());
        for (AtomicInteger box : boxes) {
            for (int wait = 0; box.get() == 0 && wait < 40; wait++) {
                Thread.sleep(50);
            }
            assertEquals(1, box.get());
        }
        return dialog.getReplaceValue();
    }

    @Test
    public void arrayValuesNeedTheirCountOfNumbers() throws Exception {
        // Wrong count, then not a number, then none, each refused in a box; brackets are optional.
        assertEquals("[4,5,6]", edit("point", "[1,2,3]", "1,2", "[1,x,3]", "[]", "4,5,6"));
        // A name of empty brackets is sent as the empty text between them.
        assertEquals("", new UiTools().parseArray("[]"));
    }

    @Test
    public void visibleTakesItsSpellingsOnly() throws Exception {
        assertEquals("false", edit("visible", "true", "yes", "0"));
        assertEquals("true", edit("visible", "false", "True"));
    }
}
