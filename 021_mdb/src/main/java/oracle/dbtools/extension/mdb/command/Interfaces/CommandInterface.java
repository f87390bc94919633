package oracle.dbtools.extension.mdb.command.Interfaces;

/**
 * An MDB subcommand, made with its connection, context and parsed command.
 */
public interface CommandInterface {
    void run();
}
