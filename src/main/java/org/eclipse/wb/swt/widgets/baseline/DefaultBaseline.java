/*
 * Adds nothing to Baseline, so instances behave as Baseline defines.
 */
package org.eclipse.wb.swt.widgets.baseline;

class DefaultBaseline extends Baseline {
}
