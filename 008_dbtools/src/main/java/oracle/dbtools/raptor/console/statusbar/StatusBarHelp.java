package oracle.dbtools.raptor.console.statusbar;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The descriptions of the status bar's components (SHOW STATUSBAR), by component name.
 */
public class StatusBarHelp extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.console.statusbar.StatusBarHelp";
    private static final StatusBarHelp INSTANCE = new StatusBarHelp();

    private StatusBarHelp() {
        super(BUNDLE_NAME, StatusBarHelp.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
