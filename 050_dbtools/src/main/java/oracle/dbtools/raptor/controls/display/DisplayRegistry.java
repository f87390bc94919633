package oracle.dbtools.raptor.controls.display;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of display by style name: a display model's style picks the class that shows its rows.
 * The rows of a style the registry does not know are shown as a table.
 */
public class DisplayRegistry {
    public static final String TABLE = "Table";

    private static final Map<String, Class<? extends IDisplay>> s_displays = new LinkedHashMap<String, Class<? extends IDisplay>>();

    static {
        s_displays.put(TABLE, DisplayTable.class);
    }

    private DisplayRegistry() {
    }

    /** A new display of the style. */
    public static IDisplay getInstanceFor(String style) {
        Class<? extends IDisplay> cls;
        synchronized (s_displays) {
            cls = s_displays.get(style);
            if (cls == null) {
                cls = s_displays.get(TABLE);
            }
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
