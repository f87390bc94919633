package oracle.dbtools.unit_test.teardown;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.unit_test.startup.StartupArb;

/**
 * The kinds of teardown, by the label they are listed under: the label names the class a new
 * validation of that kind is made from, and a saved teardown's class gives back its label.
 */
public final class TearDownRegistry {
    private static final Map<String, String> s_classes = new LinkedHashMap<String, String>();

    static {
        register(StartupArb.CODE_STARTUP_NAME, "oracle.dbtools.unit_test.teardown.PlSqlTeardown");
    }

    private TearDownRegistry() {
    }

    private static void register(String labelKey, String className) {
        s_classes.put(StartupArb.getString(labelKey), className);
    }

    public static List<String> getLovValues() {
        return new ArrayList<String>(s_classes.keySet());
    }

    /** The class of the kind listed under the label; null for an unknown label. */
    public static Class<?> getClassFor(String label) {
        String className = s_classes.get(label);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.getLogger(TearDownRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** The label a teardown of the named class is listed under; null for an unknown class. */
    public static String getKeyFor(String className) {
        for (Map.Entry<String, String> entry : s_classes.entrySet()) {
            if (entry.getValue().equals(className)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** A new teardown of the kind listed under the label; null for an unknown label. */
    public static ITeardown getInstanceFor(String label) {
        Class<?> clazz = getClassFor(label);
        if (clazz == null) {
            return null;
        }
        try {
            return (ITeardown) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.getLogger(TearDownRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }
}
