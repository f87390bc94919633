package oracle.dbtools.migration.workbench.plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.plugin.common.LinkTableDescriptor;
import oracle.dbtools.migration.workbench.plugin.common.MSAccessUtils;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoDatabase;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoWorkspace;

/**
 * After a migration, points the Access file of a connection at the Oracle tables its tables were
 * converted to: each table of the converted model gets a linked table through the ODBC data source
 * (the Oracle connection's user's table) and a query under the table's name mapping its columns;
 * the local table is deleted, or kept renamed, as asked. The file is changed through DAO.
 */
public class MSAccessPostMigration {
    private static final Logger LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"); //$NON-NLS-1$

    private final String m_oracleConnection;
    private final String m_accessConnection;
    private final boolean m_removeLocalTables;
    private final MdConnection m_convertedModel;
    private final String m_dsn;

    /**
     * @param oracleConnection the connection of the Oracle tables
     * @param accessConnection the connection of the Access file
     * @param removeLocalTables whether the local tables go (else they stay, renamed NAME_L)
     * @param convertedModel the converted model of the Access file
     * @param dsn the ODBC data source that reaches the Oracle database
     */
    public MSAccessPostMigration(String oracleConnection, String accessConnection, boolean removeLocalTables,
            MdConnection convertedModel, String dsn) {
        m_oracleConnection = oracleConnection;
        m_accessConnection = accessConnection;
        m_removeLocalTables = removeLocalTables;
        m_convertedModel = convertedModel;
        m_dsn = dsn;
    }

    /** Changes the Access file; false where DAO is missing or the file could not be changed (logged). */
    public boolean doPostMigration() {
        if (!MSAccessUtils.confirmDaoVersion(m_accessConnection)) {
            return false;
        }
        String mdbFile = MSAccessUtils.getPathAndFileName(MSAccessUtils.getOdbcFromConnection(m_accessConnection));
        String connect = "ODBC;DSN=" + m_dsn + ";"; //$NON-NLS-1$ //$NON-NLS-2$
        JDaoWorkspace workspace = null;
        JDaoDatabase db = null;
        try {
            workspace = MSAccessUtils.getDAOWorkspace(m_accessConnection);
            db = new JDaoDatabase();
            db.open(mdbFile, true, false);
            boolean relationsDeleted = false;
            for (LinkTableDescriptor table : MSAccessUtils.getTablesInfo(m_convertedModel.getKey())) {
                int done = MSAccessUtils.createTableAttachment(db, connect, table, m_oracleConnection, m_removeLocalTables, relationsDeleted);
                relationsDeleted = m_removeLocalTables || (done & MSAccessUtils.RELATIONS_ALREADY_DELETED) != 0;
                MSAccessUtils.createMappingQuery(db, table);
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return false;
        } finally {
            try {
                if (db != null) {
                    db.close();
                    db.deinit();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
            if (workspace != null) {
                workspace.deinit();
            }
        }
    }
}
