package oracle.dbtools.migration.capture;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.Quoter;

/**
 * Utility class to facilitate typical 'list of objects' queries. These are
 * performed against system catalogs using JDBC, and each resulting row is
 * stored as a captured object.
 */
public final class QueryCapture {

	// can't be created
	private QueryCapture() {
		throw new UnsupportedOperationException(oracle.dbtools.migration.core.Messages.getString("QueryCapture.0")); //$NON-NLS-1$
	}

	/**
	 * Issues the given SQL string on the supplied connection, and returns the
	 * resulting {@link ResultSet}.
	 * 
	 * @param sql
	 *            The statement to issue in String form.
	 * @param con
	 *            The Connection to issue the query on.
	 * @param context
	 *            The context for this capture, from which the statement will be
	 *            updated with the relevant parameters, where available.
	 * @return The {@link ResultSet} with the resulting rows in it.
	 * @throws SQLException 
	 */
	public static CloseableResultSet issueSQL(String sql, Connection con,
			CaptureContext context) throws SQLException {
		// Placeholders in the SQL are filled from the context before it runs.
		String updatedSql = context.applyToSQLString(sql);

		ResultSet rs = null;
		Statement st = null;
		try {
			st = con.createStatement();
			rs = st.executeQuery(updatedSql);
		} catch (SQLException e) {
			// If the query fails the statement is closed here. On success, ownership of both the
			// statement and the result set passes to CloseableResultSet.
			if (st != null) {
				st.close();
			}
			throw e;
		} catch (Exception e) {
			if (st != null) {
				st.close();
			}
			// Any non-SQL failure is rewrapped as SQLException so callers deal with a single
			// exception type. Only the message is kept.
			throw new SQLException(e.getLocalizedMessage());
		}

		return new CloseableResultSet(st, rs);
	}

