package oracle.dbtools.core.oci;

import java.util.Locale;

/** The stage the tools run in, from the setting dbtools.stage (production when unset or unknown). */
public final class DbToolsStage {
    private DbToolsStage() {
    }

    public static Stage get() {
        String value = System.getProperty("dbtools.stage", "");
        return Stage.DEVELOPMENT.name().equals(value.trim().toUpperCase(Locale.ROOT)) ? Stage.DEVELOPMENT : Stage.PRODUCTION;
    }

    public static boolean is(Stage stage) {
        return get() == stage;
    }
}
