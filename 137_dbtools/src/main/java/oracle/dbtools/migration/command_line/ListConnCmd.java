/*
 * Prints the name of each connection in the IDE's store, without reaching the repository.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Lists the connections of the IDE's store, one a line.
 */
public class ListConnCmd extends MigrationCmd {
    public static final String CMDNAME = "lsconn";

    public ListConnCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        // The listing reads only the IDE's connection store, so no persistence manager is needed.
        m_isPersistenceManagerRequired = false;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        // Printed with printMessage, so output streams marked silent show nothing.
        for (String name : Connections.getInstance().getConnNames(Connections.IDE_STORE)) {
            getCmdout().printMessage(name);
        }
    }
}
