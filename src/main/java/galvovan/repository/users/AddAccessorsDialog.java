/*
 * Shows a popup that lists the server's repositories with checkboxes and applies the given users
 * or groups to every checked repository when the user confirms. The repository list arrives
 * through a Future; a background worker waits for it while a one-cell placeholder table shows a
 * loading text, then installs the real table model on the Event Dispatch Thread. That model
 * pre-checks, one background lookup per repository, each repository where the first accessor
 * already has access or is already a permission group. The model reports empty/non-empty changes
 * through a property listener, and that flag decides whether confirming is allowed.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import se.conciliate.extensions.store.MTAccessGroup;
import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTUser;
import se.conciliate.mt.tools.URLS;
import se.conciliate.mt.ui.dialog.UIPopup;
import se.conciliate.mt.ui.laf.HiDpiIcon;
import se.conciliate.mt.ui.renderers.UITableCellRenderer;
import se.conciliate.mt.ui.table.UISelectAllTableHeader;

public class AddAccessorsDialog extends UIPopup {

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final ServerUsersModel model;
    /**
     * Compared against MTUser.class and MTGroup.class to choose which ServerUsersModel call saves
     * the selection and which RepositoriesModel constructor is used.
     */
    private final Class accessorType;
    /**
     * Passed whole to the model when saving; only its first element is used to decide which rows
     * start checked.
     */
    private final List accessors;
    private RepositoriesModel tableModel;
    /**
     * Starts true, so confirming is refused until a row is checked; afterwards only emptyListener
     * updates it.
     */
    private boolean empty = true;
    /**
     * When true, every checked repository receives the accessors as permission groups, whatever
     * accessorType is.
     */
    private boolean saveToPermissions;

    /**
     * Creates new form AddAccessorsDialog
     *
     * @param accessorType MTUser or MTGroup
     */
    public AddAccessorsDialog(ServerUsersModel model, Class accessorType,
            List accessors, Future<List<MTRepository>> repositories, boolean saveToPermissions) {
        super(true, true);
        this.model = model;
        this.accessorType = accessorType;
        this.accessors = accessors;
        this.saveToPermissions = saveToPermissions;

        initComponents();

        description.setText(langBundle.getString("ServerUsersAddToRepo.description"));

        // The placeholder stays until RepositoriesWorker finishes and setRepositories replaces it.
        table.setModel(new LoadingModel());
        table.setRowHeight(25);

        // Started last so the table and description already exist when the worker's done() calls
        // setRepositories.
        new RepositoriesWorker(repositories).execute();
    }

    /**
     * Confirming is valid only while at least one repository is checked, as tracked by
     * emptyListener.
     */
    protected boolean isInputValid() {
        return !empty;
    }

    @Override
    protected void onConfirm() {
        saveToRepos(tableModel.getSelected());
    }

    protected void onCancel() {
    }

    protected void onHide() {
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    protected void saveToRepos(Set<MTRepository> repositories) {
        if (!saveToPermissions) {
            for (MTRepository repository : repositories) {
                // Compared by identity, so only exactly MTUser.class or MTGroup.class triggers a
                // save; any other class adds nothing on this path.
                if (accessorType == MTUser.class) {
                    model.addUsers(repository, accessors);
                } else if (accessorType == MTGroup.class) {
                    model.addGroups(repository, accessors);
                }
            }
        } else {
            // Permission-group mode ignores accessorType and sends the same list to each
            // repository.
            for (MTRepository repository : repositories) {
                model.addPermissionGroups(repository, accessors);
            }
        }
    }

    /**
     * Callback method for setting model in GUI. Must be called on EDT, from
     * EDT, or by {@link SwingUtilities#invokeLater(java.lang.Runnable) }.
     */
    private void setRepositories(List<MTRepository> repositories) {
        // Unregisters from a model that is being replaced so its events no longer change the empty
        // flag.
        if (tableModel != null) {
            tableModel.removePropertyChangeListener(emptyListener);
        }
        // Users are wrapped in a RepoAccessor; any other type is cast to MTPermissionGroup and
        // uses the constructor that keeps the group for permission-group matching.
        if (accessorType.equals(MTUser.class)) {
            tableModel = new RepositoriesModel(repositories, new RepoAccessor((MTUser) accessors.get(0)), saveToPermissions, model);
        } else {
            tableModel = new RepositoriesModel(repositories, (MTPermissionGroup) accessors.get(0), saveToPermissions, model);
        }
        table.setModel(tableModel);
        table.getColumnModel().getColumn(0).setMaxWidth(25);
        table.getColumnModel().getColumn(0).setHeaderRenderer(new UISelectAllTableHeader(table.getTableHeader()));
        table.getColumnModel().getColumn(1).setCellRenderer(new RepositoryRenderer());
        // Registered after setModel, so the model's own pre-selection results reach the flag only
        // through this listener.
        tableModel.addPropertyChangeListener(emptyListener);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A click on any cell of a row flips that row's checkbox; with SINGLE_SELECTION the
        // minimum selection index and the selected row are the same row. Events with
        // getValueIsAdjusting() true are skipped so one click flips the value once.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (!e.getValueIsAdjusting() && !lsm.isSelectionEmpty()) {
                    if (table.getModel().getValueAt(lsm.getMinSelectionIndex(), 0).equals(false)) {
                        table.getModel().setValueAt(true, table.getSelectedRow(), 0);
                    } else {
                        table.getModel().setValueAt(false, table.getSelectedRow(), 0);
                    }
                }
            }
        });
        // Selection uses the normal background, so the checkbox rather than a highlight shows
        // which rows are chosen.
        table.setSelectionBackground(table.getBackground());

    }

    /**
     * Renders the title column at 14-point font with a cube icon on every row.
     */
    private class RepositoryRenderer extends UITableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
            label.setFont(label.getFont().deriveFont(14.0f));
            label.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/object_cube.png")));
            return label;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        table = new JTable();
        description = new JLabel();

        // Closing the popup disposes it instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        table.setModel(new DefaultTableModel());
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        jScrollPane1.setViewportView(table);

        description.setFont(new Font("Tahoma", Font.PLAIN, 14));
        description.setText("Select the repositories the selected user(s) should be added to.");

        MigLayout layout = new MigLayout("insets 0");
        getContentPane().setLayout(layout);

        getContentPane().add(description, "gapbottom 20px, wrap");
        getContentPane().add(jScrollPane1, "wrap");

        pack();
    }

    private JLabel description;
    private JScrollPane jScrollPane1;
    private JTable table;

    /**
     * Copies the model's "empty" events into the empty field; since PropertyChangeSupport skips
     * equal old and new values, this fires only on transitions between none and some checked.
     */
    private final PropertyChangeListener emptyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("empty".equals(evt.getPropertyName())) {
                empty = (Boolean) evt.getNewValue();
            }
        }
    };

    /**
     * One uneditable cell without a header showing the loading text while the repository list is
     * fetched.
     */
    private static class LoadingModel extends AbstractTableModel {

        private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return langBundle.getString("ServerUsersAddToRepo.loading");
        }
    }

    /**
     * Runs future.get() off the Event Dispatch Thread so a slow fetch does not freeze the UI;
     * done() then runs on that thread, as setRepositories requires.
     */
    private class RepositoriesWorker extends SwingWorker<List<MTRepository>, Integer> {

        private final Future<List<MTRepository>> future;

        public RepositoriesWorker(Future<List<MTRepository>> future) {
            this.future = future;
        }

        @Override
        protected List<MTRepository> doInBackground() throws Exception {
            return future.get();
        }

        @Override
        protected void done() {
            try {
                // get() returns at once here because doInBackground has already finished.
                setRepositories(get());
            } catch (ExecutionException ex) {
                // A failure inside the fetch is rethrown unchecked with its original cause.
                throw new RuntimeException(ex.getCause());
            } catch (InterruptedException ex) {
                // An interrupted wait hides the dialog without showing any repositories.
                setVisible(false);
            }
        }
    }

    /**
     * Column 0 is the checkbox state taken from the selected set, and column 1 is the repository
     * title; rows follow the order of the repos list. The selected set is the only changing state,
     * and each change fires both a table refresh and an "empty" property event.
     */
    private static class RepositoriesModel extends AbstractTableModel {

        private final List<MTRepository> repos;
        /**
         * Hash-based, so checking an already checked repository adds nothing twice.
         */
        private final Set<MTRepository> selected = new HashSet<>();
        private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
        private RepoAccessor accessor;
        private final boolean saveToPermissions;
        private MTGroup group;
        private final ServerUsersModel model;

        public RepositoriesModel(List<MTRepository> repos, RepoAccessor accessor, boolean saveToPermissions, ServerUsersModel model) {
            if (repos == null) {
                throw new IllegalArgumentException("repos can not be null");
            }

            this.model = model;
            this.repos = repos;
            this.accessor = accessor;
            this.saveToPermissions = saveToPermissions;
            preSelectRepositories();
        }

        public RepositoriesModel(List<MTRepository> repos, MTPermissionGroup group, boolean saveToPermissions, ServerUsersModel model) {
            if (repos == null) {
                throw new IllegalArgumentException("repos can not be null");
            }

            this.model = model;
            this.repos = repos;
            this.group = group;
            this.accessor = new RepoAccessor((MTAccessGroup) group);
            this.saveToPermissions = saveToPermissions;
            preSelectRepositories();
        }

        /**
         * Starts one SwingWorker per repository; each checks its repository's row on the Event
         * Dispatch Thread as soon as its own lookup ends, so rows may appear checked in any order.
         * Lookup failures are printed and leave the row unchecked.
         */
        public void preSelectRepositories() {
            if (!saveToPermissions) {
                for (MTRepository repo : repos) {
                    new SwingWorker<List<RepoAccessor>, Void>() {
                        @Override
                        protected List<RepoAccessor> doInBackground() {
                            return model.getUserStore().getAccessors(repo);
                        }

                        @Override
                        protected void done() {
                            try {
                                List<RepoAccessor> accessors = get();
                                // Matching uses the accessor's equals, so the accessor built from
                                // the first element of the list must equal one returned by the
                                // user store.
                                if (!accessors.isEmpty() && accessors.contains(accessor)) {
                                    // The row is found by title rather than by position in the
                                    // list, through getRowByValue.
                                    setValueAt(true, getRowByValue(repo.getTitle()), 0);
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                }
            } else {
                for (MTRepository repo : repos) {
                    new SwingWorker<List<MTPermissionGroup>, Void>() {
                        @Override
                        protected List<MTPermissionGroup> doInBackground() {
                            return model.getUserStore().getPermissionGroups(repo);
                        }

                        @Override
                        protected void done() {
                            try {
                                List<MTPermissionGroup> permissionGroups = get();
                                // Compared with the MTGroup given to the permission-group
                                // constructor.
                                if (!permissionGroups.isEmpty() && permissionGroups.contains(group)) {
                                    setValueAt(true, getRowByValue(repo.getTitle()), 0);
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                }
            }
        }

        /**
         * Scans from the last row back, so if two repositories share a title the later row is
         * returned; returns -1 when no row's column-1 value equals the argument (Objects.equals
         * also matches null to null).
         */
        public int getRowByValue(Object value) {
            for (int i = getRowCount() - 1; i >= 0; i--) {
                if (Objects.equals(getValueAt(i, 1), value)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getRowCount() {
            return repos.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return " ";
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return Boolean.class;
                case 1:
                    return String.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            MTRepository row = repos.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return isSelected(row);
                case 1:
                    return row.getTitle();
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Captured before the change so the event can report the transition; e.g. checking
                // the first row fires empty true to false, while checking a second row fires
                // nothing because both values are false.
                boolean oldEmpty = isEmpty();
                MTRepository repo = repos.get(rowIndex);
                boolean checked = (Boolean) aValue;
                if (checked) {
                    selected.add(repo);
                } else {
                    selected.remove(repo);
                }
                // Refreshes every row, which also repaints the select-all header's state.
                fireTableDataChanged();
                pcs.firePropertyChange("empty", oldEmpty, isEmpty());
            }
        }

        public boolean isSelected(MTRepository repo) {
            return selected.contains(repo);
        }

        /**
         * Returns the live set, so onConfirm sees exactly the rows checked at that moment.
         */
        public Set<MTRepository> getSelected() {
            return selected;
        }

        public boolean isEmpty() {
            return selected.isEmpty();
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
            pcs.addPropertyChangeListener(l);
        }

        public void removePropertyChangeListener(PropertyChangeListener l) {
            pcs.removePropertyChangeListener(l);
        }
    }
}
