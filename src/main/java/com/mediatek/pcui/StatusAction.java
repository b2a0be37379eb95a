/*
 * A JFace push-button action, with mnemonic T and accelerator Ctrl+T, that counts its runs and
 * shows that count on the given status line.
 */
package com.mediatek.pcui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.StatusLineManager;

public class StatusAction extends Action {
	StatusLineManager statman;

	private short triggercount;

	public StatusAction(StatusLineManager sm) {
		super("&Trigger@Ctrl+T", Action.AS_PUSH_BUTTON);
		this.statman = sm;
		setToolTipText("Trigger the Action");
	}

	@Override
	public void run() {
		triggercount++;
		statman.setMessage("The status action has fired. Count: "
				+ triggercount);
	}
}
