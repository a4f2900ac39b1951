// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.checklist;

import javax.swing.Icon;

public interface UIChecklistItemViewer<T> {
    Icon getIcon(T item);

    String getTitle(T item);

    String getTooltip(T item);

    String getDescription(T item);

    boolean isEditable(T item);

    boolean isRemovable(T item);
}
