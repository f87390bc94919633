/*
 * Shows index details for a TimesTen table, materialized view or index in the inherited table
 * component. createTableModel builds MyTableModel once, re-runs init on later refreshes, and fires
 * a data-changed event on the event dispatch thread. init reads the table id and column count,
 * plus the index id for indexes, from sys.tables and sys.indexes, and loads the table's column
 * names from SYS.COLUMNS. It then queries sys.indexes and turns type codes, flag bytes and the
 * packed key column list into display values. Finished rows are published as a whole list through
 * a volatile field, so getValueAt always reads one consistent list.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * View for properties of a TimesTen index
 * 
 */
public class TableIndexViewer extends TTTableViewer {
    
	/**
	 * Created on the first createTableModel call and kept; later calls only reload it.
	 */
	private TableIndexViewer.MyTableModel _model;
    
    /** Logger */
    protected static Logger _logger =  Logger.getLogger( TableIndexViewer.class.getPackage().getName() );

    /**
     * GetPurposeTxt - returns purpose of viewer
     * 
     * Returns a String describing the purpose of the viewer for 
     * console UI purposes
     * 
     * @return String describing purpose of viewer
     */
    @Override
    final protected  String GetPurposeTxt() {
    	return "index details";
    }
    
    /**
     * Create table model
     * 
     * Creates and populates (or repopulates) the table model for 
     * this table viewer.
     */
    @Override
    protected void createTableModel() throws Exception {
        // Only the first call installs the model on _table; later calls reload the same model so
        // the table keeps its binding.
        if ( _model == null ) {
        	_model = new TableIndexViewer.MyTableModel(_dbObject);
            _table.setModel(_model);
        } else{
        	_model.init();
        }
        // Swing listeners must be notified on the event dispatch thread, so the event is queued
        // there when init ran on another thread.
        if ( SwingUtilities.isEventDispatchThread() ) {
            _model.fireTableDataChanged();
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    _model.fireTableDataChanged();
                }
            });
        }
    }

    /** Table model for results */
    private class MyTableModel extends AbstractTableModel {

        /** Rows */
        private volatile List<Object[]> theRows = new ArrayList<Object[]>( 32 );
        /** Column names */
        private String[] theIndexInfoColumnNames;
        /** numberof columns */
        private int theNoColumnsInIndexInfo;        
        /** table column names */
        private String[] theTableColumNames ; 

        /**
         * Constructor
         */
        private MyTableModel( DBObject inputDBObject ) throws Exception {
            super();

            try { 
            	// Failures are logged and rethrown, so createTableModel fails instead of leaving a
            	// half-built model installed.
            	init();
            }
            catch (SQLException sqle) {
               	_logger.log(Level.SEVERE, "Cannot process index information " + sqle.toString());
               	throw sqle;
            }
        }

		private void init() throws SQLException {
			Statement stmtTableColumns  = null;
				PreparedStatement stmtIndex = null;
			// Rows are collected in a new list that replaces the old one when the queries end or
			// fail, so a refresh never mixes old and new rows, and an unsupported type leaves the
			// model empty.
			final List<Object[]> theNewRows = new ArrayList<Object[]>( 32 );
			
			try {
				ResultSet theIndexRS= null, theTableColsRS = null;
				String theIndexInfoSQLStmnt;
				// theSchemaQuery selects how the first result set is read: 0 for the table query
				// (tblid, numcols), 1 for the index query (tblid, tblid, numcols, ixid).
				int theTableId=0, theNoTableColumns=0, theIndexId=0, theSchemaQuery=0;

				final String theOwner = _dbObject.getSchemaName();
				final String theObjectName = _dbObject.getObjectName();
				final String theType = _dbObject.getObjectType();
				final Connection theConn = _dbObject.getConnection();

                    // For tables and materialized views the detail query later lists every index
                    // on the matched table.
                    if (theType.equalsIgnoreCase("TABLE") ||
                            theType.equalsIgnoreCase("MATERIALIZED VIEW") ) {
                            stmtIndex = theConn.prepareStatement(
                                    "SELECT tblid, numcols from sys.tables where rtrim(tblname) = ? and rtrim(tblowner) = ?");
                            stmtIndex.setString(1, theObjectName);
                            stmtIndex.setString(2, theOwner);
                            theIndexRS = stmtIndex.executeQuery();
                             
                    } else       
                    if (theType.equalsIgnoreCase("INDEX")) {
                            // For an index the second column (i.tblid) is not read; column 4 gives
                            // the index id that narrows the detail query to this one index.
                            stmtIndex = theConn.prepareStatement(
                                    "SELECT t.tblid, i.tblid, numcols, ixid from sys.tables t, sys.indexes i where rtrim(ixname) = ? and rtrim(ixowner) = ? and t.tblid = i.tblid" );
                            stmtIndex.setString(1, theObjectName);
                            stmtIndex.setString(2, theOwner);
                            theIndexRS = stmtIndex.executeQuery();
                            theSchemaQuery = 1;
                    }  else {
                       	// Unsupported object types publish an empty list; stmtIndex stays null, so
                       	// finally closes nothing.
                       	_logger.log(Level.WARNING, 
                        		"Index information not supported for" + theObjectName);
                        theRows = theNewRows;
                        return;
                    }
					
                   String theWhereStmt;
                    // Each matched row rebuilds the column name lookup and the header names and
                    // appends its index rows to the same new list.
                    while (theIndexRS.next()) {
                    if ( theSchemaQuery != 0) {
                            theTableId = theIndexRS.getInt(1);
                            theIndexId = theIndexRS.getInt(4);
                            theNoTableColumns = theIndexRS.getInt(3);
                            // The ids come from integer columns, so they are concatenated into the
                            // SQL as numbers.
                            theWhereStmt = " where t.tblid = " + theTableId
                            + " and ixid = " + theIndexId;
                            theIndexInfoSQLStmnt = "select rtrim(TBLOWNER) \"Table Owner\", rtrim(TBLNAME) \"Table Name\", IXTYPE \"Index Type\", ISUNIQUE Uniqueness, ISPRIMARY \"Primary\", KEYCNT \"Column Count\","
                                    + " KEYCOLS Columns, PAGESPARAM Pages, NLSSORTSTR from sys.tables t, sys.indexes i "  
                                    + theWhereStmt + " order by ixname, ixtype, isprimary asc";
                    } else      
                    {
                            theTableId = theIndexRS.getInt(1);
                            theNoTableColumns = theIndexRS.getInt(2);
                            theWhereStmt = " where tblid = " + theTableId;
                            theIndexInfoSQLStmnt = "select rtrim(IXOWNER) \"Index Owner\", rtrim(IXNAME) \"Index Name\", IXTYPE \"Index Type\", ISUNIQUE Uniqueness, ISPRIMARY \"Primary\", KEYCNT \"Column Count\","
                                    + " KEYCOLS Columns, PAGESPARAM Pages, NLSSORTSTR from sys.indexes " +
                                    theWhereStmt + " order by ixname, ixtype, isprimary asc";
                    }
				
					// Sized by the table's column count so that 1-based colnum values map to slots
					// 0 through numcols-1.
					theTableColumNames = new String[theNoTableColumns];
					if (stmtTableColumns != null)
						stmtTableColumns.close();
					stmtTableColumns = theConn.createStatement();
					theTableColsRS = stmtTableColumns.executeQuery
						("SELECT colnum, rtrim(COLNAME) from SYS.COLUMNS where ID= " +  theTableId);
					while (theTableColsRS.next()) {
						// For example, colnum 3 is stored in slot 2, which is where the KEYCOLS
						// decoding below looks it up.
						theTableColumNames[theTableColsRS.getInt(1)-1] = theTableColsRS.getString(2);
						
					}
					// The column statement is closed before being replaced; the last
					// statement assigned here is closed in finally.
					stmtTableColumns.close();
					stmtTableColumns  = theConn.createStatement();
					final ResultSet theIndexInfoRS = stmtTableColumns.executeQuery(theIndexInfoSQLStmnt);
					final ResultSetMetaData theIndexInfoRSMetaData = theIndexInfoRS.getMetaData();
					// Both detail queries select nine columns in the same order, so cases 1 to 9
					// of the switch below follow that select list position by position.
					theNoColumnsInIndexInfo = theIndexInfoRSMetaData.getColumnCount();
					theIndexInfoColumnNames = new String[theNoColumnsInIndexInfo];	                

					for (int col = 1; col <=theNoColumnsInIndexInfo; ++col) {
						theIndexInfoColumnNames[col-1] = theIndexInfoRSMetaData.getColumnName(col);
					}
					
					while (theIndexInfoRS.next()) {
						final Object[] theIndexInfoRow = 	new Object[theNoColumnsInIndexInfo];
						// Columns are read in order, so case 6 sets the key count before case 7
						// needs it to decode the column list.
						int theKeyCount = 0;
						for (int i=1; i<= theNoColumnsInIndexInfo; ++i) {
							switch(i) {
							case 1:
							case 2:
								theIndexInfoRow[i-1] = theIndexInfoRS.getString(i);									
								break;
							case 3: // Index Type 
								// Each code maps to the label shown in this switch; any other code
								// is displayed with its number.
								int theIndexType = theIndexInfoRS.getInt(i);
								switch (theIndexType) {
								case 0:
									theIndexInfoRow[i-1] = "Hash";
									break;
								case 1:
									theIndexInfoRow[i-1] = "Range";
									break;
								case 2:
									theIndexInfoRow[i-1] = "Bitmap";
									break;
								case 3:
									theIndexInfoRow[i-1] = "Range";
									break;
								default:
									theIndexInfoRow[i-1] = "Unknown (" + theIndexType + ")";
								}
								break; 
							case 4: // uniqueness
								// The flag is read as raw bytes; a zero first byte means
								// non-unique and any other value means unique.
								final byte[]theBytesUniq = theIndexInfoRS.getBytes(i);
								final String str = new String(theBytesUniq);
								if (theBytesUniq[0] == 0) {
									theIndexInfoRow[i-1] = "Non-unique";
								} else {
									theIndexInfoRow[i-1] = "Unique";
								}
								break;
							case 5: // primary key	
								byte[] theBytes = theIndexInfoRS.getBytes(i);
								if (theBytes[0] == 0) {
									theIndexInfoRow[i-1] = "No";
								} else {
									theIndexInfoRow[i-1] = "Yes";
								}
									
								break;
							case 6: // number of columns
								final int theNoColumns = theIndexInfoRS.getInt(i);
								theKeyCount = theNoColumns;
								theIndexInfoRow[i-1] = Integer.toString(theKeyCount);
								break;
							case 7:
								// column list
								// convert bytes from result set to integers
								final byte[] theColumnIndexBytes = theIndexInfoRS.getBytes(i);
								// KEYCOLS holds 2-byte column numbers in the platform's native
								// byte order, each a 1-based table column number. For example, a
								// key count of 2 with values 3 and 1 gives the names in slots 2
								// and 0, such as "C,A".
								final ByteBuffer theColumBuffer = ByteBuffer.wrap(theColumnIndexBytes);
								theColumBuffer.order(ByteOrder.nativeOrder());
								StringBuffer theColListBuffer = new StringBuffer(128);
								// Post-decrement makes the loop run key count minus one times:
								// with 2, it tests 2>1 once and then stops at 1>1.
								while (theKeyCount-- >1) {
									theColListBuffer.append(theTableColumNames[theColumBuffer.getShort()-1]);
									theColListBuffer.append(",");
								}
								// last column, no trailing comma
								theColListBuffer.append(theTableColumNames[theColumBuffer.getShort()-1]);
								// Stored as a StringBuffer; the table shows it through its
								// toString text.
								theIndexInfoRow[i-1]    = theColListBuffer;						
								break;
							//	Pages 
							//	nlssort
							case 8:
							case 9:
								// Pages and the NLS sort value are passed through unchanged as the
								// driver returns them.
								theIndexInfoRow[i-1] = theIndexInfoRS.getObject(i);
								break;	
							}
						}
						theNewRows.add(theIndexInfoRow);
					}
				}
				// A single assignment replaces the visible rows only after every matched row has
				// been processed.
				theRows = theNewRows;
			}
			catch (SQLException sqle) {
				_logger.log(Level.SEVERE, "Cannot process index information" + sqle.toString());
				// Rows built before the failure are still published, and then the exception is
				// rethrown to the caller.
				theRows = theNewRows;
				throw sqle;
			}
			finally {
				// Close errors are ignored here so they cannot replace an exception already being
				// thrown from the try block.
				try {
					if (stmtTableColumns != null)
						stmtTableColumns.close();
					if (stmtIndex != null)
						stmtIndex.close();
				} catch (SQLException sqle) {}

			} // finally
		}
   

		/**
         * getColumnCount.
         *
         * @return int number of columns.
         */
        final public int getColumnCount() {
            // The count comes from the detail query metadata of the last processed match.
            return theIndexInfoColumnNames.length;
        }

        /**
         * getRowCount.
         *
         * @return int number of rows.
         */
        final public int getRowCount() {
            return theRows.size();
        }

        /**
         * getValueAt.
         * @param rowIndex row index
         * @param columnIndex column index
         * @return Object
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
        	// Indexes past the loaded data return null instead of throwing, since the row list can
        	// be replaced on a refresh.
        	final List<Object[]> theCurrentRows = theRows;
        	if ((rowIndex >= theCurrentRows.size()) ||  (columnIndex >= theNoColumnsInIndexInfo)) {
        		return null;
        	}
            return theCurrentRows.get(rowIndex)[columnIndex];
        }
        

        /**
         * getColumnName.
         *
         * @param aCol index
         * @return String name
         */
        final public String getColumnName( int aCol ) {
            // Names are the column labels reported by the detail query's metadata.
            return theIndexInfoColumnNames[aCol];
        }

    }
    
}
