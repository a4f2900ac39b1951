// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.extensions.store;

import java.util.List;

public interface MTStore {
    MTServer getServer();

    MTUser getCurrentUser();

    List<List> runUnsafeSQL(String sql);
}
