/*
 * A command that deletes named connections from the "IdeConnections" store; it needs no migration
 * repository, so it clears the flag that makes MigrationCmd.execute open the persistence manager.
 */
package oracle.dbtools.migration.command_line;

import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public class DelConnCmd extends MigrationCmd {

    public static final String CMDNAME = "delconn";

    public DelConnCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        // Without this, execute would try to open the default repository before deleting anything.
        m_isPersistenceManagerRequired = false;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        deleteConnection(getMigrationDetails().getConnList());
    }

    /**
     * Names are removed in order; the first ConnectionException stops the loop as a CMDLineError,
     * and names removed before it stay removed.
     */
    public static void deleteConnection(String[] devConn) throws CMDLineError {
        DatabaseConnectionStores provider = DatabaseConnectionStores.getInstance();
        for (String name: devConn) {
            try {
                final DatabaseConnections store = provider.getStore("IdeConnections");
                store.removeConnection(name);
            } catch (ConnectionException e){
                throw new CMDLineError(CMDNAME, "Problem removing connection", e);
            }
        }
    }
}
