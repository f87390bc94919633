package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/**
 * What a connection save handler reports back to CONNECT about the connection to save.
 */
public enum ConnectionProperty {
    /** Why the connection cannot be saved; CONNECT shows it and saves nothing. */
    ERROR_MESSAGE
}
