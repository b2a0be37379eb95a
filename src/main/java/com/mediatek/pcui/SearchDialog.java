/*
 * A dialog that asks for an mId and has TreeTools expand the tree to it. Enter or OK runs
 * checkSearchId and then closes the dialog whether or not the id was found; Esc or Cancel close it
 * at once. A failed search is shown in an error box, and both outcomes are written to the command
 * output through UiTools.
 */
package com.mediatek.pcui;

import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchDialog extends Dialog {

	private TreeTools treeTools= new TreeTools();
	private static UiTools sUiTools = new UiTools();

	protected Object result;
	protected Shell shell;
	private Text searchtext;
	private Shell parentShell;
	private boolean hasId;
	private MessageBox messageBox;

	public SearchDialog(Shell parent, int style) {
		super(parent, style);
		setText("Search Dialog");
		this.parentShell = parent;
	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.CLOSE);
		shell.setSize(183, 97);
		shell.setText(getText());

		shell.setImage(sUiTools.getImage(DebugUI.IMG_URL_MTK));

        int screenW = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenH = Toolkit.getDefaultToolkit().getScreenSize().height;
        int pShellW = parentShell.getBounds().width;
        int pShellH = parentShell.getBounds().height;
        if (pShellW > screenW) {
            pShellW = screenW;
        }
        if (pShellH > screenH) {
            pShellH = screenH;
        }
        int pShellX = parentShell.getBounds().x;
        int pShellY = parentShell.getBounds().y;
        // Centred on the parent after its size is clamped to the screen; the 183-wide dialog sits
        // 91 pixels left of the parent's middle.
        shell.setLocation(pShellX + (pShellW / 2)
                - (shell.getBounds().width / 2), pShellY + (pShellH / 2)
                - (shell.getBounds().height / 2));

		Label lblMId = new Label(shell, SWT.NONE);
		lblMId.setText("Please enter mId :");
		lblMId.setBounds(10, 13, 83, 12);

		searchtext = new Text(shell, SWT.BORDER);
		searchtext.addKeyListener(new KeyAdapter() {
            @Override
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					// checkSearchId opens its message box before this close, so a failed search is
					// reported while the dialog is still shown.
					checkSearchId();
					shell.close();
					break;
				case SWT.ESC:
					shell.close();
					break;
				default:
					break;
				}
            }
		});

		searchtext.setBounds(99, 10, 68, 18);

		Button btnOk = new Button(shell, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                checkSearchId();
                shell.close();
            }
		});
		btnOk.setBounds(10, 33, 68, 22);
		btnOk.setText("OK");

		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnCancel.setBounds(99, 33, 68, 22);
		btnCancel.setText("Cancel");

		int style = SWT.ICON_ERROR;
		messageBox = new MessageBox(shell, style);
    }

	private void checkSearchId() {
		String idNumber = searchtext.getText();
		if (idNumber!=null) {
			// The typed text is passed as it stands, without trimming; hasId starts false, so the
			// error branch below runs unless this call returns true.
			hasId = treeTools.autoExpandTreeById(idNumber);
		}
		if (!hasId) {
			messageBox.setMessage("Search no mId : " + idNumber);
			messageBox.open();
			sUiTools.printCommandOut(
					"Server> Search no mId " + idNumber + "\n");
		}
		else {
			sUiTools.printCommandOut(
					"Server> Search mId " + idNumber + "\n");
		}

    }
}
