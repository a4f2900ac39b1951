/*
 * Swing panel that assigns one of three permission schemes to a repository's permission group
 * through radio buttons. On construction, a background worker queries the model, symbol and
 * external document tables for this group's rows whose permissions differ from the group's. If
 * rows are found, no scheme is preselected and a warning appears. Choosing a scheme asks for
 * confirmation. A second worker then saves the group, rewrites those out-of-step rows once, and
 * asks the users model to update content permissions while a progress bar tracks it. The
 * ignoreSwitch and updatePermissions flags coordinate the radio listeners with these workers.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTPermissions;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.mt.ui.laf.UIColorScheme;

public class PermissionGroupPanel
    extends JPanel {
    /**
     * Localized strings for the visible texts; read when the instance is created, before the
     * constructor body runs.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final ServerUsersModel model;
    private final MTPermissionGroup group;
    private final MTStore store;
    /**
     * Rows returned by the startup queries, one inner list per row with the ID as its first
     * element; they start empty so the checks in done() still work if a query never assigns them.
     */
    private List<List> modelIDs = new ArrayList<>();
    private List<List> symbolIDs = new ArrayList<>();
    private List<List> documentIDs = new ArrayList<>();
    /**
     * IDs taken from the repository and group in the constructor and inserted into each SQL
     * statement this panel builds.
     */
    private Long repositoryID;
    private Long groupID;
    /**
     * True while the panel itself changes the radio selection, so that the resulting SELECTED
     * events do not open another confirmation dialog.
     */
    private boolean ignoreSwitch = false;
    /**
     * Set when the startup queries find rows out of step with the group. While it is true, no
     * scheme is preselected and the next confirmed choice rewrites those rows, after which it is
     * cleared.
     */
    private boolean updatePermissions = false;

    public PermissionGroupPanel(ServerUsersModel model,
                                MTRepository repository,
                                MTPermissionGroup group,
                                Action removeAction,
                                MTStore store) {
        // Components are created first because the lines below set their texts.
        this.initComponents();
        this.model = model;
        this.group = group;
        this.store = store;
        // Every ### in the description pattern is replaced by the group title in bold; e.g. a
        // title Sales puts <b>Sales</b> at that spot.
        String desc = langBundle.getString("PermGroupPanel.description").replace("###", "<b>" + group.getTitle() + "</b>");
        this.lblDescription.setText("<html>" + desc + "</html>");
        this.rbGroupWrite.setText(langBundle.getString("PermGroupPanel.groupWrite"));
        this.lblGroupWrite.setText(langBundle.getString("PermGroupPanel.groupWriteDesc"));
        this.rbGroupPrivate.setText(langBundle.getString("PermGroupPanel.groupPrivate"));
        this.lblGroupPrivate.setText(langBundle.getString("PermGroupPanel.groupPrivateDesc"));
        this.rbNoAccessControl.setText(langBundle.getString("PermGroupPanel.noAccessControl"));
        this.lblNoAccessControl.setText(langBundle.getString("PermGroupPanel.noAccessControlDesc"));
        this.lblAccessNotUpdated.setText("<html><b>" + langBundle.getString("PermGroupPanel.updateAccessControlDesc") + "</b></html>");
        this.repositoryID = repository.getID();
        this.groupID = group.getID();
        // Read on the calling thread, so the worker compares rows against the permission value the
        // group had when the panel was built.
        final int groupPermissions = group.getPermissions().getValue();
        // The progress bar stays visible while this worker runs, since initComponents never hides
        // it; done() hides it.
        new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground()
                throws Exception {
                // Each query lists the IDs of this group's rows in this repository whose stored
                // permissions value is not the group's value; all three run off the event thread.
                modelIDs = PermissionGroupPanel.this.store.runUnsafeSQL(String.format("select model_id from model where fk_repository = %s and fk_group = %s and not permissions = %s;", repositoryID, groupID, groupPermissions));
                symbolIDs = PermissionGroupPanel.this.store.runUnsafeSQL(String.format("select id from symbol where fk_repository = %s and fk_group = %s and not permissions = %s;", repositoryID, groupID, groupPermissions));
                documentIDs = PermissionGroupPanel.this.store.runUnsafeSQL(String.format("select id from external_doc where fk_repository = %s and fk_group = %s and not permissions = %s;", repositoryID, groupID, groupPermissions));
                return null;
            }

            @Override
            protected void done() {
                // A failed query is only printed; the lists keep whatever the completed queries
                // assigned, empty otherwise, and the code below runs as usual.
                try {
                    get();
                } catch(InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                // Any list with more than one row marks the content as out of step: the selection
                // is cleared, the warning is shown and the next confirmed choice will also rewrite
                // those rows.
                if(modelIDs.size() > 1 || symbolIDs.size() > 1 || documentIDs.size() > 1) {
                    clearSelected();
                    lblAccessNotUpdated.setVisible(true);
                    updatePermissions = true;
                }
                // Without a remove action the button is hidden; with one, its icon is taken from
                // the action's SMALL_ICON value.
                if(removeAction != null) {
                    buttonRemove.setAction(removeAction);
                    buttonRemove.setIcon((Icon) removeAction.getValue(Action.SMALL_ICON));
                } else {
                    buttonRemove.setVisible(false);
                }
                updateProgress.setVisible(false);
                // The saved scheme is preselected only when content is in step, so an out-of-step
                // panel starts with no option chosen.
                if(!updatePermissions) {
                    initScheme(group.getPermissions());
                }
                // Listeners are attached after the initial selection above, so presetting the
                // scheme does not prompt the user. Only SELECTED events act; the DESELECTED event
                // of the previous button is ignored.
                rbGroupWrite.addItemListener(evt -> {
                    if(evt.getStateChange() == ItemEvent.SELECTED) {
                        updateContent(MTPermissions.getGroupWrite());
                    }
                });
                rbGroupPrivate.addItemListener(evt -> {
                    if(evt.getStateChange() == ItemEvent.SELECTED) {
                        updateContent(MTPermissions.getGroupPrivate());
                    }
                });
                rbNoAccessControl.addItemListener(evt -> {
                    if(evt.getStateChange() == ItemEvent.SELECTED) {
                        updateContent(MTPermissions.getNoAccessControl());
                    }
                });
            }
        }.execute();
    }

    /**
     * Locks or unlocks every control that can start a change; used while a content update runs.
     */
    private void setEditable(boolean editable) {
        rbGroupPrivate.setEnabled(editable);
        rbGroupWrite.setEnabled(editable);
        rbNoAccessControl.setEnabled(editable);
        buttonRemove.setEnabled(editable);
    }

    /**
     * Asks the user to confirm, then applies the chosen scheme in a background worker; cancelling
     * restores the previous selection. Does nothing while ignoreSwitch is set, which keeps
     * selection changes made by this class from coming back here.
     */
    private void updateContent(MTPermissions permissions) {
        if(!ignoreSwitch) {
            int result = JOptionPane.showConfirmDialog(this,
                                                       langBundle.getString("PermGroupPanel.updateContentMsg"),
                                                       langBundle.getString("PermGroupPanel.updateContent"),
                                                       JOptionPane.OK_CANCEL_OPTION);
            synchronized(this) {
                if(result == JOptionPane.OK_OPTION) {
                    // The warning is hidden and the controls disabled before the worker starts, so
                    // no second change can begin until done() re-enables them.
                    lblAccessNotUpdated.setVisible(false);
                    setEditable(false);
                    updateProgress.setValue(0);
                    updateProgress.setVisible(true);
                    new SwingWorker<Void, Integer>() {

                        @Override
                        protected Void doInBackground()
                            throws Exception {
                            // A null scheme skips saving and rewriting, but the content update
                            // below still runs.
                            if(permissions != null) {
                                group.setPermissions(permissions);
                                group.save();
                                // The row rewrite happens once and covers only the rows found at
                                // startup; clearing the flag afterwards leaves later changes to
                                // the content update alone.
                                if(updatePermissions) {
                                    int permission = permissions.getValue();
                                    modelIDs.stream().forEach(ids -> {
                                        // Only rows whose first column came back as a Long are
                                        // rewritten; others are skipped.
                                        if(ids.get(0) instanceof Long) {
                                            store.runUnsafeSQL(String.format("update model set permissions = %s where model_id = %s and fk_group = %s;", permission, ids.get(0), groupID));
                                        }
                                    });
                                    symbolIDs.stream().forEach(ids -> {
                                        if(ids.get(0) instanceof Long) {
                                            store.runUnsafeSQL(String.format("update symbol set permissions = %s where id = %s and fk_group = %s;", permission, ids.get(0), groupID));
                                        }
                                    });
                                    documentIDs.stream().forEach(ids -> {
                                        if(ids.get(0) instanceof Long) {
                                            store.runUnsafeSQL(String.format("update external_doc set permissions = %s where id = %s and fk_group = %s;", permission, ids.get(0), groupID));
                                        }
                                    });
                                    updatePermissions = false;
                                }
                            }
                            // Each percentage the model reports is published and handed to
                            // process() on the event thread.
                            model.updateContentPermissions(group, (percent) -> {
                                publish(percent);
                            });
                            // Delays done(), and so the hiding of the progress bar, by half a
                            // second after the work finishes.
                            Thread.sleep(500);
                            return null;
                        }

                        @Override
                        protected void process(List<Integer> chunks) {
                            // Chunks are applied in order, so the last published value wins. A
                            // negative value such as -1 switches the bar to indeterminate; zero or
                            // more shows determinate progress.
                            chunks.forEach((value) -> {
                                if(value >= 0) {
                                    updateProgress.setIndeterminate(false);
                                    updateProgress.setValue(value);
                                } else {
                                    updateProgress.setIndeterminate(true);
                                }
                            });
                        }

                        @Override
                        protected void done() {
                            try {
                                get();
                            } catch(ExecutionException | InterruptedException ex) {
                                // On failure, the radio buttons are reset to the group's saved
                                // scheme with ignoreSwitch set, so the reset does not prompt
                                // again, and the error is rethrown.
                                ignoreSwitch = true;
                                clearSelected();
                                if(!updatePermissions) {
                                    initScheme(group.getPermissions());
                                }
                                ignoreSwitch = false;
                                throw new RuntimeException(ex);
                            } finally {
                                // Runs on success and failure alike, before the rethrow leaves
                                // done().
                                updateProgress.setVisible(false);
                                setEditable(true);
                            }
                        }
                    }.execute();
                } else {
                    // Cancel: clearing and reselecting with ignoreSwitch set puts the radio back
                    // on the saved scheme, or leaves none chosen if rows are still out of step,
                    // without reopening the dialog.
                    ignoreSwitch = true;
                    clearSelected();
                    if(!updatePermissions) {
                        initScheme(group.getPermissions());
                    }
                    ignoreSwitch = false;
                }
            }
        }
    }

    /**
     * Selects the radio button for a scheme; any scheme that is neither group private nor no
     * access control selects group write.
     */
    private void initScheme(MTPermissions permissions) {
        if(MTPermissions.equals(permissions, MTPermissions.getGroupPrivate())) {
            rbGroupPrivate.setSelected(true);
        } else if(MTPermissions.equals(permissions, MTPermissions.getNoAccessControl())) {
            rbNoAccessControl.setSelected(true);
        } else {
            rbGroupWrite.setSelected(true);
        }
    }

    /**
     * With no button selected, choosing any option, even the one matching the saved scheme, fires
     * a SELECTED event and starts an update.
     */
    private void clearSelected() {
        buttonGroup1.clearSelection();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        lblDescription = new JLabel();
        rbGroupWrite = new JRadioButton();
        lblGroupWrite = new JLabel();
        lblGroupPrivate = new JLabel();
        lblAccessNotUpdated = new JLabel();
        // The warning starts hidden; it is shown only when the startup check finds out-of-step
        // rows.
        lblAccessNotUpdated.setForeground(UIColorScheme.CONCILIATE_RED);
        lblAccessNotUpdated.setVisible(false);
        rbGroupPrivate = new JRadioButton();
        rbNoAccessControl = new JRadioButton();
        lblNoAccessControl = new JLabel();
        jPanel4 = new JPanel();
        buttonRemove = new JButton();
        updateProgress = new JProgressBar();

        // The description is two points larger than the default font; each radio button below is
        // bold and one point larger.
        lblDescription.setFont(lblDescription.getFont().deriveFont(lblDescription.getFont().getSize()+2f));
        lblDescription.setHorizontalAlignment(SwingConstants.CENTER);
        // The constructor replaces this text, and those of the radio buttons and their labels,
        // with strings from the language bundle.
        lblDescription.setText("<html> Users in the repository can work in any of the permission groups they are members of. Select the permissions to use for models created by users while working in this group.</html>");

        buttonGroup1.add(rbGroupWrite);
        rbGroupWrite.setFont(rbGroupWrite.getFont().deriveFont(rbGroupWrite.getFont().getStyle() | Font.BOLD, rbGroupWrite.getFont().getSize()+1));
        rbGroupWrite.setText("Group writeable");
        rbGroupWrite.setHorizontalAlignment(SwingConstants.LEFT);

        lblGroupWrite.setHorizontalAlignment(SwingConstants.LEFT);
        lblGroupWrite.setText("Members of the group can edit models, everyone else can only read");

        lblGroupPrivate.setHorizontalAlignment(SwingConstants.LEFT);
        lblGroupPrivate.setText("Models are only accessible to members of the group");

        buttonGroup1.add(rbGroupPrivate);
        rbGroupPrivate.setFont(rbGroupPrivate.getFont().deriveFont(rbGroupPrivate.getFont().getStyle() | Font.BOLD, rbGroupPrivate.getFont().getSize()+1));
        rbGroupPrivate.setText("Private to group");
        rbGroupPrivate.setHorizontalAlignment(SwingConstants.LEFT);

        buttonGroup1.add(rbNoAccessControl);
        rbNoAccessControl.setFont(rbNoAccessControl.getFont().deriveFont(rbNoAccessControl.getFont().getStyle() | Font.BOLD, rbNoAccessControl.getFont().getSize()+1));
        rbNoAccessControl.setText("No access control");
        rbNoAccessControl.setHorizontalAlignment(SwingConstants.LEFT);

        lblNoAccessControl.setHorizontalAlignment(SwingConstants.LEFT);
        lblNoAccessControl.setText("Everyone can read and edit models");

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonRemove.setFont(buttonRemove.getFont().deriveFont(buttonRemove.getFont().getSize()+3f));
        buttonRemove.setText("Remove");
        jPanel4.add(buttonRemove);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // All rows share one stretching column. The two HTML labels have a preferred width of 0,
        // so their text does not set the column width; the width comes from rows such as
        // lblGroupWrite with its preferred width of 615.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblDescription, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(lblAccessNotUpdated, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(rbGroupWrite, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblGroupWrite, GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
                    .addComponent(rbGroupPrivate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblGroupPrivate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(rbNoAccessControl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblNoAccessControl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(updateProgress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The description has a fixed height of 87 and the warning a fixed height of 40; the
        // progress bar prefers 19 and can grow.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(lblDescription, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(lblAccessNotUpdated, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(rbGroupWrite)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblGroupWrite)
                .addGap(18, 18, 18)
                .addComponent(rbGroupPrivate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblGroupPrivate)
                .addGap(18, 18, 18)
                .addComponent(rbNoAccessControl)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblNoAccessControl)
                .addGap(32, 32, 32)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(updateProgress, GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                .addContainerGap())
        );

        // jPanel1 goes into this panel's default FlowLayout, so it keeps its preferred size.
        add(jPanel1);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private JButton buttonRemove;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JLabel lblDescription, lblGroupPrivate, lblGroupWrite, lblNoAccessControl, lblAccessNotUpdated;
    private JRadioButton rbGroupPrivate, rbGroupWrite, rbNoAccessControl;
    private JProgressBar updateProgress;
    // End of variables declaration//GEN-END:variables
}
