/*
 * Serves as the query layer over the migration repository for one PersistenceManager. getInstance
 * keeps a single instance per manager, and every query runs on that manager's prepared statements
 * or connection. Methods that return many rows build SQL, sometimes extended with AND conditions
 * produced by a MigrationObjectFilterList, and pass it to iterator classes such as MgvIterator or
 * PersistableMasterChildren; the iterator goes back to the caller, who closes it. Methods that
 * return one value run their query at once and release the result set or iterator in a finally
 * block. loadPersistableObject and loadParentPersistableObject share two id-keyed caches that are
 * used only after setCacheOn(true). Object counts are kept for the last connection id asked about,
 * and SQLExceptions are wrapped in PersistenceException except while that count map is loaded.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.persistence.Migrlog;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.jdbc.OracleCallableStatement;

/**
 * This is a little utility class that provides all the SQL statements which
 * can be used to retrieve the data needed to populate the migration object
 * model.
 */
public final class PersistenceUtility {
    /**
     * Supplies every prepared statement and the raw connection used below. The private constructor
     * sets it once through setPersistenceManager.
     */
    private PersistenceManager m_persistenceManager;

    /**
     * Parents found by loadParentPersistableObject, keyed only by the parent's numeric id whatever
     * its type, so a table and a schema with the same id would share one slot. Read and written
     * only while _isCacheOn is true.
     */
    private HashMap<Long, PersistableObject> _parentCache = new HashMap<Long, PersistableObject>();
    /**
     * Objects returned by loadPersistableObject, keyed by the numeric id alone. A null result is
     * stored too, so a later lookup of that id returns null without running a query.
     */
    private HashMap<Long, PersistableObject> _objectCache = new HashMap<Long, PersistableObject>();
    /**
     * False by default, so both caches are bypassed until setCacheOn(true) is called.
     */
    private boolean _isCacheOn = false;

    /**
     * Only flips the switch. Turning caching off leaves the entries in place, and they are served
     * again if caching is turned back on; call resetCache to drop them.
     */
    public void setCacheOn(boolean flag) {
        _isCacheOn = flag;
    }

    /**
     * Replaces both maps with new empty ones rather than clearing them. The object count map and
     * its connection id are not touched.
     */
    public void resetCache() {
        _objectCache = new HashMap<Long, PersistableObject>();
        _parentCache = new HashMap<Long, PersistableObject>();
    }

    /**
     * Registry holding one PersistenceUtility per PersistenceManager, filled by getInstance. The
     * code shown never removes an entry.
     */
    private static Hashtable<PersistenceManager, PersistenceUtility> s_allUtils = new Hashtable<>();

    /**
     * Stays null until the first getObjectCount call. It is then filled for the connection id of
     * that call and reloaded when a later call passes a different connection id.
     */
    private HashMap<String, Integer> _objectCountCache = null;
    /**
     * The connection id that _objectCountCache was last loaded for. getObjectCount compares it
     * with the caller's id to decide whether to reload.
     */
    private long _objectCountConnectionId;

    /**
     * gets instance of persistence utility for the given persistenceManager
     * 
     * @param persistenceManager
     * @return
     */
    public static PersistenceUtility getInstance(PersistenceManager persistenceManager) {
        // Looks up the instance for this manager and, on a miss, creates one and registers it.
        // Repeated calls with the same manager therefore share caches and object counts. Example:
        // two calls with manager M return the same object, while a call with another manager N
        // gets a separate instance with empty caches.
        PersistenceUtility util = s_allUtils.get(persistenceManager);
        if (util == null) {
            util = new PersistenceUtility(persistenceManager);
            s_allUtils.put(persistenceManager, util);
        }
        return util;
    }

    /**
     * Private, so instances are made only through getInstance.
     */
    private PersistenceUtility(PersistenceManager newPersistenceManager) {
        setPersistenceManager(newPersistenceManager);
    }

    protected PersistenceManager getPersistenceManager() {
        return m_persistenceManager;
    }

    protected void setPersistenceManager(PersistenceManager manager) {
        m_persistenceManager = manager;
    }

    /**
     * get catalogs for connection id
     * 
     * @param connectionId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator<MgvAllCatalogsRec> getCatalogsForConnectionId(final DBObjectId connectionId, final MigrationObjectFilterList filters)
            throws PersistenceException {

        // The one placeholder takes the connection id, which is passed to MgvIterator together
        // with the finished SQL.
        String sql = "SELECT * FROM MGV_ALL_CATALOGS WHERE CONNECTION_ID = ?";

        String filterClause = null;
        // A null filter list, or one with no MD_CATALOGS entry, leaves the query unfiltered.
        // Otherwise the filter turns itself into a condition on CATALOG_NAME and CATALOG_ID, and a
        // null clause is skipped. Example: a clause X gives "SELECT * FROM MGV_ALL_CATALOGS WHERE
        // CONNECTION_ID = ? AND X".
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_CATALOGS");
            if (filter != null) {
                filterClause = filter.toConditionClause("CATALOG_NAME", "CATALOG_ID");
            }
        }
        if (filterClause != null) {
            sql = sql + " AND " + filterClause;
        }

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllCatalogsRec.class, sql, connectionId, getPersistenceManager());
    }

    /**
     * get catalogs for connection id
     * 
     * @param connectionId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator<MgvAllCatalogsRec> getCatalogsForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Delegates with no filters, so every catalog row of the connection is returned.
        return getCatalogsForConnectionId(connectionId, null);
    }

    /**
     * gets migration logs for project id
     * 
     * @param projectId
     * @return
     * @throws PersistenceException
     */
    public MigrLogIterator<Migrlog> getLogsForProjectId(final DBObjectId projectId) throws PersistenceException {
        // Builds a MigrLogIterator from the persistence manager and the project id. No SQL is
        // built in this method.
        return new MigrLogIterator<Migrlog>(getPersistenceManager(), projectId);
    }

