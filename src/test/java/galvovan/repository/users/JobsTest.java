package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.conciliate.mt.ui.checklist.MultiSelector;
import se.conciliate.mt.ui.dialog.UIPopup;
import se.conciliate.mt.ui.laf.UIColorScheme;

/** Each job as the plug-in joins it: its own button opens the dialog, OK writes into the stand-in's database. */
class JobsTest {
    private Gui gui;

    @BeforeEach
    void open() throws Exception {
        gui = new Gui();
    }

    @AfterEach
    void close() {
        gui.close();
    }

    /** Opens the repository dialog from the selection's button; waits until the repositories and their pre-ticks are loaded. */
    private JTable repositories(String button, String... preTicked) throws Exception {
        Gui.click(gui.frame, button);
        UIPopup popup = Gui.popup();
        // The repository table is recognised only by having exactly two columns.
        JTable table = Gui.await(() -> Gui.find(popup, JTable.class, t -> t.getColumnCount() == 2));
        for(String title : preTicked) {
            Gui.await(() -> ticked(table).contains(title));
        }
        // The waits above see only the expected ticks. This pause lets an unexpected extra tick
        // arrive, so the exact comparison below, which also checks order, can catch it.
        Thread.sleep(300);
        assertEquals(List.of(preTicked), Gui.onEdt(() -> ticked(table)));
        return table;
    }

    private static List<String> ticked(JTable table) {
        List<String> titles = new ArrayList<>();
        for(int row = 0; row < table.getRowCount(); row++) {
            // A null cell counts as not ticked.
            if(Boolean.TRUE.equals(table.getValueAt(row, 0))) {
                titles.add((String) table.getValueAt(row, 1));
            }
        }
        return titles;
    }

    private static void tick(JTable table, String title, boolean ticked) throws Exception {
        Gui.onEdt(() -> {
            for(int row = 0; row < table.getRowCount(); row++) {
                // Every row with this title is set, and a title that is not listed changes
                // nothing.
                if(title.equals(table.getValueAt(row, 1))) {
                    table.setValueAt(ticked, row, 0);
                }
            }
            return null;
        });
    }

    @Test
    void userGetsAccessToTickedRepositoriesAndOkWithNothingTickedDoesNothing() throws Exception {
        gui.select("Bob Berg");
        JTable table = repositories("Give access", "Processes");
        // With Processes unticked, nothing is ticked any more.
        tick(table, "Processes", false);
        Gui.click(Gui.popup(), "OK");
        Thread.sleep(300);
        // The popup is still open after OK, because UIPopup hides only when isInputValid() holds,
        // and the count below shows nothing was written.
        assertTrue(Gui.popup().isVisible());
        // This one row is Bob's access to Processes, which he had before.
        assertEquals(1, gui.count("select count(*) from repository_user where fk_user = 'bob'"));

        // The same table is reused because the popup never closed.
        tick(table, "Architecture", true);
        Gui.click(Gui.popup(), "OK");
        // The query assumes Architecture is repository 2 in the sample data.
        Gui.await(() -> gui.count("select count(*) from repository_user where fk_user = 'bob' and fk_repository = 2") == 1);
    }

    @Test
    void groupGetsAccessAndBecomesPermissionGroup() throws Exception {
        gui.select("Engineering");
        tick(repositories("Give access", "Processes"), "Architecture", true);
        Gui.click(Gui.popup(), "OK");
        // Engineering, group 2, already had Processes, so adding Architecture makes 2 rows.
        Gui.await(() -> gui.count("select count(*) from repository_access_group where fk_group = 2") == 2);

        gui.select("Designers");
        tick(repositories("Use as permission group", "Processes"), "Architecture", true);
        Gui.click(Gui.popup(), "OK");
        // Designers, group 1, was already a permission group of Processes, so ticking Architecture
        // makes 2 rows.
        Gui.await(() -> gui.count("select count(*) from repository_permission_group where fk_group = 1") == 2);
    }

