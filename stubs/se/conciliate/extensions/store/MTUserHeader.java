// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.extensions.store;

public interface MTUserHeader {
    String getUserId();

    enum RepositoryPrivilege {
        MANAGE_USERS
    }
}
