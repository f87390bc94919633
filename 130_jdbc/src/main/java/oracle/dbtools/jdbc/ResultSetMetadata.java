/*
 * Answers JDBC column-metadata questions from a JSON tree whose "metadata" array holds one object
 * per column, read through jackson-jr tree nodes. Per-column lookups go through getMetadataHelper,
 * which maps a 1-based column index and a key to a node and turns a null anywhere on that path
 * into an SQLException with code 17003. Case sensitivity, searchability, display size and Java
 * class name are derived from getColumnType, which maps the "columnTypeName" string to a type
 * constant through Accessor. Several answers are fixed constants rather than read from the tree,
 * and the setter swaps the tree that every later call reads.
 */
package oracle.dbtools.jdbc;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.jr.stree.JrsNumber;
import com.fasterxml.jackson.jr.stree.JrsString;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.logging.Logger;

import oracle.dbtools.jdbc.util.Accessor;
import oracle.dbtools.jdbc.util.OracleTypesSize;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.dbtools.jdbc.util.SQLStateMapping;

public class ResultSetMetadata implements ResultSetMetaData {
	
	
	/**
	 * Root node that must contain a "metadata" array; all column answers read from whatever tree
	 * is stored here at call time.
	 */
	private TreeNode rsMetadataTree = null;
	Logger LOGGER = Logger.getLogger(ResultSetMetadata.class.getName());
	
	
	
	protected ResultSetMetadata(TreeNode metadataTree)
	{
		rsMetadataTree = metadataTree;
	}
	