    @Test
    void selectedGroupsBecomePermissionGroupsOfTickedRepositories() throws Exception {
        gui.select("Sales", "Support");
        tick(repositories("Use as permission group"), "Architecture", true);
        Gui.click(Gui.popup(), "OK");
        Gui.await(() -> gui.count("select count(*) from repository_permission_group where fk_repository = 2 and fk_group in (3, 4)") == 2);
        // Processes, repository 1, was not ticked, so the two groups get no rows there.
        assertEquals(0, gui.count("select count(*) from repository_permission_group where fk_repository = 1 and fk_group in (3, 4)"));
    }

    private MultiSelector<?, ?> selector(String button, String... titles) throws Exception {
        Gui.click(gui.frame, button);
        UIPopup popup = Gui.popup();
        MultiSelector<?, ?> selector = Gui.await(() -> Gui.find(popup, MultiSelector.class, s -> true));
        Thread.sleep(300);
        // boxes lists titles in component order, so this also checks that groups come before
        // users.
        assertEquals(List.of(titles), Gui.onEdt(() -> boxes(selector)));
        return selector;
    }

    private static List<String> boxes(MultiSelector<?, ?> selector) {
        List<String> titles = new ArrayList<>();
        // the test never matches, so find visits every visible box
        Gui.find(selector, JCheckBox.class, box -> !titles.add(box.getText()));
        return titles;
    }

    private static void tick(MultiSelector<?, ?> selector, String title) throws Exception {
        // find matches only visible boxes, so a box hidden by the filter can't be ticked this way.
        Gui.onEdt(() -> Gui.find(selector, JCheckBox.class, box -> box.getText().equals(title))).setSelected(true);
    }

    @Test
    void repositoryGetsTickedGroupsAndUsersUnlessCancelled() throws Exception {
        gui.select("Processes");
        MultiSelector<?, ?> selector = selector("Add groups and users", "Designers", "Sales", "Support", "Carol Chen", "Erin Ek");
        Gui.onEdt(() -> {
            // Setting the text fires the field's document listener, and of the five entries only
            // Designers and Erin Ek pass the filter "er".
            Gui.find(selector, JTextField.class, f -> true).setText("er");
            return null;
        });
        assertEquals(List.of("Designers", "Erin Ek"), Gui.onEdt(() -> boxes(selector)));
        tick(selector, "Designers");
        Gui.click(Gui.popup(), "Cancel");
        Thread.sleep(300);
        // After Cancel, Processes still has only its one access group, Engineering.
        assertEquals(1, gui.count("select count(*) from repository_access_group where fk_repository = 1"));

        // The dialog opens again with all five boxes listed, so the filter typed before does not
        // carry over.
        MultiSelector<?, ?> again = selector("Add groups and users", "Designers", "Sales", "Support", "Carol Chen", "Erin Ek");
        tick(again, "Designers");
        tick(again, "Erin Ek");
        Gui.click(Gui.popup(), "OK");
        Gui.await(() -> gui.count("select count(*) from repository_access_group where fk_repository = 1 and fk_group = 1") == 1
                && gui.count("select count(*) from repository_user where fk_repository = 1 and fk_user = 'erin'") == 1);
        // Two groups: Engineering from before plus Designers. Erin's access is counted in
        // repository_user instead.
        assertEquals(2, gui.count("select count(*) from repository_access_group where fk_repository = 1"));
    }

    @Test
    void repositoryGetsTickedPermissionGroups() throws Exception {
        gui.select("Processes");
        tick(selector("Add permission groups", "Sales", "Support"), "Support");
        Gui.click(Gui.popup(), "OK");
        // Three rows: the two that Processes already had plus Support, group 4.
        Gui.await(() -> gui.count("select count(*) from repository_permission_group where fk_repository = 1") == 3);
        assertEquals(1, gui.count("select count(*) from repository_permission_group where fk_repository = 1 and fk_group = 4"));
    }

