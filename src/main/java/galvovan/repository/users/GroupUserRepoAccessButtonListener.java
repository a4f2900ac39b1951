/*
 * Opens a popup below the invoking component, where the user picks groups and users to give access
 * to a repository. Each click builds a new GroupUserAccessPanel and shows only its group/user
 * selector. On confirm, a worker reads the selection, sorts it into groups and users and hands
 * both lists to the ServerUsersModel. Confirm, cancel and hide all leave the selector with nothing
 * selected.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.extensions.store.MTUser;
import se.conciliate.mt.tools.geom.ShapeTools;
import se.conciliate.mt.ui.dialog.UIPopup;

public class GroupUserRepoAccessButtonListener implements ActionListener {

    private final Component invoker;
    private final MTStore store;
    private final ServerUsersModel model;
    private final MTRepository repository;

    public GroupUserRepoAccessButtonListener(Component invoker, MTStore store, ServerUsersModel model, MTRepository repository) {
        this.invoker = invoker;
        this.store = store;
        this.model = model;
        this.repository = repository;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new panel per click means its workers load the repository's accessors as they are at
        // that moment; both titles come from the language bundle.
        GroupUserAccessPanel content = new GroupUserAccessPanel(
                store,
                model,
                Babel.getInstance().getLanguageBundle().getString("RepoAccess"),
                Babel.getInstance().getLanguageBundle().getString("AddPermGroup"),
                repository);

        // The popup is tied to the invoker's window, which is found at click time.
        Window window = SwingUtilities.getWindowAncestor(invoker);

        UIPopup popup = new UIPopup(window, true, true) {
            @Override
            protected void onConfirm() {
                new SwingWorker<List<Object>, Void>() {
                    @Override
                    protected List<Object> doInBackground() {
                        // The selection is read on the background thread; done() then processes it
                        // on the event thread.
                        return content.getGroupUserSelector().getSelectedContent();
                    }

                    @Override
                    protected void done() {
                        try {
                            var groups = new ArrayList<MTGroup>();
                            var users = new ArrayList<MTUser>();

                            // Items that are neither MTGroup nor MTUser are ignored.
                            for (var obj : get()) {
                                if (obj instanceof MTGroup) {
                                    groups.add((MTGroup) obj);
                                } else if (obj instanceof MTUser) {
                                    users.add((MTUser) obj);
                                }
                            }

                            // Groups are added before users, and each list is passed even when it
                            // is empty.
                            model.addGroups(repository, groups);
                            model.addUsers(repository, users);

                        } catch (InterruptedException | ExecutionException ex) {
                            // Failures are rethrown unchecked on the event thread.
                            throw new RuntimeException(ex);
                        } finally {
                            // Runs even if adding fails, so the selection is always cleared after
                            // confirm.
                            content.getGroupUserSelector().setNoneSelected();
                        }
                    }
                }.execute();
            }

            @Override
            protected void onCancel() {
                content.getGroupUserSelector().setNoneSelected();
            }

            @Override
            protected void onHide() {
                content.getGroupUserSelector().setNoneSelected();
            }
        };
        popup.add(content.getGroupUserSelectorPanel());
        popup.setPreferredArrowDirection(ShapeTools.Direction.TOP);
        // Shown just below the invoker and slightly right of its left edge; for example, a width
        // of 160 and a height of 30 give the point (20, 30).
        popup.show(invoker, invoker.getWidth() / 8, invoker.getHeight(), true);
    }

}
