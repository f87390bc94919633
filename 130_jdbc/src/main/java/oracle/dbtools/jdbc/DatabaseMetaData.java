/*
 * Answers the metadata questions for one connection, almost all of them from constants. Only
 * getURL, getUserName, getDriverName and getConnection reach the connection given to the
 * constructor, and they read it on each call rather than caching. The driver version comes from
 * two class constants. Every method that would return a catalog ResultSet throws an exception
 * built by one helper naming the method and class. Result sets are reported as forward-only and
 * read-only, batch updates as supported, and many other features as unsupported.
 */
package oracle.dbtools.jdbc;

import java.sql.RowIdLifetime;
import java.sql.SQLException;

import oracle.dbtools.jdbc.util.RestJdbcUnsupportedException;
import oracle.dbtools.jdbc.util.RestjdbcResources;

/**
 * What the REST JDBC driver knows of the database behind a connection: the connection's address,
 * user and driver, the product's naming rules; a limit not known is 0, a feature the driver does
 * not offer false. The catalog queries (tables, columns, procedures, ...) are not supported over
 * the REST-enabled SQL service.
 */
public class DatabaseMetaData implements java.sql.DatabaseMetaData {
	/**
	 * Both version parts feed getDriverVersion, which gives "1.0", and the two int getters, so a
	 * change here keeps the string and the numbers in step.
	 */
	private static final int DRIVER_MAJOR = 1;
	private static final int DRIVER_MINOR = 0;

	/**
	 * Set once at construction and used by the four connection-backed answers.
	 */
	private final Connection conn;

	/**
	 * Stores the connection as given. Nothing here checks it for null, so a null connection shows
	 * up only as a NullPointerException when one of the connection-backed methods runs.
	 */
	public DatabaseMetaData(final Connection conn) {
		this.conn = conn;
	}

	/**
	 * Returns rather than throws, so each catalog method writes throw unsupported(...) with no
	 * return statement. The message is built from the RESTJDBC_UNSUPPORTED resource, the signature
	 * and the runtime simple class name.
	 */
	private RestJdbcUnsupportedException unsupported(final String method) {
		return new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", method, getClass().getSimpleName()));
	}

