/*
 * Keeps typed settings, keyed by the name constants, in an IDE hash structure stored under the key
 * "RestConfig". Each getInstance call wraps the structure that findOrCreate returns in a new
 * RestConfig. The structure comes from the given property storage, from a traversable context's
 * storage, or from the global preferences. Typed getters read that structure and fall back to the
 * static defaults table, and setters write straight into it without consulting the defaults.
 */
package oracle.dbtools.rest.config;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.Copyable;

public class RestConfig extends HashStructureAdapter implements Copyable {
    public static final String KEY = "RestConfig";

    public static final String SQLDEV_ORDS_CONFIGDIR = "SQLDEV_ORDS_CONFIGDIR";
    public static final String SQLDEV_ORDS_WARFILE = "SQLDEV_ORDS_WARFILE";
    public static final String USER_ORDS_CONFIGDIR = "USER_ORDS_CONFIGDIR";
    public static final String USER_ORDS_WARFILE = "USER_ORDS_WARFILE";
    public static final String USE_SQLDEV_ORDS_WAR = "USE_SQLDEV_ORDS_WAR";

    /**
     * Fallback values for the getters: only USE_SQLDEV_ORDS_WAR has a non-null default (true), and
     * a name missing from the map also yields null.
     */
    private static Map<String, Object> s_defaults = new HashMap<>();

    static {
        s_defaults.put(SQLDEV_ORDS_CONFIGDIR, null);
        s_defaults.put(SQLDEV_ORDS_WARFILE, null);
        s_defaults.put(USER_ORDS_CONFIGDIR, null);
        s_defaults.put(USER_ORDS_WARFILE, null);
        s_defaults.put(USE_SQLDEV_ORDS_WAR, true);
    }

    private RestConfig(HashStructure hash) {
        super(hash);
    }

    public static RestConfig getInstance(PropertyStorage propertyStorage) {
        return new RestConfig(findOrCreate(propertyStorage, KEY));
    }

    public static RestConfig getInstance(TraversableContext traversableContext) {
        return getInstance(traversableContext.getPropertyStorage());
    }

    /**
     * Uses the global IDE preferences as the storage, and each call still returns a new wrapper
     * over the same stored structure.
     */
    public synchronized static RestConfig getInstance() {
        return getInstance(Preferences.getPreferences());
    }

    private static String getStringDefault(String name) {
        Object value = s_defaults.get(name);
        // A non-String default is converted with toString, so USE_SQLDEV_ORDS_WAR yields "true";
        // every other name yields null.
        return value instanceof String ? (String) value : (value != null ? value.toString() : null);
    }

    private static Integer getIntegerDefault(String name) {
        Object value = s_defaults.get(name);
        // A non-Integer default is parsed from its text, so a Boolean default would throw
        // NumberFormatException here; getInt avoids calling this for Boolean defaults.
        return value instanceof Integer ? (Integer) value : (value != null ? Integer.valueOf(Integer.parseInt(value.toString())) : null);
    }

    private static Boolean getBooleanDefault(String name) {
        Object value = s_defaults.get(name);
        return value instanceof Boolean ? (Boolean) value : (value != null ? Boolean.valueOf(value.toString()) : null);
    }

    public String getString(String name) {
        return super._hash.getString(name, getStringDefault(name));
    }

    public void setString(String name, String value) {
        super._hash.putString(name, value);
    }

    public int getInt(String name) {
        // A null or Boolean default has no int form, so 0 is used as the default for such keys.
        Object value = s_defaults.get(name);
        // With the present defaults every name is null or Boolean at this point, so getInt always
        // falls back to 0 when the key is absent.
        Integer defaultValue = value == null || value instanceof Boolean ? null : getIntegerDefault(name);
        return super._hash.getInt(name, defaultValue != null ? defaultValue.intValue() : 0);
    }

    public void setInt(String name, int value) {
        super._hash.putInt(name, value);
    }

    public Boolean getBoolean(String name) {
        // For USE_SQLDEV_ORDS_WAR the fallback is true; for any other name the fallback passed is
        // null.
        return super._hash.getBoolean(name, getBooleanDefault(name));
    }

    public void setBoolean(String name, boolean value) {
        super._hash.putBoolean(name, value);
    }
}
