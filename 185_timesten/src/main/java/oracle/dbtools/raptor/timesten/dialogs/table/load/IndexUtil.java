package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;

public class IndexUtil {
	/**
	 * Placeholders #towner# and #tname# are replaced by plain text substitution, so every value
	 * put into them must first go through literal().
	 */
	private static String getPKeysByTable = "SELECT CONSTRAINT_NAME, INDEX_NAME FROM ALL_CONSTRAINTS"
			+ " WHERE CONSTRAINT_TYPE = 'P' AND STATUS = 'ENABLED' AND VALIDATED = 'VALIDATED' AND OWNER = '#towner#'"
			+ " AND TABLE_NAME = '#tname#'";
	
	private static String getUKeysByTable = "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS"
			+ " WHERE CONSTRAINT_TYPE = 'U' AND STATUS = 'ENABLED' AND VALIDATED = 'VALIDATED' AND OWNER = '#towner#'"
			+ " AND TABLE_NAME = '#tname#'";
	
	/**
	 * Only valid indexes of the listed types on tables or views are returned. Any other index type
	 * is never copied.
	 */
	private static String getIndexesByTable = "SELECT OWNER, INDEX_NAME, INDEX_TYPE, TABLE_TYPE, UNIQUENESS"
			+ " FROM ALL_INDEXES WHERE TABLE_OWNER = '#towner#' AND TABLE_NAME = '#tname#' AND STATUS = 'VALID'"
			+ " and INDEX_TYPE IN ('NORMAL', 'FUNCTION-BASED NORMAL', 'BITMAP', 'IOT_TOP') AND TABLE_TYPE IN ('TABLE', 'VIEW') ORDER BY TABLE_OWNER, TABLE_NAME";

	private static String getIndexColumns = "SELECT COLUMN_NAME, COLUMN_POSITION, DESCEND FROM ALL_IND_COLUMNS "
			+ "WHERE INDEX_OWNER = '#iowner#' AND INDEX_NAME = '#iname#' ORDER BY COLUMN_POSITION";
	
	private static String getIndexExpressions = "SELECT COLUMN_EXPRESSION FROM ALL_IND_EXPRESSIONS "
			+ "WHERE INDEX_OWNER = '#iowner#' AND INDEX_NAME = '#iname#' AND COLUMN_POSITION = #colpos#";
			
	public static List<IndexInfo> getIndexesFromOracle(TimesTenPassthrough tpt, String owner, String table) throws SQLException {
		List<IndexInfo> indexesList = new LinkedList<IndexInfo>();
		
		// The owner and table are escaped before substitution. For example, O'NEIL becomes
		// O''NEIL, which keeps the quoted literal closed.
		String getIndexesByTableStmnt = getIndexesByTable.replace("#towner#", literal(owner)).replace("#tname#", literal(table));
		
		// Get the list of Primary Key names
		List<String> primaryKeysNames = getKeys(tpt, owner, table, IndexInfo.ConstraintType.PRIMARY);
		// Get the list of Unique Key names
		List<String> uniqueKeysNames = getKeys(tpt, owner, table, IndexInfo.ConstraintType.UNIQUE);
		
		List<Object[]> indexQueryResult = tpt.executeQueryOnOracle(getIndexesByTableStmnt);
		
		// Each row holds OWNER, INDEX_NAME, INDEX_TYPE, TABLE_TYPE and UNIQUENESS in that order.
		// TABLE_TYPE at [3] is not read.
		for (Object[] indexRecord : indexQueryResult) {
			IndexInfo index = new IndexInfo((String)indexRecord[1], (String)indexRecord[0],
					(String)indexRecord[2], (String) indexRecord[4]); 
			setIndexColumns(tpt, index);
			
			// An index is tagged with a constraint type only when its name matches the index name
			// of a primary key or the name of a unique constraint. This links a constraint to its index by name alone.
			if (primaryKeysNames.contains(index.getName())) {
				index.setConstraintType(IndexInfo.ConstraintType.PRIMARY); 
			}
			
			// This check runs after the primary-key check, so if a name is in both lists the index
			// ends up tagged UNIQUE.
			if (uniqueKeysNames.contains(index.getName())) {
				index.setConstraintType(IndexInfo.ConstraintType.UNIQUE);
			}
			
			indexesList.add(index);
		}
		
		return indexesList;
	}
	
