/*
 * Gives the parameter framework's classes static access to their messages: one private instance,
 * built with the bundle name and this class's loader, serves every getString and format call.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the command parameter framework (ParmResources.properties beside this class).
 */
public class ParmResources extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources";

    /**
     * Built once when the class is loaded, and the private constructor makes it the only instance.
     */
    private static final ParmResources INSTANCE = new ParmResources();

    private ParmResources() {
        super(BUNDLE_NAME, ParmResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
