package oracle.dbtools.migration.command_line;

import oracle.dbtools.raptor.utils.DatabaseJDBCRegistry;

/**
 * Lists the JDBC driver classes registered for the third-party databases, one a line.
 */
public class DriverCmd extends MigrationCmd {
    public static final String CMDNAME = "driver";

    public DriverCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        m_isPersistenceManagerRequired = false;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        for (String driver : DatabaseJDBCRegistry.getInstance().getDriverList()) {
            getCmdout().printMessage(driver);
        }
    }
}
