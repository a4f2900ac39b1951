/*
 * Builds the plug-in's main screen from a store: a list of the server's users, groups and
 * repositories on the left, and a detail area on the right that is rebuilt whenever the selection
 * settles. The detail shown depends on the type and count of selected items, and each detail panel
 * gets the shared model and store. The list's contents are read once, in the constructor, from the
 * model's user store at that moment.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.extensions.store.MTUser;
import se.conciliate.mt.tools.geom.ShapeTools;

/**
 * The plug-in's start: the server's users, groups and repositories on the left, the panel for the selection on the right.
 */
public class ServerUsersPanel extends JPanel {
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final MTStore store;
    private final ServerUsersModel model;
    private final JList<Object> list = new JList<>();
    private final JPanel details = new JPanel(new BorderLayout());

    public ServerUsersPanel(MTStore store) {
        super(new BorderLayout());
        this.store = store;
        this.model = new ServerUsersModel(store);

        // The list holds only these three types, in this order: users, then groups, then
        // repositories.
        DefaultListModel<Object> items = new DefaultListModel<>();
        items.addAll(model.getUserStore().getUsers(false));
        items.addAll(model.getUserStore().getGroups());
        items.addAll(model.getUserStore().getRepositories());
        list.setModel(items);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Anything that is neither a user nor a group is cast to a repository, which holds
                // because the constructor adds only those three types.
                Object name = value instanceof MTUser ? ((MTUser) value).getFullName()
                        : value instanceof MTGroup ? ((MTGroup) value).getTitle() : ((MTRepository) value).getTitle();
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        });
        list.addListSelectionListener(e -> {
            // Skips the interim events fired while a selection is still changing, so the details
            // are rebuilt once per final selection.
            if(!e.getValueIsAdjusting()) {
                showSelection();
            }
        });

        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JScrollPane(details)), BorderLayout.CENTER);
    }

    private void showSelection() {
        // Clearing first means a selection that matches no branch below leaves the detail area
        // empty.
        details.removeAll();
        List<Object> selected = list.getSelectedValuesList();
        Object first = selected.isEmpty() ? null : selected.get(0);
        // Two or more items that are all groups get one shared permission-group action. A mix, for
        // example two groups and one user, fails allMatch, and its size of 3 fits none of the
        // single-item branches, so nothing is shown.
        if(selected.size() > 1 && selected.stream().allMatch(MTGroup.class::isInstance)) {
            details.add(permGroupsPanel(selected.stream().map(MTGroup.class::cast).collect(Collectors.toList())), BorderLayout.NORTH);
        } else if(selected.size() == 1 && first instanceof MTUser) {
            details.add(new UserPanel((MTUser) first, model));
        } else if(selected.size() == 1 && first instanceof MTGroup) {
            details.add(new GroupPanel((MTGroup) first, model));
        } else if(selected.size() == 1 && first instanceof MTRepository) {
            details.add(repositoryPanel((MTRepository) first), BorderLayout.NORTH);
        }
        // Needed after removeAll and add so Swing lays out and redraws the changed children.
        details.revalidate();
        details.repaint();
    }

    private JPanel repositoryPanel(MTRepository repository) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel buttons = new JPanel();
        JButton accessButton = new JButton(langBundle.getString("RepoAccess"));
        accessButton.addActionListener(new GroupUserRepoAccessButtonListener(accessButton, store, model, repository));
        buttons.add(accessButton);
        JButton permGroupButton = new JButton(langBundle.getString("AddPermGroup"));
        permGroupButton.addActionListener(new GroupPermissionGroupButtonListener(permGroupButton, store, model, repository));
        buttons.add(permGroupButton);
        panel.add(buttons);
        // Each permission group of the repository gets its own panel, stacked under the buttons
        // along the box layout's vertical axis.
        for(MTPermissionGroup group : model.getUserStore().getPermissionGroups(repository)) {
            panel.add(new PermissionGroupPanel(model, repository, group, null, store));
        }
        return panel;
    }

    private JPanel permGroupsPanel(List<MTGroup> groups) {
        JPanel panel = new JPanel();
        final JButton button = new JButton(langBundle.getString("UseAsPermGroupButton"));
        button.addActionListener(e -> {
            // Builds the dialog on each click with a future from getRepositories, so the
            // repositories load in the background from the user store current at the time of the
            // click.
            AddPermGroupsDialog dialog = new AddPermGroupsDialog(model, groups, model.getRepositories());
            dialog.setDescription(langBundle.getString("UseAsPermGroup"));
            dialog.setPreferredArrowDirection(ShapeTools.Direction.TOP);
            // Places the dialog relative to the button: one eighth of its width in and its full
            // height down, for example (10, 24) for an 80 by 24 button, just below its lower edge.
            dialog.show(button, button.getWidth() / 8, button.getHeight(), true);
        });
        panel.add(button);
        return panel;
    }
}
