/*
 * Builds SQL text for one schema-qualified table: delete and truncate statements, and insert
 * statements in four formats. Each statement passes the table name through addTableName and then
 * addUser, so the table is quoted when quoting is on and prefixed with the quoted schema when a
 * schema is set. Insert values come from a row that is indexed by each column's source column id.
 * PREPARE gives ? placeholders for JDBC binding, SCRIPT gives literal values from the type
 * formatters, COMMENT also comments out the line, and ERROR stops after VALUES so the caller can
 * append a values text.
 */
package oracle.dbtools.data.loadservice;

import java.util.ArrayList;
import java.util.Locale;

import oracle.dbtools.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.db.DBUtil;

/**
 * Generates insert statement used for a table 
 */
public class LoadSql {
	
	public enum INSERT_FORMAT {SCRIPT, PREPARE, ERROR, COMMENT};
	
    private String _schemaName;
    private String _tableName;
    /**
     * Controls quoting of the table and column names only, because addUser quotes a non-empty
     * schema name in every case.
     */
    private boolean _useQuotedNames = true;
    private Locale _locale;

    public LoadSql(String schemaName, String tableName) {
    	this(schemaName, tableName, null);
    }
    
    public LoadSql(String schemaName, String tableName, Locale loc) {
        _schemaName = schemaName;
        _tableName = tableName;
        _locale = loc;
    }
    
    public void useQuotedNames(boolean use) {
    	_useQuotedNames = use;
    }

    public void setSchemaName(String name) {
        _schemaName = name;
    }
    
    /**
     * Sets the name of the table to build
     * the insert statement on
     *
     */
    public void setTableName(String name) {
        _tableName = name;
    }

    public String getDeleteStatement() {
        StringBuffer buf = new StringBuffer();
        buf.append("delete from ");
        buf.append(addUser(addTableName(_tableName)));
        return buf.toString();
    }
    
    public String getTruncateStatement() {
        StringBuffer buf = new StringBuffer();
        buf.append("truncate table ");
        buf.append(addUser(addTableName(_tableName)));
        return buf.toString();
    }
    
    /**
     * For a column with source id 2 and a row of length 2, the value is "" because the id is out
     * of range; unmapped columns with id -1 also get "".
     */
    public String getInsertStatement(final Column[] cols, final Object[] row, INSERT_FORMAT format) {
    	boolean isPrepare = false;
    	boolean isError = false;
        StringBuffer  insertString = new StringBuffer();
        // SCRIPT adds no prefix; COMMENT is the remaining case and gets a leading -- to comment
        // out the statement.
        if(format != LoadSql.INSERT_FORMAT.SCRIPT) {
            if(format == LoadSql.INSERT_FORMAT.PREPARE) {
            	isPrepare = true;
            } else if(format == LoadSql.INSERT_FORMAT.ERROR) {
            	isError = true;
            } else{
            	insertString.append("--");
            }
        }
        insertString.append("INSERT INTO ");
        insertString.append(addUser(addTableName(_tableName)));
        insertString.append("(");
        
        ArrayList<Object> fillRow=new ArrayList<Object>();
        for(int i = 0, len = cols.length; i < len; i++) {
        	if(cols[i].getSourceColID() >= 0 && cols[i].getSourceColID() < row.length) {
        		fillRow.add(row[cols[i].getSourceColID()]);
        	} else {
        		fillRow.add("");
        	}
        }

        Object[] colData=fillRow.toArray();
        
	    /*
	     * Building up the insert statement will be the same no matter what the input or output format is
	     * as we are just inserting the data as is in regular SQL insert format.
	     */

        for(int i = 0; i < cols.length; i++) {
       		if(i != 0) insertString.append(",");
       		if(_useQuotedNames) {
       			insertString.append(addDoubleQuote(cols[i].getName()));
       		} else {
       			insertString.append(cols[i].getName());
       		}
            
        }

        // COMMENT comments out the VALUES line as well, PREPARE keeps everything on one line, and
        // SCRIPT and ERROR put VALUES on a new line.
        if(format==LoadSql.INSERT_FORMAT.COMMENT){
            insertString.append(")\n-- VALUES ");
        }else{
            if(isPrepare) {
            	insertString.append(") VALUES ");
            }else{
            	insertString.append(")\nVALUES ");
            }
        }
        // ERROR output ends at "VALUES " with no parentheses or terminator; the caller appends a
        // row text that supplies them.
        if(!isError) {
        	insertString.append("(");
        	
	        for(int i = 0; i < colData.length; i++) {
	            if(i != 0) {
	            	insertString.append(",");
	            }
	            if(isPrepare) {
	            	insertString.append("?");
	            } else {
	            	
		            ITypeFormattor formater=DataTypeFormatterRegistry.getInstance().getFormattor(cols[i].getType());
		            // Types without a registered formatter are formatted as VARCHAR2.
		            if(formater==null)formater=DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
		            formater.setLocale(_locale);
		            insertString.append(formater.formatData(colData[i],cols[i]));
	            }
	        }
        }

        if(!isError) {
        	insertString.append(")");
        }
        
        // Only SCRIPT and COMMENT end with a semicolon; a prepared statement text is passed to the
        // driver without one.
        if(!isError && !isPrepare) {
        	insertString.append(";");
        }
        
		return insertString.toString();
	}
    
    /**
     * Prefixes the quoted schema name to the table name
     * when a schema name is set.
     */
    
    private String addUser(String str) {
        // A null or empty schema leaves the table name unqualified.
        if(_schemaName != null && _schemaName.length() > 0) {
            return DBUtil.addDoubleQuote(_schemaName) + "." + str;
        } else {
            return str;
        }
    }
    
    /**
     * Takes a table name and adds quotes to it for insert,
     * keeping any database link suffix unquoted
     * i.e
     * 
     * <code>
     * addQuotes("EMP") -> "EMP" 
     * </code>
     * @param tableName
     * @return
     */
    protected String addTableName(final String tableName) {
    	if(_useQuotedNames) {
    		// Only the part before the @ is quoted, so EMP@LINK becomes quoted EMP followed by
    		// @LINK.
    		String[] parts=tableName.split("@");
    		String tis=parts[0];
    		String end = "";
    		if(parts.length > 1) {
    			end="@"+parts[1];
    		}
    		String t=addDoubleQuote(tis)+end; 
    		return t;
    	} else {
    		return tableName;
    	}
    }
    
    protected String addDoubleQuote(final String col) {
    	// With quoting off the name is returned as given, so any case or special characters reach
    	// the SQL unchanged.
    	if(_useQuotedNames) {
    		return DBUtil.addDoubleQuote(col);
    	} else {
    		return col;
    	}
    }
}
