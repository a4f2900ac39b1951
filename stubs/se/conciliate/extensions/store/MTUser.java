// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.extensions.store;

import java.util.Optional;

import javax.swing.Icon;

public interface MTUser extends MTUserHeader {
    String getFullName();

    Optional<String> getGlobalID();

    Icon getAvatar24();

    boolean hasPrivileges(MTRepository repository, RepositoryPrivilege privilege);
}
