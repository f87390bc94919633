/*
 * Generates script text for every BLOB column of one catalog and schema under a repository
 * connection by running a repository query and rendering one StringTemplate per row. The
 * constructor registers a template loader rooted at a classpath directory, sets angle-bracket
 * syntax as the default lexer and loads the oracle group, which both generating methods then reuse
 * with the same query. The methods differ only in the template rendered and in whether the column
 * name is passed to it. SQL failures are logged and rethrown as IllegalStateException, so callers
 * never get a partial script.
 */
package oracle.dbtools.migration.datamove.offline;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class ClobToBlobHandler {

	protected PersistenceManager m_persistenceManager = null;
	protected DBObjectId m_connectionId = null;
	private final static String TEMPLATEPATH = "oracle/dbtools/migration/datamove/offline/streams/templates";
	private StringTemplateGroup clobTemplateGroup;
	private static String ORACLE = "oracle";
	/**
	 * Lists BLOB columns, matching the type case-insensitively, ordered by schema, table and
	 * column position so the output is grouped by table in column order.
	 */
	private static final String QUERY_FIND_BLOBS = "SELECT A.SCHEMA_NAME, "
			+ "A.TABLE_NAME, " + "B.COLUMN_NAME, " + "B.COLUMN_ORDER, "
			+ "B.NULLABLE " + "FROM MGV_ALL_TABLES A, "
			+ "MD_COLUMNS B WHERE UPPER(B.COLUMN_TYPE) = 'BLOB' "
			+ "AND A.TABLE_ID = B.TABLE_ID_FK " + "AND A.CONNECTION_ID = ? "
			+ "AND A.CATALOG_NAME = ? " + "AND A.SCHEMA_NAME = ? "
			+ "ORDER BY A.SCHEMA_NAME, " + "A.TABLE_NAME, "
			+ "B.COLUMN_ORDER "
			;
	
	public ClobToBlobHandler (DBObjectId connectionId,
			PersistenceManager persistenceManager) {
		this.m_persistenceManager = persistenceManager;
		this.m_connectionId = connectionId;
		// These are static registrations on StringTemplateGroup, so they apply to later group
		// loads as well and must precede loadGroup below.
		StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader (
				TEMPLATEPATH, getClass().getClassLoader()));
		StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
		clobTemplateGroup = StringTemplateGroup.loadGroup(ORACLE);
	}

	/*
	 * Renders the "alterTableAddClob" template for every BLOB column of the
	 * given catalog and schema.
	 */
	public String writeAddAndModify (String catalog, String schema) {
		StringBuilder sb = new StringBuilder();
		try {		
			CloseableResultSet crs = null;
			try {		
				PreparedStatement preparedStatement = m_persistenceManager
						.getPreparedStatement (QUERY_FIND_BLOBS);
				preparedStatement.setLong (1, m_connectionId.getId());
				preparedStatement.setString(2, catalog);
				preparedStatement.setString(3, schema);
				ResultSet rs = preparedStatement.executeQuery();
				crs = new CloseableResultSet (null, rs);
				while (rs.next ()) {
					String schemaName = rs.getString (1);
					String tableName = rs.getString(2);
					rs.getString (3);
					int columnOrder = rs.getInt(4);
					rs.getString(5);
					StringTemplate template = clobTemplateGroup
							.getInstanceOf("alterTableAddClob");
					template.setAttribute ("schemaName", schemaName);
					template.setAttribute ("tableName", tableName);
					// This template identifies the column by its position rather than its name.
					template.setAttribute ("columnOrder", columnOrder);
					sb.append (template.toString ());					
				}
			}
			finally {
				if (crs != null)
					crs.close();
			}
		}
		catch (SQLException sqlEx) {
			Logger log = Logger.getLogger ("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
			log.log (Level.SEVERE, "DataMove.FAILED_TO_WRITE_TO_OFFLINE_FILE", sqlEx.getLocalizedMessage());
			// The collected text is discarded and the failure propagates unchecked.
			throw new IllegalStateException (sqlEx.getLocalizedMessage(), sqlEx);
		}
		return sb.toString ();
	}

	/**
	 * Same query and loop as writeAddAndModify, but renders alterTableAddClobProcedure and also
	 * passes the column name to it.
	 */
	public String writeProcedureCallAndNotNull (String catalog, String schema) {
		StringBuffer sb = new StringBuffer();
		try {		
			CloseableResultSet crs = null;
			try {		
				PreparedStatement preparedStatement = m_persistenceManager
						.getPreparedStatement (QUERY_FIND_BLOBS);
				preparedStatement.setLong (1, m_connectionId.getId());
				preparedStatement.setString(2, catalog);
				preparedStatement.setString(3, schema);
				ResultSet rs = preparedStatement.executeQuery();
				crs = new CloseableResultSet (null, rs);
				while (rs.next ()) {
					String schemaName = rs.getString (1);
					String tableName = rs.getString(2);
					String columnName = rs.getString (3);
					int columnOrder = rs.getInt(4);
					rs.getString(5);
					StringTemplate template = clobTemplateGroup
							.getInstanceOf("alterTableAddClobProcedure");
					template.setAttribute ("schemaName", schemaName);
					template.setAttribute ("tableName", tableName);
					template.setAttribute ("columnOrder", columnOrder);
					template.setAttribute ("columnName", columnName);
					sb.append (template.toString ());					
				}
			}
			finally {
				if (crs != null)
					crs.close();
			}
		}
		catch (SQLException sqlEx) {
			Logger log = Logger.getLogger ("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
			log.log (Level.SEVERE, "DataMove.FAILED_TO_WRITE_TO_OFFLINE_FILE", sqlEx.getLocalizedMessage());
			throw new IllegalStateException (sqlEx.getLocalizedMessage(), sqlEx);
		}
		return sb.toString ();
	}
}