	/**
	 * Retrieves and puts the columns for the given index to the ColumnInfo list
	 */
	private static void setIndexColumns(TimesTenPassthrough tpt, IndexInfo index) throws SQLException {
		String getIndexColumnsStmnt = getIndexColumns.replace("#iowner#", literal(index.getOwner())).replace("#iname#", literal(index.getName()));
		
		// #colpos# is left in place here and filled in once per column inside the loop below.
		String getIndexExpsStmnt = getIndexExpressions.replace("#iowner#", literal(index.getOwner())).replace("#iname#", literal(index.getName()));
		
		List<Object[]> indexColumnsResult = tpt.executeQueryOnOracle(getIndexColumnsStmnt);
		
		for (Object[] indexCol : indexColumnsResult) {
			// Oracle returns COLUMN_POSITION as a NUMBER, which arrives as a BigDecimal. A
			// different driver mapping would make this cast fail.
			BigDecimal position = (BigDecimal)indexCol[1];
			IndexInfo.ColumnInfo colInfo = index.new ColumnInfo((String)indexCol[0], (String)indexCol[2], position.intValue());
			/* Check if the column is an index expression and get its value */
			List<Object[]> expressionResult = tpt.executeQueryOnOracle(getIndexExpsStmnt.replace("#colpos#", String.valueOf(colInfo.getPosition())));
			if (!expressionResult.isEmpty()){
				colInfo.setExpression((String)expressionResult.get(0)[0]);
			}
			
			index.getColumns().add(colInfo);
		}
	}
	
	/**
	 * Return the list of Primary Keys or Unique Keys names
	 */
	private static List<String> getKeys(TimesTenPassthrough tpt, String owner, String table, IndexInfo.ConstraintType type) throws SQLException {
		List<String> keysNames = new LinkedList<String>();
		// If the type is neither PRIMARY nor UNIQUE, the statement stays empty and is still sent
		// to executeQueryOnOracle.
		String getKeysStmnt = "";
		
		if (type == IndexInfo.ConstraintType.PRIMARY) {
			getKeysStmnt = getPKeysByTable
						.replace("#towner#", literal(owner)).replace("#tname#", literal(table));
		} else if (type == IndexInfo.ConstraintType.UNIQUE) {
			getKeysStmnt = getUKeysByTable
					.replace("#towner#", literal(owner)).replace("#tname#", literal(table));
		}
		
		List<Object[]> indexQueryResult = tpt.executeQueryOnOracle(getKeysStmnt);
		
		for (Object[] indexRecord : indexQueryResult) {
			keysNames.add((String)indexRecord[type == IndexInfo.ConstraintType.PRIMARY ? 1 : 0]);
		}
		
		return keysNames;
	}
	
