/*
 * Wraps either a user or an access group so both can be listed and sorted together as parties with
 * access to a repository; each constructor fills one field and leaves the other null.
 */
package galvovan.repository.users;

import java.util.Objects;

import se.conciliate.extensions.store.MTAccessGroup;
import se.conciliate.extensions.store.MTUser;

/**
 * Class to make users and groups compatible as repository accessors
 */
public class RepoAccessor
    implements Comparable<RepoAccessor> {
    private final MTUser user;
    private final MTAccessGroup group;

    public RepoAccessor(MTUser user) {
        this.user = user;
        this.group = null;
    }

    public RepoAccessor(MTAccessGroup group) {
        this.user = null;
        this.group = group;
    }

    public boolean isUser() {
        return user != null;
    }

    public MTUser getUser() {
        return user;
    }

    public boolean isGroup() {
        return group != null;
    }

    public MTAccessGroup getGroup() {
        return group;
    }

    /**
     * Groups sort before users; within each kind, order is case-insensitive by group title or user
     * full name. E.g. group Admins precedes user Ann Lee.
     */
    @Override
    public int compareTo(RepoAccessor o) {
        if(user != null && o.user == null) {
            return 1;
        } else if(user == null && o.user != null) {
            return -1;
        } else if(user != null) {
            return user.getFullName().compareToIgnoreCase(o.user.getFullName());
        } else {
            return group.getTitle().compareToIgnoreCase(o.group.getTitle());
        }
    }

    /**
     * Two accessors are equal only when both the wrapped user and the wrapped group are equal,
     * matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        RepoAccessor that = (RepoAccessor) o;

        return Objects.equals(user, that.user) && Objects.equals(group, that.group);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, group);
    }
}
