/*
 * Reads from the metadata repository the columns of the target connection's tables that carry a
 * REALIDENTITY property and, for each, runs a PL/SQL block on the target database that redefines
 * the column as an identity starting past the moved data. enableIdentity runs the repository query
 * through the persistence manager and wraps each row in IdentityInformation. That class loads the
 * column's INCREMENT, SEEDVALUE and LASTVALUE properties and builds the block, which
 * issueIdentityStmt executes. SQL failures are logged as warnings and not rethrown, so one bad
 * column does not stop the others.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * IdentityHandler looks up the identity columns of the tables in a target
 * connection and resets them in the database so that new values continue
 * after the moved data.
 */
public class IdentityHandler {
	protected static final int ORA_ERR_NO_SUCH_TRIGGER = 4080;
	protected static Logger s_log = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	
	/**
	 * START followed by END gives a query whose only placeholder is the connection id; each row
	 * holds schema name, table name and column id.
	 */
	private static final String GET_IDENTITY_QUERY_START = 
		"SELECT T.SCHEMA_NAME, T.TABLE_NAME, C.ID " +
		"FROM MGV_ALL_TABLES T, MD_COLUMNS C, MD_ADDITIONAL_PROPERTIES AP " +
		"WHERE T.CONNECTION_ID = ? AND ";
	private static final String GET_IDENTITY_QUERY_END = 
		"C.TABLE_ID_FK = T.TABLE_ID AND " +
		"AP.REF_ID_FK = C.ID AND " +
		"AP.REF_TYPE='MD_COLUMNS' AND " +
		"AP.PROP_KEY = 'REALIDENTITY'";
	/**
	 * This part limits the rows to the lowest derived schema id for a given source schema and
	 * derived connection, adding two placeholders after the connection id.
	 */
	private static final String GET_IDENTITY_QUERY_MIDDLE = "T.SCHEMA_ID = (SELECT MIN(DE.DERIVED_ID) FROM MD_DERIVATIVES DE WHERE DE.SRC_TYPE = 'MD_SCHEMAS' AND DE.DERIVED_TYPE = 'MD_SCHEMAS' AND DE.SRC_ID=? AND DE.DERIVED_CONNECTION_ID_FK= ?) AND ";
	
	protected DBObjectId m_connectionId;
	protected MdSchema m_schema = null;
	
	protected PersistenceManager  m_persistenceManager;
	
	public IdentityHandler(DBObjectId connectionId, PersistenceManager persistenceManager) {
		setConnectionId(connectionId);
		setPersistenceManager(persistenceManager);
		
	}
		
