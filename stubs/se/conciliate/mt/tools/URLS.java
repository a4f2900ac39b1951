// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.tools;

import java.net.URL;

public class URLS {
    /** The class-path resource that a spec such as icon:t24/x.png names, null where none ships. */
    public static URL createURL(String spec) {
        return URLS.class.getClassLoader().getResource(spec.replace(':', '/'));
    }
}
