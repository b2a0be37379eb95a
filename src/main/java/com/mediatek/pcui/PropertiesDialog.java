/*
 * A dialog that edits one name/value row taken from a table item: the name is shown read-only and
 * the value can be changed. open builds the widgets and runs its own event loop until the shell is
 * disposed, so the caller reads getReplaceValue and getReplaceName after open returns. Confirm or
 * Enter checks the value against rules picked by the property name through checkInputData, and
 * closes the dialog only when the check passes; Cancel or Esc close it at once. A passing check
 * may rewrite mReplaceValue into a normal form, such as "[1,2,3]" or "true".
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PropertiesDialog extends Dialog {

	private static UiTools sUiTools = new UiTools();

	protected Object result;
	protected Shell shell;
	public Shell parentShell;
	private String mParameterName;
	private String mFormerValue;
	private String mReplaceValue;
	private Text property_Name;
	private Text property_Value;
	private MessageBox messageBox;

	public String getReplaceValue() {
		return mReplaceValue;
	}

	public String getReplaceName() {
		return mParameterName;
	}

	public PropertiesDialog(Shell parent, int style, TableItem tia) {
		super(parent, style);
		parentShell = parent;
		// Column 0 of the row is taken as the property name, which picks the check, and column 1
		// as the starting value.
		mParameterName = tia.getText(0);
		mFormerValue = tia.getText(1);
		setText("Properties Dialog");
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
		shell.setSize(210, 121);
		shell.setText(getText());

		shell.setImage(sUiTools.getImage(DebugUI.IMG_URL_MTK));

		// The parent size is clamped to the screen before centring. Example: a parent at x 100 and
		// 800 wide gives 100 + 400 - 105 = 395 for the 210-wide dialog.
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
		shell.setLocation(pShellX + pShellW / 2 - (shell.getBounds().width / 2),
				pShellY + pShellH / 2
						- (shell.getBounds().height / 2));

		Button btnConfirm = new Button(shell, SWT.NONE);
		btnConfirm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// mReplaceValue keeps the typed text even when the check fails, and Cancel or Esc
				// never reset it, so it is null only when no confirm was tried.
				mReplaceValue = property_Value.getText();

				boolean isDataRight = checkInputData(mReplaceValue);
				if (isDataRight) {
					shell.close();
				}
			}
		});
		btnConfirm.setBounds(128, 57, 68, 22);
		btnConfirm.setText("Confirm");

		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnCancel.setBounds(10, 57, 68, 22);
		btnCancel.setText("Cancel");

		property_Name = new Text(shell, SWT.BORDER);
		property_Name.setEditable(false);
		property_Name.setFont(SWTResourceManager.getFont(
				"Times New Roman Baltic", 9, SWT.NORMAL));
		property_Name.setBounds(10, 10, 186, 18);

		property_Value = new Text(shell, SWT.BORDER);
		property_Value.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					mReplaceValue = property_Value.getText();
					boolean isDataRight = checkInputData(mReplaceValue);
					if (isDataRight) {
						shell.close();
					}
					break;
				case SWT.ESC:
					shell.close();
					break;
				default:
					break;
				}
			}
		});
		property_Value.setFont(SWTResourceManager.getFont(
				"Times New Roman Baltic", 9, SWT.NORMAL));
		property_Value.setBounds(10, 33, 186, 18);

		property_Name.setText(mParameterName);
		property_Value.setText(mFormerValue);

		int style = SWT.ICON_ERROR;
		messageBox = new MessageBox(shell, style);

	}

	private boolean checkInputData(String value) {
		String name = mParameterName;
		// Names match only in all-lowercase or capitalised form; any other name returns false with
		// no message, so the dialog cannot be confirmed for it.
		if (name.equals("Color") || name.equals("color")) {
			return checkArray(value, 4);
		} else if (name.equals("Point") || name.equals("point")
				|| name.equals("Rotation") || name.equals("rotation")
				|| name.equals("Anchor") || name.equals("anchor")
				|| name.equals("Scale") || name.equals("scale")) {
			return checkArray(value, 3);
		} else if (name.equals("name") || name.equals("Name")) {
			return true;
		} else if (name.equals("visible") || name.equals("Visible")) {
			// 1 and 0 are accepted too, and every accepted form is stored as the word true or
			// false.
			if (value.equals("true") || value.equals("True") || value.equals("1")) {
				mReplaceValue = "true";
				return true;
			} else if (value.equals("false") || value.equals("False") || value.equals("0")) {
				mReplaceValue = "false";
				return true;
			} else {
				messageBox.setMessage("Your input is error");
				messageBox.open();
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean checkArray(String value, int arrayNum) {
		String[] tokens = value.split("\\[");
		// With no '[' the whole value is taken as the inside: "1,2,3" becomes "[1,2,3" and splits
		// into "" and "1,2,3".
		if (tokens.length == 1) {
			value = "[" + value;
			tokens = value.split("\\[");
		}
		if (tokens.length > 1) {
			// Only the text between the first '[' and the next ']' is kept; "[1,2,3]x" keeps
			// "1,2,3", and "[]" keeps "".
			String[] insideAndRest = tokens[1].split("\\]", -1);
			// split drops trailing empty parts, so "1,2," counts as two numbers;
			// Double.parseDouble ignores surrounding spaces, so "1, 2, 3" passes.
			String[] numbers = insideAndRest[0].split(",");
			if (numbers.length == arrayNum) {
				for (String element : numbers) {
					try {
						// A non-number such as "a" throws NumberFormatException, which reaches the
						// last catch and shows the message.
						Double.parseDouble(element);
					} catch (ArrayIndexOutOfBoundsException e) {
						return false;
					} catch (ArithmeticException e) {
						return false;
					} catch (Exception e) {
						messageBox.setMessage("Your input is not a number");
						messageBox.open();
						return false;
					}
				}
				// Only the bracket contents are kept, so "x[1,2,3]y" is stored as "[1,2,3]".
				mReplaceValue = "[" + insideAndRest[0] + "]";
				return true;
			} else {
				messageBox.setMessage("Field problems");
				messageBox.open();
				return false;
			}
		} else {
			return false;
		}
	}
}
