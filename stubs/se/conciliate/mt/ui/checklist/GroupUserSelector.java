// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.checklist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

/**
 * One list of the groups, then the users, for a MultiSelector. Its IDs say which side they come from,
 * so a group and a user with the same ID stay two items.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GroupUserSelector implements UIChecklistDataSource<Object, Object>, UIChecklistItemViewer<Object> {
    private final UIChecklistDataSource groupSource, userSource;
    private final UIChecklistItemViewer groupViewer, userViewer;
    private final Set<Object> groups = ConcurrentHashMap.newKeySet();

    public <G, U> GroupUserSelector(UIChecklistDataSource<?, G> groupSource, UIChecklistItemViewer<G> groupViewer,
                                    UIChecklistDataSource<?, U> userSource, UIChecklistItemViewer<U> userViewer) {
        this.groupSource = groupSource;
        this.groupViewer = groupViewer;
        this.userSource = userSource;
        this.userViewer = userViewer;
    }

    private record Key(boolean group, Object id) {
    }

    private static <C extends Collection<Object>> C keys(C into, boolean group, Collection<?> ids) {
        ids.forEach(id -> into.add(new Key(group, id)));
        return into;
    }

    private static List<Object> idsOf(List<Object> keys, boolean group) {
        List<Object> ids = new ArrayList<>();
        keys.stream().map(Key.class::cast).filter(key -> key.group == group).forEach(key -> ids.add(key.id));
        return ids;
    }

    @Override
    public List<Object> loadAllIDs() throws Exception {
        return keys(keys(new ArrayList<>(), true, groupSource.loadAllIDs()), false, userSource.loadAllIDs());
    }

    @Override
    public Set<Object> loadSelectedIDs() throws Exception {
        return keys(keys(ConcurrentHashMap.newKeySet(), true, groupSource.loadSelectedIDs()), false, userSource.loadSelectedIDs());
    }

    @Override
    public Set<Object> loadFilteredIDs(String pattern) throws Exception {
        return keys(keys(ConcurrentHashMap.newKeySet(), true, groupSource.loadFilteredIDs(pattern)), false, userSource.loadFilteredIDs(pattern));
    }

    @Override
    public List<Object> loadItemsFromIDs(List<Object> ids) throws Exception {
        Iterator<Object> groupItems = groupSource.loadItemsFromIDs(idsOf(ids, true)).iterator();
        Iterator<Object> userItems = userSource.loadItemsFromIDs(idsOf(ids, false)).iterator();
        List<Object> items = new ArrayList<>();
        for(Object id : ids) {
            if(((Key) id).group) {
                Object group = groupItems.next();
                groups.add(group);
                items.add(group);
            } else {
                items.add(userItems.next());
            }
        }
        return items;
    }

    private UIChecklistDataSource source(Object item) {
        return groups.contains(item) ? groupSource : userSource;
    }

    private UIChecklistItemViewer viewer(Object item) {
        return groups.contains(item) ? groupViewer : userViewer;
    }

    @Override
    public boolean filter(Object item, String pattern) {
        return source(item).filter(item, pattern);
    }

    @Override
    public Object getIDFromItem(Object item) {
        return new Key(groups.contains(item), source(item).getIDFromItem(item));
    }

    @Override
    public Icon getIcon(Object item) {
        return viewer(item).getIcon(item);
    }

    @Override
    public String getTitle(Object item) {
        return viewer(item).getTitle(item);
    }

    @Override
    public String getTooltip(Object item) {
        return viewer(item).getTooltip(item);
    }

    @Override
    public String getDescription(Object item) {
        return viewer(item).getDescription(item);
    }

    @Override
    public boolean isEditable(Object item) {
        return viewer(item).isEditable(item);
    }

    @Override
    public boolean isRemovable(Object item) {
        return viewer(item).isRemovable(item);
    }
}
