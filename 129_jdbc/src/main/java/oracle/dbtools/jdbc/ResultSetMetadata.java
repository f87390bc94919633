/*
 * Answers JDBC result-set metadata questions from a Jackson JSON tree whose "metadata" array holds
 * one object per column, in column order. Each per-column lookup goes through getMetadataHelper,
 * which reads a named field such as columnName, precision, scale, columnTypeName or isNullable and
 * turns a missing column or field into an SQLException. The column type code is derived from the
 * type name text via Accessor.getConstant, and the type checks, display size and Java class name
 * all build on that code. Schema, table and catalog names are always empty, and several flags
 * return fixed values.
 */
package oracle.dbtools.jdbc;

import com.fasterxml.jackson.databind.JsonNode;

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
import oracle.jdbc.OracleTypes;

public class ResultSetMetadata implements ResultSetMetaData {

	/**
	 * Replaceable through setRsMetadataTree; every lookup reads whichever tree is current at the
	 * time of the call.
	 */
	private JsonNode rsMetadataTree = null;
	Logger LOGGER = Logger.getLogger(ResultSetMetadata.class.getName());

	protected ResultSetMetadata(JsonNode metadataTree) {
		this.rsMetadataTree = metadataTree;
	}
	
	protected JsonNode getMetadataHelper(int column, String metadata_info) throws SQLException{
		try {
			// Column is 1-based, so column 1 reads array element 0; an out-of-range index or
			// absent key yields null, and the following get on null or the explicit throw below is
			// caught and reported as error code 17003.
			JsonNode node = this.rsMetadataTree.get("metadata").get(column-1).get(metadata_info);
			if (node == null) {
				throw new NullPointerException();
			}
			return node;
		} 
		catch (NullPointerException ne) {
			int errorCode = 17003;
			throw new SQLException(RestjdbcResources.getString("ORA_17003"),
					SQLStateMapping.getSQLState(errorCode), errorCode);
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
		// Counts array elements, so the column count equals the number of per-column objects in
		// the tree.
		return rsMetadataTree.get("metadata").size(); //TODO: Check if column info is returned in response as ordered list
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		int type = getColumnType(column);
		
		// True for character, LOB and XML types, and for any type name containing XMLTYPE.
		boolean req_to_change = (
				type == Types.CHAR||
				type == Types.VARCHAR|| 
				type == Types.LONGVARCHAR|| 
				type== Types.NCHAR|| 
				type== Types.NVARCHAR|| 
				type== Types.CLOB|| 
				type== Types.NCLOB|| 
				type== Types.SQLXML|| 
				getColumnTypeName(column).contains("XMLTYPE")
		);
		return req_to_change;
	}

	@Override 
	public boolean isSearchable(int column) throws SQLException {
		int type = getColumnType(column);
		// Long, LOB, file, object, collection, reference and cursor types are reported as not
		// searchable; every other type is searchable.
		return !(
				type == Types.LONGVARBINARY|| 
				type == Types.LONGVARCHAR|| 
				type == Types.BLOB|| 
				type == Types.CLOB|| 
				type == OracleTypes.BFILE|| 
				type == Types.NCLOB|| 
				type == Types.STRUCT|| 
				type == OracleTypes.JAVA_STRUCT|| 
				type == OracleTypes.OPAQUE|| 
				type == Types.ARRAY|| 
				type == Types.REF|| 
				type == OracleTypes.CURSOR
		);
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		String column_type_name=getColumnTypeName(column);
		// Only a type name exactly equal to NUMBER or FLOAT counts as currency.
		return (column_type_name.equals("NUMBER") || column_type_name.equals("FLOAT")) ? true : false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		return getMetadataHelper(column, "isNullable").asInt();
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return true;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		int type = getColumnType(column);
		int precision;
		
		//Calculate precision
		if(    type == Types.FLOAT
			|| type == Types.REAL
			|| type == Types.DOUBLE
			|| type == Types.NUMERIC 
			|| type == Types.DECIMAL 
			|| type == Types.BIGINT 
			|| type == Types.INTEGER 
			|| type == Types.SMALLINT 
			|| type == OracleTypes.FLOAT 
			|| type == Types.TINYINT)   
		{
			
			precision = getPrecision(column);
			int scale = getScale(column);
			// Nonzero precision with scale -127 is handled as a floating value whose precision is
			// rescaled by dividing by 3.32193: precision 126 becomes 37, scale is set to 1, and
			// the result is 37 + 1 + 1 = 39.
			if (precision!=0 && scale == -127) {
				//Float
				//Precision is given for places after the decimal, so compute precision including places before the decimal places						
				precision = (int) (precision / 3.32193); //TODO: Better approach is to find the exact places before the decimal and add it to precision
				scale=1;
			}
			else {
				// An unstated precision defaults to 38, so precision 0 with scale -127 gives 38 +
				// 0 + 1 = 39.
				if (precision==0) {
					precision=38;
				}
				if (scale == -127) {
					scale=0;
				}
			} 
			// Adds one character when a scale remains and one more in every case: precision 10
			// with scale 2 returns 13.
			return (precision + (scale != 0 ? 1 : 0) + 1);    
		} 
		if (type == Types.CHAR || 
			type == Types.VARCHAR || 
			type == Types.LONGVARCHAR 
			) 
		{
			// Character columns report their precision as the display width.
			return getPrecision(column);
		}

		// Every other type takes a per-type maximum from OracleTypesSize.
		return OracleTypesSize.getMaxSize(type);
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		// Returns the same columnName field as getColumnName.
		return getMetadataHelper(column, "columnName").asText();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return getMetadataHelper(column,"columnName").asText();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return "";
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return getMetadataHelper(column,"precision").asInt();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return getMetadataHelper(column,"scale").asInt();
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
		// Type names map to codes through Accessor, so every type-based method here depends on the
		// columnTypeName field.
		return Accessor.getConstant(getColumnTypeName(column));
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		return getMetadataHelper(column,"columnTypeName").asText();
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
		int type = getColumnType(column);

		switch (type) {
		case Types.NUMERIC: 
			// Same float test as getColumnDisplaySize: nonzero precision with scale -127 maps to
			// Double.
			if(getPrecision(column)!=0 && getScale(column) == -127) {  //Real
				return Double.class.getName();
			}
			return BigDecimal.class.getName(); //Can also be float data type
		
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return String.class.getName();
		case OracleTypes.BINARY_FLOAT:
			return Float.class.getName();
		case OracleTypes.BINARY_DOUBLE:
			return Double.class.getName();
		case Types.DATE:
		case Types.TIMESTAMP:
			return Timestamp.class.getName();
		case Types.BINARY:
		case Types.LONGVARBINARY:
			return byte[].class.getName();
		}
		// Any type code not listed in the switch yields null.
		return null;
	}

	public JsonNode getRsMetadataTree() {
		return rsMetadataTree;
	}

	public void setRsMetadataTree(JsonNode rsMetadataTree) {
		this.rsMetadataTree = rsMetadataTree;
	}
}
