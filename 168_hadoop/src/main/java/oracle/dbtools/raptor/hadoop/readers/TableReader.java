/*
 * Presents a database table, reached through a HadoopGenericTable, as an importer DataReader so
 * the import preview can show its rows. setGenericTable must be called first, because the column
 * names, counts, types, widths and the query itself all read from that object. openFile runs
 * openTable, which selects every column while holding the connection lock and keeps the ResultSet.
 * getPreviewRows later reads up to 100 rows from it as strings, caches them and closes the
 * ResultSet.
 */
package oracle.dbtools.raptor.hadoop.readers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.importer.readers.DataReader;
import oracle.dbtools.importer.readers.DataReaderException;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.jdbc.OracleResultSet;

public class TableReader extends DataReader {

    /**
     * Name, format and file type reported by getName, getFormat and getType so the import
     * framework can identify this reader.
     */
    public static final String NAME = "Table";
    public static final String FORMAT = BaseDataFormat.DELIMITED;
    public static final String EXT = "dsv";

    public static final int BUFFER_SIZE = 1024;
    public static final int BUFFER_KSIZE = 1;
    
    /**
     * Configuration keys returned by the get*ConfigKey methods; they are supplied even though
     * every is*Supported method here returns false.
     */
    public static final String KEY_HEADER = "IMPORT_DLM_HEADER";
    public static final String KEY_DELIMITER = "IMPORT_DLM_DELIMITER";
    public static final String KEY_REC_TERM = "IMPORT_DLM_REC_TERM";
    public static final String KEY_ENCL_LEFT = "IMPORT_DLM_ENCL_LEFT";
    public static final String KEY_ENCL_RIGHT = "IMPORT_DLM_ENCL_RIGHT";
    public static final String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_DLM_ENCL_RIGHT_DOUBLE";
    
    private HadoopGenericTable _genTable;
    /**
     * Preview cache filled once by getPreviewRows; while it is non-null, later calls return it
     * without touching the ResultSet.
     */
    private List<Object[]> m_previewRows = null;
    /**
     * Result of the full-table query; set only by openTable, which skips its work while this is
     * non-null.
     */
    private ResultSet _rs;
    private List<?> _bindList;
    private Map<String, ?> _bindMap;
    
    public void setGenericTable(HadoopGenericTable generic) {
    	_genTable = generic;
    }
    
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getType() {
        return EXT;
    }

    @Override
    public String getFormat() {
        return FORMAT;
    }

    @Override
    public String[] getColumnNames() {
        String[] ret = null;
        // Sizes the array by the table's column count and fills it in the order getColumns returns
        // the columns, storing it in the inherited header field as well as returning it.
        m_headerRowColumnNames = new String[_genTable.getTable().getColumnCount()];
        int i = 0;
        for (Column col : _genTable.getColumns()) {
        	m_headerRowColumnNames[i++] = col.getName();
        }
        ret = m_headerRowColumnNames;
        return ret;
    }

    @Override
    public boolean hasMoreRows() {
    	return false;
    }

    @Override
    public void openFile(String fdst) throws DataReaderException {
    	// The path argument is ignored; the source is the table held in _genTable.
    	openTable();
    }

    @Override
    public void closeFile() {
    }

    @Override
    public void start() throws DataReaderException {
    }

    
    public void openTable() {
    	// Runs the query at most once per reader; a ResultSet already held is left as it is.
    	if (_rs == null) {
	        String table = "";
	        String _sql = "";
    		// Qualifies the table with the schema when one is given, e.g. schema HR and table EMP
    		// give select * from HR.EMP; otherwise the bare table name is used.
    		if (_genTable.getSchema() != null && _genTable.getSchema().length() > 0) {
    			table = _genTable.getSchema()+"."+_genTable.getTable().getTablename();
	    		_sql = "select * from "+table;
    		} else {
    			table = _genTable.getTable().getTablename();
				_sql = "select * from "+table;
    		}

	    	try {
	    		new HashMap<>();
	    		
	           // If the lock cannot be taken, nothing is queried and _rs stays null, so
	           // getPreviewRows yields an empty list.
	           if (!Connections.getInstance().lock( _genTable.getConnection())) {
	        	   System.out.println("Unable to get lock for connection");
	           } else {
	        	   // Execute query while holding the connection lock
	        	   _rs = DBUtil.getInstance(_genTable.getConnection()).executeQuery(_sql, (List) null);
	           }
	        }catch (Exception e) {
	            // Query failures are reported through the shared handler rather than thrown,
	            // leaving _rs null.
	            ExceptionHandler.handleException(e);
	        } finally {
	        	// Releases the connection lock whether the query succeeded or threw.
	        	Connections.getInstance().unlock(_genTable.getConnection());
	        }
    	}
    }

