/*
 * Collects the constraints of one catalog and schema under a repository connection, ordered for
 * either enabling or disabling them in offline scripts. It uses the connection id and persistence
 * manager held by its ConstraintHandler superclass, picks one of two queries by mode, and loads
 * each constraint's metadata object to drop those carrying the DO_NOT_ENABLE_DISABLE property. A
 * metadata lookup failure is logged and only that constraint is left out.
 */
package oracle.dbtools.migration.datamove.offline;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.online.ConstraintHandler;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class OfflineConstraintHandler extends ConstraintHandler {
	/**
	 * DECODE ranks types for disabling: check first, then foreign keys, primary keys and unique
	 * keys; any other type gets a NULL rank and, in Oracle's ascending order, sorts last. Order
	 * within one rank is not fixed.
	 */
	private static final String QUERY_FIND_CONSTRAINTS_OFF = "SELECT A.SCHEMA_NAME, "
			+ "A.TABLE_NAME, "
			+ "B.NAME, "
			+ "B.CONSTRAINT_TYPE, "
			+ "DECODE(B.CONSTRAINT_TYPE, 'CHECK', 1, 'FOREIGN KEY',2, 'PK', 3, 'UNIQUE',"
			+ " 4) CONSCODE, " + "B.ID "
			+ "FROM MGV_ALL_TABLES A, MD_CONSTRAINTS B "
			+ "WHERE A.TABLE_ID = B.TABLE_ID_FK "
			+ "AND A.CONNECTION_ID = ? AND A.CATALOG_NAME = ? "
			+ "AND A.SCHEMA_NAME = ? " + "ORDER BY CONSCODE";

	/**
	 * Enabling reverses that order, so primary and unique keys are enabled before the foreign keys
	 * that reference them and check constraints come last.
	 */
	private static final String QUERY_FIND_CONSTRAINTS_ON = "SELECT A.SCHEMA_NAME, "
		+ "A.TABLE_NAME, "
		+ "B.NAME, "
		+ "B.CONSTRAINT_TYPE, "
		+ "DECODE(B.CONSTRAINT_TYPE, 'PK', 1, 'UNIQUE', 2, 'FOREIGN KEY' ,3, 'CHECK',"
		+ " 4) CONSCODE, " + "B.ID "
		+ "FROM MGV_ALL_TABLES A, MD_CONSTRAINTS B "
		+ "WHERE A.TABLE_ID = B.TABLE_ID_FK " + "AND A.CONNECTION_ID = ? AND A.CATALOG_NAME = ? "
		+ "AND A.SCHEMA_NAME = ? " + "ORDER BY CONSCODE";
	
	/**
	 * The only two mode values getConstraints accepts.
	 */
	public final static String CONSTRAINTS_ON = "CONSTRAINTS_ON";
	public final static String CONSTRAINTS_OFF = "CONSTRAINTS_OFF";
	
	public OfflineConstraintHandler(DBObjectId m_connectionId, 
			PersistenceManager persistenceManager) {
		super(m_connectionId, persistenceManager);
	}
	
	/**
	 * Returns the constraints of the given catalog and schema, ordered for
	 * enabling (CONSTRAINTS_ON) or disabling (CONSTRAINTS_OFF). Constraints
	 * carrying the DO_NOT_ENABLE_DISABLE property are skipped.
	 * 
	 * @param catalog
	 * @param schema
	 * @param mode
	 * @return
	 */
	public ArrayList<ConstraintDetail> getConstraints (String catalog, String schema, String mode) {		
		ArrayList<ConstraintDetail> constraintDetails = new ArrayList<ConstraintDetail> ();
		PreparedStatement statement = null;
		CloseableResultSet crs = null;
		try {
			// The mode must be CONSTRAINTS_ON or CONSTRAINTS_OFF; no statement is prepared for any
			// other value.
			if (mode.equals (CONSTRAINTS_ON)) 
				statement = m_persistenceManager
					.getPreparedStatement(QUERY_FIND_CONSTRAINTS_ON);
			else if (mode.equals (CONSTRAINTS_OFF)) 
				statement = m_persistenceManager
					.getPreparedStatement(QUERY_FIND_CONSTRAINTS_OFF);

			statement.setLong(1, m_connectionId.getId());
			statement.setString (2, catalog);
			statement.setString(3, schema);
			statement.toString ();
			ResultSet rs = statement.executeQuery();
			crs = new CloseableResultSet (null, rs);
			while (rs.next()) {
				// Built from schema, table and constraint name; column 6, the constraint id, is
				// used only to load the metadata object.
				ConstraintDetail sd = new ConstraintDetail (
						rs.getString(1), rs.getString(2), rs.getString (3));
				try {
					DBObjectId constraintId = new DBObjectId (rs.getLong (6));
					MdConstraint constraint = MdConstraint.retrieveExistingInstance (m_persistenceManager, 
							constraintId);
					String doNotDisableProperty = 
							constraint.getProperty ("DO_NOT_ENABLE_DISABLE");
					// Any non-null value of the property, whatever it says, excludes the
					// constraint in both modes.
					if (doNotDisableProperty != null)
						continue;
					constraintDetails.add (sd);
				} catch (PersistenceException e) {
					MigrationLogUtil
					.logThrowable(
							"DataMove.DISABLE_CONSTRAINTS_FAILED",
							new Object[] {
							oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.8"),
									new LogInfo (
											oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.9"))
							}, e);
				} catch (NoSuchObjectException e) {
					MigrationLogUtil
					.logThrowable(
							"DataMove.DISABLE_CONSTRAINTS_FAILED",
							new Object[] {
							oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.8"),
									new LogInfo (
											oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.9"))
							}, e);				}

			}
		} catch (SQLException e) {
			// On SQL failure the error is logged and the constraints gathered so far are returned,
			// so the list may be partial or empty.
			MigrationLogUtil
			.logThrowable(
					"DataMove.DISABLE_CONSTRAINTS_FAILED",
					new Object[] {
					oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.8"),
							new LogInfo (
									oracle.dbtools.migration.datamove.online.Messages.getString("ConstraintHandler.9"))
					}, e);
			return constraintDetails;
		} finally {
			// Releases the cursor on both the normal and the early-return path.
			if (crs != null)
				crs.close();
		}
		return constraintDetails;
	}
}