    /**
     * gets schemas for catalog id
     * 
     * @param catalogId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getSchemasforCatalogId(final DBObjectId catalogId, final MigrationObjectFilterList filters) throws PersistenceException {
        // Selects MdSchema children through the CATALOG_ID_FK column against catalogId. The
        // filters are applied by PersistableMasterChildren, not here.
        return new PersistableMasterChildren(MdSchema.class, "CATALOG_ID_FK  ", catalogId,
                getPersistenceManager(), filters);
    }

    public int getSchemaCountForConnectionId(DBObjectId connectionId, MigrationObjectFilterList filters)
            throws PersistenceException {
        // Counts rows in the same view that getSchemasForConnectionId reads, with the same
        // MD_SCHEMAS filter on SCHEMA_NAME and SCHEMA_ID. As a result, the count matches the
        // number of rows that iterator yields for the same filters.
        String sql = "SELECT COUNT(*) FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ?";
        PreparedStatement statement = null;
        ResultSet rsSchemas = null;

        try {
            if (filters != null) {
                MigrationObjectFilter filter = filters.getFilterForType("MD_SCHEMAS");
                if (filter != null) {
                    String filterClause = filter.toConditionClause("SCHEMA_NAME", "SCHEMA_ID");
                    if (filterClause != null) {
                        sql = sql + " AND " + filterClause;
                    }
                }
            }
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, connectionId.getId());
            rsSchemas = statement.executeQuery();
            // COUNT(*) without GROUP BY returns exactly one row even when nothing matches, so
            // next() needs no check. An unknown connection id yields 0.
            rsSchemas.next();
            return rsSchemas.getInt(1);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, rsSchemas);
        }
    }

    /**
     * gets schemas for catalog id
     * 
     * @param catalogId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getSchemasforCatalogId(final DBObjectId catalogId) throws PersistenceException {
        return getSchemasforCatalogId(catalogId, null);
    }

    /**
     * gets users for schema id
     * 
     * @param schemaId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getUsersforSchemaId(final DBObjectId schemaId, final MigrationObjectFilterList filters) throws PersistenceException {
        return new PersistableMasterChildren(MdUser.class, "SCHEMA_ID_FK  ", schemaId, getPersistenceManager(), filters);
    }

    /**
     * Reports whether the schema holds a user with exactly this name. Unlike getIdForUser, the
     * comparison is not upper-cased, so "abc" does not match a stored "ABC".
     */
    public boolean userExistsInSchema(final DBObjectId schemaId, final String username) throws PersistenceException {

        PreparedStatement statement = null;
        ResultSet rsUsers = null;
        try {

            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT COUNT(1) FROM MD_USERS WHERE SCHEMA_ID_FK = ? AND USERNAME = ?");
            statement.setLong(1, schemaId.getId());
            statement.setString(2, username);
            rsUsers = statement.executeQuery();

            // COUNT(1) yields exactly one row, so next() needs no check. Any count above zero
            // means the user exists; for example, two duplicate rows still give true.
            rsUsers.next();

            int count = rsUsers.getInt(1);
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, rsUsers);
        }
    }

    /**
     * gets users for schema id
     * 
     * @param schemaId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getUsersforSchemaId(final DBObjectId schemaId) throws PersistenceException {
        return getUsersforSchemaId(schemaId, null);
    }

    /**
     * getting only captured connections
     * 
     * @return connections
     * @throws PersistenceException
     */
    public CloseableIterator getAllCapturedConnections() throws PersistenceException {
        // nvl2 returns the 2nd argument if TYPE is not null, else the 3rd
        PersistableMasterChildren connections = null;
        // Without a repository connection this method returns null rather than the shared empty
        // iterator that getAllProjects and the later getters return, so callers have to handle
        // null here.
        if (getPersistenceManager().getConn() != null) {
            // Other callers pass a foreign-key column name here, but this call passes an NVL2
            // expression paired with id 1. The expression is 1 when TYPE is null and 2 otherwise.
            // If PersistableMasterChildren compares that slot with the id, only connections with a
            // null TYPE are returned. getAllConvertedConnections swaps the two values to select
            // the other connections.
            connections = new PersistableMasterChildren(MdConnection.class, "NVL2(TYPE, " + "2"
                    + ", " + "1" + ")", new DBObjectId(1L), getPersistenceManager(), null);
        }

        return connections;
    }

    public CloseableIterator<MgvAllSchemasRec> getSchemasForConnectionId(final DBObjectId connectionId, MigrationObjectFilterList filters)
            throws PersistenceException {
        String sql = "SELECT * FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ?";

        // Same filter handling as for catalogs, but with the MD_SCHEMAS entry applied to
        // SCHEMA_NAME and SCHEMA_ID. A null clause leaves the query unfiltered.
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_SCHEMAS");
            if (filter != null) {
                String filterClause = filter.toConditionClause("SCHEMA_NAME", "SCHEMA_ID");
                if (filterClause != null) {
                    sql = sql + " AND " + filterClause;
                }
            }
        }
        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllSchemasRec.class, sql, connectionId, getPersistenceManager());
    }

    public CloseableIterator<MgvAllSchemasRec> getSchemasForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Delegates with no filters, so every schema of the connection is returned.
        return getSchemasForConnectionId(connectionId, null);
    }

    public CloseableIterator<MgvAllTablesRec> getTablesForConnectionId(final DBObjectId connectionId, MigrationObjectFilterList filters)
            throws PersistenceException {
        String sql = "SELECT * FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?";
        // Tables use a different conversion, toWhereConditionForMigrationRepository, which takes
        // no column names. Its result is appended after AND as returned.
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_TABLES");
            if (filter != null) {
                sql = sql + " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        // Ordering by CATALOG_ID and then SCHEMA_ID keeps the tables of one catalog and schema
        // next to each other in the iteration. The ORDER BY is added after any filter condition,
        // as SQL requires.
        String ORDERED_TABLES_FOR_CONN_ID = sql + "  ORDER BY CATALOG_ID, SCHEMA_ID";

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllTablesRec.class, ORDERED_TABLES_FOR_CONN_ID, connectionId,
                getPersistenceManager());
    }

    public CloseableIterator<MgvAllTablesRec> getTablesForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        return getTablesForConnectionId(connectionId, null);
    }

    /**
     * Reads at most one record: the first row for the table id, or null when the view has none.
     * The iterator is closed in finally on both paths, and also when next() throws.
     */
    public MgvAllTablesRec getTablesForTableId(final DBObjectId tableId) throws PersistenceException {
        String sql = "SELECT * FROM MGV_ALL_TABLES WHERE TABLE_ID = ?";
        CloseableIterator<MgvAllTablesRec> iterator = new MgvIterator(MgvAllTablesRec.class, sql, tableId,
                getPersistenceManager());

        try {
            if (iterator.hasNext()) {
                MgvAllTablesRec result = iterator.next();
                return result;
            } else {
                return null;
            }
        } finally {
            iterator.close();
        }
    }

    public CloseableIterator<MgvAllTableTriggersRec> getTableTriggersForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Returns every table trigger of the connection, unfiltered and in no set order.
        String sql = "SELECT * FROM MGV_ALL_TABLE_TRIGGERS WHERE CONNECTION_ID = ?";

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllTableTriggersRec.class, sql, connectionId,
                getPersistenceManager());
    }

    public CloseableIterator<MgvAllViewTriggersRec> getViewTriggersForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Returns every view trigger of the connection, unfiltered and in no set order.
        String sql = "SELECT * FROM MGV_ALL_VIEW_TRIGGERS WHERE CONNECTION_ID = ?";

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllViewTriggersRec.class, sql, connectionId,
                getPersistenceManager());
    }

    public CloseableIterator<MgvAllStoredProgramsRec> getStoredProgramsForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Returns functions and procedures together, ordered by name.
        String sql = "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = ? ORDER BY STORED_PROGRAM_NAME";

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllStoredProgramsRec.class, sql, connectionId,
                getPersistenceManager());
    }

    public CloseableIterator<MgvAllStoredProgramsRec> getFunctionsForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // The same query as getStoredProgramsForConnectionId, narrowed to PROGRAMTYPE 'FUNCTION'
        // and still ordered by name.
        String sql = 
            "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = ? AND PROGRAMTYPE = 'FUNCTION' ORDER BY STORED_PROGRAM_NAME";

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllStoredProgramsRec.class, sql, connectionId,
                getPersistenceManager());
    }

    public int getFunctionCountForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Counts the same rows that getFunctionsForConnectionId iterates over, so the two agree
        // for a given connection.
        String sql = 
            "SELECT COUNT(*) FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = ? AND PROGRAMTYPE = 'FUNCTION'";
        PreparedStatement statement = null;
        int functionCount = 0;
        ResultSet rsFunctions = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, connectionId.getId());
            rsFunctions = statement.executeQuery();
            // COUNT(*) yields one row, so the loop reads that row once. The initial 0 remains only
            // if no row came back at all.
            while (rsFunctions.next()) {
                functionCount = rsFunctions.getInt(1);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, rsFunctions);
        }
        return functionCount;
    }

    public CloseableIterator<MgvAllStoredProgramsRec> getProceduresForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        String sql = 
            "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = ? AND PROGRAMTYPE = 'PROCEDURE' ORDER BY STORED_PROGRAM_NAME";

        // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllStoredProgramsRec.class, sql, connectionId,
                getPersistenceManager());
    }

    /**
     * Same as getFunctionCountForConnectionId but with PROGRAMTYPE 'PROCEDURE'. It matches the row
     * count of getProceduresForConnectionId.
     */
    public int getProcedureCountForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        String sql = 
            "SELECT COUNT(*) FROM MGV_ALL_STORED_PROGRAMS WHERE CONNECTION_ID = ? AND PROGRAMTYPE = 'PROCEDURE'";
        PreparedStatement statement = null;
        int procedureCount = 0;
        ResultSet rsProcedures = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, connectionId.getId());
            rsProcedures = statement.executeQuery();
            while (rsProcedures.next()) {
                procedureCount = rsProcedures.getInt(1);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, rsProcedures);
        }
        return procedureCount;
    }

    /**
     * Keyed by SCHEMA_ID instead of the connection id. The MD_STORED_PROGRAMS filter is applied to
     * STORED_PROGRAM_NAME and STORED_PROGRAM_ID, and there is no ORDER BY, unlike the
     * connection-level program queries.
     */
    public CloseableIterator<MgvAllStoredProgramsRec> getStoredProgramsForSchemaId(final DBObjectId schemaId,
            MigrationObjectFilterList filters) throws PersistenceException {
        String filterClause = null;
        String sql = "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE SCHEMA_ID = ?";

        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_STORED_PROGRAMS");

            if (filter != null) {
                filterClause = filter.toConditionClause("STORED_PROGRAM_NAME", "STORED_PROGRAM_ID");
            }
        }
        if (filterClause != null) {
            sql = sql + " AND " + filterClause;
        } // encapsulate the result set in a closeable iterator
        return new MgvIterator(MgvAllStoredProgramsRec.class, sql, schemaId,
                getPersistenceManager());
    }

    public CloseableIterator<MgvAllViewsRec> getViewsForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Returns every view of the connection, unfiltered and in no set order.
        String sql = "SELECT * FROM MGV_ALL_VIEWS WHERE CONNECTION_ID = ?";
        // encapsulate the result set in a closeable decorator
        return new MgvIterator(MgvAllViewsRec.class, sql, connectionId, getPersistenceManager());
    }

    public CloseableIterator getColumnsForTableId(final DBObjectId tableId) throws PersistenceException {
        // Only wraps the manager and table id. Any column ordering is done inside
        // OrderedColumnsIterator.
        return new OrderedColumnsIterator(getPersistenceManager(), tableId);
    }

    /**
     * gets tables for schema id
     * 
     * @param schemaId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getTablesForSchemaId(final DBObjectId schemaId, final MigrationObjectFilterList filters) throws PersistenceException {
        // Selects MdTable children through SCHEMA_ID_FK against schemaId, with the filters passed
        // to PersistableMasterChildren.
        return new PersistableMasterChildren(MdTable.class, "SCHEMA_ID_FK", schemaId, getPersistenceManager(),
                filters);
    }

    /**
     * gets tables for schema id
     * 
     * @param schemaId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getTablesForSchemaId(final DBObjectId schemaId) throws PersistenceException {
        // Delegates with no filters, so every table of the schema is returned.
        return getTablesForSchemaId(schemaId, null);
    }

    /**
     * gets views for schema id
     * 
     * @param schemaId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getViewsForSchemaId(final DBObjectId schemaId, MigrationObjectFilterList filters) throws PersistenceException {
        // Selects MdView children through SCHEMA_ID_FK against schemaId, with the filters passed
        // to PersistableMasterChildren.
        return new PersistableMasterChildren(MdView.class, "SCHEMA_ID_FK", schemaId, getPersistenceManager(),
                filters);
    }

    /**
     * gets views for schema id
     * 
     * @param schemaId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getViewsForSchemaId(final DBObjectId schemaId) throws PersistenceException {
        return getViewsForSchemaId(schemaId, null);
    }

    public CloseableIterator getConstraintsForTableId(final DBObjectId tableId, final MigrationObjectFilterList filters) throws PersistenceException {
        // Selects MdConstraint children through TABLE_ID_FK against tableId, with the filters
        // passed to PersistableMasterChildren.
        return new PersistableMasterChildren(MdConstraint.class, "TABLE_ID_FK", tableId,
                getPersistenceManager(), filters);
    }

    public CloseableIterator getForeignKeyConstraintsForSchemaId(final DBObjectId theSchemaId)
            throws PersistenceException {
        // Covers the whole schema rather than one table, and delegates all of the work to
        // ForeignKeyConstraintsIterator.
        return new ForeignKeyConstraintsIterator(getPersistenceManager(), theSchemaId);
    }

    public CloseableIterator getConstraintsForConnectionId(final DBObjectId theConnectionId)
            throws PersistenceException {
        // Passes null where getCheckConstraintsForConectionId passes "CHECK", and passes no
        // filters.
        return new ConstraintsIterator(getPersistenceManager(), theConnectionId, null, null);
    }

    public CloseableIterator getConstraintsForTableId(final DBObjectId tableId)
            throws PersistenceException {
        return getConstraintsForTableId(tableId, null);
    }

    public CloseableIterator getConstraintDetails(final DBObjectId constraintId) throws PersistenceException {
        // Selects the detail rows of one constraint through CONSTRAINT_ID_FK, with no filters.
        return new PersistableMasterChildren(MdConstraintDetail.class, "CONSTRAINT_ID_FK",
                constraintId, getPersistenceManager(), null);
    }

    public CloseableIterator getIndexesForTableId(final DBObjectId tableId, final MigrationObjectFilterList filters) throws PersistenceException {
        return new PersistableMasterChildren(MdIndexe.class, "TABLE_ID_FK", tableId, getPersistenceManager(),
                filters);
    }

    public CloseableIterator getIndexesForTableId(final DBObjectId tableId) throws PersistenceException {
        return getIndexesForTableId(tableId, null);
    }

    public CloseableIterator getIndexDetails(final DBObjectId indexId) throws PersistenceException {
        // Index details go through IndexDetailPersistableMasterChildren rather than the plain
        // PersistableMasterChildren used for the other child lists.
        return new IndexDetailPersistableMasterChildren(MdIndexDetail.class, "INDEX_ID_FK", indexId,
                getPersistenceManager(), null);
    }

    /**
     * Returns true when at least one column of any table in the schema has type BLOB, in any
     * letter case. The table and column names are selected but never read; only whether a first
     * row exists matters.
     */
    public boolean getHaveIaBlob(MdSchema theSchema) throws PersistenceException {

        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        try {
            PreparedStatement templateStatement2 = getPersistenceManager().getPreparedStatement(" SELECT A.TABLE_NAME, B.COLUMN_NAME FROM MD_TABLES A,  MD_COLUMNS B WHERE A.SCHEMA_ID_FK = ? AND A.ID = B.TABLE_ID_FK AND UPPER(B.COLUMN_TYPE) = 'BLOB' ");
            templateStatement2.setLong(1, theSchema.getKey().getId());

            resultSet = templateStatement2.executeQuery();

            // Wrapping the result set lets the finally block close it on every exit, including the
            // early true return.
            closeableResultSet = new CloseableResultSet(null, resultSet);

            if (resultSet.next()) {
                return true;
            }

            return false;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * Finds a column id by name. Both sides are trimmed and upper-cased, so " emp_id " matches a
     * stored "EMP_ID". Only the first matching row is read, and the method relies on such a row
     * existing, because the return of next() is not checked.
     */
    public DBObjectId getIdForColumn(DBObjectId tableId, String columnName) throws PersistenceException {
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK=? AND UPPER(TRIM(COLUMN_NAME))=UPPER(TRIM(?))");
            statement.setLong(1, tableId.getId());
            statement.setString(2, columnName);
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            // On an SQL failure, the table id and column name are logged at SEVERE before the
            // exception is wrapped. This is the only lookup in this class that logs.
            Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.SEVERE,
                    "Capture.NO_INDEXES", "tableId:" + tableId + " columnName:" + columnName);
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * Returns null when no table matches, unlike the name lookups for columns, views, users and
     * stored programs. The match ignores case but does not trim.
     */
    public DBObjectId getIdForTable(DBObjectId schemaId, String tableName) throws PersistenceException {
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_TABLES WHERE SCHEMA_ID_FK=? AND UPPER(TABLE_NAME)=UPPER(?)");
            statement.setLong(1, schemaId.getId());
            statement.setString(2, tableName);
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            if (resultSet.next()) {

                return new DBObjectId(resultSet.getLong(1));
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
        // Reached only when next() found no matching row.
        return null;
    }

    /**
     * Matches NAME within the schema without regard to case and returns the first id. The method
     * relies on a match existing, because the return of next() is not checked.
     */
    public DBObjectId getIdForStoredProgram(DBObjectId schemaId, String storedProgramName) throws PersistenceException {
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_STORED_PROGRAMS WHERE SCHEMA_ID_FK=? AND UPPER(NAME)=UPPER(?)");
            statement.setLong(1, schemaId.getId());
            statement.setString(2, storedProgramName);
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * Matches VIEW_NAME within the schema without regard to case and returns the first id. The
     * method relies on a match existing, because the return of next() is not checked.
     */
    public DBObjectId getIdForView(DBObjectId schemaId, String viewName) throws PersistenceException {
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_VIEWS WHERE SCHEMA_ID_FK=? AND UPPER(VIEW_NAME)=UPPER(?)");
            statement.setLong(1, schemaId.getId());
            statement.setString(2, viewName);
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * Matches NAME within the catalog without regard to case. It returns null when no schema
     * matches, and the first id when several do.
     */
    public DBObjectId getIdForSchema(DBObjectId catalogId, String schemaName) throws PersistenceException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        DBObjectId result = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_SCHEMAS WHERE CATALOG_ID_FK=? AND UPPER(NAME)=UPPER(?)");
            statement.setLong(1, catalogId.getId());
            statement.setString(2, schemaName);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                result = new DBObjectId(resultSet.getLong(1));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
    }

    /**
     * Finds a column by its COLUMN_ORDER value within the table, as an exact integer match. The
     * method relies on that position existing, because the return of next() is not checked.
     */
    public DBObjectId getIdForColumn(DBObjectId tableId, int ordinalPosition) throws PersistenceException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK=? AND COLUMN_ORDER=?");
            statement.setLong(1, tableId.getId());
            statement.setInt(2, ordinalPosition);
            resultSet = statement.executeQuery();
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
    }

    /**
     * Matches USERNAME within the schema without regard to case, unlike userExistsInSchema and
     * getSchemaIdForUser. The method relies on a match existing, because the return of next() is
     * not checked.
     */
    public DBObjectId getIdForUser(DBObjectId schemaId, String userName) throws PersistenceException {
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_USERS WHERE SCHEMA_ID_FK=? AND UPPER(USERNAME)=UPPER(?)");
            statement.setLong(1, schemaId.getId());
            statement.setString(2, userName);
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * getting only converted connections
     * 
     * @return connections
     * @throws PersistenceException
     */
    public CloseableIterator getAllConvertedConnections() throws PersistenceException {
        // nvl2 returns the 2nd argument if TYPE is not null, else the 3rd
        return new PersistableMasterChildren(MdConnection.class,
                "NVL2(TYPE, " + "1" + ", " + "2" + ")", new DBObjectId(1L), getPersistenceManager(), null);
    }

    /**
     * Restricts ConstraintsIterator to check constraints by passing "CHECK", and passes the
     * filters through.
     */
    public CloseableIterator getCheckConstraintsForConectionId(final DBObjectId connectionId, MigrationObjectFilterList filters)
            throws PersistenceException {
        return new ConstraintsIterator(getPersistenceManager(), connectionId, "CHECK", filters);
    }

    public CloseableIterator getTablesWithIdentityColsForConnectionId(final DBObjectId connectionId)
            throws PersistenceException {
        // Delegates all of the work to TablesWithIdentityColumnsIterator, keyed by the connection
        // id.
        return new TablesWithIdentityColumnsIterator(getPersistenceManager(), connectionId);
    }

    public CloseableIterator<MdSequence> getSequencesForSchemaId(final DBObjectId schemaId, final MigrationObjectFilterList filters)
            throws PersistenceException {
        // Selects MdSequence children through SCHEMA_ID_FK against schemaId, with the filters
        // passed to PersistableMasterChildren.
        return new PersistableMasterChildren(MdSequence.class, "SCHEMA_ID_FK", schemaId,
                getPersistenceManager(), filters);
    }

    public CloseableIterator<MdGroup> getGroupsForSchemaId(final DBObjectId schemaId, final MigrationObjectFilterList filters)
            throws PersistenceException {
        // Selects MdGroup children through SCHEMA_ID_FK against schemaId, with the filters passed
        // to PersistableMasterChildren.
        return new PersistableMasterChildren(MdGroup.class, "SCHEMA_ID_FK", schemaId,
                getPersistenceManager(), filters);
    }

    public CloseableIterator<MdSequence> getSequencesForSchemaId(final DBObjectId schemaId)
            throws PersistenceException {
        return getSequencesForSchemaId(schemaId, null);
    }

    public CloseableIterator<MdTrigger> getTriggersForSchemaId(final DBObjectId schemaId, final MigrationObjectFilterList filters)
            throws PersistenceException {
        // Triggers are not read through PersistableMasterChildren; SchemaTableTriggersIterator
        // takes the schema id and the filters.
        return new SchemaTableTriggersIterator(getPersistenceManager(), schemaId, filters);
    }

    public CloseableIterator<MdTrigger> getTriggersForSchemaId(final DBObjectId schemaId)
            throws PersistenceException {
        return getTriggersForSchemaId(schemaId, null);
    }

    /**
     * Finds the schema in a catalog that owns a user with this exact name, joining users to
     * schemas on the schema id. The name match is case-sensitive, unlike getIdForUser. The first
     * row is taken, and a match is expected.
     */
    public DBObjectId getSchemaIdForUser(DBObjectId catalogId, String userName) throws PersistenceException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            statement = getPersistenceManager()
                    .getPreparedStatement(
                            "SELECT U.SCHEMA_ID_FK FROM MD_USERS U, MD_SCHEMAS S WHERE S.ID = U.SCHEMA_ID_FK AND S.CATALOG_ID_FK=? AND U.USERNAME=?");
            statement.setLong(1, catalogId.getId());
            statement.setString(2, userName);
            resultSet = statement.executeQuery();
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            CloseableResultSet.close(null, resultSet);
        }

    }

    /**
     * Same as getSchemaIdForUser but for groups. It matches GROUP_NAME exactly, takes the first
     * row, and expects a match.
     */
    public DBObjectId getSchemaIdForGroup(DBObjectId catalogId, String groupName) throws PersistenceException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            statement = getPersistenceManager()
                    .getPreparedStatement(
                            "SELECT G.SCHEMA_ID_FK FROM MD_GROUPS G, MD_SCHEMAS S WHERE S.ID = G.SCHEMA_ID_FK AND S.CATALOG_ID_FK=? AND G.GROUP_NAME=?");
            statement.setLong(1, catalogId.getId());
            statement.setString(2, groupName);
            resultSet = statement.executeQuery();
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            CloseableResultSet.close(null, resultSet);
        }

    }

    public void updateConnectionStatistics(MdConnection connection) throws PersistenceException {
        // Delegates with an empty parameter string.
        updateConnectionStatistics(connection, "");
    }

    /**
     * Calls the repository function MIGRATION.GATHERCONNECTIONSTATS with the connection id and
     * params, then calls retrieve on the connection so it is read again after the call. The
     * integer result is registered as an out parameter but never read. A NoSuchObjectException
     * from retrieve is wrapped just like an SQL failure.
     */
    public void updateConnectionStatistics(MdConnection connection, String params) throws PersistenceException {

        OracleCallableStatement stmt = null;
        try {
            // The cast requires the connection to return Oracle JDBC callable statements. This
            // statement is created on the raw connection rather than through getPreparedStatement.
            stmt = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(
                    "{call ? := MIGRATION.GATHERCONNECTIONSTATS(?,?)}");
            // Bind the result and the input parameters:
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setLong(2, connection.getKey().getId());
            stmt.setString(3, params);
            // Call the stored procedure:
            stmt.execute();
            connection.retrieve(this.getPersistenceManager());
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (NoSuchObjectException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement
            if (stmt != null) {
                // Here the statement itself is passed to close, because this method created it;
                // the query methods above pass null and close only their result set.
                CloseableResultSet.close(stmt, null);
            }
        }
    }

    /**
     * gets a migration object from the persistance layer for the given id and
     * the given type
     * 
     * @param id
     * @param migrationObjectType
     * @return
     * @throws PersistenceException
     * @throws NoSuchObjectException
     */
    public PersistableObject loadPersistableObject(DBObjectId id, String migrationObjectType)
            throws PersistenceException, NoSuchObjectException {

        // try the object cache
        PersistableObject obj = null;
        // With caching on, a hit returns without a query, even when the stored value is null. The
        // key is the numeric id alone, so the type argument is ignored on a hit. Example: asking
        // for id 7 as MD_TABLES after it was cached as MD_COLUMNS returns the column.
        if (_isCacheOn && _objectCache.containsKey(id.getId())) {
            obj = _objectCache.get(id.getId());
            return obj;
        }

        // The chain maps each repository table name to the class that loads it, matching names
        // case-sensitively. MD_ADDITIONAL_PROPERTIES, MD_REPOVERSIONS and any name not listed
        // yield null.
        if (migrationObjectType.equals("MD_ADDITIONAL_PROPERTIES")) {
            obj = null;
        } else if (migrationObjectType.equals("MD_CATALOGS")) {
            obj = MdCatalog.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_COLUMNS")) {
            obj = MdColumn.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_CONNECTIONS")) {
            obj = MdConnection.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_CONSTRAINT_DETAILS")) {
            obj = MdConstraintDetail.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_CONSTRAINTS")) {
            obj = MdConstraint.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_DERIVATIVES")) {
            obj = MdDerivative.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_GROUPS")) {
            obj = MdGroup.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_GROUP_MEMBERS")) {
            obj = MdGroupMember.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_GROUP_PRIVILEGES")) {
            obj = MdGroupPrivilege.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_INDEX_DETAILS")) {
            obj = MdIndexDetail.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_INDEXES")) {
            obj = MdIndexe.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_OTHER_OBJECTS")) {
            obj = MdOtherObject.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_PACKAGES")) {
            obj = MdPackage.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_PRIVILEGES")) {
            obj = MdPrivilege.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_PROJECTS")) {
            obj = MdProject.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_REPOVERSIONS")) {
            obj = null;
        } else if (migrationObjectType.equals("MD_SCHEMAS")) {
            obj = MdSchema.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_SEQUENCES")) {
            obj = MdSequence.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_STORED_PROGRAMS")) {
            obj = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_SYNONYMS")) {
            obj = MdSynonym.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_TABLES")) {
            obj = MdTable.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_TABLESPACES")) {
            obj = MdTablespace.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_TRIGGERS")) {
            obj = MdTrigger.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_USER_DEFINED_DATA_TYPES")) {
            obj = MdUserDefinedDataType.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_USERS")) {
            obj = MdUser.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_USER_PRIVILEGES")) {
            obj = MdUserPrivilege.retrieveExistingInstance(getPersistenceManager(), id);
        } else if (migrationObjectType.equals("MD_VIEWS")) {
            obj = MdView.retrieveExistingInstance(getPersistenceManager(), id);
        }
        // The result is stored whatever it is, null included. A lookup that returned null
        // therefore keeps returning null for that id while caching stays on, until resetCache is
        // called.
        if (_isCacheOn) {
            _objectCache.put(id.getId(), obj);
        }
        return obj;
    }

    /**
     * Collects the distinct COLUMN_TYPE values across all tables of the connection, finding the
     * tables through their ids in MGV_ALL_TABLES. It returns an empty array when there are none,
     * in whatever order the database returns them.
     */
    public String[] getAllDataTypesForConnection(DBObjectId connectionId) throws PersistenceException {
        ArrayList<String> dataTypesList = new ArrayList<String>();
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT DISTINCT(COLUMN_TYPE) FROM MD_COLUMNS WHERE TABLE_ID_FK IN "
                            + "(SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?)");
            statement.setLong(1, connectionId.getId());
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            while (resultSet.next()) {
                dataTypesList.add(resultSet.getString(1));
            }
            return dataTypesList.toArray(new String[dataTypesList.size()]);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * Returns the HOST of the connection, or an empty string when no row matches. If several rows
     * came back, the last one read would win.
     */
    public String getHostForConnection(DBObjectId connectionId) throws PersistenceException {

        String host = new String();
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = getPersistenceManager().getPreparedStatement("SELECT HOST FROM MD_CONNECTIONS WHERE Id=?");
            statement.setLong(1, connectionId.getId());
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            while (resultSet.next()) {
                host = resultSet.getString(1);
            }
            return host;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    /**
     * Finds the direct parent of a repository object: catalog to connection; column, constraint
     * and index to table; schema to catalog; stored program, synonym, table, view and sequence to
     * schema; trigger to table or view. Each branch reads the parent id from the child and checks
     * the parent cache when caching is on. On a miss it loads the parent and, with caching on,
     * stores it.
     */
    public PersistableObject loadParentPersistableObject(PersistableObject obj) throws PersistenceException,
            NoSuchObjectException {

        PersistableObject parent = null;
        DBObjectId objId = null;
        String objType = obj.getObjectType();
        if (objType.equals("MD_CATALOGS")) {
            objId = ((MdCatalog) obj).getConnectionId();
            // A cache hit returns at once. The miss path loads the parent and falls through to the
            // single return at the end.
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdConnection.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_COLUMNS")) {
            objId = ((MdColumn) obj).getTableId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdTable.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_CONNECTIONS")) {
            // Connections are the top of this hierarchy, so they get no parent.
            parent = null;
        } else if (objType.equals("MD_CONSTRAINTS")) {
            objId = ((MdConstraint) obj).getTableId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdTable.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_SCHEMAS")) {
            objId = ((MdSchema) obj).getCatalogId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdCatalog.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_STORED_PROGRAMS")) {
            objId = ((MdStoredProgram) obj).getSchemaId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdSchema.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_SYNONYMS")) {
            objId = ((MdSynonym) obj).getSchemaId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdSchema.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_TABLES")) {
            objId = ((MdTable) obj).getSchemaId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdSchema.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_TRIGGERS")) {
            // Only a flag of exactly "T" loads the parent as a table. Any other value loads it as
            // a view, and both paths read getTableOrViewId.
            if (((MdTrigger) obj).getTriggerOnFlag().equals("T")) {
                objId = ((MdTrigger) obj).getTableOrViewId();
                if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                    parent = _parentCache.get(objId.getId());
                    return parent;
                } else {
                    parent = MdTable.retrieveExistingInstance(getPersistenceManager(), objId);
                    if (_isCacheOn) {
                        _parentCache.put(objId.getId(), parent);
                    }
                }
            } else {
                objId = ((MdTrigger) obj).getTableOrViewId();
                if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                    parent = _parentCache.get(objId.getId());
                    return parent;
                } else {
                    parent = MdView.retrieveExistingInstance(getPersistenceManager(), objId);
                    if (_isCacheOn) {
                        _parentCache.put(objId.getId(), parent);
                    }
                }
            }
        } else if (objType.equals("MD_VIEWS")) {
            objId = ((MdView) obj).getSchemaId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdSchema.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_SEQUENCES")) {
            objId = ((MdSequence) obj).getSchemaId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdSchema.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else if (objType.equals("MD_INDEXES")) {
            objId = ((MdIndexe) obj).getTableId();
            if (_isCacheOn && _parentCache.containsKey(objId.getId())) {
                parent = _parentCache.get(objId.getId());
                return parent;
            } else {
                parent = MdTable.retrieveExistingInstance(getPersistenceManager(), objId);
                if (_isCacheOn) {
                    _parentCache.put(objId.getId(), parent);
                }
            }
        } else {
            // Any type not listed, such as packages, users, groups, and index or constraint
            // details, gets null.
            parent = null;
        }
        return parent;
    }

    /**
     * Matches CATALOG_NAME within the connection without regard to case. The first id is returned,
     * and the method relies on a match existing, because the return of next() is not checked.
     */
    public DBObjectId getIdForCatalog(DBObjectId connectionId, String catalogName) throws PersistenceException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(
                    "SELECT ID FROM MD_CATALOGS WHERE CONNECTION_ID_FK=?  AND UPPER(CATALOG_NAME) =UPPER(?)");
            statement.setLong(1, connectionId.getId());
            statement.setString(2, catalogName);
            resultSet = statement.executeQuery();
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
    }

    public MgvAllStoredProgramsRec getStoredProgramForProgramId(final DBObjectId programId)
            throws PersistenceException {
        // Reads the first record for the program id, or returns null when there is none. The
        // iterator is closed in finally either way.
        String sql = "SELECT * FROM MGV_ALL_STORED_PROGRAMS WHERE STORED_PROGRAM_ID = ?";
        CloseableIterator<MgvAllStoredProgramsRec> iterator = new MgvIterator(
                MgvAllStoredProgramsRec.class, sql, programId, getPersistenceManager());

        try {
            if (iterator.hasNext()) {
                MgvAllStoredProgramsRec result = iterator.next();
                return result;
            } else {
                return null;
            }
        } finally {
            iterator.close();
        }
    }

    public MgvAllViewsRec getViewRecordForViewId(final DBObjectId viewId)
            throws PersistenceException {
        // Reads the first record for the view id, or returns null when there is none. The iterator
        // is closed in finally either way.
        String sql = "SELECT * FROM MGV_ALL_VIEWS WHERE VIEW_ID = ?";
        CloseableIterator<MgvAllViewsRec> iterator = new MgvIterator(
                MgvAllViewsRec.class, sql, viewId, getPersistenceManager());

        try {
            if (iterator.hasNext()) {
                MgvAllViewsRec result = iterator.next();
                return result;
            } else {
                return null;
            }
        } finally {
            iterator.close();
        }
    }

    /**
     * gets the emulation package of the given schema, or null if there is none
     */
    public MdPackage getEmulationPackageForSchema(DBObjectId schemaId) throws PersistenceException,
            NoSuchObjectException {
        DBObjectId pkgId = null;
        // Selects a package in the schema that has an additional property MIGRATIONEMULATION set
        // to 'Y', joined on REF_ID_FK. If several packages qualify, only the first is loaded, and
        // a NoSuchObjectException from that load propagates unwrapped.
        String sql = " SELECT A.ID FROM MD_PACKAGES  A, MD_ADDITIONAL_PROPERTIES B "
                + "WHERE A.ID = B.REF_ID_FK AND B.PROP_KEY = 'MIGRATIONEMULATION' "
                + "AND B.VALUE = 'Y' AND A.SCHEMA_ID_FK = ?";
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, schemaId.getId());
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                pkgId = new DBObjectId(resultSet.getLong(1));
                MdPackage pkg = MdPackage.retrieveExistingInstance(getPersistenceManager(), pkgId);
                return pkg;
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
    }

    public MdSynonym getEmulationSynonymForSchema(DBObjectId schemaId) throws PersistenceException,
            NoSuchObjectException {
        DBObjectId pkgId = null;
        // Same selection as getEmulationPackageForSchema, applied to synonyms. The local is named
        // pkgId but holds a synonym id.
        String sql = "SELECT A.ID FROM MD_SYNONYMS A, MD_ADDITIONAL_PROPERTIES B "
                + "WHERE A.ID = B.REF_ID_FK AND B.PROP_KEY = 'MIGRATIONEMULATION' "
                + "AND B.VALUE = 'Y' AND A.SCHEMA_ID_FK = ?";

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, schemaId.getId());
            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                pkgId = new DBObjectId(resultSet.getLong(1));
                return MdSynonym.retrieveExistingInstance(getPersistenceManager(), pkgId);
            } else {
                return null;
            }

        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
    }

    public DBObjectId getIdForTrigger(DBObjectId schemaId, String triggerName) throws PersistenceException {
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // Searches both view triggers and table triggers of the schema by name, without regard
            // to case. UNION removes duplicate ids, and the method relies on a match existing,
            // because the return of next() is not checked.
            statement = getPersistenceManager()
                    .getPreparedStatement(
                            " SELECT TRIGGER_ID FROM MGV_ALL_VIEW_TRIGGERS  WHERE UPPER(TRIGGER_NAME)=UPPER(?) AND SCHEMA_ID =?  "
                                    + "UNION  SELECT TRIGGER_ID FROM MGV_ALL_TABLE_TRIGGERS   WHERE UPPER(TRIGGER_NAME)=UPPER(?) AND SCHEMA_ID =? ");
            // The four bindings follow the placeholder order of the two halves: name, schema,
            // name, schema.
            statement.setString(1, triggerName);
            statement.setLong(2, schemaId.getId());
            statement.setString(3, triggerName);
            statement.setLong(4, schemaId.getId());
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            resultSet.next();
            return new DBObjectId(resultSet.getLong(1));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    public ArrayList<String> getEmulationFuncsForSchema(DBObjectId schemaId) throws PersistenceException {
        ArrayList<String> emulatedFuncs = new ArrayList<>();
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // Collects the distinct child_name values of the schema from md_migr_weakdep. The list
            // is empty when there are none.
            statement = getPersistenceManager().getPreparedStatement(
                    " SELECT DISTINCT(child_name)  FROM md_migr_weakdep WHERE schema_id_fk =?");
            statement.setLong(1, schemaId.getId());
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            while (resultSet.next()) {
                emulatedFuncs.add(resultSet.getString(1));
            }
            return emulatedFuncs;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    public ArrayList<String> getEmulationFuncsForConnection(DBObjectId connectionId) throws PersistenceException {
        ArrayList<String> emulatedFuncs = new ArrayList<>();
        CloseableResultSet closeableResultSet = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // Same as getEmulationFuncsForSchema, but keyed by connection_id_fk.
            statement = getPersistenceManager().getPreparedStatement(
                    " SELECT DISTINCT(child_name) FROM md_migr_weakdep WHERE connection_id_fk =?");
            statement.setLong(1, connectionId.getId());
            resultSet = statement.executeQuery();
            closeableResultSet = new CloseableResultSet(null, resultSet);
            while (resultSet.next()) {
                emulatedFuncs.add(resultSet.getString(1));
            }
            return emulatedFuncs;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            if (closeableResultSet != null) {
                closeableResultSet.close();
            }
        }
    }

    public static boolean isColumnNullable(MdColumn col) {
        // "Y" in any case gives true; "N" and every other value give false.
        if (col.getNullable().equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * return iterator of all the projects
     * 
     * $MODEL$ MdProject
     * 
     * @return
     */
    public CloseableIterator getAllProjects() throws PersistenceException {
        // The shared empty iterator is returned when there is no repository connection, so callers
        // can iterate without a null check.
        CloseableIterator projects = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            // The expression "1" is paired with id 1, where the child lists pass a foreign-key
            // column. If PersistableMasterChildren compares the two, every project row qualifies.
            projects = new PersistableMasterChildren(MdProject.class, "1", new DBObjectId(1L),
                    getPersistenceManager(), null);
        }
        return projects;
    }

    /**
     * get the first project with the given name
     * 
     * @param projectName
     * @return
     */
    public MdProject getNamedProject(String projectName) throws PersistenceException {
        // Scans all projects in order and keeps the first whose name equals projectName, comparing
        // case-sensitively. It returns null when none matches or when there is no connection. The
        // iterator is closed in finally, even when the scan throws.
        CloseableIterator<MdProject> iter = getAllProjects();
        MdProject theProject = null;
        MdProject p;
        try {
            while (iter.hasNext()) {
                p = iter.next();
                if (p.getProjectName().equals(projectName)) {
                    theProject = p;
                    break;
                }
            }
        } finally {
            iter.close();
        }
        return theProject;
    }

    /**
     * find a project by name or create it if it doesn't exist
     * 
     * @param projectName
     */
    public MdProject findOrCreateNamedProject(String projectName) throws PersistenceException {
        MdProject project = getNamedProject(projectName);
        // When no project has the name, a new MdProject is built from the name alone.
        if (null == project) {
            project = new MdProject(projectName);
        }
        return project;
    }

    /**
     * get the models in the given project
     * 
     * $MODEL$ MdConnection
     * 
     * @param projectId
     * @return iterator of captured connections
     * @throws PersistenceException
     */
    public CloseableIterator getCapturedConnectionsForProjectId(final DBObjectId projectId)
            throws PersistenceException {
        // Returns the shared empty iterator when there is no connection. The application, file and
        // artifact getters below follow the same pattern.
        CloseableIterator connections = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            connections = new CapturedConnectionIterator(getPersistenceManager(), projectId);
        }
        return connections;
    }

    /**
     * get the converted models for the given captured model
     * 
     * $MODEL$ MdConnection
     * 
     * @param capturedModelId
     * @return iterator of converted connections for the captured connection id
     * @throws PersistenceException
     */
    public CloseableIterator getConvertedModelsForCapturedModel(final DBObjectId capturedModelId)
            throws PersistenceException {
        CloseableIterator connections = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            connections = new ConvertedConnectionIterator(getPersistenceManager(), capturedModelId);
        }
        return connections;
    }

    /**
     * get the applications in the given captured connection
     * 
     * $MODEL$ MdApplications
     * 
     * @param connId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getApplicationsForCapturedModel(final DBObjectId connId)
            throws PersistenceException {
        CloseableIterator apps = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            // Selects applications through CONNECTION_ID_FK against the captured connection id.
            apps = new PersistableMasterChildren(MdApplication.class, "CONNECTION_ID_FK", connId,
                    getPersistenceManager(), null);
        }
        return apps;
    }

    /**
     * get the applications for the given project
     * 
     * $MODEL$ MdApplications
     * 
     * @param projectId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getApplicationsForProject(final DBObjectId projectId)
            throws PersistenceException {
        CloseableIterator apps = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            // Selects applications through PROJECT_ID_FK against the project id.
            apps = new PersistableMasterChildren(MdApplication.class, "PROJECT_ID_FK", projectId,
                    getPersistenceManager(), null);
        }
        return apps;
    }

    /**
     * get the files for the given application
     * 
     * $MODEL$ MdApplicationFile
     * 
     * @param applicationId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getFilesForApplication(final DBObjectId applicationId)
            throws PersistenceException {
        CloseableIterator appFiles = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            // Selects application files through APPLICATIONS_ID_FK against the application id.
            appFiles = new PersistableMasterChildren(MdApplicationFile.class,
                    "APPLICATIONS_ID_FK", applicationId, getPersistenceManager(), null);
        }
        return appFiles;
    }

    /**
     * get the artifacts for the given file
     * 
     * $MODEL$ MdFileArtifact
     * 
     * @param fileId
     * @return
     * @throws PersistenceException
     */
    public CloseableIterator getArtifactsForFile(final DBObjectId fileId) throws PersistenceException {
        CloseableIterator fileArtifacts = EMPTY_CLOSEABLE_ITERATOR;
        if (getPersistenceManager().getConn() != null) {
            // Selects file artifacts through APPLICATIONFILES_ID against the file id.
            fileArtifacts = new PersistableMasterChildren(MdFileArtifact.class,
                    "APPLICATIONFILES_ID", fileId, getPersistenceManager(), null);
        }
        return fileArtifacts;
    }

    /**
     * Holds no state, so this one instance serves every caller that gets an empty result.
     */
    private static final DefaultCloseableIterator EMPTY_CLOSEABLE_ITERATOR = new DefaultCloseableIterator();

    /**
     * An iterator with no elements: hasNext is always false, next returns null rather than
     * throwing, and close and remove do nothing.
     */
    private static class DefaultCloseableIterator implements CloseableIterator {

        public void close() {
        }

        public boolean hasNext() {
            return false;
        }

        public Object next() {
            return null;
        }

        public void remove() {
        }
    }

    public int getObjectCount(DBObjectId connectionId, String typeName) {
        // A type with no entry yields 0. The lookup key is upper-cased, so "md_tables" and
        // "MD_TABLES" read the same count. For triggers, pass the name with its suffix, for
        // example "MD_TRIGGERST" for table triggers.
        int count = 0;
        // Counts are loaded on the first call and whenever the connection id changes. If that load
        // fails with an SQLException, the map is left empty or partly filled, and it is not loaded
        // again for that connection, so later counts read 0.
        if (_objectCountCache == null || _objectCountConnectionId != connectionId.getId()) {
            initObjectCountCache(connectionId);
        }
        // initObjectCountCache creates the map before it queries, so the map is non-null here.
        if (_objectCountCache != null) {
            if (_objectCountCache.containsKey(typeName.toUpperCase())) {
                count = _objectCountCache.get(typeName.toUpperCase()).intValue();
            }
        }
        return count;
    }

    /**
     * populate the _objectCountCache; trigger counts are keyed by type name
     * plus "T" for table triggers or "V" for view triggers
     */
    private void initObjectCountCache(DBObjectId connectionId) {
        // The map and the connection id are set before the query runs. A failed load therefore
        // still counts as the load for this id.
        _objectCountCache = new HashMap<String, Integer>();
        _objectCountConnectionId = connectionId.getId();
        // Both type columns are upper-cased in SQL, so keys match the upper-cased names that
        // getObjectCount looks up.
        String sql = "SELECT UPPER(objtype)," + "UPPER(mainobjtype)," + " COUNT(*) "
                + "FROM mgv_all_details WHERE connid = ? " + "GROUP BY objType,mainobjtype";
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, connectionId.getId());
            resultSet = statement.executeQuery();

            String typeName = null;
            String mainObjTypeName = null;
            int count = 0;

            while (resultSet.next()) {

                typeName = resultSet.getString(1);
                count = resultSet.getInt(3);
                // Trigger rows get a suffix from their main object type. Example: a row
                // (MD_TRIGGERS, MD_TABLES, 5) is stored as MD_TRIGGERST with count 5. A row
                // (MD_TRIGGERS, MD_VIEWS, 3) is stored as MD_TRIGGERSV with count 3, because any
                // main type other than MD_TABLES gets V.
                if (typeName.equalsIgnoreCase("MD_TRIGGERS")) {
                    mainObjTypeName = resultSet.getString(2);
                    if (mainObjTypeName.equalsIgnoreCase("MD_TABLES")) {
                        typeName = typeName + "T";
                    } else {
                        typeName = typeName + "V";
                    }
                }
                _objectCountCache.put(typeName, Integer.valueOf(count));
            }
        } catch (SQLException e) {
            // Unlike the other methods, this one swallows the SQLException, so getObjectCount
            // never throws for SQL errors. The finally block still closes the result set.
            return;
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
    }

    /**
     * Reads the ENABLED flag of the derivative row with this DERIVED_ID. When no row matches, the
     * flag stays empty and the result is false; when several rows match, the last one read
     * decides.
     */
    public boolean isDBObjectEnabled(Long derivedId) throws PersistenceException {
        String sql = "SELECT ENABLED FROM MD_DERIVATIVES WHERE DERIVED_ID = ?";
        PreparedStatement statement = null;
        boolean flag = false;
        String enabledFlag = "";
        ResultSet resultSet = null;
        try {
            statement = getPersistenceManager().getPreparedStatement(sql);
            statement.setLong(1, derivedId);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                enabledFlag = resultSet.getString(1);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            // close statement, result set
            CloseableResultSet.close(null, resultSet);
        }
        // Only "Y", in any case, counts as enabled; an empty or any other value gives false.
        if (enabledFlag.equalsIgnoreCase("Y")) {
            flag = true;
        }
        return flag;
    }
}