	/**
	 * Performs a catalog capture
	 * 
	 * @param sql
	 *            A string containing the SQL statement to execute, within
	 *            CaptureContext.
	 * @param con
	 *            The connection object on which to perform the capture.
	 * @param storer
	 *            The object storer that actually performs the capture to local
	 *            storage.
	 * @param context
	 *            Capture context. This object lists context related
	 *            properties like current Schema (possibly Null), Audience, and
	 *            dictionary to substitute in for placemarkers in the SQL string
	 * @throws SQLException
	 * @throws PersistenceException
	 */
	public static void doCatalogCapture(String sql, Connection con,
			MigrationStorer storer, CaptureContext context)
			throws SQLException, PersistenceException {
		// set up a result set
		CloseableResultSet closeRs = issueSQL(sql, con, context);
		ResultSet rs = closeRs.getResultSet();
		try {

		while (rs.next()) {
			// this is a valid object to capture - have we been asked to cancel
			// the capture at this point?
			if (context.shouldCancel()) {
				// On cancel the cursor is closed and a cancel event (id -1) is fired before
				// returning. An exception thrown inside the loop is handled by the finally block.
				closeRs.close();
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"SCHEMA", "");
				context.getAudience().fireListeners(captureEvent);
				// get out of here now.
				return;
			}
			// process the row
			processCatalogRow(rs, storer, context);
		}
		} finally {
			// close the cursor
			closeRs.close();
		}
	}

	/**
	 * @param rs
	 *            the ResultSet objects contains the catalog information
	 * @param storer
	 *            the MigrationStorer in which to store the objects
	 * @param context
	 *            the CaptureContext in which the row is processed
	 * @throws SQLException
	 * @throws PersistenceException
	 */
	protected static void processCatalogRow(ResultSet rs,
			MigrationStorer storer, CaptureContext context)
			throws SQLException, PersistenceException {

		// Get a couple of things out of the context
		DBObjectId conId = (DBObjectId) context
				.getContextVariable("CONNECTIONID");

		MdCatalog c = new MdCatalog(conId);

		// the first column is the name of the catalog, so in the resultset
		// this will be column 1
		c.setCatalogName(rs.getString(1));

		// store the captured object
		storer.storeObject(c);
	}

	/**
	 * Performs a schema capture
	 * 
	 * @param sql
	 *            A string containing the SQL statement to execute, within
	 *            CaptureContext.
	 * @param con
	 *            The connection object on which to perform the capture.
	 * @param storer
	 *            The object storer that actually performs the capture to local
	 *            storage.
	 * @param context
	 *            Capture context. This object lists context related properties
	 *            like current Schema (possibly Null), Audience, and dictionary
	 *            to substitute in for placemarkers in the SQL string
	 * @throws PersistenceException
	 */
	public static void doSchemaCapture(String sql, Connection con,
			MigrationStorer storer, CaptureContext context)
			throws SQLException, PersistenceException {
		// set up a result set
		CloseableResultSet closeRs = issueSQL(sql, con, context);
		ResultSet rs = closeRs.getResultSet();
		try {

		while (rs.next()) {
			// this is a valid object to capture - have we been asked to cancel
			// the capture at this point?
			if (context.shouldCancel()) {
				closeRs.close();
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"SCHEMA", "");
				context.getAudience().fireListeners(captureEvent);
				// get out of here now.
				return;
			}

			// process the row
			processSchemaRow(rs, storer, context);
		}
		} finally {
			// close the cursor
			closeRs.close();
		}
	}

	/**
	 * @param rs
	 *            the ResultSet objects contains the schema information
	 * @param storer
	 *            the MigrationStorer in which to store the objects
	 * @param context
	 *            the CaptureContext in which the row is processed
	 * @throws SQLException
	 * @throws PersistenceException
	 */
	public static void processSchemaRow(ResultSet rs, MigrationStorer storer,
			CaptureContext context) throws SQLException, PersistenceException {

		CaptureAudience audience = context.getAudience();

		// Get a couple of things out of the context
		DBObjectId catId = (DBObjectId) context
				.getContextVariable("CATALOGID");
		DBObjectId conId = (DBObjectId) context
				.getContextVariable("CONNECTIONID");

		MdSchema schema = new MdSchema(catId);

		// the first column is the name of the schema
		schema.setName(rs.getString(1));

		// If the select has had the contents added, then we will
		// have an extra column in the result set.
		ResultSetMetaData m = rs.getMetaData();
		// Extra columns are stored as named properties, starting after the name in column 1.
		// For example, with 3 columns, columns 2 and 3 are added.
		if (m.getColumnCount() > 1) {
			for (int i = 2; i <= m.getColumnCount(); i++) {
				schema.addProperty(m.getColumnName(i), rs.getString(i), conId);
			}
		}

		// Event 3 is fired before the store and event 4 after it, using the same event object.
		CaptureEvent captureEvent = new CaptureEvent(
				3, "SCHEMA", schema.getName());

		audience.fireListeners(captureEvent);

		// store the captured object
		storer.storeObject(schema);

		captureEvent.setEventId(4);
		audience.fireListeners(captureEvent);

	}

	/**
	 * Performs a table capture
	 * 
	 * @param sql
	 *            A string containing the SQL statement to execute, within
	 *            CaptureContext.
	 * @param con
	 *            The connection object on which to perform the capture.
	 * @param storer
	 *            The object storer that actually performs the capture to local
	 *            storage.
	 * @param context
	 *            Capture context. This object lists context related properties
	 *            like current Schema (possibly Null), Audience, and dictionary
	 *            to substitute in for placemarkers in the SQL string
	 * @throws PersistenceException
	 */
	public static void doTableCapture(String sql, Connection con,
			MigrationStorer storer, CaptureContext context)
			throws SQLException, PersistenceException {
		// set up a result set
		CloseableResultSet closeRs = issueSQL(sql, con, context);
		ResultSet rs = closeRs.getResultSet();
		try {

		while (rs.next()) {
			// this is a valid object to capture - have we been asked to cancel
			// the capture at this point?
			if (context.shouldCancel()) {
				closeRs.close();
				CaptureEvent captureEvent = new CaptureEvent(
						-1,
						"TABLE", "");
				context.getAudience().fireListeners(captureEvent);
				// get out of here now.
				return;
			}

			// process the row
			processTableRow(rs, storer, context);
		}
		} finally {
			// close the cursor
			closeRs.close();
		}
	}

	/**
	 * Processes an individual row of the table capture
	 * 
	 * @param rs
	 *            A ResultSet object containing the table information, with
	 *            the table name in the first column
	 * @param storer
	 *            A MigrationStorer object into which the object will be stored
	 * @param context
	 *            A CaptureContext wherein the current row will be processed.
	 * @throws PersistenceException
	 * @throws SQLException
	 */
	public static void processTableRow(ResultSet rs, MigrationStorer storer,
			CaptureContext context) throws PersistenceException, SQLException {

		CaptureAudience audience = context.getAudience();

		// Get a couple of things out of the context
		DBObjectId schId = (DBObjectId) context
				.getContextVariable("SCHEMAID");
		DBObjectId conId = (DBObjectId) context
				.getContextVariable("CONNECTIONID");
		MdTable table;

		String ms = "";
		MdCatalog cat = (MdCatalog) context.getContextVariable("CATALOG");
		// The plugin is looked up by the PLUGIN context variable, and its quoter is used for each
		// part of the name.
		MigrationPlugin plugin = MigrationAddin.findPlugin((String) context.getContextVariable("PLUGIN"));
		
		// The qualified name is catalog.schema.table. The catalog part is left out when there is
		// no catalog or it is a dummy one. For example, with schema "S" and table "T" in a dummy
		// catalog the result is "S.T".
		if (cat != null && !MigrationUtils.catalogIsDummy(cat)){
			ms += quoteIfRequired(cat.getCatalogName(),plugin.getQuoter()) + ".";
		}
		// The schema part is left out when SCHEMA is null.
		if (context.getContextVariable("SCHEMA") != null) {
			ms += quoteIfRequired((String) context
					.getContextVariable("SCHEMA"),plugin.getQuoter())
					+ ".";
		}
		String tableName = rs.getString(1);

		//identifiers should be quoted if required
		ms += quoteIfRequired(tableName, plugin.getQuoter());
		
		table = new MdTable(schId, tableName,ms);

		// If the select has had the contents added, then we will
		// have an extra column in the result set.

		ResultSetMetaData m = rs.getMetaData();
		if (m.getColumnCount() > 1) {
			for (int i = 2; i <= m.getColumnCount(); i++) {
				table
						.addProperty(m.getColumnName(i), rs.getString(i), conId);
			}
		}

		// fire an event to tell the UI that an object was found.
		CaptureEvent captureEvent = new CaptureEvent(
				3, "TABLE",
				table.getTableName());
		audience.fireListeners(captureEvent);

		// store the captured object
		storer.storeObject(table);

		captureEvent.setEventId(4);
		audience.fireListeners(captureEvent);

	}
	
	/**
	 * Quotes the identifier if it contains a '.'. Otherwise sticks with
	 * unquoted
	 * @param identifier
	 * @param quoter
	 * @return the identifier, quoted if required, or null for a null identifier
	 */
	private static String quoteIfRequired(String identifier, Quoter quoter) {
		if(identifier == null){
			return null;
		}
		String retVal = identifier;
		// Only names containing a dot are quoted, since an unquoted dot would split the qualified
		// name. Other names stay as they are.
		if (identifier.indexOf('.') != -1) {
			retVal = quoter.quoteIdentifier(identifier);			
		}
		return retVal;
	}

	/**
	 * Performs a capture of a type that can be associated with an existing
	 * table. The rows are processed according to the given object type.
	 * 
	 * @param sql
	 *            A string containing the SQL statement to execute, within
	 *            CaptureContext.
	 * @param objectType
	 *            The object type associated with this capture: MD_COLUMNS,
	 *            MD_COLUMNSDEFAULTS or MD_INDEXES.
	 * @param con
	 *            The connection object on which to perform the capture.
	 * @param storer
	 *            The object storer that actually performs the capture to local
	 *            storage.
	 * @param context
	 *            Capture context. This object lists context related properties
	 *            like current Schema (possibly Null), Audience, and dictionary
	 *            to substitute in for placemarkers in the SQL string
	 * @throws PersistenceException
	 *             if the object type is not supported
	 */
	public static void doTypeCapture(String sql, String objectType,
			Connection con, MigrationStorer storer, CaptureContext context)
			throws PersistenceException, SQLException {

		// set up a result set
		CloseableResultSet closeRs = issueSQL(sql, con, context);
		ResultSet rs = closeRs.getResultSet();
		// Column positions start at 1 and go up once per row, so the query has to return the
		// columns in table order.
		int i = 1;

		while (rs.next()) {
			// this is a valid object to capture - have we been asked to cancel
			// the capture at this point?
			if (context.shouldCancel()) {
				closeRs.close();
				CaptureEvent captureEvent = new CaptureEvent(
						-1, objectType, "");
				context.getAudience().fireListeners(captureEvent);
				// get out of here now.
				return;
			}

			// Any type other than the three listed throws on the first row and leaves the cursor
			// open.
			if (objectType.equals("MD_COLUMNS")) {
				processColumnRow(rs, storer, context, i++);
			} else if (objectType
					.equals("MD_COLUMNSDEFAULTS")) {
				processColumnRowWithDefaults(rs, storer, context, i++);
			} else if (objectType
					.equals("MD_INDEXES")) {
				processIndexRow(rs, storer, context);
			} else {
				throw new PersistenceException(MessageFormat.format(oracle.dbtools.migration.core.Messages.getString("QueryCapture.13"), objectType)); //$NON-NLS-1$
			}
		}
		// close the cursor
		closeRs.close();
	}

	/**
	 * Processes a column row: name, type, precision, scale and nullability
	 * in columns 1 to 5.
	 * 
	 * @param rs
	 *            A ResultSet object containing the column information
	 * @param storer
	 *            A MigrationStorer object into which the object will be stored
	 * @param context
	 *            A CaptureContext wherein the current row will be processed.
	 * @param position
	 *            The position of the column within its table
	 * @throws PersistenceException
	 * @throws SQLException
	 */
	private static void processColumnRow(ResultSet rs, MigrationStorer storer,
			CaptureContext context, int position) throws PersistenceException,
			SQLException {
		MdColumn column;
		
		// The "parent" for a column is the table. We assume that
		// the table is already in the capture. Construct the column
		DBObjectId tabId = (DBObjectId) context
				.getContextVariable("TABLEID");
		column = new MdColumn(tabId, rs.getString(1), position);
		CaptureAudience audience = context.getAudience();

		column.setColumnType(rs.getString(2));
		// getInt returns 0 for SQL NULL, so a missing precision or scale is stored as 0.
		column.setPrecision(rs.getInt(3));
		column.setScale(rs.getInt(4));

		String nullStr = rs.getString(5);
		// Only "Y" in any case or "1" count as nullable. Every other value becomes "N". A null in
		// column 5 throws NullPointerException.
		if (nullStr.toUpperCase().equals("Y") || nullStr.equals("1")) {
			nullStr = "Y"; //$NON-NLS-1$
		} else {
			nullStr = "N"; //$NON-NLS-1$
		}
		column.setNullable(nullStr);

		CaptureEvent captureEvent = new CaptureEvent(
				3, "COLUMN",
				column.getColumnName());
		audience.fireListeners(captureEvent);

		// store the captured object
		storer.storeObject(column);

		captureEvent.setEventId(4);
		audience.fireListeners(captureEvent);
	}

	/**
	 * Like processColumnRow(), with the default value in column 6.
	 * 
	 * @param rs
	 * @param storer
	 * @param context
	 * @param position
	 * @throws PersistenceException
	 * @throws SQLException
	 */
	private static void processColumnRowWithDefaults(ResultSet rs,
			MigrationStorer storer, CaptureContext context, int position)
			throws PersistenceException, SQLException {
		MdColumn column;
		
		// The "parent" for a column is the table. We assume that
		// the table is already in the capture. Construct the column
		DBObjectId tabId = (DBObjectId) context
				.getContextVariable("TABLEID");
		column = new MdColumn(tabId, rs.getString(1), position);
		CaptureAudience audience = context.getAudience();

		column.setColumnType(rs.getString(2));
		column.setPrecision(rs.getInt(3));
		column.setScale(rs.getInt(4));

		String nullStr = rs.getString(5);
		if (nullStr.toUpperCase().equals("Y") || nullStr.equals("1")) {
			nullStr = "Y"; //$NON-NLS-1$
		} else {
			nullStr = "N"; //$NON-NLS-1$
		}
		column.setNullable(nullStr);
		// Column 6 holds the default value and may be null.
		column.setDefaultValue(rs.getString(6));
		CaptureEvent captureEvent = new CaptureEvent(
				3, "COLUMN",
				column.getColumnName());
		audience.fireListeners(captureEvent);

		// store the captured object
		storer.storeObject(column);

		captureEvent.setEventId(4);
		audience.fireListeners(captureEvent);
	}

	/**
	 * Index rows are currently not processed.
	 * 
	 * @param rs
	 * @param storer
	 * @param context
	 * @throws PersistenceException
	 * @throws SQLException
	 */
	private static void processIndexRow(ResultSet rs, MigrationStorer storer,
			CaptureContext context) throws PersistenceException, SQLException {

	}

}
