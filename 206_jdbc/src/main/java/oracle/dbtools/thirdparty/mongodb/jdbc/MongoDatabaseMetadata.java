/*
 * Reports a MongoDB database through the JDBC DatabaseMetaData interface, reading everything
 * through the MongoConnection it is built with. Only a few calls give answers: the fixed product
 * and driver identity, the server's version from a buildInfo command, the connection itself, the
 * wrapper checks, and getTables, which turns the database's collection names into table rows
 * filtered by a SQL LIKE pattern. Every other method builds a SQLFeatureNotSupportedException
 * through one helper and throws it, so a generic JDBC tool using this object meets that exception
 * on most capability and catalog calls.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import com.mongodb.BasicDBObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the driver tells of the store: its name and the collections of the connection's database,
 * which are its tables. The rest reports that it is not implemented.
 */
public class MongoDatabaseMetadata implements java.sql.DatabaseMetaData {

    /**
     * The connection every answer goes back to: its MongoDB database handle for the server calls,
     * its catalog and schema for the rows of getTables, and itself for getConnection.
     */
    private final MongoConnection _conn;

    /**
     * Holds the connection and does no server work; the two methods that talk to the server, the
     * product version and getTables, do so on every call, so nothing read is cached.
     */
    public MongoDatabaseMetadata(MongoConnection conn) {
        _conn = conn;
    }

