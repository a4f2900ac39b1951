// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.extensions.store;

import java.util.List;

public interface MTRepository extends MTRepositoryHeader {
    String getTitle();

    List<MTUser> findUsers();

    List<MTAccessGroup> findAccessGroups();

    List<MTPermissionGroup> findPermissionGroups();

    /** Adding one that is already there changes nothing; so for the two below. */
    void addUser(MTUser user);

    void addAccessGroup(MTGroup group);

    void addPermissionGroup(MTGroup group);
}
