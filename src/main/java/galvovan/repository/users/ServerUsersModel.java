/*
 * Wraps a store for the users screens: reads go through a current ServerUserStore, and each add
 * method changes the repository, then swaps in a fresh ServerUserStore built on the same store.
 * Repository loading runs off the calling thread and returns a future. Callers should fetch
 * getUserStore() again after an add, because a reference held from before still points at the
 * replaced instance.
 */
package galvovan.repository.users;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.extensions.store.MTUser;

public class ServerUsersModel {
    private final MTStore store;
    /**
     * Volatile because reload() replaces it while async tasks from getRepositories may read it on
     * other threads.
     */
    private volatile ServerUserStore userStore;

    public ServerUsersModel(MTStore store) {
        this.store = store;
        this.userStore = new ServerUserStore(store);
    }

    public ServerUserStore getUserStore() {
        return userStore;
    }

    public Future<List<MTRepository>> getRepositories() {
        ServerUserStore current = getUserStore();
        // Taking the store before the async call ties the task to the instance current at call
        // time, even if an add replaces it meanwhile.
        return CompletableFuture.supplyAsync(current::getRepositories);
    }

    public void addUsers(MTRepository repository, List<MTUser> users) {
        users.forEach(repository::addUser);
        // Runs even for an empty list, so the store is rebuilt anyway.
        reload();
    }

    public void addGroups(MTRepository repository, List<MTGroup> groups) {
        groups.forEach(repository::addAccessGroup);
        reload();
    }

    public void addPermissionGroups(MTRepository repository, List<MTGroup> groups) {
        groups.forEach(repository::addPermissionGroup);
        reload();
    }

    public void updateContentPermissions(MTPermissionGroup group, Consumer<Integer> progress) {
        // Unlike the add methods, this leaves the current store in place.
        getUserStore().updateContentPermissions(group, progress);
    }

    /** ServerUserStore caches what it loads, so a change starts a new one. */
    private void reload() {
        userStore = new ServerUserStore(store);
    }
}