    /**
     * Returns the exception rather than throwing it, so each method can write throw
     * notImplemented(...) and the compiler sees the method end there without a dummy return value.
     * The message carries the method's name, e.g. Not implemented: getColumns; both overloads of
     * getSchemas and of supportsConvert give the same text. SQLFeatureNotSupportedException is a
     * SQLException, so it fits every throws clause of the interface.
     */
    private static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    /**
     * The MongoConnection is itself a java.sql.Connection, so the owner is returned as it is, not
     * wrapped.
     */
    public Connection getConnection() throws SQLException {
        return _conn;
    }
    /**
     * A fixed name with no server call, so it answers even when the server cannot be reached.
     */
    public String getDatabaseProductName() throws SQLException {
        return "MongoDB";
    }
    public String getDatabaseProductVersion() throws SQLException {
        // Sends the buildInfo command on every call and returns its version field as text;
        // String.valueOf turns a missing field into the word null instead of failing. A server or
        // network failure comes out as the MongoDB driver's unchecked exception, not as a
        // SQLException.
        return String.valueOf(_conn.getMongoDB().runCommand(new org.bson.Document("buildInfo", 1)).get("version"));
    }
    public String getDriverName() throws SQLException {
        // The driver class's fully qualified name, so the text changes if MongoDBDriver is moved
        // or renamed.
        return MongoDBDriver.class.getName();
    }
    public String getDriverVersion() throws SQLException {
        // The text version agrees with the numbers below: major 1, minor 0.
        return "1.0";
    }
    public int getDriverMajorVersion() {
        return 1;
    }
    public int getDriverMinorVersion() {
        return 0;
    }
    public String getUserName() throws SQLException {
        // No user name is reported, whatever the connection was opened with.
        return null;
    }
    public String getIdentifierQuoteString() throws SQLException {
        // Under JDBC a single space means identifiers cannot be quoted, so tools building SQL text
        // leave collection names as they are.
        return " ";
    }
    /** One row a collection whose name matches (SQL LIKE: % and _), as TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE. */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // Turns the LIKE pattern into a regular expression by quoting everything with \Q...\E and
        // cutting the quote open at each wildcard: % becomes .* and _ becomes a single dot. For
        // emp% the result is \Qemp\E.*\Q\E, which matches emp, employees and emp_2 but not temp,
        // because String.matches must cover the whole name; a_b gives \Qa\E.\Qb\E, matching aXb. A
        // null pattern becomes .* and matches every collection, while an empty one matches only an
        // empty name. No escape character is read, so every % and _ is a wildcard, and matching is
        // case-sensitive.
        String like = tableNamePattern == null ? ".*" : "\\Q" + tableNamePattern.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
        // The catalog, schemaPattern and types arguments are not read: every matching collection
        // is listed whatever catalog, schema or table types are asked for.
        List<BasicDBObject> rows = new ArrayList<BasicDBObject>();
        // Asks the server for the collection names on each call; the rows keep the order the
        // server gives them in, with no sorting.
        for (String name : _conn.getMongoDB().listCollectionNames()) {
            if (name.matches(like)) {
                // Every row takes its catalog and schema from the connection rather than from the
                // collection, and its type is always TABLE.
                rows.add(new BasicDBObject("TABLE_CAT", _conn.getCatalog()).append("TABLE_SCHEM", _conn.getSchema())
                        .append("TABLE_NAME", name).append("TABLE_TYPE", "TABLE"));
            }
        }
        // When nothing matches, the empty list still yields a result set object, never null.
        MongoResultSet tables = new MongoResultSet(rows, MongoResultSet.RESULTSETTYPE.table, null);
        tables.getMetaData(); // its getObject(int) and getString(int) read the columns there
        return tables;
    }
    /**
     * Gives back this object for any interface or class it is an instance of, such as
     * DatabaseMetaData or MongoDatabaseMetadata itself, and throws for anything else; there is no
     * wrapped object behind it to hand out.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notImplemented("unwrap " + iface.getName());
    }
    /**
     * True exactly when unwrap would succeed for the same type, so the two agree; a null type
     * fails with NullPointerException from isInstance.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
    /**
     * From here on each method only throws; a caller cannot tell a capability the store lacks from
     * one that is not answered, as both end in SQLFeatureNotSupportedException rather than false.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        throw notImplemented("allProceduresAreCallable");
    }
    public boolean allTablesAreSelectable() throws SQLException {
        throw notImplemented("allTablesAreSelectable");
    }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        throw notImplemented("autoCommitFailureClosesAllResultSets");
    }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        throw notImplemented("dataDefinitionCausesTransactionCommit");
    }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        throw notImplemented("dataDefinitionIgnoredInTransactions");
    }
    /**
     * The int argument of this and the other result-set-type queries is never read.
     */
    public boolean deletesAreDetected(int type) throws SQLException {
        throw notImplemented("deletesAreDetected");
    }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        throw notImplemented("doesMaxRowSizeIncludeBlobs");
    }
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        throw notImplemented("generatedKeyAlwaysReturned");
    }
    /**
     * The catalog and pattern arguments of these metadata queries are ignored, as no result set is
     * built.
     */
    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw notImplemented("getAttributes");
    }
    public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        throw notImplemented("getBestRowIdentifier");
    }
    public String getCatalogSeparator() throws SQLException {
        throw notImplemented("getCatalogSeparator");
    }
    public String getCatalogTerm() throws SQLException {
        throw notImplemented("getCatalogTerm");
    }
    /**
     * Although getTables fills TABLE_CAT from the connection, the catalogs themselves cannot be
     * listed, so a browser that starts from getCatalogs stops here.
     */
    public java.sql.ResultSet getCatalogs() throws SQLException {
        throw notImplemented("getCatalogs");
    }
    public java.sql.ResultSet getClientInfoProperties() throws SQLException {
        throw notImplemented("getClientInfoProperties");
    }
    public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        throw notImplemented("getColumnPrivileges");
    }
    /**
     * Collections are reported as tables but their fields are not, so any tool that asks for a
     * table's columns after getTables gets this exception.
     */
    public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw notImplemented("getColumns");
    }
    public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw notImplemented("getCrossReference");
    }
    /**
     * The numeric release is not parsed out of the buildInfo text; the release is only available
     * as the string from getDatabaseProductVersion.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        throw notImplemented("getDatabaseMajorVersion");
    }
    public int getDatabaseMinorVersion() throws SQLException {
        throw notImplemented("getDatabaseMinorVersion");
    }
    public int getDefaultTransactionIsolation() throws SQLException {
        throw notImplemented("getDefaultTransactionIsolation");
    }
    /**
     * Key relations between collections are not reported: exported keys, like imported keys and
     * cross references, throw.
     */
    public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        throw notImplemented("getExportedKeys");
    }
    public String getExtraNameCharacters() throws SQLException {
        throw notImplemented("getExtraNameCharacters");
    }
    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw notImplemented("getFunctionColumns");
    }
    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw notImplemented("getFunctions");
    }
    public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        throw notImplemented("getImportedKeys");
    }
    /**
     * Index information is not read from the server; the call throws whatever table is named.
     */
    public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        throw notImplemented("getIndexInfo");
    }
    /**
     * Tools that check the JDBC level before using newer calls get an exception here instead of a
     * version number.
     */
    public int getJDBCMajorVersion() throws SQLException {
        throw notImplemented("getJDBCMajorVersion");
    }
    public int getJDBCMinorVersion() throws SQLException {
        throw notImplemented("getJDBCMinorVersion");
    }
    /**
     * Under JDBC a limit of 0 means no limit or unknown; these getMax calls throw instead of
     * returning 0, so each one must be caught on its own.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        throw notImplemented("getMaxBinaryLiteralLength");
    }
    public int getMaxCatalogNameLength() throws SQLException {
        throw notImplemented("getMaxCatalogNameLength");
    }
    public int getMaxCharLiteralLength() throws SQLException {
        throw notImplemented("getMaxCharLiteralLength");
    }
    public int getMaxColumnNameLength() throws SQLException {
        throw notImplemented("getMaxColumnNameLength");
    }
    public int getMaxColumnsInGroupBy() throws SQLException {
        throw notImplemented("getMaxColumnsInGroupBy");
    }
    public int getMaxColumnsInIndex() throws SQLException {
        throw notImplemented("getMaxColumnsInIndex");
    }
    public int getMaxColumnsInOrderBy() throws SQLException {
        throw notImplemented("getMaxColumnsInOrderBy");
    }
    public int getMaxColumnsInSelect() throws SQLException {
        throw notImplemented("getMaxColumnsInSelect");
    }
    public int getMaxColumnsInTable() throws SQLException {
        throw notImplemented("getMaxColumnsInTable");
    }
    public int getMaxConnections() throws SQLException {
        throw notImplemented("getMaxConnections");
    }
    public int getMaxCursorNameLength() throws SQLException {
        throw notImplemented("getMaxCursorNameLength");
    }
    public int getMaxIndexLength() throws SQLException {
        throw notImplemented("getMaxIndexLength");
    }
    public int getMaxProcedureNameLength() throws SQLException {
        throw notImplemented("getMaxProcedureNameLength");
    }
    public int getMaxRowSize() throws SQLException {
        throw notImplemented("getMaxRowSize");
    }
    public int getMaxSchemaNameLength() throws SQLException {
        throw notImplemented("getMaxSchemaNameLength");
    }
    public int getMaxStatementLength() throws SQLException {
        throw notImplemented("getMaxStatementLength");
    }
    public int getMaxStatements() throws SQLException {
        throw notImplemented("getMaxStatements");
    }
    public int getMaxTableNameLength() throws SQLException {
        throw notImplemented("getMaxTableNameLength");
    }
    public int getMaxTablesInSelect() throws SQLException {
        throw notImplemented("getMaxTablesInSelect");
    }
    public int getMaxUserNameLength() throws SQLException {
        throw notImplemented("getMaxUserNameLength");
    }
    /**
     * The lists of supported functions and keywords are not given, not even as an empty string.
     */
    public String getNumericFunctions() throws SQLException {
        throw notImplemented("getNumericFunctions");
    }
    /**
     * No primary key is reported, not even a collection's _id field.
     */
    public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        throw notImplemented("getPrimaryKeys");
    }
    public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        throw notImplemented("getProcedureColumns");
    }
    public String getProcedureTerm() throws SQLException {
        throw notImplemented("getProcedureTerm");
    }
    /**
     * Stored procedures and functions have no listing; getFunctions and getProcedureColumns throw
     * the same way.
     */
    public java.sql.ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        throw notImplemented("getProcedures");
    }
    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw notImplemented("getPseudoColumns");
    }
    public int getResultSetHoldability() throws SQLException {
        throw notImplemented("getResultSetHoldability");
    }
    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        throw notImplemented("getRowIdLifetime");
    }
    public String getSQLKeywords() throws SQLException {
        throw notImplemented("getSQLKeywords");
    }
    public int getSQLStateType() throws SQLException {
        throw notImplemented("getSQLStateType");
    }
    public String getSchemaTerm() throws SQLException {
        throw notImplemented("getSchemaTerm");
    }
    /**
     * Both getSchemas overloads give the same message, so a log cannot tell which was called;
     * getTables still fills TABLE_SCHEM from the connection's schema.
     */
    public java.sql.ResultSet getSchemas() throws SQLException {
        throw notImplemented("getSchemas");
    }
    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw notImplemented("getSchemas");
    }
    /**
     * No escape string is offered, which fits getTables, whose pattern has no escape and treats
     * every % and _ as a wildcard.
     */
    public String getSearchStringEscape() throws SQLException {
        throw notImplemented("getSearchStringEscape");
    }
    public String getStringFunctions() throws SQLException {
        throw notImplemented("getStringFunctions");
    }
    public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw notImplemented("getSuperTables");
    }
    public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw notImplemented("getSuperTypes");
    }
    public String getSystemFunctions() throws SQLException {
        throw notImplemented("getSystemFunctions");
    }
    public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw notImplemented("getTablePrivileges");
    }
    /**
     * The table types are not listed, though getTables marks every row TABLE and ignores the types
     * filter it is given.
     */
    public java.sql.ResultSet getTableTypes() throws SQLException {
        throw notImplemented("getTableTypes");
    }
    public String getTimeDateFunctions() throws SQLException {
        throw notImplemented("getTimeDateFunctions");
    }
    public java.sql.ResultSet getTypeInfo() throws SQLException {
        throw notImplemented("getTypeInfo");
    }
    public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        throw notImplemented("getUDTs");
    }
    /**
     * The connection's URL is not given back here.
     */
    public String getURL() throws SQLException {
        throw notImplemented("getURL");
    }
    public java.sql.ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        throw notImplemented("getVersionColumns");
    }
    public boolean insertsAreDetected(int type) throws SQLException {
        throw notImplemented("insertsAreDetected");
    }
    public boolean isCatalogAtStart() throws SQLException {
        throw notImplemented("isCatalogAtStart");
    }
    /**
     * Whether the store can be written to is not reported.
     */
    public boolean isReadOnly() throws SQLException {
        throw notImplemented("isReadOnly");
    }
    public boolean locatorsUpdateCopy() throws SQLException {
        throw notImplemented("locatorsUpdateCopy");
    }
    public boolean nullPlusNonNullIsNull() throws SQLException {
        throw notImplemented("nullPlusNonNullIsNull");
    }
    /**
     * How nulls sort is not reported by any of the four nullsAreSorted calls.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
        throw notImplemented("nullsAreSortedAtEnd");
    }
    public boolean nullsAreSortedAtStart() throws SQLException {
        throw notImplemented("nullsAreSortedAtStart");
    }
    public boolean nullsAreSortedHigh() throws SQLException {
        throw notImplemented("nullsAreSortedHigh");
    }
    public boolean nullsAreSortedLow() throws SQLException {
        throw notImplemented("nullsAreSortedLow");
    }
    /**
     * The visibility of changes made by this or other result sets is not reported for any result
     * set type.
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        throw notImplemented("othersDeletesAreVisible");
    }
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        throw notImplemented("othersInsertsAreVisible");
    }
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        throw notImplemented("othersUpdatesAreVisible");
    }
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        throw notImplemented("ownDeletesAreVisible");
    }
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        throw notImplemented("ownInsertsAreVisible");
    }
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        throw notImplemented("ownUpdatesAreVisible");
    }
    /**
     * How identifiers' case is stored is not reported, so a tool folding names to one case cannot
     * learn from this which to use; getTables matches collection names case-sensitively.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        throw notImplemented("storesLowerCaseIdentifiers");
    }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        throw notImplemented("storesLowerCaseQuotedIdentifiers");
    }
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        throw notImplemented("storesMixedCaseIdentifiers");
    }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        throw notImplemented("storesMixedCaseQuotedIdentifiers");
    }
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        throw notImplemented("storesUpperCaseIdentifiers");
    }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        throw notImplemented("storesUpperCaseQuotedIdentifiers");
    }
    /**
     * None of the grammar levels is claimed, from minimum and core SQL up to full ANSI-92.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        throw notImplemented("supportsANSI92EntryLevelSQL");
    }
    public boolean supportsANSI92FullSQL() throws SQLException {
        throw notImplemented("supportsANSI92FullSQL");
    }
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        throw notImplemented("supportsANSI92IntermediateSQL");
    }
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        throw notImplemented("supportsAlterTableWithAddColumn");
    }
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        throw notImplemented("supportsAlterTableWithDropColumn");
    }
    public boolean supportsBatchUpdates() throws SQLException {
        throw notImplemented("supportsBatchUpdates");
    }
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        throw notImplemented("supportsCatalogsInDataManipulation");
    }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        throw notImplemented("supportsCatalogsInIndexDefinitions");
    }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        throw notImplemented("supportsCatalogsInPrivilegeDefinitions");
    }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        throw notImplemented("supportsCatalogsInProcedureCalls");
    }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        throw notImplemented("supportsCatalogsInTableDefinitions");
    }
    public boolean supportsColumnAliasing() throws SQLException {
        throw notImplemented("supportsColumnAliasing");
    }
    public boolean supportsConvert() throws SQLException {
        throw notImplemented("supportsConvert");
    }
    /**
     * Both overloads throw with the same message, and the two type codes are never read.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        throw notImplemented("supportsConvert");
    }
    public boolean supportsCoreSQLGrammar() throws SQLException {
        throw notImplemented("supportsCoreSQLGrammar");
    }
    /**
     * Query features such as joins, unions, subqueries and grouping are not reported by any of
     * these calls.
     */
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        throw notImplemented("supportsCorrelatedSubqueries");
    }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        throw notImplemented("supportsDataDefinitionAndDataManipulationTransactions");
    }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        throw notImplemented("supportsDataManipulationTransactionsOnly");
    }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        throw notImplemented("supportsDifferentTableCorrelationNames");
    }
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        throw notImplemented("supportsExpressionsInOrderBy");
    }
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        throw notImplemented("supportsExtendedSQLGrammar");
    }
    public boolean supportsFullOuterJoins() throws SQLException {
        throw notImplemented("supportsFullOuterJoins");
    }
    /**
     * Together with generatedKeyAlwaysReturned above, this leaves generated-key support
     * unreported.
     */
    public boolean supportsGetGeneratedKeys() throws SQLException {
        throw notImplemented("supportsGetGeneratedKeys");
    }
    public boolean supportsGroupBy() throws SQLException {
        throw notImplemented("supportsGroupBy");
    }
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        throw notImplemented("supportsGroupByBeyondSelect");
    }
    public boolean supportsGroupByUnrelated() throws SQLException {
        throw notImplemented("supportsGroupByUnrelated");
    }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        throw notImplemented("supportsIntegrityEnhancementFacility");
    }
    public boolean supportsLikeEscapeClause() throws SQLException {
        throw notImplemented("supportsLikeEscapeClause");
    }
    public boolean supportsLimitedOuterJoins() throws SQLException {
        throw notImplemented("supportsLimitedOuterJoins");
    }
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        throw notImplemented("supportsMinimumSQLGrammar");
    }
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        throw notImplemented("supportsMixedCaseIdentifiers");
    }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        throw notImplemented("supportsMixedCaseQuotedIdentifiers");
    }
    public boolean supportsMultipleOpenResults() throws SQLException {
        throw notImplemented("supportsMultipleOpenResults");
    }
    public boolean supportsMultipleResultSets() throws SQLException {
        throw notImplemented("supportsMultipleResultSets");
    }
    public boolean supportsMultipleTransactions() throws SQLException {
        throw notImplemented("supportsMultipleTransactions");
    }
    public boolean supportsNamedParameters() throws SQLException {
        throw notImplemented("supportsNamedParameters");
    }
    public boolean supportsNonNullableColumns() throws SQLException {
        throw notImplemented("supportsNonNullableColumns");
    }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        throw notImplemented("supportsOpenCursorsAcrossCommit");
    }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        throw notImplemented("supportsOpenCursorsAcrossRollback");
    }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        throw notImplemented("supportsOpenStatementsAcrossCommit");
    }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        throw notImplemented("supportsOpenStatementsAcrossRollback");
    }
    public boolean supportsOrderByUnrelated() throws SQLException {
        throw notImplemented("supportsOrderByUnrelated");
    }
    public boolean supportsOuterJoins() throws SQLException {
        throw notImplemented("supportsOuterJoins");
    }
    public boolean supportsPositionedDelete() throws SQLException {
        throw notImplemented("supportsPositionedDelete");
    }
    public boolean supportsPositionedUpdate() throws SQLException {
        throw notImplemented("supportsPositionedUpdate");
    }
    /**
     * The result-set type, concurrency and holdability checks take their arguments but never read
     * them, so no combination is reported as supported.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        throw notImplemented("supportsResultSetConcurrency");
    }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        throw notImplemented("supportsResultSetHoldability");
    }
    public boolean supportsResultSetType(int type) throws SQLException {
        throw notImplemented("supportsResultSetType");
    }
    public boolean supportsSavepoints() throws SQLException {
        throw notImplemented("supportsSavepoints");
    }
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        throw notImplemented("supportsSchemasInDataManipulation");
    }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        throw notImplemented("supportsSchemasInIndexDefinitions");
    }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        throw notImplemented("supportsSchemasInPrivilegeDefinitions");
    }
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        throw notImplemented("supportsSchemasInProcedureCalls");
    }
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        throw notImplemented("supportsSchemasInTableDefinitions");
    }
    public boolean supportsSelectForUpdate() throws SQLException {
        throw notImplemented("supportsSelectForUpdate");
    }
    public boolean supportsStatementPooling() throws SQLException {
        throw notImplemented("supportsStatementPooling");
    }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        throw notImplemented("supportsStoredFunctionsUsingCallSyntax");
    }
    public boolean supportsStoredProcedures() throws SQLException {
        throw notImplemented("supportsStoredProcedures");
    }
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        throw notImplemented("supportsSubqueriesInComparisons");
    }
    public boolean supportsSubqueriesInExists() throws SQLException {
        throw notImplemented("supportsSubqueriesInExists");
    }
    public boolean supportsSubqueriesInIns() throws SQLException {
        throw notImplemented("supportsSubqueriesInIns");
    }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        throw notImplemented("supportsSubqueriesInQuantifieds");
    }
    public boolean supportsTableCorrelationNames() throws SQLException {
        throw notImplemented("supportsTableCorrelationNames");
    }
    /**
     * The isolation level argument is never read; no level is reported, just as
     * getDefaultTransactionIsolation above throws.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        throw notImplemented("supportsTransactionIsolationLevel");
    }
    /**
     * Whether transactions are supported at all is not answered, so code that checks this before
     * committing gets the exception.
     */
    public boolean supportsTransactions() throws SQLException {
        throw notImplemented("supportsTransactions");
    }
    public boolean supportsUnion() throws SQLException {
        throw notImplemented("supportsUnion");
    }
    public boolean supportsUnionAll() throws SQLException {
        throw notImplemented("supportsUnionAll");
    }
    public boolean updatesAreDetected(int type) throws SQLException {
        throw notImplemented("updatesAreDetected");
    }
    /**
     * Neither local-file question is answered; like all the throwing methods, both build their
     * exception through notImplemented with the method's name as the message.
     */
    public boolean usesLocalFilePerTable() throws SQLException {
        throw notImplemented("usesLocalFilePerTable");
    }
    public boolean usesLocalFiles() throws SQLException {
        throw notImplemented("usesLocalFiles");
    }
}
