// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.tools.geom;

public class ShapeTools {
    public enum Direction {
        TOP
    }
}