    private PermissionGroupPanel permissionGroup(String repository, String group) throws Exception {
        gui.select(repository);
        // A group's panel is recognised by a label that holds the group's name in bold HTML. It is
        // awaited because the panels appear only after loading.
        return Gui.await(() -> Gui.find(gui.frame, PermissionGroupPanel.class, p -> Gui.find(p, JLabel.class, l -> l.getText().contains("<b>" + group + "</b>")) != null));
    }

    private static JRadioButton radio(PermissionGroupPanel panel, String text) {
        return Gui.find(panel, JRadioButton.class, r -> r.getText().equals(text));
    }

    /** Chooses a scheme in the panel and answers the confirm dialog with OK or Cancel. */
    private static void choose(PermissionGroupPanel panel, String scheme, String answer) throws Exception {
        Gui.click(panel, scheme);
        JOptionPane pane = Gui.await(() -> {
            for(Window window : Window.getWindows()) {
                // Only visible windows are searched, and the pane may sit inside any of them.
                JOptionPane found = window.isVisible() ? Gui.find(window, JOptionPane.class, p -> true) : null;
                if(found != null) {
                    return found;
                }
            }
            return null;
        });
        // The answer is matched by button text, so it relies on the option pane labelling its
        // buttons OK and Cancel.
        Gui.click(pane, answer);
    }

    @Test
    void schemeIsSavedAndContentUpdatedUnlessCancelled() throws Exception {
        PermissionGroupPanel panel = permissionGroup("Architecture", "Engineering");
        Gui.await(() -> radio(panel, "Private to group").isSelected());
        choose(panel, "No access control", "Cancel");
        Gui.await(() -> radio(panel, "Private to group").isSelected());
        // Cancel leaves the group's stored permissions at 2.
        assertEquals(2, gui.count("select permissions from user_group where id = 2"));

        choose(panel, "No access control", "OK");
        // The model row is awaited as the sign that the update ran. The group value and the summed
        // symbol and external_doc values are then checked for 0.
        Gui.await(() -> gui.count("select count(*) from model where fk_group = 2 and permissions = 0") == 1);
        assertEquals(0, gui.count("select permissions from user_group where id = 2"));
        assertEquals(0, gui.count("select sum(permissions) from symbol where fk_group = 2") + gui.count("select sum(permissions) from external_doc where fk_group = 2"));

        // when the content lookup fails, the panel still shows the scheme and asks before switching
        gui.store.runUnsafeSQL("alter table external_doc rename column fk_group to owner_group");
        // Selecting another entry first makes the choice of Architecture below a new selection
        // change.
        gui.select("Bob Berg");
        PermissionGroupPanel reopened = permissionGroup("Architecture", "Engineering");
        // The progress bar being gone shows that loading has ended, with the stored scheme still
        // shown despite the failed lookup.
        Gui.await(() -> radio(reopened, "No access control").isSelected() && Gui.find(reopened, JProgressBar.class, p -> true) == null);
        choose(reopened, "Group writeable", "Cancel");
        Gui.await(() -> radio(reopened, "No access control").isSelected());
    }

    @Test
    void contentNotInLineWithItsGroupIsShownAndUpdated() throws Exception {
        PermissionGroupPanel panel = permissionGroup("Processes", "Designers");
        // A red label marks content whose permissions differ from its group's.
        Gui.await(() -> Gui.find(panel, JLabel.class, l -> l.getForeground().equals(UIColorScheme.CONCILIATE_RED)));
        assertFalse(Gui.onEdt(() -> radio(panel, "Group writeable").isSelected() || radio(panel, "Private to group").isSelected()
                || radio(panel, "No access control").isSelected()));

        choose(panel, "Group writeable", "OK");
        Gui.await(() -> gui.count("select count(*) from external_doc where fk_group = 1 and permissions = 1") == 1);
        // Four rows across model, symbol and external_doc now carry permissions 1 for group 1.
        assertEquals(4, gui.count("select count(*) from model where fk_group = 1 and permissions = 1")
                + gui.count("select count(*) from symbol where fk_group = 1 and permissions = 1")
                + gui.count("select count(*) from external_doc where fk_group = 1 and permissions = 1"));
    }
}
