/*
 * Builds a panel with two checklist selectors over the user store of a ServerUsersModel. One mixes
 * groups and users for repository access; the other lists groups for permission groups. Both share
 * one GroupDataSource and GroupItemViewer, and each data source call queries the user store again.
 * After the selectors are built, two background workers fetch the repository's current accessors
 * and permission groups and, on the event thread, pass them to removeSelected on the matching
 * selector.
 */
package galvovan.repository.users;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTGroupHeader;
import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.extensions.store.MTUser;
import se.conciliate.extensions.store.MTUserHeader;
import se.conciliate.mt.tools.URLS;
import se.conciliate.mt.ui.checklist.GroupUserSelector;
import se.conciliate.mt.ui.checklist.MultiSelector;
import se.conciliate.mt.ui.checklist.UIChecklistDataSource;
import se.conciliate.mt.ui.checklist.UIChecklistItemViewer;
import se.conciliate.mt.ui.laf.HiDpiIcon;

public class GroupUserAccessPanel extends JPanel {

    private final MTStore store;
    private final ServerUsersModel model;
    private final MTRepository repository;

    /**
     * Typed Object/Object because this selector holds both MTGroup and MTUser items at once.
     */
    private MultiSelector<Object, Object> groupUserSelector;
    private MultiSelector<String, MTGroup> groupSelector;
    /**
     * Titles shown in the headers of the two selectors; they are fixed at construction.
     */
    private final String groupUserSelectorTitle;
    private final String groupSelectorTitle;
    /**
     * Holder panels that the selectors are added into; the getters expose them so callers can
     * place a selector in another container, such as a popup.
     */
    private JPanel groupUserSelectorPanel;
    private JPanel groupSelectorPanel;

    public GroupUserAccessPanel(MTStore store, ServerUsersModel model, String groupUserSelectorTitle, String groupSelectorTitle, MTRepository repository) {
        this.store = store;
        this.model = model;
        this.repository = repository;
        this.groupUserSelectorTitle = groupUserSelectorTitle;
        this.groupSelectorTitle = groupSelectorTitle;

        // initComponents must run first: setupSelectors adds into the two holder panels, which
        // would still be null otherwise.
        initComponents();
        setupSelectors();

    }

    /**
     * Creates both selectors, each with its own icon, and then starts the workers that adjust
     * their contents.
     */
    private void setupSelectors() {
        GroupDataSource groupData = new GroupDataSource();
        GroupItemViewer groupViewer = new GroupItemViewer();

        UserDataSource userData = new UserDataSource();
        UserItemViewer userViewer = new UserItemViewer();

        //Repository Group /user Selector
        groupUserSelector = new MultiSelector<>(
                new GroupUserSelector(groupData, groupViewer, userData, userViewer),
                this.groupUserSelectorTitle,
                new HiDpiIcon(URLS.createURL("icon:t24/object_cube.png"))
        );

        // The holder uses BorderLayout, so the selector added with no constraint fills the whole
        // panel.
        groupUserSelectorPanel.add(groupUserSelector);

        //Permission Group Selector
        groupSelector = new MultiSelector<>(
                groupData,
                groupViewer,
                this.groupSelectorTitle,
                new HiDpiIcon(URLS.createURL("icon:t24/lock_options.png"))
        );

        groupSelectorPanel.add(groupSelector);

        // Started only after both selector fields are assigned, because each worker's done() uses
        // one of them; the two workers run independently and may finish in either order.
        new AccessorsWorker().execute();
        new PermGroupsWorker().execute();
    }

    /**
     * Loads the repository's accessors off the event thread and turns them into the group and user
     * items that the combined selector holds.
     */
    private class AccessorsWorker extends SwingWorker<List<RepoAccessor>, Void> {


        @Override
        protected List<RepoAccessor> doInBackground() throws Exception {
            // Runs on a background thread, so a slow store call does not freeze the UI.
            return model.getUserStore().getAccessors(repository);
        }

