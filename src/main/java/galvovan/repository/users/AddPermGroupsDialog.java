/*
 * Permission-group variant of AddAccessorsDialog: it always opens in permission mode, and on
 * confirm it adds the given groups as permission groups to each checked repository.
 */
package galvovan.repository.users;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTRepository;

public class AddPermGroupsDialog extends AddAccessorsDialog {

    private final ServerUsersModel model;
    private final List<MTGroup> groups;

    public AddPermGroupsDialog(ServerUsersModel model, List<MTGroup> groups, Future<List<MTRepository>> repositories) {
        super(model, MTGroup.class, groups, repositories, true);
        this.model = model;
        this.groups = groups;
    }

    @Override
    protected void saveToRepos(Set<MTRepository> repositories) {
        for (MTRepository repository : repositories) {
            model.addPermissionGroups(repository, groups);
        }
    }

}
