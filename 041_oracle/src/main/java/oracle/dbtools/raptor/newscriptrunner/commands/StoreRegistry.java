package oracle.dbtools.raptor.newscriptrunner.commands;

/**
 * Builds the SET commands that the settings ({@link IStoreCommand}) store.
 */
public final class StoreRegistry {
    private StoreRegistry() {
    }

    /** The command that sets the setting to the value: "set name value" and a new line. */
    public static String getCommand(String setting, String value) {
        return "set " + setting + " " + value + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
