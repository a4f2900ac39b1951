// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.extensions.store;

public final class MTPermissions {
    private final int value;

    public MTPermissions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MTPermissions getGroupWrite() {
        return new MTPermissions(1);
    }

    public static MTPermissions getGroupPrivate() {
        return new MTPermissions(2);
    }

    public static MTPermissions getNoAccessControl() {
        return new MTPermissions(0);
    }

    public static boolean equals(MTPermissions a, MTPermissions b) {
        return a.value == b.value;
    }
}
