package oracle.dbtools.migration.workbench.core;

/** A migration plug-in (or the workbench on its behalf) failed; the cause says why. */
public class MigrationPluginException extends Exception {
    public MigrationPluginException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
