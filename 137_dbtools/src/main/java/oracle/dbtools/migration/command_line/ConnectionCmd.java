/*
 * Commands that act on one connection, parsed into a ConnectionDetails when the command is built.
 */
package oracle.dbtools.migration.command_line;

/**
 * A command on the connection the command line describes
 * ({@code name:dbtype[:sysdba]:user[/password]@host:port(:sid|/service)}, see ConnectionDetails).
 */
public abstract class ConnectionCmd extends MigrationCmd {
    protected ConnectionDetails m_connectionDetails;

    /**
     * details must not be null, since its connection string is read here.
     */
    protected ConnectionCmd(String cmdName, MigrationDetails details, CMDOut out, boolean isSilent) {
        super(cmdName, details, out, isSilent);
        m_connectionDetails = new ConnectionDetails(details.getConnDetails());
    }

    /**
     * For callers holding only a connection string: no migration details reach the base command.
     */
    protected ConnectionCmd(String cmdName, String connDetails, CMDOut out, boolean isSilent) {
        super(cmdName, null, out, isSilent);
        m_connectionDetails = new ConnectionDetails(connDetails);
    }
}
