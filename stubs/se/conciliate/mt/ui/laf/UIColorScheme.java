// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.laf;

import java.awt.Color;

public class UIColorScheme {
    public static final Color CONCILIATE_RED = new Color(200, 16, 46);
}
