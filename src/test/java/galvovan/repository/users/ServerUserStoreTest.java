/*
 * Checks what ServerUserStore and ServerUsersModel read from and write to the sample database,
 * comparing titles and names in the order they come back.
 */
package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTUser;
import standin.H2Store;

class ServerUserStoreTest {

    /**
     * An accessor holds either a group or a user, and the name is taken from whichever it holds.
     */
    private static String name(RepoAccessor accessor) {
        return accessor.isGroup() ? accessor.getGroup().getTitle() : accessor.getUser().getFullName();
    }

    @Test
    void loadsOnlyManagedRepositoriesAndEnabledUsers() throws Exception {
        ServerUserStore store = new ServerUserStore(Gui.sampleStore());
        assertEquals(List.of("Architecture", "Processes"), store.getRepositories().stream().map(MTRepository::getTitle).collect(Collectors.toList()));
        // Dave Dahl is left out of the enabled users, yet getUser on the next line still finds him
        // by ID.
        assertEquals(List.of("Ada Admin", "Bob Berg", "Carol Chen", "Erin Ek"), store.getUsers(false).stream().map(MTUser::getFullName).collect(Collectors.toList()));
        assertEquals("Dave Dahl", store.getUser("dave").getFullName());
        // A second store over its own database is asked with disabled users first: 5 users, then 4
        // without them. This shows the first call does not fix what later calls return.
        ServerUserStore disabledFirst = new ServerUserStore(Gui.sampleStore());
        assertEquals(5, disabledFirst.getUsers(true).size());
        assertEquals(4, disabledFirst.getUsers(false).size());
    }

    @Test
    void modelAddsShowInOrderedAccessorsAndPermissionGroups() throws Exception {
        H2Store h2 = Gui.sampleStore();
        ServerUsersModel model = new ServerUsersModel(h2);
        MTRepository processes = model.getUserStore().getRepository(1);
        // Groups come before users.
        assertEquals(List.of("Engineering", "Ada Admin", "Bob Berg"), model.getUserStore().getAccessors(processes).stream().map(ServerUserStoreTest::name).collect(Collectors.toList()));

        List<MTGroup> groups = List.of(model.getUserStore().getGroup("g-support"), model.getUserStore().getGroup("g-designers"));
        model.addGroups(processes, groups);
        model.addUsers(processes, List.of(model.getUserStore().getUser("erin")));
        // Designers was already a permission group of Processes, so adding it again adds no
        // duplicate, and the list below has three groups, not four.
        model.addPermissionGroups(processes, groups);

        // After the adds, each side stays in name order: Designers, Engineering, Support, then
        // Ada, Bob, Erin.
        assertEquals(List.of("Designers", "Engineering", "Support", "Ada Admin", "Bob Berg", "Erin Ek"),
                     model.getUserStore().getAccessors(processes).stream().map(ServerUserStoreTest::name).collect(Collectors.toList()));
        assertEquals(List.of("Designers", "Engineering", "Support"),
                     model.getUserStore().getPermissionGroups(processes).stream().map(MTGroup::getTitle).collect(Collectors.toList()));
    }
}