    @Override
    public void refreshPreview(boolean headerButtonEnabled) {
        super.refreshPreview(headerButtonEnabled);
    }


	@Override
	public int getColumnCount() {
		return _genTable.getTable().getColumnCount();
	}

    @Override
    public String getType(int column) {
        return _genTable.getColumn(column).getType();
    }

    @Override
    public int getWidth(int column) {
        return _genTable.getColumn(column).getPrecision();
    }

    @Override
    public int getNosPages() {
        // A table is shown as a single page, so there are no page names or label.
        return 1;
    }
    
    @Override
    public String[] getPageNames() {
        return null;
    }
    
    @Override
    public String getPageLabel() {
        return null;
    }


	@Override
	public void setPage(int page) {
	}

	@Override
	public Object[] readline() throws DataFormatException {
		return null;
	}

	@Override
	public void restartPreview() {
	}

	@Override
	public void closePreviewFile() {
	}
	
    @Override
    public List<Object[]> getPreviewRows() {
        if (m_previewRows == null) {
            m_previewRows = new ArrayList<Object[]>();
            int rowCount = 0;
            try {
    	    	// Reads at most 100 rows; a null _rs, as after a failed open, gives an empty list.
    	    	while (_rs != null && _rs.next() && rowCount < 100) {
        	    	rowCount++;
	            	Object obj = null;
	                List values = new ArrayList();
	                for (int col=0; col < _genTable.getTable().getColumnCount(); col++) {
	                	// JDBC columns are 1-based, hence col+1; an Oracle result set is read
	                	// through its OracleResultSet type.
	                	if (_rs instanceof OracleResultSet) {
	                		obj = ((OracleResultSet)_rs).getObject(col+1);
	                	} else {
	                		obj = _rs.getObject(col+1);
	                	}
						try {
						// If getValue throws, as it would if its fallback toString ran on a null
						// value, an empty string takes the value's place so each row keeps one
						// entry per column.
						values.add(col, getValue(obj));
						} catch (Exception e) {
							values.add("");
						}
	                }
	                m_previewRows.add(values.toArray(new String[values.size()]));
    	    	}

            } catch (SQLException sqle) {
              ExceptionHandler.handleException(sqle );
            } finally {
    	    	// The ResultSet is closed after the first preview read, so repeat calls are served
    	    	// only from the cached rows.
    	    	if (_rs != null) {
    	    		try {
    	    			_rs.close();
    	    		} catch (SQLException sqle) {
    	    			ExceptionHandler.handleException(sqle);
    	    		}
    	    	}
            }
        }
        return m_previewRows;
    }

    private String getValue(Object value) {
        try {
			// Formats the value with the connection's type conversion; if that throws, falls back
			// to the object's own toString.
			String s = DataTypesUtil.stringValue(value, _genTable.getConnection());
			return s;
        } catch (Exception e) {
            return value.toString();
        }
    }

    @Override
    public boolean isLineTerminatorSupported() {
        return false;
    }

    @Override
    public boolean isDelimiterSupported() {
        return false;
    }

    @Override
    public boolean isDelimiterConfigurable() {
        return false;
    }

    @Override    
    public boolean isEnclosuresSupported() {
        return false;
    }

    @Override
    public String getHeaderConfigKey() {
        return KEY_HEADER;
    }

    @Override
    public String getDelimiterConfigKey() {
        return KEY_DELIMITER;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return KEY_REC_TERM;
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return KEY_ENCL_LEFT;
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return KEY_ENCL_RIGHT;
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return KEY_ENCL_RIGHT_DOUBLE;
    }


}
