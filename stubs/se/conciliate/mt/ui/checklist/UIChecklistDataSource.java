// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.checklist;

import java.util.List;
import java.util.Set;

public interface UIChecklistDataSource<ID, T> {
    List<ID> loadAllIDs() throws Exception;

    Set<ID> loadSelectedIDs() throws Exception;

    Set<ID> loadFilteredIDs(String pattern) throws Exception;

    boolean filter(T item, String pattern);

    List<T> loadItemsFromIDs(List<ID> ids) throws Exception;

    ID getIDFromItem(T item);
}