        @Override
        protected void done() {
            // done() runs on the event thread after doInBackground has finished, so get() returns
            // at once with the result or its failure.
            try {
                var accessors = get();
                var groupsAndUsers = new ArrayList<>();
                // An accessor that is neither a group nor a user adds nothing to the list.
                accessors.forEach((a) -> {
                    if (a.isGroup())
                        groupsAndUsers.add(a.getGroup());
                    else if (a.isUser())
                        groupsAndUsers.add(a.getUser());
                });

                // With no current accessors, removeSelected is not called and the selector stays
                // as loaded.
                if (!groupsAndUsers.isEmpty())
                    groupUserSelector.removeSelected(groupsAndUsers);

            } catch (ExecutionException ex) {
                // A failed store call is only printed; the selector keeps its loaded contents.
                ex.printStackTrace();
            } catch (InterruptedException ex) {
                // Interruption is turned into an unchecked exception, because done() cannot throw
                // checked ones.
                throw new RuntimeException("Interrupted", ex);
            }
        }
    }

    /**
     * Same pattern as AccessorsWorker, but for the repository's permission groups and the
     * permission group selector.
     */
    private class PermGroupsWorker extends SwingWorker<List<MTPermissionGroup>, Void> {


        @Override
        protected List<MTPermissionGroup> doInBackground() throws Exception {
            return model.getUserStore().getPermissionGroups(repository);
        }

        @Override
        protected void done() {
            try {
                // Copied into a List<MTGroup> to match the selector's item type; the copy compiles
                // because MTPermissionGroup is an MTGroup.
                var permGroups = new ArrayList<MTGroup>(get());
                if (!permGroups.isEmpty())
                    groupSelector.removeSelected(permGroups);

            } catch (ExecutionException ex) {
                ex.printStackTrace();
            } catch (InterruptedException ex) {
                throw new RuntimeException("Interrupted", ex);
            }
        }
    }

    public MultiSelector<Object, Object> getGroupUserSelector() {
        return groupUserSelector;
    }

    public MultiSelector<String, MTGroup> getGroupSelector() {
        return groupSelector;
    }

    public JPanel getGroupUserSelectorPanel() {
        return groupUserSelectorPanel;
    }

    public JPanel getGroupSelectorPanel() {
        return groupSelectorPanel;
    }

    /**
     * Each holder panel gets a BorderLayout so its selector fills it; the GroupLayout gives a
     * preferred size of 455 by 498 that may stretch up to Short.MAX_VALUE.
     */
    private void initComponents() {

        groupUserSelectorPanel = new JPanel();
        groupUserSelectorPanel.setLayout(new BorderLayout());
        javax.swing.GroupLayout groupUserSelectorLayout = new javax.swing.GroupLayout(this);
        setLayout(groupUserSelectorLayout);
        groupUserSelectorLayout.setHorizontalGroup(
                groupUserSelectorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(groupUserSelectorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE)
        );
        groupUserSelectorLayout.setVerticalGroup(
                groupUserSelectorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(groupUserSelectorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE)
        );

        groupSelectorPanel = new JPanel();
        groupSelectorPanel.setLayout(new BorderLayout());
        javax.swing.GroupLayout groupSelectorLayout = new javax.swing.GroupLayout(this);
        setLayout(groupSelectorLayout);
        groupSelectorLayout.setHorizontalGroup(
                groupSelectorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(groupSelectorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE)
        );
        groupSelectorLayout.setVerticalGroup(
                groupSelectorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(groupSelectorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE)
        );

    }

    /**
     * Feeds groups to a checklist, using each group's UUID as its ID.
     */
    private class GroupDataSource implements UIChecklistDataSource<String, MTGroup> {

        @Override
        public List<String> loadAllIDs() throws Exception {
            List<String> ids = new ArrayList<String>();
            model.getUserStore().getGroups().forEach((group) -> {
                ids.add(group.getUUID());
            });
            return ids;
        }

        @Override
        public Set<String> loadSelectedIDs() throws Exception {
            // Returns the UUID of every group, so every group starts out selected.
            return model.getUserStore().getGroups().stream().map(MTGroupHeader::getUUID).collect(Collectors.toSet());
        }

        @Override
        public Set<String> loadFilteredIDs(String pattern) throws Exception {
            Set<String> ids = new HashSet<String>();
            model.getUserStore().getGroups().stream().filter((group) -> {
                        return filter(group, pattern);
                    }).forEach((group) -> {
                        ids.add(group.getUUID());
                    });
            return ids;
        }

