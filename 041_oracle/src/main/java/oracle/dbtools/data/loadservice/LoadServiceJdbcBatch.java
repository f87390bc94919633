package oracle.dbtools.data.loadservice;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import oracle.dbtools.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.jdbc.OraclePreparedStatement;

/**
 *
 *         This Load Service uses JDBC Batch calls to load data. This is the
 *         default and only Load Service to be loaded in the framework. This
 *         service can easily be swapped out depending on the performance and
 *         capabilities of other services.
 *
 */
public class LoadServiceJdbcBatch extends LoadService {
	boolean _batchErrInit = false;
	public static final String SERVICE_TYPE = "JDBC_BATCH";
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.data.loadservice.LoadService#getType()
	 */
	@Override
	public String getType() {
		return SERVICE_TYPE;
	}
	
	private String _insertForErrSql;
	Column[] _loadCols;
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.data.loadservice.LoadService#doLoad()
	 */
	@Override
	protected void doLoad() {
        
		
		Object[]      row;

		
		getLogger().log(Level.INFO, "load start");
		
		// Number of rows bound into one JDBC batch before executeBatch runs; the batch is also
		// flushed early whenever a row has column errors.
		int statementBatchSize = getLoadParms().getBatchRows();
		ArrayList<Object>  rowsForUpdate=new ArrayList<>(statementBatchSize);
        // Countdown of executed batches until the next commit, e.g. with 2 batches per commit,
        // every second executeBatch is followed by commitConn.
        int 		  commitBatch = getLoadParms().getBatchesPerCommit();
        int			  curBatchSize = 0;
        // batchStart and batchEnd are 1-based source row numbers used only in error messages and
        // error rows; they advance by one for every row that was either batched or reported with
        // column errors.
        int			  batchStart = 1;
        int			  batchEnd = 0;
        OraclePreparedStatement 	ps=null;
		String 			 tableName;
		String			 deleteStatement;
		String 			 insertStatement;
		LoadSql		 	 loadSql;
	
		try {
			
			
			loadSql = new LoadSql(getSchemaName(), getTableName(), getLoadParms().getLocale());
			loadSql.useQuotedNames(true);
			
			// Start the reader
			getReader().start();
			
			// Get Column names
			String[] columnNames;
			
			if(getReaderParms().isHeader() == false) {
				// Without a header, the array only sets how many columns to map; the names stay
				// null and each column is matched by position.
				columnNames = new String[getTable().getColumnCount()];
			} else {
				// Get Column names
				try {
					columnNames = getReader().getColumnNames();
				} catch (DataFormatException e) {
					throw new DataLoadException(e.getMessage(), ExitCode.EXIT_SEVERE);
				}
				
				if(columnNames == null || columnNames.length == 0) {
					throw new DataLoadException(translate("HEADER_NOT_FOUND"), ExitCode.EXIT_SEVERE);
				}
			}
			
			int index = 0;
			_loadCols = new Column[columnNames.length];
			for(int i = 0; i < columnNames.length; i++) {
				// Get the column based on the header row 
				Column c;
				if(getReaderParms().isHeader()) {
					// The header name goes through getColumnName before lookup, so a header name
					// and a table column name need not match character for character.
					c = getTable().getColumnByName(getColumnName(columnNames[i]));
				} else {
					c = getTable().getColumnByIndex(i);
				}
				
				// A null column leaves its _loadCols slot unfilled when unknown columns are
				// ignored, so the array is trimmed once the mapped columns are collected.
				if(c == null) {
					// The column did not exist in the DB
					// throw exception if the option to fail is set
					// otherwise ignore the column and continue
					if(getLoadParms().isUnknownColumnsFail()) {
						throw new DataLoadException(translate("UNKNOWN_COL", new Object[]{columnNames[i]}), ExitCode.EXIT_SEVERE);
					}
				} else {
					// Set the column source column index
					c.setSourceColID(i);
					
					// set date and timestamp formats
					if(c.getType().equals("DATE")) {
						c.setFormat(getLoadParms().getDataFormat());
					} else if(c.getType().equals("TIMESTAMP")) {
						c.setFormat(getLoadParms().getTimestampFormat());
					} else if(c.getType().equals("TIMESTAMP WITH TIME ZONE") || c.getType().equals("TIMESTAMP WITH LOCAL TIME ZONE")) {
						c.setFormat(getLoadParms().getTimestampTZFormat());
					}
				}
			}
			
			// Collect the mapped columns; an omitted column that must have a value stops the load
			for(Column c : getTable().getColumns()) {
				// _loadCols follows table column order, not source order; getSourceColID maps each
				// one back to its position in the read row.
				if(c.getSourceColID() != -1) {
					_loadCols[index++] = c;
				} else if(!c.isNullable()) {
					throw new DataLoadException(translate("OMITTED_COLS"), ExitCode.EXIT_SEVERE);
				}
			}
			
			_loadCols = Arrays.copyOf(_loadCols, index);
			
			tableName = getTableName();
			
			if(getLoadParms().getDeleteRows() != LoadParmsAPI.DELETE_ROWS.FALSE)
			{
				if(getLoadParms().getDeleteRows() == LoadParmsAPI.DELETE_ROWS.TRUE) {
					deleteStatement = loadSql.getDeleteStatement();
				} else {
					deleteStatement = loadSql.getTruncateStatement();
				}
				
				// Run the delete/truncate table statement
				try (PreparedStatement deletePs = getConnection().prepareStatement(deleteStatement)) {
					deletePs.executeUpdate();
				}
			}
			
			// Create the insert statement with prepared statement params
			insertStatement = loadSql.getInsertStatement(_loadCols, columnNames, LoadSql.INSERT_FORMAT.PREPARE);
			if(getLoadParms().getResponseFormat() == LoadParmsAPI.RESPONSE_FORMAT.RESPONSE_SQL) {
			    // Holds only the INSERT and column list without VALUES; responseWriteErrRow
			    // appends each failed row's "(...);" text to it.
			    _insertForErrSql = loadSql.getInsertStatement(_loadCols, columnNames, LoadSql.INSERT_FORMAT.ERROR);
			}
			
			// Prepare the statement
			ps = (OraclePreparedStatement)getConnection().prepareStatement(insertStatement);
			
			// Iterate row by row load data via batch calls
			while(true ){
				if(!checkCanProceed()){
					break;
				}
				if(!getReader().hasMoreRows()){
					break;
				}
				StringBuffer colErrors=new StringBuffer();
				StringBuffer sqlRow=new StringBuffer();
				
				try {
				    if(isCancelled()){
                        break;
                    }
					try {
					    row = getReader().readline();
					} catch (DataFormatException e) {
					    colErrors.append("--"+e.getMessage()+"\n");
					    
					    // A row that fails to parse still takes its partial columns so it can be
					    // reported with the parse message.
					    row=e.getColumns();
					}
					
                    if(row != null){
                    	if(getBatchForInsert(tableName, _loadCols, row, sqlRow, ps, colErrors)){
                    		rowsForUpdate.add(sqlRow.toString());
                    		curBatchSize++;
                    		addRowsProcessed();
                    	}	
                    }
                    
					// Handle commits
                    // or Execute batch when column errors exist so that prior valid rows before this errored row are not lost
					if (curBatchSize == statementBatchSize || (colErrors.length() > 0 && curBatchSize > 0)) {
						batchEnd = batchStart + curBatchSize - 1;
						// Execute batch
						int[] updated = ps.executeBatch();
						// rowsForUpdate holds one values string per batched row, in batch order,
						// so update count i maps to row batchStart + i.
						processUpdateCounts(updated, curBatchSize, batchStart, rowsForUpdate);
						
						// Reset batch size
						curBatchSize = 0;
						
						// Get new batch start
						batchStart = batchEnd + 1;
						batchEnd = batchStart;

                        rowsForUpdate.clear();
						
						// Batch Per Commits
						commitBatch--;
						// A value below 1 from getBatchesPerCommit still commits after every
						// batch.
						if(commitBatch < 1) {
							commitConn();
							
							// Reset commitBatch
							commitBatch = getLoadParms().getBatchesPerCommit();
						}
					}
					// The errored row is never added to the batch, so it is reported alone as a
					// one-row failure and uses one row number.
					if(colErrors.length() > 0){// report the row with column errors on its own
                       rowsForUpdate.add(sqlRow.toString());
    			       batchEnd = batchStart;
    			       handleBatchUpdateException(new BatchUpdateException(colErrors.toString(),null), 1, batchStart, batchEnd, rowsForUpdate);
    			       rowsForUpdate.clear();
                       batchStart = batchStart +1;
                       batchEnd = batchStart;
                    }
				}catch (BatchUpdateException bue) {
					// Rows in a failed batch are reported through the update counts in the
					// exception, then numbering moves past the whole batch.
					handleBatchUpdateException(bue, curBatchSize, batchStart, batchEnd, rowsForUpdate);
					
					// Reset batch size
					curBatchSize = 0;
					batchStart = batchEnd + 1;
					
					rowsForUpdate.clear();
                    if(colErrors != null && colErrors.length() > 0){// report the row with column errors on its own
                       rowsForUpdate.add(sqlRow.toString());
                       batchEnd = batchStart;
                       handleBatchUpdateException(new BatchUpdateException(colErrors.toString(),null), 1, batchStart, batchEnd, rowsForUpdate);
                       rowsForUpdate.clear();
                       batchStart = batchStart +1;
                       batchEnd = batchStart;
                    }
                  
				}
				
			}
			
			// Finish remaining rows
			 if (curBatchSize != 0) {
		    	   // Rows left after the loop ends are still executed, but no commit is made here.
		    	   batchEnd = batchStart + curBatchSize - 1;
		    	   
		    	   // Execute batch
		    	   int[] updated = ps.executeBatch();
		    	   processUpdateCounts(updated, curBatchSize, batchStart, rowsForUpdate);  
		       }
		} catch (BatchUpdateException bue) {
			handleBatchUpdateException(bue, curBatchSize, batchStart, batchEnd, rowsForUpdate);
		} catch (SQLException e) {
			setExitCodeHighest(ExitCode.EXIT_SEVERE);
			getLogger().log(Level.WARNING, e.getMessage());
			signalCancel();
		} catch (DataLoadException dle) {
			if((dle.getMessage() != null && (dle.getMessage().length() > 0))) {
				try {
					responseErrorMsg(new String[]{dle.getMessage()});
				} catch (Exception e) {
				}
			}
			
			getLogger().log(Level.WARNING, dle.getMessage());
			setExitCodeHighest(dle.getExitCode());
			
			signalCancel();
		} catch (Exception e) {
			getLogger().log(Level.WARNING, e.getMessage());
			
			setExitCodeHighest(ExitCode.EXIT_SEVERE);
			signalCancel();
		} finally {
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	
	}
	
	private void handleBatchUpdateException(BatchUpdateException bue, int curBatchSize, int batchStart, int batchEnd, ArrayList<Object> rowsForUpdate) {
		int[] updateCounts;
		
		setExitCodeHighest(ExitCode.EXIT_WARNING);
		
		try {
			 updateCounts = bue.getUpdateCounts();
			
			String[] errorMsgs = new String[2];
			
		    errorMsgs[0] = translate("LOAD_PROGRESS_INS_FAIL2", new Object[]{" " + batchStart + " ", " " + batchEnd + " "});
		    
		    if(curBatchSize == 1) {
		    	errorMsgs[0] = translate("LOAD_PROGRESS_INS_FAIL", new Object[]{" " + batchStart + " "});
		    }

		    // Drops the last character of the driver message; a null or empty message would throw
		    // here.
		    errorMsgs[1] = bue.getMessage().substring(0, bue.getMessage().length()-1);
		    responseErrorMsg(errorMsgs);
		    getLogger().log(Level.INFO, errorMsgs[0]);
		    getLogger().log(Level.INFO, errorMsgs[1]);

		    // Writes each failed row of the batch to the response and counts it as an error.
		    processUpdateCounts(updateCounts, curBatchSize, batchStart, rowsForUpdate);
		    
		    // Lets the error limit checked by checkCanProceed stop the load after this batch.
		    if(!checkCanProceed()) {
		    	signalCancel();
		    }
		} catch (IOException e2 ) {
			getLogger().log(Level.WARNING, e2.getStackTrace()[0].toString(), e2);
			setExitCodeHighest(ExitCode.EXIT_SEVERE);
			signalCancel();
		}
	}
	
	
    private void processUpdateCounts(final int[] updateCounts, final int curBatchSize, final int batchStart, final ArrayList<Object> rowsForUpdate) throws IOException {
		int curRow = batchStart;
		boolean batchFailed = false;
		
		// With no counts at all, the driver reported nothing per row, so every row in the batch is
		// written as failed.
		if(updateCounts == null || updateCounts.length < 1) {
			for(int i = 0; i < curBatchSize; i++) {
				responseWriteErrRow(curRow++,  (String) rowsForUpdate.get(i));
			}
		} else {
			for(int i = 0; i < updateCounts.length; i++, curRow++) {
				// SUCCESS_NO_INFO is success; only other negative counts are failures, and of
				// those only EXECUTE_FAILED rows are written out.
				if(updateCounts[i] < 0 && updateCounts[i] != Statement.SUCCESS_NO_INFO) {
					
					if(batchFailed == false) {
						batchFailed = true;
					}
					
					if(updateCounts[i] == Statement.EXECUTE_FAILED) {
						// Write invalid row to output
						responseWriteErrRow(curRow, (String) rowsForUpdate.get(i));
					}
				}
			}
			
			// Rows without an update count are reported as failed
			if(updateCounts.length < curBatchSize) {
				for(int i = updateCounts.length; i < curBatchSize; i++) {
					responseWriteErrRow(curRow++,  (String) rowsForUpdate.get(i));
				}
			}
			
		}
	}

    
    /**
     * Counts a failed row and writes it to the response in SQL or raw form
     * @throws IOException 
     */
    private void responseWriteErrRow(int row, String sqlRow) throws IOException {
        addRowsError();
        
        String msgRow = translate("ROW", new Object[]{row});
        if(getLoadParms().isResponseFormatSql()) { 
            responseWrite("--"+msgRow);
            responseWrite(_insertForErrSql+sqlRow);
        }else if(getLoadParms().isResponseFormatRaw()) { // CSV and TEXT files   
            responseWrite("#"+translate("ERROR")+" "+msgRow);
            //strip off brackets
            responseWrite(sqlRow.substring(1, sqlRow.length()-2));
            
         }
    }
    
	/**
	 * Binds a row's values to the prepared statement and adds it to the batch.
	 * The row's values text is appended to err and column errors to sqlError.
	 * @return true when the row was added to the batch
	 */
    private boolean getBatchForInsert(final String tableName, final Column[] cols, final Object[] row, StringBuffer err, final OraclePreparedStatement ps, StringBuffer sqlError) {
    	ArrayList<Object> fillRow=new ArrayList<Object>();
        for(int i = 0, len = cols.length; i < len; i++) {
        	// The test compares the source index used to read the row against the row length.
        	if(cols[i].getSourceColID() < row.length) {
        		fillRow.add(row[cols[i].getSourceColID()]);
        	} else {
        		// Missing trailing values are bound as empty strings, which the string branch
        		// below turns into SQL NULL.
        		fillRow.add("");
        	}
        }

        Object[] colData=fillRow.toArray();
        
        /* Build up the column values string
         * This should be right before the paramatization
         */
        String delim = "(";
        for(int i = 0; i < colData.length; i++) {
          // Types with no registered formatter fall back to the VARCHAR2 formatter.
          ITypeFormattor formater=DataTypeFormatterRegistry.getInstance().getFormattor(cols[i].getType());
          if(formater==null)formater=DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
          formater.setLocale(getLoadParms().getLocale());
          formater.setConnection(getConnection());
            try {
                err.append(delim);
                // Format data
                if(getLoadParms().isResponseFormatRaw()){
                    // Raw response writes the value unformatted, so the error row echoes the input
                    // as read.
                    err.append(colData[i].toString());
                }else{
                    err.append(formater.formatData(colData[i],cols[i]));
                }
                // Set column data
                Object obj=formater.formatDataForJava(colData[i], cols[i]);
                if(obj!=null && obj instanceof String){
                	String val=(String)obj;
                    // Empty text, a quoted empty literal '' and the word NULL all bind as SQL
                    // NULL.
                    if((val == null || (val.length()==0) || val.equals("''") || (val.equals("NULL")))){
                        ps.setNull(i+1, formater.getSqlType(cols[i].getType()));
                    }else{
                    	if ((cols[i].getType().equals("NCHAR")) || (cols[i].getType().equals("NVARCHAR2"))) {
                   		 	// NCHAR and NVARCHAR2 values must be bound in national character form
                   		 	// so the driver converts them for those columns.
                   		 	ps.setFormOfUse(i+1, OraclePreparedStatement.FORM_NCHAR);
                    	}
                		ps.setString(i+1, val);
                    }
                }else{
                   ps.setObject(i+1,obj,formater.getSqlType(cols[i].getType()));
                }
            } catch (Exception e) {
                String errMsg=(e.getMessage()!=null && !e.getMessage().equals("null"))?e.getMessage():LoadResources.getString("FMT_ERR");
                // A failed column does not stop the loop, so every bad column of the row is listed
                // in one message.
                sqlError.append(cols[i].getName() + ": " +errMsg + " ");
            }
            
            delim = ",";
        }
        err.append(");");

        // Add statement as a batch
        if(sqlError.length() == 0) {
            // The row joins the batch only if every column bound without error; a part-bound row
            // is never added.
            try {
                ps.addBatch();
            } catch(Exception e) {
                sqlError.append(e.getMessage());
            }
        }
        
		return sqlError.length() == 0;
	}

}
