package oracle.dbtools.migration.workbench.mysql4;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.capture.QueryCapture;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.mysql3.MySQLCapturer;

public class MySQL4Capturer extends MySQLCapturer {

	private static MySQL4CaptureQueries s_captureQueries;
	
	public MySQL4Capturer(MigrationStorer storer,Connection sourceConn) {
		super(storer, sourceConn);
	}
	
	/**
	 * The order must match the SHOW COLUMNS output of MySQL 4.1 and later, since the positions
	 * become column indexes.
	 */
	private String m_captureColumn[] = new String[] {Black4Messages.getString("MySQL4Capturer.Field")
													,Black4Messages.getString("MySQL4Capturer.Type")
													,Black4Messages.getString("MySQL4Capturer.Collation")
													,Black4Messages.getString("MySQL4Capturer.Null")
													,Black4Messages.getString("MySQL4Capturer.Key")
													,Black4Messages.getString("MySQL4Capturer.Default")
													,Black4Messages.getString("MySQL4Capturer.Extra")
													,Black4Messages.getString("MySQL4Capturer.Priv")
													,Black4Messages.getString("MySQL4Capturer.comment")};
	
	/**
	 * Shared across instances and created lazily without synchronization.
	 */
	public CaptureQueries getCaptureQueries() {
		if (s_captureQueries == null) {
			s_captureQueries = new MySQL4CaptureQueries();
		}
		return s_captureQueries;
	}
	
	/**
	 * Returns the 1-based result-set column for a SHOW COLUMNS field name; an unknown name maps to
	 * column 1.
	 */
	protected int getColumnCaptureInfo(String columnName) {
		int columnIndexToPullData = 1; //UNCHANGED FOR EVERYTHING UNDER v4.1
		// Servers before 4.1 use the parent class's column layout.
		if (m_minorVersion < 1) {
			return super.getColumnCaptureInfo(columnName);
		}
		for (int i = 0; i < m_captureColumn.length; i++) {
			if (m_captureColumn[i].equalsIgnoreCase(columnName)) {
				// Array position plus one gives the JDBC index, e.g. "Type" at position 1 is
				// column 2.
				return i+1;
			}
		}
		return columnIndexToPullData;
	}
	
	/**
	 * Capture index information
	 */
	protected void captureIndexForTable(CaptureContext context,MigrationObjectFilter filter) 
		throws SQLException, PersistenceException {

		HashSet indexFilter = new HashSet();
		//If the filter type is FILTER_TYPE_FILTER_FOR then we must also load up a list of all indexes
		//we are interested in.
		StringBuffer sqlBuffer = new StringBuffer("SHOW INDEX FROM `${schema}`.`${table}`");
		processFilter(filter, sqlBuffer, indexFilter, "MD_INDEXES");

		MdIndexe indexe = null;
		MdIndexe currentIndex = null;
		String indexString = sqlBuffer.toString();
		CloseableResultSet closeableDatabaseIndexes = QueryCapture.issueSQL(indexString,m_sourceConnection,context);
		try {
		ResultSet databaseIndexes = closeableDatabaseIndexes.getResultSet();
		// Rows of one index arrive consecutively, and each inner loop reads ahead until the name
		// in column 3 changes, so the outer loop must not call next() again.
		boolean rsEOF = !databaseIndexes.next();
		while (!rsEOF) {
			int seqNum = 1;
			String indexType=null;
			// On cancel, the result set is closed before returning so the cursor is not left open.
			if (context.shouldCancel()) {
				CaptureEvent be1 = new CaptureEvent(-1,Black4Messages.getString("MySQL4Capturer.index"),"");
				context.getAudience().fireListeners(be1);
				closeableDatabaseIndexes.close();
				return;
			}
			// Column 3 is Key_name, column 2 is Non_unique and column 5 is Column_name in SHOW
			// INDEX output.
			String indexName = databaseIndexes.getString(3);
			//If we are processing in allow all mode (FILTER_TYPE_NONE) or if the index is in the
			//filter list then continue.  Otherwise go to the next index row
			if (filter != null && filter.getFilterType() == 1 
				&& !indexFilter.contains(indexName)) {
				rsEOF = !databaseIndexes.next();
				continue;
			}
			DBObjectId btid = (DBObjectId)context.getContextVariable("TABLEID");
			boolean unique = (databaseIndexes.getInt(2) == 0);
			//is this an primary key index, in MySQL, primary key indices are always called 'PRIMARY'
			currentIndex = new MdIndexe(btid);
			currentIndex.setIndexName(databaseIndexes.getString(3));
			String command = "SHOW COLUMNS FROM `" + context.applyToSQLString("${schema}") + "`.`" + databaseIndexes.getString(1) + "`";
			CloseableResultSet closeableDBPrimary = QueryCapture.issueSQL(command,m_sourceConnection,context);
			ResultSet dbPrimary = closeableDBPrimary.getResultSet();
			//get the column information for this index
			String keyType = "";
			try {
			while(dbPrimary.next()) {
				if (dbPrimary.getString(1).equals(databaseIndexes.getString(5))) {
					keyType = dbPrimary.getString(4);
					break;
				}
			}
			} finally {
				closeableDBPrimary.close();
			}
			// Only the unique index named PRIMARY whose column is reported with key type PRI is
			// stored as a primary-key constraint.
			boolean primaryConstIndex = keyType.startsWith("PRI") && unique && databaseIndexes.getString(3).equals("PRIMARY");
			if (primaryConstIndex) {
				//Since this index is actually a constraint, create a constraint object instead of the index
				MdConstraint pindexConstraint = createPrimaryIndexConstraint(context,databaseIndexes.getString(3),btid);
				//a MySQL index may have different columns, make sure to store these details.
				while (true) {
					createPrimaryIndexConstraintDetails(context,pindexConstraint,databaseIndexes.getString(5),seqNum++,btid);
					rsEOF = !databaseIndexes.next();
					if (rsEOF || !databaseIndexes.getString(3).equals(pindexConstraint.getObjectName())) {
						break;
					}
				}
				// The inner loop has already moved to the next index's first row, or to the end.
				continue;
			}
			//otherwise this is a regular index
			currentIndex = new MdIndexe(btid);
			currentIndex.setIndexName(databaseIndexes.getString(3));
			if (unique) {
				indexType = "UNIQUE";
			} else {
				indexType = "NON_UNIQUE";
			}
			currentIndex.setIndexType(indexType);
			CaptureEvent be1 = new CaptureEvent(3,MigrationAddinArb.getString("MD_INDEXES"),currentIndex.getIndexName());
			context.getAudience().fireListeners(be1);
			// Stored before its columns are added so the details can refer to the saved index.
			currentIndex = (MdIndexe)getStorer().storeObject(currentIndex);
			be1.setEventId(4);
			context.getAudience().fireListeners(be1);
			while (true) {
				//a MySQL index may have different columns, make sure to store these details.
				createIndexDetails(context,currentIndex,databaseIndexes,seqNum++);
				rsEOF = !databaseIndexes.next();
				if (rsEOF || !databaseIndexes.getString(3).equals(currentIndex.getIndexName())) {
					break;
				}
			}
		}
		} finally {
			closeableDatabaseIndexes.close();
		}
	}

}
