/*
 * Button listener that opens a popup, next to the pressed component, in which groups can be picked
 * and added as permission groups of one repository. On confirm a SwingWorker reads the picked
 * groups and then passes them to the model on the Event Dispatch Thread. Confirm, cancel and hide
 * all clear the selector's selection, so the panel opens with nothing picked next time.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.mt.tools.geom.ShapeTools;
import se.conciliate.mt.ui.dialog.UIPopup;

public class GroupPermissionGroupButtonListener implements ActionListener {

    private final Component invoker;
    private final MTStore store;
    private final ServerUsersModel model;
    private final MTRepository repository;

    public GroupPermissionGroupButtonListener(Component invoker, MTStore store, ServerUsersModel model, MTRepository repository) {
        this.invoker = invoker;
        this.store = store;
        this.model = model;
        this.repository = repository;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // A new content panel is built for each button press and bound to this listener's
        // repository.
        final GroupUserAccessPanel content = new GroupUserAccessPanel(store, model, Babel.getInstance().getLanguageBundle().getString("RepoAccess"), Babel.getInstance().getLanguageBundle().getString("AddPermGroup"), repository);
        // The invoker's window is passed to the popup constructor.
        Window window = SwingUtilities.getWindowAncestor(invoker);
        final UIPopup popup = new UIPopup(window, true, true) {
            @Override
            protected void onConfirm() {

                new SwingWorker<List<MTGroup>, Void>() {
                    @Override
                    protected List<MTGroup> doInBackground() {
                        // Reading the selection runs on the worker thread; only the model update
                        // in done() runs on the Event Dispatch Thread.
                        return content.getGroupSelector().getSelectedContent();
                    }

                    @Override
                    protected void done() {
                        try {
                            model.addPermissionGroups(repository, get());
                        } catch (InterruptedException | ExecutionException ex) {
                            // Failure is rethrown unchecked, and no groups are added.
                            throw new RuntimeException(ex);
                        } finally {
                            // In finally, so the selection is cleared whether or not the add
                            // succeeded.
                            content.getGroupSelector().setNoneSelected();
                        }
                    }
                }.execute();
            }

            protected void onCancel() {
                content.getGroupSelector().setNoneSelected();
            }

            protected void onHide() {
                content.getGroupSelector().setNoneSelected();
            }
        };
        popup.add(content.getGroupSelectorPanel());
        popup.setPreferredArrowDirection(ShapeTools.Direction.TOP);
        // Anchored an eighth of the way across the invoker and at its bottom edge, with the arrow
        // pointing up.
        popup.show(invoker, invoker.getWidth() / 8, invoker.getHeight(), true);
    }
}
