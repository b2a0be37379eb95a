// Stand-in for the WindowBuilder Baseline class that DefaultBaseline extends; no registry serves
// it, and nothing in the monitor calls its members.
package org.eclipse.wb.swt.widgets.baseline;

class Baseline {
}
