package oracle.dbtools.migration.command_line;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL statements (separated by semicolons) on a connection of the IDE's store: from the
 * command line its {@code conn} and {@code sql} options, or the connection and text a command
 * gives.
 */
public class RunSQLCmd extends MigrationCmd {
    public static final String CMDNAME = "runsql";

    private final String m_connName;
    private final String m_sql;

    public RunSQLCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        m_connName = details.get("conn"); //$NON-NLS-1$
        m_sql = details.get("sql"); //$NON-NLS-1$
        m_isPersistenceManagerRequired = false;
    }

    public RunSQLCmd(String connName, String sql, CMDOut out, boolean isSilent) {
        super(CMDNAME, null, out, isSilent);
        m_connName = connName;
        m_sql = sql;
        m_isPersistenceManagerRequired = false;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        if (m_connName == null || m_sql == null) {
            throw new CMDLineError(CMDNAME, "A connection and SQL are required", null);
        }
        Connection conn = CMDUtil.getConnectionFromSimpleName(m_connName);
        try (Statement stmt = conn.createStatement()) {
            for (String sql : m_sql.split(";")) { //$NON-NLS-1$
                if (sql.trim().length() > 0) {
                    stmt.execute(sql.trim());
                    if (!isSilent()) {
                        getCmdout().printMessage(sql.trim());
                    }
                }
            }
        } catch (SQLException e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
        }
    }
}