	/**
	 * This method never throws. Every outcome, including "already exists", is recorded in the
	 * index's status and message instead.
	 */
	public static void createTTIndex(Connection conn, IndexInfo index, String table, String owner) {
		Statement stmnt = null;
		String crStmnt = "";
		try {
			// The existence check runs first so that an existing index is reported without running
			// any DDL.
			if (existTTIndex(conn, index, table, owner)) {
				StringBuilder sb = new StringBuilder(MessageFormat.format(
						Messages.getString("LoadTablesFromOracle.indexCreationError"),
						index.getTTName())); //$NON-NLS-1$	
				sb.append(" ");//$NON-NLS-1$
				sb.append(Messages.getString("LoadTablesFromOracle.indexCreationIdxAlreadyExists")); //$NON-NLS-1$	
				index.setStatusMsg(sb.toString());
				index.setIndexStatus(IndexInfo.IndexStatus.ERROR_NOT_CREATED);
				return;
			}
			stmnt = conn.createStatement();
			crStmnt = getIndexCreateStatement(index, table, owner);
			stmnt.execute(crStmnt);
			// ALTER TABLE ADD UNIQUE gives no name, so TimesTen picks one. That name has to be
			// read back, or the status message would show a stale name.
			if (index.getConstraintType() == IndexInfo.ConstraintType.UNIQUE) {
				//For a Unique Constraint the TimesTen index name is retrieved from the SYS.INDEXES table.
				index.setTTName(getTTIndexName(conn,owner,table,index.getColumns().get(0).getName()));
			}
			
			index.setStatusMsg(MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationCreatedIdxMsg"), //$NON-NLS-1$
					index.getTTName()));
			index.setIndexStatus(IndexInfo.IndexStatus.CREATED);

		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder(MessageFormat.format(
					Messages.getString("LoadTablesFromOracle.indexCreationError"),
					index.getTTName())); //$NON-NLS-1$	
			sb.append(" ");//$NON-NLS-1$
			sb.append(e.getMessage());
			index.setStatusMsg(sb.toString());
			index.setIndexStatus(IndexInfo.IndexStatus.ERROR_NOT_CREATED);
			
		} finally {
			// A failure while closing is ignored so that it cannot replace the status already
			// recorded.
			try {
				if (stmnt != null)
					stmnt.close();
			} catch (SQLException e) {
			}
		}
	}
	
	/*
	 * Checks that TimesTen index exists for the given index info.
	 * For UNIQUE constraint checks that the column has Unique Index in Satellite 
	 * */
	private static boolean existTTIndex(Connection conn, IndexInfo index, String table, String owner) throws SQLException{
		String checkIndexExistsStmnt;
		ResultSet rs1= null;
		boolean indexExists= false;
		// This single Statement is reused for each query, and running a new query closes the
		// previous ResultSet. The statement is closed when the method exits.
		Statement stmnt = conn.createStatement();
		try {
		
		// Get table ID
		rs1 = stmnt.executeQuery("SELECT TBLID FROM SYS.TABLES WHERE TBLNAME = '#tname#' AND TBLOWNER = '#towner#'"
				.replace("#tname#", literal(table)).replace("#towner#", literal(owner)));
		// If the table is not found in SYS.TABLES, the method reports that no index exists.
		if (rs1.next()) {
			long tblId = rs1.getLong(1);
			
			// For non-unique cases, existence is matched by the TimesTen name of the index, the
			// owner and the table id.
			if (index.getConstraintType() != IndexInfo.ConstraintType.UNIQUE) {
				// Check for Primary Key, BITMAP and other types of indexes
				checkIndexExistsStmnt = "SELECT IXTYPE, ISUNIQUE, ISPRIMARY FROM SYS.INDEXES WHERE IXNAME = '#iname#' AND IXOWNER = '#iowner#' AND TBLID = #tblid#"
							.replace("#iname#", literal(index.getTTName()))
							.replace("#iowner#", literal(owner))
							.replace("#tblid#", String.valueOf(tblId));
				
				indexExists = stmnt.executeQuery(checkIndexExistsStmnt).next();
			} else {
				//Unique constraint case
				
				ResultSet rs3 = stmnt.executeQuery("SELECT COLOPTIONS FROM SYS.COLUMNS WHERE ID = #id# AND COLNAME = '#colname#'"
											.replace("#id#", String.valueOf(tblId))
											.replace("#colname#", literal(index.getColumns().get(0).getName())));
				
				//COLOPTIONS is a hexadecimal bit mask; a value of 8 or higher is treated as a unique column
				if (rs3.next() && Integer.parseInt(rs3.getString(1), 16) >= 8) {
					indexExists = true;
				}
			}
		}
		} finally {
			if(stmnt != null)
				stmnt.close();
		}
		
		return indexExists;
	}
	
	/**
	 * Generates the CREATE INDEX or ALTER TABLE ADD statement
	 */
	private static String getIndexCreateStatement(IndexInfo index, String table, String owner) {
		StringBuilder sb = new StringBuilder("");
		
		if (index.getConstraintType() == IndexInfo.ConstraintType.NONE) {
			sb.append("CREATE ");
			// BITMAP takes priority over UNIQUE, so a unique bitmap index is created without the
			// UNIQUE keyword.
			if (index.getType().equalsIgnoreCase("BITMAP"))
				sb.append("");
			else if (index.isUnique())
				sb.append("UNIQUE ");
				
			sb.append("INDEX ");
			sb.append(owner+"."+index.getTTName());
			sb.append(" ON ");
			sb.append(owner+"."+table);
			sb.append(" (");
			
			List<IndexInfo.ColumnInfo> cols = index.getColumns();
			int colsCount = cols.size();
			int count = 0;
			
			for (IndexInfo.ColumnInfo indexCol : index.getColumns()) {
				count++;
				// An empty expression means a plain column. A null expression would throw here.
				if (!indexCol.getExpression().equals("")) {
					sb.append(indexCol.getExpression());
				} else {
					sb.append(indexCol.getName());
				}
				// A comma is added after every column except the last. For example, three columns
				// produce "A, B, C".
				if (cols.size() > 1 && count < colsCount){
					sb.append(", ");
				}
			}
			
			sb.append(")");
		} else {
			sb.append("ALTER TABLE ");
			sb.append(owner+"."+table);	
			sb.append(" ADD");
			
			// Only column 0 is emitted. Any further columns of a multi-column unique key are
			// dropped.
			if (index.getConstraintType() == IndexInfo.ConstraintType.UNIQUE) {// Only single column supported
				sb.append(" UNIQUE (");
				sb.append(index.getColumns().get(0).getName());
			} else if (index.getConstraintType() == IndexInfo.ConstraintType.PRIMARY) {
				sb.append(" CONSTRAINT ");
				sb.append(index.getTTName());
				sb.append(" PRIMARY KEY ");
				sb.append("(");
				
				List<IndexInfo.ColumnInfo> cols = index.getColumns();
				int colsCount = cols.size();
				int count = 0;
				
				for (IndexInfo.ColumnInfo indexCol : index.getColumns()) {
					count++;
					if (!indexCol.getExpression().equals("")) {
						sb.append(indexCol.getExpression());
					} else {
						sb.append(indexCol.getName());
					}
					if (cols.size() > 1 && count < colsCount){
						sb.append(", ");
					}
				}
			}
			
			// This closes the parenthesis opened by either the UNIQUE branch or the PRIMARY KEY
			// branch.
			sb.append(")");
		}
		
		return sb.toString();
	}
	
	/**
	* Gets the index name from the Satellite SYS table based on the given separate
	* parameters.
	*/
	private static String getTTIndexName(Connection conn, String owner, String table, String col)
														throws SQLException
	{
		ResultSet rs1= null;
		ResultSet rs2= null;
		String tblName = table;
		String getTTUniqueIndexName = "SELECT IXNAME FROM SYS.INDEXES WHERE TBLID = #tblid# AND KEYCOLS = 0x#keycols#";

		String indexName = "";
		
		Statement stmnt = conn.createStatement();
		try {
		
		// Get table ID
		rs1 = stmnt.executeQuery("SELECT TBLID FROM SYS.TABLES WHERE TBLNAME = '#tname#' AND TBLOWNER = '#towner#'"
				.replace("#tname#", literal(tblName)).replace("#towner#", literal(owner)));
		if (rs1.next()) {
			int tblId = rs1.getInt(1);
			
			// Get column number in the table
			rs2 = stmnt.executeQuery("SELECT COLNUM FROM SYS.COLUMNS WHERE ID = #id# AND COLNAME = '#colname#'"
					.replace("#id#", String.valueOf(tblId)).replace("#colname#", literal(col)));
			if (rs2.next()) {
				// COLNUM is read as a number and written in hex after the 0x prefix. For example,
				// 10 becomes 0xa.
				int keyCols = rs2.getInt(1);

				// Get TT index name
				rs2 = stmnt.executeQuery(getTTUniqueIndexName.replace("#tblid#", String.valueOf(tblId)).replace("#keycols#", Integer.toHexString(keyCols)));
				if (rs2.next()) {
					// If any lookup finds nothing, an empty name is returned.
					indexName = rs2.getString(1).trim();//the name may be padded with trailing spaces
				}
			}
		}
		} finally {
			if (stmnt != null) stmnt.close();
		}
		
		return indexName;
	}
	
	/**
	 * Returns the value for use inside a single-quoted SQL string literal.
	 */
	private static String literal(String value) {
		// Only single quotes are doubled. A null value throws a NullPointerException.
		return value.replace("'", "''");
	}
	
}