	/**
	 * Succeeds only when this object is already an instance of iface, such as
	 * java.sql.DatabaseMetaData.class or this class. Anything else, such as
	 * java.sql.Connection.class, throws with both class names in the message.
	 */
	@Override
	public <T> T unwrap(final Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " is no " + iface.getName());
	}
	/**
	 * Uses the same isInstance test as unwrap, so a true answer here means unwrap with that class
	 * will not throw.
	 */
	@Override
	public boolean isWrapperFor(final Class<?> iface) throws SQLException { return iface.isInstance(this); }
	@Override
	public boolean allProceduresAreCallable() throws SQLException { return false; }
	@Override
	public boolean allTablesAreSelectable() throws SQLException { return false; }
	@Override
	public String getURL() throws SQLException { return conn.getURL(); }
	/**
	 * Reads the "user" entry of the connection's Properties. Null info gives null, and so does
	 * info with no user entry. getInfo is called twice, once to test it and once to read from it.
	 */
	@Override
	public String getUserName() throws SQLException { return conn.getInfo() == null ? null : conn.getInfo().getProperty("user"); }
	@Override
	public boolean isReadOnly() throws SQLException { return false; }
	/**
	 * Exactly one of the four null-ordering answers is true: nulls sort high, not low, at the
	 * start or at the end.
	 */
	@Override
	public boolean nullsAreSortedHigh() throws SQLException { return true; }
	@Override
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	@Override
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	/**
	 * The product name is a constant, but the version string is empty and the version numbers
	 * further down are 0, so callers cannot learn the server release from here.
	 */
	@Override
	public String getDatabaseProductName() throws SQLException { return "Oracle"; }
	@Override
	public String getDatabaseProductVersion() throws SQLException { return ""; }
	@Override
	public String getDriverName() throws SQLException { return conn.getDriverName(); }
	@Override
	public String getDriverVersion() throws SQLException { return DRIVER_MAJOR + "." + DRIVER_MINOR; }
	@Override
	public int getDriverMajorVersion() { return DRIVER_MAJOR; }
	@Override
	public int getDriverMinorVersion() { return DRIVER_MINOR; }
	@Override
	public boolean usesLocalFiles() throws SQLException { return false; }
	@Override
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	/**
	 * Unquoted identifiers are reported as stored in upper case only, and quoted ones as kept in
	 * mixed case. Each group has exactly one true storage answer, and quoted mixed case is also
	 * reported as supported.
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	/**
	 * The double quote is the character callers wrap around a name to keep its case, matching the
	 * quoted-identifier answers above.
	 */
	@Override
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	/**
	 * The keyword and function answers are empty strings, meaning lists with no entries.
	 */
	@Override
	public String getSQLKeywords() throws SQLException { return ""; }
	@Override
	public String getNumericFunctions() throws SQLException { return ""; }
	@Override
	public String getStringFunctions() throws SQLException { return ""; }
	@Override
	public String getSystemFunctions() throws SQLException { return ""; }
	@Override
	public String getTimeDateFunctions() throws SQLException { return ""; }
	/**
	 * A single backslash is reported as the escape for _ and % in the pattern arguments of the
	 * catalog methods, even though those methods throw here.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	/**
	 * $ and # are reported as usable in unquoted names beyond letters, digits and underscore.
	 */
	@Override
	public String getExtraNameCharacters() throws SQLException { return "$#"; }
	/**
	 * The SQL-feature answers that follow are fixed values, false unless a line says otherwise, so
	 * none of them depends on the server that is reached.
	 */
	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	@Override
	public boolean supportsColumnAliasing() throws SQLException { return false; }
	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	@Override
	public boolean supportsConvert() throws SQLException { return false; }
	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	@Override
	public boolean supportsTableCorrelationNames() throws SQLException { return false; }
	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	@Override
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	@Override
	public boolean supportsGroupBy() throws SQLException { return false; }
	@Override
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	@Override
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	@Override
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	@Override
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	@Override
	public boolean supportsNonNullableColumns() throws SQLException { return false; }
	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	@Override
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	@Override
	public boolean supportsOuterJoins() throws SQLException { return false; }
	@Override
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	/**
	 * Schemas are called schema and procedures procedure. The catalog term and separator are empty
	 * and each supportsCatalogsIn answer is false, so no catalog level is presented.
	 */
	@Override
	public String getSchemaTerm() throws SQLException { return "schema"; }
	@Override
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	@Override
	public String getCatalogTerm() throws SQLException { return ""; }
	@Override
	public boolean isCatalogAtStart() throws SQLException { return false; }
	@Override
	public String getCatalogSeparator() throws SQLException { return ""; }
	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	@Override
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	@Override
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	@Override
	public boolean supportsStoredProcedures() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	@Override
	public boolean supportsUnion() throws SQLException { return false; }
	@Override
	public boolean supportsUnionAll() throws SQLException { return false; }
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	/**
	 * Zero is the JDBC answer for a limit that is absent or not known, so callers must not read
	 * any of these as a cap of zero.
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	@Override
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	@Override
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	@Override
	public int getMaxConnections() throws SQLException { return 0; }
	@Override
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxIndexLength() throws SQLException { return 0; }
	@Override
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxRowSize() throws SQLException { return 0; }
	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	@Override
	public int getMaxStatementLength() throws SQLException { return 0; }
	@Override
	public int getMaxStatements() throws SQLException { return 0; }
	@Override
	public int getMaxTableNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	@Override
	public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * Read committed is reported as the default level, while supportsTransactions is false and
	 * supportsTransactionIsolationLevel is false for any level passed.
	 */
	@Override
	public int getDefaultTransactionIsolation() throws SQLException { return java.sql.Connection.TRANSACTION_READ_COMMITTED; }
	@Override
	public boolean supportsTransactions() throws SQLException { return false; }
	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return false; }
	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	/**
	 * DDL is reported as committing the open transaction rather than being ignored inside it.
	 */
	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }

	/**
	 * Each catalog query throws with its own full signature, such as getTables(String, String,
	 * String, String[]) or getSchemas() as opposed to getSchemas(String, String), so a log shows
	 * the exact overload. No argument is read.
	 */
	@Override
	public java.sql.ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		throw unsupported("getProcedures(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		throw unsupported("getProcedureColumns(String, String, String, String)");
	}

	@Override
	public java.sql.ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		throw unsupported("getTables(String, String, String, String[])");
	}
	@Override
	public java.sql.ResultSet getSchemas() throws SQLException { throw unsupported("getSchemas()"); }
	@Override
	public java.sql.ResultSet getCatalogs() throws SQLException { throw unsupported("getCatalogs()"); }
	@Override
	public java.sql.ResultSet getTableTypes() throws SQLException { throw unsupported("getTableTypes()"); }

	@Override
	public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw unsupported("getColumns(String, String, String, String)");
	}

	@Override
	public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		throw unsupported("getColumnPrivileges(String, String, String, String)");
	}

	@Override
	public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw unsupported("getTablePrivileges(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		throw unsupported("getBestRowIdentifier(String, String, String, int, boolean)");
	}

	@Override
	public java.sql.ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw unsupported("getVersionColumns(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		throw unsupported("getPrimaryKeys(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw unsupported("getImportedKeys(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw unsupported("getExportedKeys(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw unsupported("getCrossReference(String, String, String, String, String, String)");
	}
	@Override
	public java.sql.ResultSet getTypeInfo() throws SQLException { throw unsupported("getTypeInfo()"); }

	@Override
	public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		throw unsupported("getIndexInfo(String, String, String, boolean, boolean)");
	}
	/**
	 * True only for TYPE_FORWARD_ONLY; TYPE_SCROLL_INSENSITIVE, for example, gives false.
	 */
	@Override
	public boolean supportsResultSetType(int type) throws SQLException { return type == java.sql.ResultSet.TYPE_FORWARD_ONLY; }

	/**
	 * Both parts must match. Forward-only with CONCUR_UPDATABLE gives false, and so does a
	 * scrollable type with CONCUR_READ_ONLY.
	 */
	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == java.sql.ResultSet.TYPE_FORWARD_ONLY && concurrency == java.sql.ResultSet.CONCUR_READ_ONLY;
	}
	/**
	 * The visibility and detection answers are false for any type passed, including the one
	 * supported type.
	 */
	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	@Override
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	@Override
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	/**
	 * Batch updates are reported as supported, while savepoints, named parameters, multiple open
	 * results and generated keys below are not.
	 */
	@Override
	public boolean supportsBatchUpdates() throws SQLException { return true; }

	@Override
	public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw unsupported("getUDTs(String, String, String, int[])");
	}
	/**
	 * Returns the same connection object passed to the constructor, typed as java.sql.Connection.
	 */
	@Override
	public java.sql.Connection getConnection() throws SQLException { return conn; }
	@Override
	public boolean supportsSavepoints() throws SQLException { return false; }
	@Override
	public boolean supportsNamedParameters() throws SQLException { return false; }
	@Override
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }

	@Override
	public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw unsupported("getSuperTypes(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw unsupported("getSuperTables(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		throw unsupported("getAttributes(String, String, String, String)");
	}
	/**
	 * No holdability is reported as supported, yet CLOSE_CURSORS_AT_COMMIT is named as the
	 * holdability in use.
	 */
	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return false; }
	@Override
	public int getResultSetHoldability() throws SQLException { return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override
	public int getDatabaseMajorVersion() throws SQLException { return 0; }
	@Override
	public int getDatabaseMinorVersion() throws SQLException { return 0; }
	/**
	 * JDBC 4.2 is reported from constants, independent of the Java runtime in use.
	 */
	@Override
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	@Override
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	/**
	 * sqlStateSQL is the interface's own constant for SQL-standard SQLSTATE codes.
	 */
	@Override
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	@Override
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	@Override
	public boolean supportsStatementPooling() throws SQLException { return false; }
	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_VALID_FOREVER; }
	@Override
	public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw unsupported("getSchemas(String, String)"); }
	/**
	 * Stored functions through the call escape are reported as unsupported, in line with
	 * supportsStoredProcedures returning false.
	 */
	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	/**
	 * getClientInfoProperties throws like the catalog queries, so no client-info names are listed.
	 */
	@Override
	public java.sql.ResultSet getClientInfoProperties() throws SQLException { throw unsupported("getClientInfoProperties()"); }

	@Override
	public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw unsupported("getFunctions(String, String, String)");
	}

	@Override
	public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw unsupported("getFunctionColumns(String, String, String, String)");
	}

	@Override
	public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw unsupported("getPseudoColumns(String, String, String, String)");
	}

	/**
	 * Generated keys are never reported as always returned, consistent with
	 * supportsGetGeneratedKeys returning false.
	 */
	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}
}