        @Override
        public boolean filter(MTGroup group, String pattern) {
            // Case-insensitive substring match; for example, pattern "Adm" becomes "adm", which is
            // found in "administrators", so a group titled "Administrators" matches.
            return group.getTitle().toLowerCase().contains(pattern.toLowerCase());
        }

        @Override
        public List<MTGroup> loadItemsFromIDs(List<String> ids) throws Exception {
            // One store lookup per ID, and results keep the order of the given IDs.
            List<MTGroup> result = new ArrayList<MTGroup>();
            ids.forEach((id) -> {
                result.add(model.getUserStore().getGroup(id));
            });
            return result;
        }

        @Override
        public String getIDFromItem(MTGroup group) {
            return group.getUUID();
        }
    }

    /**
     * Mirrors GroupDataSource for users, keyed by user ID; the same false argument is passed to
     * every getUsers and getUser call, so all methods see the same set of users.
     */
    private class UserDataSource implements UIChecklistDataSource<String, MTUser> {

        @Override
        public List<String> loadAllIDs() throws Exception {
            List<String> ids = new ArrayList<String>();
            model.getUserStore().getUsers(false).forEach((user) -> {
                ids.add(user.getUserId());
            });
            return ids;
        }

        @Override
        public Set<String> loadSelectedIDs() throws Exception {
            // As with groups, every user starts out selected.
            return model.getUserStore().getUsers(false).stream().map(MTUserHeader::getUserId).collect(Collectors.toSet());
        }

        @Override
        public Set<String> loadFilteredIDs(String pattern) throws Exception {
            Set<String> ids = new HashSet<String>();
            model.getUserStore().getUsers(false).stream().filter((user) -> {
                return filter(user, pattern);
            }).forEach((user) -> {
                ids.add(user.getUserId());
            });
            return ids;
        }

        @Override
        public boolean filter(MTUser user, String pattern) {
            // Matches on full name with the same case-insensitive substring rule as groups.
            return user.getFullName().toLowerCase().contains(pattern.toLowerCase());
        }

        @Override
        public List<MTUser> loadItemsFromIDs(List<String> ids) throws Exception {
            List<MTUser> result = new ArrayList<MTUser>();
            ids.forEach((id) -> {
                result.add(model.getUserStore().getUser(id, false));
            });
            return result;
        }

        @Override
        public String getIDFromItem(MTUser user) {
            return user.getUserId();
        }
    }

    /**
     * Shows every group with the same icon and its title, and makes the items read-only.
     */
    private class GroupItemViewer implements UIChecklistItemViewer<MTGroup> {

        @Override
        public Icon getIcon(MTGroup group) {
            return new HiDpiIcon(URLS.createURL("icon:t24/users.png"));
        }

        @Override
        public String getTitle(MTGroup group) {
            return group.getTitle();
        }

        @Override
        public String getTooltip(MTGroup group) {
            // Groups have no tooltip or description; an empty string is returned rather than null.
            return "";
        }

        @Override
        public String getDescription(MTGroup group) {
            return "";
        }

        @Override
        public boolean isEditable(MTGroup group) {
            return false;
        }

        @Override
        public boolean isRemovable(MTGroup group) {
            return false;
        }

    }

    /**
     * Shows each user with their 24-pixel avatar and full name; the items are read-only.
     */
    private class UserItemViewer implements UIChecklistItemViewer<MTUser> {

        @Override
        public Icon getIcon(MTUser user) {
            return user.getAvatar24();
        }

        @Override
        public String getTitle(MTUser user) {
            return user.getFullName();
        }

        @Override
        public String getTooltip(MTUser user) {
            // The tooltip repeats the description, so both show the global ID.
            return getDescription(user);
        }

        @Override
        public String getDescription(MTUser user) {
            // Falls back to an empty string when the user has no global ID.
            return user.getGlobalID().orElse("");
        }

        @Override
        public boolean isEditable(MTUser user) {
            return false;
        }

        @Override
        public boolean isRemovable(MTUser item) {
            return false;
        }

    }

}
