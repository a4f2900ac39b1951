/*
 * Caches users, groups, repositories, repository accessors and permission groups fetched from the
 * store's server, loading each on first request and handing out sorted lists. Lookups by key first
 * call the matching list method so that the cache is filled. Nothing in this class clears a cache,
 * so later server changes are not seen by the same instance. Repository-keyed caches use the
 * repository ID, so any object with the same ID hits the same entry.
 */
package galvovan.repository.users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTGroupHeader;
import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTRepositoryHeader;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.extensions.store.MTUser;
import se.conciliate.extensions.store.MTUserHeader;

public class ServerUserStore {
    private final MTStore store;
    /**
     * Two separate user caches, keyed by whether disabled users were included; each maps user ID
     * to user.
     */
    private final Map<Boolean, Map<String, MTUser>> users = new ConcurrentHashMap<>();
    private Map<String, MTGroup> groups;
    private Map<Long, MTRepository> repositories;
    private final Map<Long, List<RepoAccessor>> repoAccessors = new HashMap<>();
    private final Map<Long, List<MTPermissionGroup>> repoPermissionGroups = new HashMap<>();

    public ServerUserStore(MTStore store) {
        this.store = store;
    }

    public List<MTGroup> getGroups() {
        if(groups == null) {
            // Collectors.toMap throws IllegalStateException if two groups share a UUID. Each call
            // returns a new list sorted by title.
            groups = store.getServer().findGroups().stream().collect(Collectors.toMap(MTGroupHeader::getUUID, Function.identity()));
        }
        return groups.values().stream().sorted(groupComp()).collect(Collectors.toList());
    }

    public MTGroup getGroup(String uuid) {
        getGroups();
        return groups.get(uuid);
    }

    public List<MTUser> getUsers(boolean includeDisabled) {
        if(!users.containsKey(includeDisabled)) {
            users.put(includeDisabled, store.getServer().findUsers(includeDisabled).stream().collect(Collectors.toMap(MTUserHeader::getUserId, Function.identity())));
        }
        return users.get(includeDisabled).values().stream().sorted(userComp()).collect(Collectors.toList());
    }

    /**
     * Looks up the cache that includes disabled users, so disabled accounts are found too; returns
     * null for unknown names.
     */
    public MTUser getUser(String username) {
        getUsers(true);
        return users.get(true).get(username);
    }

    public MTUser getUser(String username, boolean includeDisabled) {
        getUsers(includeDisabled);
        return users.get(includeDisabled).get(username);
    }

    public List<MTRepository> getRepositories() {
        if(repositories == null) {
            // Only repositories whose users the current user may manage are cached, so
            // getRepository returns null for the others.
            repositories = store.getServer().findRepositories().stream()
                                                               .filter(r -> this.store.getCurrentUser().hasPrivileges(r, MTUserHeader.RepositoryPrivilege.MANAGE_USERS))
                                                               .collect(Collectors.toMap(MTRepositoryHeader::getID, Function.identity()));
        }
        return repositories.values().stream().sorted(repoComp()).collect(Collectors.toList());
    }

    public MTRepository getRepository(long id) {
        getRepositories();
        return repositories.get(id);
    }

    public List<RepoAccessor> getAccessors(MTRepository repository) {
        if(!repoAccessors.containsKey(repository.getID())) {
            // Repository members are swapped for the full server user objects via getUser,
            // dropping any the server does not return. Access groups are then appended and the
            // whole list is sorted, groups first, then users. A copy is returned so callers can
            // change it without altering the cache.
            List<RepoAccessor> result = repository.findUsers().stream()
                                                              .map(u -> getUser(u.getUserId()))
                                                              .filter(Objects::nonNull)
                                                              .map(RepoAccessor::new)
                                                              .collect(Collectors.toList());
            result.addAll(repository.findAccessGroups().stream().map(RepoAccessor::new).collect(Collectors.toList()));
            Collections.sort(result);
            repoAccessors.put(repository.getID(), result);
        }
        return new ArrayList<>(repoAccessors.get(repository.getID()));
    }

    public List<MTPermissionGroup> getPermissionGroups(MTRepository repository) {
        if(!repoPermissionGroups.containsKey(repository.getID())) {
            repoPermissionGroups.put(repository.getID(),
                                     repository.findPermissionGroups()
                                               .stream()
                                               .sorted(groupComp())
                                               .collect(Collectors.toList()));
        }
        return new ArrayList<>(repoPermissionGroups.get(repository.getID()));
    }

    public void updateContentPermissions(MTPermissionGroup group, Consumer<Integer> progress) {
        // Reports -1 before the update so a listener can show indeterminate progress; no other
        // progress value is sent, and the call blocks until the group update returns.
        progress.accept(-1);
        group.updateContentPermissions();
    }

    private Comparator<MTRepository> repoComp() {
        return (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle());
    }

    private Comparator<MTGroup> groupComp() {
        return (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle());
    }

    private Comparator<MTUser> userComp() {
        return (o1, o2) -> o1.getFullName().compareToIgnoreCase(o2.getFullName());
    }
}
