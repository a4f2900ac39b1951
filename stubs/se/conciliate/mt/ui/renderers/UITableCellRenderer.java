// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.renderers;

import javax.swing.table.DefaultTableCellRenderer;

public class UITableCellRenderer extends DefaultTableCellRenderer {
}
