// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.checklist;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A titled check-box list of the items the data source selects, with a filter field above it. */
public class MultiSelector<ID, T> extends JPanel {
    private final UIChecklistDataSource<ID, T> source;
    private final List<Row> rows = new CopyOnWriteArrayList<>();
    private final JPanel list = new JPanel();
    private final JTextField filterField = new JTextField();

    public MultiSelector(UIChecklistDataSource<ID, T> source, UIChecklistItemViewer<T> viewer, String title, Icon icon) {
        super(new BorderLayout());
        this.source = source;
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel(title, icon, JLabel.LEADING), BorderLayout.NORTH);
        top.add(filterField, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        try {
            Set<ID> selected = source.loadSelectedIDs();
            List<ID> ids = source.loadAllIDs().stream().filter(selected::contains).collect(Collectors.toList());
            List<T> items = source.loadItemsFromIDs(ids);
            for(int i = 0; i < ids.size(); i++) {
                JCheckBox box = new JCheckBox(viewer.getTitle(items.get(i)));
                box.setToolTipText(viewer.getTooltip(items.get(i)));
                rows.add(new Row(ids.get(i), items.get(i), box));
                list.add(box);
            }
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public MultiSelector(GroupUserSelector selector, String title, Icon icon) {
        this((UIChecklistDataSource<ID, T>) (Object) selector, (UIChecklistItemViewer<T>) (Object) selector, title, icon);
    }

    private void applyFilter() {
        try {
            Set<ID> shown = source.loadFilteredIDs(filterField.getText());
            rows.forEach(row -> row.box.setVisible(shown.contains(row.id)));
            list.revalidate();
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeSelected(Collection<? extends T> items) {
        for(Row row : rows) {
            if(items.contains(row.item)) {
                rows.remove(row);
                list.remove(row.box);
            }
        }
        list.revalidate();
        list.repaint();
    }

    /** The ticked items; may be called off the Swing thread. */
    public List<T> getSelectedContent() {
        return rows.stream().filter(row -> row.box.isSelected()).map(row -> row.item).collect(Collectors.toList());
    }

    public void setNoneSelected() {
        rows.forEach(row -> row.box.setSelected(false));
    }

    private class Row {
        private final ID id;
        private final T item;
        private final JCheckBox box;

        private Row(ID id, T item, JCheckBox box) {
            this.id = id;
            this.item = item;
            this.box = box;
        }
    }
}
