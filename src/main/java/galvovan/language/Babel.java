/*
 * Loads the plug-in's text bundle once, when the class initializes, and hands every caller the
 * same single instance and bundle.
 */
package galvovan.language;

import java.util.ResourceBundle;

/**
 * Holds the plug-in's texts: the bundle galvovan/language/Language.properties.
 */
public class Babel {
    private static final Babel INSTANCE = new Babel();
    /**
     * If the bundle is missing, getBundle throws, so class initialization fails.
     */
    private final ResourceBundle languageBundle = ResourceBundle.getBundle("galvovan.language.Language");

    private Babel() {
    }

    public static Babel getInstance() {
        return INSTANCE;
    }

    public ResourceBundle getLanguageBundle() {
        return languageBundle;
    }
}
