// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** A header with a check box: a click ticks column 0 of every row, or unticks all when all are ticked. */
public class UISelectAllTableHeader extends JCheckBox implements TableCellRenderer {

    public UISelectAllTableHeader(JTableHeader header) {
        setHorizontalAlignment(CENTER);
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTable table = header.getTable();
                if(table.convertColumnIndexToModel(header.columnAtPoint(e.getPoint())) == 0) {
                    boolean tick = !allTicked(table.getModel());
                    for(int row = 0; row < table.getModel().getRowCount(); row++) {
                        table.getModel().setValueAt(tick, row, 0);
                    }
                    header.repaint();
                }
            }
        });
    }

    private static boolean allTicked(TableModel model) {
        for(int row = 0; row < model.getRowCount(); row++) {
            if(!Boolean.TRUE.equals(model.getValueAt(row, 0))) {
                return false;
            }
        }
        return model.getRowCount() > 0;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setSelected(allTicked(table.getModel()));
        return this;
    }
}
