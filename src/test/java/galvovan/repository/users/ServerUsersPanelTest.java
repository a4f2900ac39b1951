/*
 * Checks that the main list's selection decides the panel shown: a UserPanel for a user, and one
 * PermissionGroupPanel per permission group for a repository.
 */
package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerUsersPanelTest {
    private Gui gui;

    @AfterEach
    void close() {
        gui.close();
    }

    @Test
    void showsThePanelOfTheSelection() throws Exception {
        // The Gui is built inside the test, while close still runs after it.
        gui = new Gui();
        gui.select("Bob Berg");
        assertNotNull(Gui.await(() -> Gui.find(gui.frame, UserPanel.class, p -> true)));

        gui.select("Processes");
        PermissionGroupPanel first = Gui.await(() -> Gui.find(gui.frame, PermissionGroupPanel.class, p -> true));
        // Processes has two permission groups, so two panels sit side by side in the same parent.
        assertEquals(2, Gui.onEdt(() -> Arrays.stream(first.getParent().getComponents()).filter(PermissionGroupPanel.class::isInstance).count()));
    }
}