	protected TreeNode getMetadataHelper(int column, String metadata_info)
			throws SQLException
	{
		 try {
			 
			// JDBC columns are 1-based while the array is 0-based, so column 1 reads element 0.
			TreeNode node = rsMetadataTree.get("metadata").get(column - 1).get(metadata_info);
			// Throwing here sends a missing key into the same catch as a missing "metadata" node
			// or column entry, so callers always see one SQLException type.
			if (node == null) {
				throw new NullPointerException();
			}
			return node;
		}
		 catch(NullPointerException ne)
		 {
			 int errorCode = 17003;
			 // The message comes from the resource key ORA_17003, and the SQLState is looked up
			 // from the same numeric code.
			 throw new SQLException(RestjdbcResources.getString("ORA_17003"), SQLStateMapping.getSQLState(errorCode),errorCode);
		 }
		 
	
	}
	
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public int getColumnCount() throws SQLException {
		
		// This read is outside the helper's catch, so a tree without "metadata" surfaces here as a
		// NullPointerException, not an SQLException.
		return rsMetadataTree.get("metadata").size();
		
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		
		int type = this.getColumnType(column);

		// The XMLTYPE name check is reached only when none of the type constants matched, and it
		// reads the type name a second time.
		return (type == Types.CHAR) || (type == Types.VARCHAR) || (type == Types.LONGVARCHAR) || (type == Types.NCHAR) || (type == Types.NVARCHAR) || (type == Types.CLOB) || (type == Types.NCLOB) || (type == Types.SQLXML) || (this.getColumnTypeName( column).contains("XMLTYPE"));
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		
		int type = this.getColumnType(column);

		// -13, 2008, 2007 and -10 are Oracle-specific type codes
        return (type != Types.LONGVARBINARY) && (type != Types.LONGVARCHAR) && (type != Types.BLOB) && (type != Types.CLOB) && (type != oracle.jdbc.OracleTypes.BFILE) && (type != Types.NCLOB) && (type != Types.STRUCT) && (type != oracle.jdbc.OracleTypes.JAVA_STRUCT) && (type != oracle.jdbc.OracleTypes.OPAQUE) && (type != Types.ARRAY) && (type != Types.REF) && (type != oracle.jdbc.OracleTypes.CURSOR);
        
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		String column_type_name = this.getColumnTypeName( column);
		return column_type_name.equals("NUMBER") || column_type_name.equals("FLOAT");
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// The cast expects a numeric node; a string value under "isNullable" raises
		// ClassCastException instead of SQLException.
		JrsNumber n=  (JrsNumber)this.getMetadataHelper(column, "isNullable");
		return n.getValue().intValue();
		
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return true;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {

		
		
		int type = this.getColumnType(column);

        int size;

        switch(type){
	        case Types.TINYINT:
	        case Types.SMALLINT:
	        case Types.INTEGER:
	        case Types.BIGINT:
	        case Types.DECIMAL:
	        case Types.FLOAT:
	        case Types.DOUBLE:
	        case Types.REAL:
	        case Types.NUMERIC:
	            // Worked cases: precision 126 with scale -127 gives 126/3.32193 ≈ 37.9, truncated
	            // to 37, and scale 1, so size 39. Precision 0 with scale -127 defaults to
	            // precision 38 and scale 0, so size 39. Precision 10 with scale 2 gives 12.
	            // Precision 5 with scale 0 gives 6.
	            int precision = this.getPrecision( column);
	            int scale = this.getScale( column);				
	            // a nonzero precision with scale -127 is a binary precision; convert it to decimal digits
	            if (precision!= 0 && scale == -127) {
				    precision = (int)(precision/3.32193);
					scale = 1;
	            } else { // defaults when precision and scale are unset
	                if (precision == 0) {
	                    precision = 38;
	                }
	                if (scale == -127) {
	                    scale = 0;
	                }
	            }

	            // +1 for the sign and +1 for the decimal point.
	            size = precision + ((scale != 0) ? 1 : 0) + 1;
	            break;
	        case Types.CHAR:
	        case Types.VARCHAR:
	        case Types.LONGVARCHAR:
	            // Character columns report their stored precision directly as the display width.
	            size = this.getPrecision( column);
	            break;
	        default:
	            // Every other type code takes a per-type maximum from OracleTypesSize.
	            size = OracleTypesSize.getMaxSize(type);
	    }

	    return size;    
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		JrsString s= (JrsString)this.getMetadataHelper(column, "columnName");
		return s.getValue();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		// Name and label are the same value, both read from the "columnName" key.
		return this.getColumnLabel(column);
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		// Schema, table and catalog names are not read from the tree; each always returns an empty
		// string.
		return "";
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		JrsNumber n=  (JrsNumber)this.getMetadataHelper(column, "precision");
		return n.getValue().intValue();
	}

	@Override
	public int getScale(int column) throws SQLException {
		JrsNumber n=  (JrsNumber)this.getMetadataHelper(column, "scale");
		return n.getValue().intValue();
		
	}

	@Override
	public String getTableName(int column) throws SQLException {
		return "";
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return "";
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		// Each type-dependent method funnels through this name-to-constant mapping, so a type name
		// Accessor does not recognise affects all of them.
		return Accessor.getConstant(this.getColumnTypeName(column));

	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		JrsString s= (JrsString)this.getMetadataHelper(column, "columnTypeName");
		return s.getValue();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
        int type = this.getColumnType(column);
		switch(type) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return String.class.getName();
			case Types.NUMERIC:
				// a nonzero precision with scale -127 denotes a binary floating-point number
				if ((this.getPrecision( column)!= 0) && (this.getScale( column) == -127)) {
					return Double.class.getName();
				}
				return BigDecimal.class.getName();
			case Types.DATE:
			case Types.TIMESTAMP:
				return Timestamp.class.getName();
			case Types.LONGVARBINARY:
			case Types.BINARY:
				return byte[].class.getName();
			case oracle.jdbc.OracleTypes.BINARY_FLOAT: // Oracle BINARY_FLOAT
				return Float.class.getName();
			case oracle.jdbc.OracleTypes.BINARY_DOUBLE: // Oracle BINARY_DOUBLE
				return Double.class.getName();
			default:
				// Types not listed, including CLOB, BLOB and the numeric codes other than NUMERIC,
				// yield null.
				return null;

		}
	}

	public TreeNode getRsMetadataTree() {
		return rsMetadataTree;
	}

	public void setRsMetadataTree(TreeNode rsMetadataTree) {
		// The given node is stored as is and not copied, so later changes to it show up in every
		// answer.
		this.rsMetadataTree = rsMetadataTree;
	}

}