	void enableIdentity(Connection target, boolean qualifyNames) {
		// A null connection is rejected at once with the message under the key TriggerHandler.1.
		if (target == null) {
			throw new IllegalArgumentException(Messages.getString("TriggerHandler.1"));
		}
		ResultSet identity = null;
		try{
			String getIdentityQuery="";
			/* Use connection if we get it. */
			if (target != null) {
				getIdentityQuery = GET_IDENTITY_QUERY_START + GET_IDENTITY_QUERY_END;
			} 
			PreparedStatement stmt = m_persistenceManager.getPreparedStatement(getIdentityQuery);
			// Parameter 1 is the connection id given to the constructor.
			stmt.setLong(1, m_connectionId.getId()); // connection id 
			if (target == null) {
				if (m_schema == null) {
					s_log.warning(Messages.getString("SchemaNotProvided"));
					return;
				}
				stmt.setLong(2, m_schema.getKey().getId());
				stmt.setLong(3, m_connectionId.getId()); // connection id  for destination schema
			}
			identity = stmt.executeQuery();
		} catch (SQLException se) {
			s_log.warning(se.getLocalizedMessage());
			return;
		}
		/* If there are identities we have a valid resultSet */
		try{
			if (identity != null) {
				while(identity.next()){
					//getting ready to build SQL to enable this Identity in the Database
					IdentityInformation currIdentity = new IdentityInformation(identity, m_persistenceManager);
					int triggerOtherEnabled = 0;
					if (target != null) {
						// The result of issueIdentityStmt is not checked, so the loop moves on to
						// the next column after a failed statement.
						issueIdentityStmt(target, currIdentity.getEnableStatement(qualifyNames));
					} 
				}
			}
			identity.close();
		} catch (SQLException se){
			s_log.warning(se.getLocalizedMessage());
		}
		finally {
			CloseableResultSet.close(null, identity);
		}
	}
	public void enableIdentity(boolean qualifyNames) {
		// Passes a null connection, so the call ends in the IllegalArgumentException thrown at the
		// top of enableIdentity.
		enableIdentity(null, qualifyNames);
	}
	protected void setConnectionId(DBObjectId DBObjectId) {
		m_connectionId = DBObjectId;
	}
	/*
	 * Set schema values to prevent query from running if we have no values to get identities for.
	 */
	public void setSchema(MdSchema mdSchema) {
		m_schema = mdSchema;		
	}
	protected void setPersistenceManager(PersistenceManager persistenceManager) {
		m_persistenceManager = persistenceManager;
	}
	/**
	 * Returns true when the statement runs and false after logging a SQLException; the statement
	 * is closed on both paths.
	 */
	protected boolean issueIdentityStmt(Connection conn, String stmtTxt){
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stmt.executeUpdate(stmtTxt);
			stmt.close();
		} catch (SQLException e) {
			s_log.warning(e.getLocalizedMessage());
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException ce) {
				s_log.warning(ce.getLocalizedMessage());
			}
			return false;
		}
		return true;
	}
	protected static class IdentityInformation {
		private String m_tableName;
		private String m_columnName;
		private String m_schemaName;
		private String m_increment;
		private String m_seed;
		private String m_lastValue;
		private String m_alterstring;
		
		/**
		 * Reads columns 1 to 3 of the current row, schema, table and column id, without moving the
		 * cursor.
		 */
		public IdentityInformation(ResultSet rs, PersistenceManager persistenceManager) throws SQLException{
			m_schemaName = rs.getString(1);
			m_tableName = rs.getString(2);
			//get column specific info
			long MdColumnId = rs.getLong(3);
			MdColumn col = null;
			Throwable nested = null;
			try {
				col = MdColumn.retrieveExistingInstance(persistenceManager, new DBObjectId(MdColumnId));
			} catch (PersistenceException |  NoSuchObjectException e) {
				nested = e;
			}
			// The defaults are increment 1 with no seed and no last value, and each matching
			// property overrides them; if a key appears twice, the later value wins.
			m_increment = "1";
			m_seed = null;
			m_lastValue = null;
			if (nested != null) {
				MigrationLogUtil.logThrowable(nested.getLocalizedMessage(), this.getClass().getName(), nested);
				// A null column name makes getAlterStatement emit the error placeholder in place
				// of the identity block.
				m_columnName = null;
			} else {
				// get real identities increment properties, seed values, last values
				for (AdditionalProperty prop : col.getAdditionalProperties()) {
					if (prop.getKey().equals("INCREMENT")) {
						m_increment = prop.getValue();
					}
					if (prop.getKey().equals("SEEDVALUE")) {
						m_seed = prop.getValue();
					}
					if (prop.getKey().equals("LASTVALUE")) {
						m_lastValue = prop.getValue();
					}
				}
				m_columnName = col.getColumnName();
			}		
			}

		/**
		 * Builds the statement and normalizes the fields in place, so later calls see the same
		 * cleaned values.
		 */
		private String getAlterStatement(boolean qualifyNames){
			String asUser="N";
			if (qualifyNames)
				asUser="Y";
			StringBuffer myTable = new StringBuffer("");
			// With qualifyNames the table becomes SCHEMA.TABLE, and that form also appears in the
			// error placeholder.
			if (qualifyNames) {
				myTable.append(m_schemaName);
				myTable.append('.');
			} 
			myTable.append(m_tableName);
			/*
			 * Make sure the values we are using are valid (numeric) or null
			 */
			try {
				// Empty last and seed values become empty strings, and an empty increment becomes
				// 1; a non-numeric value in any of the three, such as seed "abc", nulls the column
				// name and leads to the placeholder below.
				if (m_lastValue==null || m_lastValue.equals("")) {
					m_lastValue = "";
				} else {
					// will throw exception if not numeric
					Long.parseLong(m_lastValue);									
				}
				if (m_seed==null || m_seed.equals("")) {
					m_seed = "";
				} else {
					// will throw exception if not numeric
					Long.parseLong(m_seed);
				}
				if (m_increment==null || m_increment.equals("")){
					m_increment = "1";
				} else {
					// will throw exception if not numeric
					Long.parseLong(m_increment);
										
				}
			} catch (NumberFormatException nfe) {
				MigrationLogUtil.logThrowable(nfe.getLocalizedMessage(), this.getClass().getName(), nfe);
				m_columnName = null;
			}
			if (m_columnName == null) {
				// just do something harmless that fails cleanly so we can see ERROR in output
				return "select 'IDENTITY ON \""+myTable.toString()+"\" ERROR' from dual--";
			}
			String newSchemaDot = "";
			if (qualifyNames)
				newSchemaDot=m_schemaName+".";
			m_alterstring =
			String.format("  /****************************************************************\n" +
			  		"  ** Set identity value: \n" +
					"  ** MIN if increment < 0 of seed, last value, MIN(current column)\n" +
					"  ** MAX if increment > 0 of seed, last value, MAX(current column)\n" +
					"  ** if everything null use 0, schema,table and column names inline\n" +
					"  ** add increment to start on a fresh entry\n" +
					"  ****************************************************************/\n");
			// Format arguments are 1 the table, possibly qualified, 2 the column, 3 the seed, 4
			// the last value and 5 the increment, and %% keeps %TYPE literal. Oracle treats the
			// empty string as NULL, so for increment 1, seed 1, no last value and MAX 500 the
			// limit is 500 and the identity starts at 501. For an empty table with seed 100 it
			// becomes 100 - 1 + 1 = 100.
			m_alterstring += String.format("DECLARE\nv_limit %1$s.%2$s%%TYPE:=null;\n"
					+ "v_seed VARCHAR2(4000 byte) := '%3$s';\nv_lastval VARCHAR2(4000 byte) := '%4$s';\n"
					+ "v_increment NUMBER := TO_NUMBER('%5$s');\n"
					+ "BEGIN\n"
					+ "    IF (v_increment<0) then\n"
					+ "        SELECT MIN(%2$s) INTO v_limit FROM %1$s;\n"
					+ "        IF ((v_lastval IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_lastval)<v_limit))) THEN\n"
					+ "            v_limit := v_lastval; \n"
					+ "        ELSIF ((v_seed IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_seed)<v_limit))) THEN\n"
					+ "            v_limit := v_seed - v_increment; \n        END IF;\n    ELSE\n"
					+ "        SELECT MAX(%2$s) INTO v_limit FROM %1$s;\n"
					+ "        IF ((v_lastval IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_lastval)>v_limit))) THEN\n"
					+ "            v_limit := v_lastval; \n"
					+ "        ELSIF ((v_seed IS NOT NULL) AND ((v_limit IS NULL) OR (TO_NUMBER(v_seed)>v_limit))) THEN\n"
					+ "            v_limit := v_seed - v_increment; \n        END IF;\n    END IF;\n"
					+ "    IF (v_limit IS NULL) then\n        IF (v_lastVal IS NULL) THEN\n"
					+ "           IF (v_seed IS NULL) THEN\n               v_limit := 0;\n"
					+ "           ELSE\n               v_limit := TO_NUMBER(v_seed) - v_increment; \n           END IF;\n"
					+ "        ELSE\n           v_limit := TO_NUMBER(v_lastval);\n"
					+ "        END IF;\n    END IF;\n"
					+ "    v_limit := v_limit + v_increment;\n"
					+ "\n     EXECUTE IMMEDIATE 'ALTER TABLE %1$s MODIFY "
					+ "(%2$s GENERATED BY DEFAULT ON NULL AS IDENTITY '||CHR(10)||\n" 
					+ "'(START WITH '||v_limit||' INCREMENT BY '||v_increment||' '||CHR(10)||\n"
					+ "' MAXVALUE 999999999999999999999999 "
					+ "MINVALUE -999999999999999999999999))';\nEND;"
					,newSchemaDot+m_tableName, m_columnName, m_seed, m_lastValue, m_increment);
			return m_alterstring;
		}
		public String getEnableStatement (boolean qualifyNames){
			// Each call rebuilds the statement and overwrites the stored text.
			return getAlterStatement(qualifyNames);
		}
	}
}
