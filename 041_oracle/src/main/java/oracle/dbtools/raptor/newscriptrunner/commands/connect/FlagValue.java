package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/**
 * The value of a flag property that was given.
 */
public enum FlagValue {
    PRESENT
}
