package oracle.dbtools.util.print;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes that SET PRINTTHEME accepts, by name. Names containing "ascii" are those that need
 * no console; ULTRA_LIGHT is the default.
 */
public enum PrintTheme {
    ULTRA_LIGHT, LIGHT, HEAVY, DOUBLE, ASCII;

    public static PrintTheme getDefault() {
        return ULTRA_LIGHT;
    }

    public static List<String> getAllThemes() {
        List<String> names = new ArrayList<String>();
        for (PrintTheme t : values()) {
            names.add(t.name());
        }
        return names;
    }
}
