package oracle.dbtools.raptor.config;

import oracle.dbtools.app.Format;

/**
 * The SQL formatter of the IDE: the worksheet's Format actions share one instance. No formatter
 * settings of the user are kept, so the formatter's own options apply.
 */
public class CustomFormat extends Format {
    private static CustomFormat s_instance;

    public static synchronized CustomFormat getInstance() {
        if (s_instance == null) {
            s_instance = new CustomFormat();
        }
        return s_instance;
    }
}
