package oracle.dbtools.unit_test.process_validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The kinds of validation, by the label they are listed under: the label names the class a new
 * validation of that kind is made from, and a saved validation's class gives back its label.
 */
public final class ValidationRegistry {
    private static final Map<String, String> s_classes = new LinkedHashMap<String, String>();

    static {
        register(ValidationArb.CODE_VALIDATION_NAME, "oracle.dbtools.unit_test.process_validation.PlSqlValidation");
        register(ValidationArb.BOOLEAN_FUNCTION_NAME, "oracle.dbtools.unit_test.process_validation.BooleanFunction");
    }

    private ValidationRegistry() {
    }

    private static void register(String labelKey, String className) {
        s_classes.put(ValidationArb.getString(labelKey), className);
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
            Logger.getLogger(ValidationRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** The label a validation of the named class is listed under; null for an unknown class. */
    public static String getKeyFor(String className) {
        for (Map.Entry<String, String> entry : s_classes.entrySet()) {
            if (entry.getValue().equals(className)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** A new validation of the kind listed under the label; null for an unknown label. */
    public static IValidation getInstanceFor(String label) {
        Class<?> clazz = getClassFor(label);
        if (clazz == null) {
            return null;
        }
        try {
            return (IValidation) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.getLogger(ValidationRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }
}
