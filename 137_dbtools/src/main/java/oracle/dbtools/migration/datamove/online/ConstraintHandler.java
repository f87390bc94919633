/*
 * Disables, and later re-enables, the constraints recorded in the migration repository for the
 * tables of one connection by issuing ALTER TABLE statements over a JDBC connection.
 * disableConstraints reads the constraint rows through the PersistenceManager. It disables each
 * one not flagged DO_NOT_ENABLE_DISABLE and records it in m_disabledConstraints.
 * reenableConstraints pops that list and enables each entry again. The list is the only state the
 * two calls share, so reenableConstraints must follow disableConstraints on the same handler.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class ConstraintHandler {
	/**
	 * Compared with SQLException.getErrorCode() in disableConstraints; a failure carrying this
	 * code is dropped without being logged.
	 */
	protected static final int ORA_ERR_NO_SUCH_CONSTAINT = 2431;
	/**
	 * Rows come back ordered by type: CHECK (1), FOREIGN KEY (2), PK (3), UNIQUE (4), so foreign
	 * keys are disabled before the keys they may reference; other types get a null code from
	 * DECODE. Column 6 is the repository id used to load the MdConstraint.
	 */
	private static final String QUERY_FIND_CONSTRAINTS = "SELECT A.SCHEMA_NAME, A.TABLE_NAME, B.NAME, B.CONSTRAINT_TYPE, "
			+ "DECODE(B.CONSTRAINT_TYPE, 'CHECK', 1, 'FOREIGN KEY',2, 'PK', 3, 'UNIQUE', 4) CONSCODE, B.ID "
			+ "FROM MGV_ALL_TABLES A, MD_CONSTRAINTS B "
			+ "WHERE A.TABLE_ID = B.TABLE_ID_FK AND A.CONNECTION_ID = ? "
			+ "ORDER BY CONSCODE";

	/**
	 * Constraints actually disabled, in the order issued; created afresh by each
	 * disableConstraints call and emptied by reenableConstraints.
	 */
	protected ArrayList<ConstraintDetail> m_disabledConstraints;
	protected DBObjectId m_connectionId;
	protected PersistenceManager m_persistenceManager;

	public ConstraintHandler(DBObjectId connectionId, PersistenceManager persistenceManager) {
		m_persistenceManager = persistenceManager;
		m_connectionId = connectionId;
	}

    /**
     * Disable the constraints of the tables belonging to this handler's connection,
     * skipping those marked DO_NOT_ENABLE_DISABLE
     * @param conn
     * @param sr qualify table names with the schema
     * @throws SQLException
     */ 
	void disableConstraints(Connection conn, boolean sr) throws SQLException {
		if (conn == null)
			throw new IllegalArgumentException(Messages
					.getString("ConstraintHandler.4"));

		// Replacing the list drops any entries left from an earlier call that were never
		// re-enabled.
		m_disabledConstraints = new ArrayList<ConstraintDetail>();

		CloseableResultSet crs = null;
		try {
			PreparedStatement sqlGetConstraints = m_persistenceManager
					.getPreparedStatement(QUERY_FIND_CONSTRAINTS);
			sqlGetConstraints.setLong(1, m_connectionId.getId());

			ResultSet rs = sqlGetConstraints.executeQuery();
			crs = new CloseableResultSet(null, rs);
			while (rs.next()) {
				ConstraintDetail cd = new ConstraintDetail(rs.getString(1), // schema
						rs.getString(2), // table
						rs.getString(3)); // constraint
				// The outer catch takes SQLExceptions from reading the id or from the ALTER TABLE;
				// the inner ones take repository lookup failures. In each case the constraint is
				// not added to the list, so it will not be re-enabled, and the loop moves on to
				// the next row.
				try {
					try {
						MdConstraint mdConstraint = MdConstraint
								.retrieveExistingInstance(m_persistenceManager,
										new DBObjectId(rs.getLong(6)));
						// A constraint carrying the DO_NOT_ENABLE_DISABLE property is left
						// untouched and not recorded.
						if (mdConstraint.getProperty("DO_NOT_ENABLE_DISABLE") == null) {
							if (conn != null)
								disableDetail(cd, conn, sr);
							m_disabledConstraints.add(cd);
						}
					} catch (PersistenceException e) {
						MigrationLogUtil
								.logThrowable(
										"DataMove.DISABLE_CONSTRAINTS_FAILED",
										new Object[] {
												Messages
														.getString("ConstraintHandler.8"),
												new LogInfo(
														Messages
																.getString("ConstraintHandler.9")) },
										e);
					} catch (NoSuchObjectException e) {
						MigrationLogUtil
								.logThrowable(
										"DataMove.DISABLE_CONSTRAINTS_FAILED",
										new Object[] {
												Messages
														.getString("ConstraintHandler.8"),
												new LogInfo(
														Messages
																.getString("ConstraintHandler.9")) },
										e);
					}
				} catch (SQLException e) {
					if (e.getErrorCode() != ConstraintHandler.ORA_ERR_NO_SUCH_CONSTAINT) {
						MigrationLogUtil
								.logThrowable(
										"DataMove.DISABLE_CONSTRAINTS_FAILED",
										new Object[] {
												Messages
														.getString("ConstraintHandler.8"),
												new LogInfo(
														Messages
																.getString("ConstraintHandler.9")) },
										e);
					}
				}

			}
		} finally {
			// A SQLException from running the query or from rs.next() leaves the method, but the
			// result set is still closed here.
			if (crs != null)
				crs.close();
		}
	}

    /**
     * Renables all constraints that were disabled
     * @param dbConn
     * @param withSchema qualify table names with the schema
     */ 
	void reenableConstraints(Connection dbConn, boolean withSchema) {
		if (dbConn == null) {
			throw new IllegalArgumentException(Messages
					.getString("ConstraintHandler.10"));
		}

		// Removing from the end re-enables in reverse order of disabling, e.g. disabled CHECK, FK,
		// PK gives PK, FK, CHECK, so referenced keys are back before the foreign keys that point
		// at them. Needs disableConstraints to have run first, since the list is null until then.
		while (m_disabledConstraints.size() > 0) {
			ConstraintDetail cd = m_disabledConstraints
					.remove(m_disabledConstraints.size() - 1);

			try {
				if (dbConn != null)
					enableDetail(cd, dbConn, withSchema);
			} catch (SQLException e) {
				// A failed enable is logged at SEVERE and not retried, because the entry has
				// already been removed.
				Logger.getLogger(
						"oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
						Level.SEVERE, "DataMove.ENABLE_CONSTRAINT_FAILED",
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * disableDetail
	 * @param cd
	 * @param dbConn
	 * @param withSchema
	 * @throws SQLException
	 */ 
	protected static void disableDetail(ConstraintDetail cd, Connection dbConn,
			boolean withSchema) throws SQLException {
		// One Statement per constraint, closed in finally; a close failure is swallowed so it
		// cannot replace an exception from executeUpdate.
		Statement sqlStatement = dbConn.createStatement();
		try {
			sqlStatement.executeUpdate(cd.toOracleDisableString(withSchema));
		} finally {
			try {
				sqlStatement.close();
			} catch (SQLException swallow) {
			}
		}
	}

	/**
	 * enableDetail
	 * @param cd
	 * @param dbConn
	 * @param withSchema
	 * @throws SQLException
	 */ 
	private static void enableDetail(ConstraintDetail cd, Connection dbConn,
			boolean withSchema) throws SQLException {
		Statement sqlStatement = dbConn.createStatement();
		try {
			sqlStatement.executeUpdate(cd.toOracleEnableString(withSchema));
		} finally {
			try {
				sqlStatement.close();
			} catch (SQLException swallow) {
			}
		}
	}


	/**
	 * ConstraintDetail
	 *
	 */ 
	public static class ConstraintDetail {
		private String m_schemaName;
		private String m_tableName;
		private String m_constraintName;

		public ConstraintDetail(String schemaName, String tableName, String constraintName) {
			setSchemaName(schemaName);
			setTableName(tableName);
			setConstraintName(constraintName);
		}
		
		public String getConstraintName() {
			return m_constraintName;
		}
		
		public String getTableName() {
			return m_tableName;
		}

		public String getSchemaName() {
			return m_schemaName;
		}
		
		protected void setConstraintName(String name) {
			m_constraintName = name;
		}
		
		protected void setTableName(String tableName) {
			m_tableName = tableName;
		}

		protected void setSchemaName(String schemaName) {
			m_schemaName = schemaName;
		}

		/**
		 * Builds e.g. ALTER TABLE HR.EMP DISABLE CONSTRAINT EMP_PK for schema HR, table EMP,
		 * constraint EMP_PK with qualifyNames true and enable false; unqualified it is ALTER TABLE
		 * EMP DISABLE CONSTRAINT EMP_PK. Names are inserted as given, without quoting.
		 */
		private String toOracleAlterStatement(boolean qualifyNames, boolean enable) {
			StringBuffer sb = new StringBuffer();
			sb.append("ALTER TABLE ");
			if (qualifyNames) {
				sb.append(getSchemaName());
				sb.append('.');
			}
			sb.append(getTableName());
			sb.append(' ');
			if (enable)
				sb.append("ENABLE");
			else
				sb.append("DISABLE");
			sb.append(" CONSTRAINT ");
			sb.append(getConstraintName());
			return sb.toString();
		}

		public String toOracleDisableString(boolean qualifyNames) {
			return toOracleAlterStatement(qualifyNames, false);
		}

		public String toOracleEnableString(boolean qualifyNames) {
			return toOracleAlterStatement(qualifyNames, true);
		}
	}	

}
