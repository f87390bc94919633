/*
 * Builds a table description, meaning its name, its columns and for Hive its storage details, from
 * one of two sources. The DBObject and connection constructors call populateTable, which looks up
 * the object and then takes one of two paths. On a Hive connection it parses the table's Hive DDL
 * with getTokens and a state machine that maps Hive column types onto Oracle-style types. On any
 * other connection it reads JDBC metadata from a query that returns no rows. The Hive path also
 * fills _ddl, _comment, _location, the partition keys and the storage-format flags read by the
 * getters. Column accessors work on the Table held in _table.
 */
package oracle.dbtools.raptor.hadoop.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.Table;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.utils.DBObject;

public class HadoopGenericTable extends GenericTable {

	
	/**
	 * Stays null for the Table and no-argument constructors, so getConnection returns null for
	 * those.
	 */
	private Connection _conn = null;
	private String  _ddl;
	private String[] _partitions;
	private String _location;
	private String _comment;
	/**
	 * These flags and the partition fields are set only by getMetaData, so on the JDBC path they
	 * keep their defaults of false and null.
	 */
	private boolean _isPartitioned;
	private boolean _isText;
	private boolean _isDataPump;
	private boolean _isOrc;
	private boolean _isParquet;
	
	private static final int STATE_START          = 0;
	private static final int STATE_ORIGIN         = 1;
	
	/**
	 * Schema and object names are wrapped in double quotes here, so they reach the JDBC query as
	 * quoted identifiers with their case kept.
	 */
	public HadoopGenericTable(DBObject dbo) {
		_conn = dbo.getConnection();
		_schemaName =  dbo.getSchemaName();
		
		populateTable(_conn, "\"" + _schemaName + "\"", "\"" + dbo.getObjectName() +"\"" );
	}
	
	/**
	 * Names are passed through unchanged, so any quoting must already be in the arguments.
	 */
	public HadoopGenericTable(Connection conn, String schema, String tableName) {
		_conn = conn;
		_schemaName = schema;
		
		populateTable(conn, schema, tableName);
	}
	
	/**
	 * Wraps an existing Table without a connection, schema or DDL.
	 */
	public HadoopGenericTable(Table table) {
		_table = table;
	}
	
	public HadoopGenericTable() {
		_table = new Table();
	}
	
	/**
	 * The path is chosen by the connection name of the looked-up DBObject, not by the Connection
	 * object itself.
	 */
	private void populateTable(Connection conn, String schema, String tableName) {
	 
		
		DBObject dbo = HadoopUtils.getDBO(conn, "TABLE", schema, tableName);
		
		if (HadoopUtils.isHiveConnection(dbo.getConnectionName())) {
			_table = getMetaData(dbo);
		} else {
			_table = this.getMetaDataOra(conn,  schema,  tableName);
		}
	}
	
	
	public Connection getConnection() {
		return _conn;
	}
	
	public String getSchema() {
		return _schemaName;
	}
	
	public String getDDL() {
		return _ddl;
	}
  
	public String getComment() {
		return _comment;
	}
	
	/**
	 * Returns the token that follows the ORIGIN marker in the table comment. For the comment
	 * "<OriginSQLDeveloper> abc" the tokens are ["<OriginSQLDeveloper>", "abc"], so it returns
	 * "abc". It returns "" when the comment is null or empty or has no marker.
	 */
	public String getOrigin() {
		String result = "";
		
		ArrayList<String> tokens = getTokens(_comment);
		 
		String sz = "";
		int state = STATE_START;
		boolean done = false;
		for (int index = 0; index < tokens.size() && !done; index++) {

			String token = tokens.get(index).trim();

			switch (state) {
				case STATE_START:
					if (token.equals(ORIGIN))
						state = STATE_ORIGIN;
					break;
				case STATE_ORIGIN:
					result = token;
					done = true;
					break;

			}
		}
		
		return result;
	}
	
	public String getLocation() {
		return _location;
	}
	
	public boolean isPartitioned() {
		return _isPartitioned;
	}
	
	public String[] getPartitions() {
		return _partitions;
	}
	
	public boolean isText() {
		return _isText;
	}
	
	public boolean isOrc() {
		return _isOrc;
	}
	
	public boolean isDataPump() {
		return _isDataPump;
	}
	
	public boolean isParquet() {
		return _isParquet;
	}
	
	/**
	 * getMetaData uses OPENP to find where the column list starts and CLOSEP to see that it has
	 * ended.
	 */
	String OPENP = "(";
	String CLOSEP = ")";

	

	
	
	private static String COMMA			 = ",";
	private static String COMMENT        = "COMMENT";
	private static String LOCATION       = "LOCATION";
	
	/**
	 * Public so other code can write the same marker that getOrigin looks for.
	 */
	public static String ORIGIN           = "<OriginSQLDeveloper>";

	
	/**
	 * Hive type names are matched as prefixes with startsWith, and the upper-case names are the
	 * types given to the resulting columns.
	 */
	private static String T_BIGINT = "bigint";
	private static String T_BOOLEAN = "boolean";
	private static String T_CHAR = "char";
	private static String T_DATE = "date";
	private static String T_DECIMAL = "decimal";
	private static String T_DOUBLE = "double";
	private static String T_FLOAT = "float";
	private static String T_INT = "int";
	private static String T_INTEGER = "INTEGER";
	private static String T_NUMBER = "NUMBER";
	private static String T_SMALLINT = "smallint";
	private static String T_STRING = "string";
	private static String T_TIMESTAMP = "timestamp";
	private static String T_TINYINT = "tinyint";
	private static String T_VARCHAR = "varchar";
	private static String T_VARCHAR2 = "VARCHAR2";
	
	/**
	 * States of the DDL parser in getMetaData; the comment states are used both per column and for
	 * the table.
	 */
	private static final int STATE_COL_NAME       = 0;
	private static final int STATE_TYPE           = 1;
	private static final int STATE_PREC           = 3;
	private static final int STATE_COMMENT        = 4;
	private static final int STATE_COMMENT_VALUE  = 5;
	private static final int STATE_TERM           = 6;
	private static final int STATE_COL_DONE       = 7;
	private static final int STATE_ALL_COLS_DONE  = 8;
	private static final int STATE_TABLE_COMMENT  = 9;
	private static final int STATE_LOCATION       = 10;
	
	/**
	 * Backticks enclose Hive identifiers, which getTokens returns without them; single quotes
	 * enclose literals, which it returns with their quotes.
	 */
	private static final char TIC = '`';
	private static final char SINGLEQ = '\'';
	
	/**
	 * Requests the Hive describe and DDL for the object, then walks the DDL tokens after the first
	 * "(". Each column runs through name, type, optional precision, optional COMMENT and a
	 * terminator. After the last column the walk reads the table COMMENT and LOCATION, then
	 * derives the partition keys and storage format from the DDL text.
	 */
	private Table getMetaData(DBObject dbo) {
		
		Table table = null;
	
		int state = STATE_COL_NAME;
		boolean done = false;
		
		
		ArrayList<Column>     cols      = new ArrayList<Column>();
		Column	col      = null; 
		HadoopUtils.getHiveDescribe(dbo);
		
		_ddl = HadoopUtils.getHiveDDL(dbo);

		
		// Without a "(" no columns are parsed, and the table is returned with an empty column
		// list.
		if (_ddl.indexOf(OPENP) != -1) {
			
			// Dropping everything up to the first "(" makes the first token the first column name.
			ArrayList<String> tokens = getTokens(_ddl.substring(_ddl.indexOf(OPENP) + 1).trim());
		
			String sz = "";

			col = new Column();
			
			int pos = 0;
			while (pos < tokens.size() && !done) {

				String token = tokens.get(pos).trim();

				switch (state) {

					// A ")" in place of a name means the column list is empty.
					case STATE_COL_NAME:
						if (token.equals(CLOSEP)) {
							state = STATE_ALL_COLS_DONE;
							break;
						} else if (!token.isEmpty()) {
							col.setName(token);
							state = STATE_TYPE;
						}
						break;

					// An unrecognised type leaves the column type unset. For example "string"
					// becomes VARCHAR2 with precision 4000, and "timestamp" becomes TIMESTAMP with
					// precision 9.
					case STATE_TYPE:

						state = STATE_COMMENT;
						if (token.startsWith(T_INT) || token.startsWith(T_BIGINT) || token.startsWith(T_SMALLINT) || token.startsWith(T_TINYINT)) {
							col.setType(T_INTEGER);
						} else if (token.startsWith(T_DOUBLE) || token.startsWith(T_FLOAT))	{
							col.setType(T_NUMBER);
						} else if (token.startsWith(T_STRING)) {
							col.setType(T_VARCHAR2);
							col.setPrecision(4000);
						} else if (token.startsWith(T_DATE)) {
							col.setType(T_DATE.toUpperCase());
							col.setFormat("YYYY-MM-DD");
						}  else if (token.startsWith(T_TIMESTAMP)) {
							col.setType(T_TIMESTAMP.toUpperCase());
							col.setFormat("YYYY-MM-DD HH24:MI:SS.FF");
							col.setPrecision(9);
						} else if (token.startsWith(T_BOOLEAN)) {
							col.setType(T_VARCHAR2);
							col.setPrecision(5);
						} else if (token.startsWith(T_DOUBLE) || token.startsWith(T_FLOAT)) {
							col.setType(T_NUMBER);
						} else if (token.startsWith(T_DECIMAL)) {
							col.setType(T_NUMBER);
							state = STATE_PREC;
						} else if (token.startsWith(T_VARCHAR) || token.startsWith(T_CHAR)) {
							col.setType(T_VARCHAR2);
							col.setPrecision(4000);
							state = STATE_PREC;
						}  
						break;

					// For "decimal(10,2)" getTokens yields "decimal" and then "(10,2)". Here openP
					// is 0 and the comma is at 3, so the precision is parseInt("10") = 10 and the
					// scale is parseInt("2") = 2. A token without "(" is stepped back with pos--
					// so it is read again as a possible COMMENT.
					case STATE_PREC:
						int openP = token.indexOf(OPENP);
						if (openP == -1) {
							pos--;
						} else {
							int comma = token.indexOf(COMMA);
							if (comma == -1) {
								col.setPrecision(Integer.parseInt(token.substring(openP + 1, token.length() - 1)));
							} else {
								col.setPrecision(Integer.parseInt(token.substring(openP + 1, comma)));
								col.setScale(Integer.parseInt(token.substring(comma + 1, token.length() - 1)));
							}
						}

						state = STATE_COMMENT;
						break;

					// COMMENT is optional; any other token is stepped back so that STATE_TERM
					// reads it.
					case STATE_COMMENT:
						if (token.startsWith(COMMENT)) {
							state = STATE_COMMENT_VALUE;
						} else {
							pos--;
							state = STATE_TERM;
						}
						break;
					// The value is a quoted literal such as "'key'", and its first and last
					// characters are stripped. The empty literal "''" has length 2 and leaves the
					// comment unset.
					case STATE_COMMENT_VALUE:
						if (token.length() > 2) {
							sz = token.substring(1, token.length() - 1);
							col.setComment(sz);
						}
						state = STATE_TERM;
						break;

					// A comma means another column follows. Any other token, normally ")", stores
					// this last column and ends the column list.
					case STATE_TERM:
						if (token.startsWith(COMMA)) {
							sz = "";
							state = STATE_COL_DONE;
						} else {
							col.setNullable(true);
							cols.add(col);
							state = STATE_ALL_COLS_DONE;
						}
						break;
					// The token read here is the next column's name, so the finished column is
					// stored before a new one is started.
					case STATE_COL_DONE:
						col.setNullable(true);
						cols.add(col);
						col = new Column();
						col.setName(token);
						state = STATE_TYPE;
						break;
						
					// Tokens other than COMMENT and LOCATION are skipped until one of those
					// keywords appears.
					case STATE_ALL_COLS_DONE:
						if (token.equals(COMMENT)) {
							state = STATE_TABLE_COMMENT;
						} else if (token.equals(LOCATION)) {
							state = STATE_LOCATION;
						}
						break;

					case STATE_TABLE_COMMENT:
						_comment = unquote(token);

						state = STATE_ALL_COLS_DONE;
						break;
					// Reading LOCATION ends the walk, so no tokens after it are examined.
					case STATE_LOCATION:
						_location = unquote(token);
						done = true;
						break;
				}

				pos++;
			}
			
		}
		
		// The table counts as partitioned only when the helper returns at least one key.
		_partitions = HadoopUtils.getHivePartitionKeys(_ddl);
		_isPartitioned = (_partitions != null && _partitions.length > 0);
		
		
		// A ROW FORMAT SERDE clause decides the format when present; only without one is STORED AS
		// INPUTFORMAT checked. Searching from position only counts class names after the clause,
		// and the else-if chain sets at most one flag.
		int position = -1;
		if ((position = _ddl.indexOf("ROW FORMAT SERDE")) != -1) {
			if (_ddl.indexOf("lazy.LazySimpleSerDe", position) != -1) {
				_isText = true;
			} else if (_ddl.indexOf("orc.OrcSerde", position) != -1) {
				_isOrc = true;
			} else if (_ddl.indexOf("datapump.DPSerDe", position) != -1) {
				_isDataPump = true;
			} else if (_ddl.indexOf("parquet.serde.ParquetHiveSerDe", position) != -1) {
				_isParquet = true;
			}
		} else {
			if ((position = _ddl.indexOf("STORED AS INPUTFORMAT")) != -1) {
				if (_ddl.indexOf("mapred.TextInputFormat", position) != -1) {
					_isText = true;
				} else if (_ddl.indexOf("orc.OrcInputFormat", position) != -1) {
					_isOrc = true;
				} else  if (_ddl.indexOf("datapump.DPInputFormat", position) != -1) {
					_isDataPump = true;
				} else if (_ddl.indexOf("parquet.MapredParquetInputFormat", position) != -1) {
					_isParquet = true;
				}
			}
		}
		
		
		// The table name is the DBObject's object name, not the quoted form passed in.
		table = new Table();
		table.setTablename(dbo.getObjectName());
		
		table.setColumns(cols);
		
		return table;
	
	}
	
	/**
	 * Splits DDL text into tokens. Backtick-quoted names lose their backticks, single-quoted
	 * literals keep their quotes, and parenthesised groups stay whole. Words end at whitespace,
	 * while "," and ")" become tokens of their own. For example "`id` int COMMENT 'k', `name`
	 * string)" gives id, int, COMMENT, 'k', ",", name, string, ")".
	 */
	private ArrayList<String> getTokens(String string) {
		ArrayList<String> tokens = new ArrayList<String>();
		
		if (string == null || string.isEmpty()) return tokens;
		
		boolean added = false;
		boolean done = false;
		int i = 0;
		int length = string.length();
		StringBuffer sb = new StringBuffer();
		
		while (!done && i < string.length()) {
			
			// Each pass of the outer loop starts a fresh buffer for one token.
			sb = new StringBuffer();
			if (string.charAt(i) == TIC) {
				i++;
				// a doubled backtick inside a quoted name stands for one backtick
				while (i < length && (string.charAt(i) != TIC || (string.charAt(i) == TIC && i + 1 < length && string.charAt(i + 1) == TIC))) {
					if (string.charAt(i) == TIC && i + 1 < length && string.charAt(i + 1) == TIC) {
						i++;
					}
					sb.append(string.charAt(i));
					i++;
				}
				tokens.add(sb.toString().trim());
				added = true;
				i++;
				continue;
			} else if (string.charAt(i) == SINGLEQ) {
				sb.append(SINGLEQ);
				i++;
				// A doubled quote inside a literal is kept as two quote characters, so "'it''s'"
				// stays one token unchanged.
				while (i < length && (string.charAt(i) != SINGLEQ || (string.charAt(i) == SINGLEQ && i + 1 < length && string.charAt(i + 1) == SINGLEQ))) {
					sb.append(string.charAt(i));
					if (string.charAt(i) == SINGLEQ && i + 1 < length && string.charAt(i + 1) == SINGLEQ) {
						sb.append(SINGLEQ);
						i++;
					}
					i++;
				}
				sb.append(SINGLEQ);
				tokens.add(sb.toString().trim());
				added = true;
				i++;
				continue;
			} else if (string.charAt(i) == '(') {
				sb.append("(");
				i++;
				while (i < length && string.charAt(i) != ')') {
					sb.append(string.charAt(i));
					i++;
				}
				sb.append(")");
				tokens.add(sb.toString().trim());
				added = true;
				i++;
				continue;
			} 
			
					
			// Reads a bare word until a delimiter. Each delimiter branch emits the word gathered
			// so far before handling itself.
			while (i < length) {
				if (string.charAt(i) == ' ' || string.charAt(i) == '\t' || string.charAt(i) == '\n' || string.charAt(i) == '\r') {
					if (sb.length() > 0) {
						tokens.add(sb.toString());
						added = true;
					}
					break;
				} else if (string.charAt(i) == '(') {
					if (sb.length() > 0) {
						tokens.add(sb.toString());
						added = true;
					}
					sb = new StringBuffer("(");
					i++;
					while (i < length && string.charAt(i) != ')') {
						sb.append(string.charAt(i));
						i++;
					}
					sb.append(")");
					tokens.add(sb.toString().trim());
					added = true;
					break;
				} else if (string.charAt(i) == ',')  {
					if (sb.length() > 0) {
						tokens.add(sb.toString());
					}
					tokens.add(String.valueOf(string.charAt(i)));
					added = true;
					break;
				} else if (string.charAt(i) == ')')  {
					if (sb.length() > 0) {
						tokens.add(sb.toString());
						added = true;
					}
					tokens.add(String.valueOf(string.charAt(i)));
					added = true;
					break;
				} else {
					sb.append(string.charAt(i));
					added = false;
				}
				i++;
			}
			// Steps past the character that ended the word, such as a space, comma or closing
			// parenthesis, so it is not read again.
			i++;
			
		}
		
		// A word that runs to the end of the input without a delimiter is added only here.
		if (!added) {
			tokens.add(sb.toString());
		}
		
		return tokens;
	}
	
	/**
	 * Returns the text inside single quotes, so "'abc'" becomes "abc". A null or unquoted string
	 * gives "".
	 */
	private String unquote(String s) {
		
		String result = "";
		
		
		if (s != null && s.startsWith("'") && s.endsWith("'"))  {
			result = s.substring(1, s.length() - 1);
		}
		
		return result;
	} 
	
	/**
	 * Under the LockManager lock on the connection, prepares a query whose condition 1 = 2 never
	 * holds and reads its result-set metadata without fetching rows. It returns null when the lock
	 * is not obtained, the metadata is null or any exception occurs.
	 */
	private Table getMetaDataOra(Connection conn, String schema, String tableName) {

		Table result = null;
		ArrayList<Column> cols = new ArrayList<Column>();
		if (LockManager.lock(conn)) {
			PreparedStatement ps = null;
			try {
				String sz = "";
				String tempTable = null;
				// Only the part before the first "@" and the part after it are kept, so "A@B@C"
				// becomes "A@B".
				String[] split = tableName.split("@");
				String temp = split[0];
				if (split.length > 1) {
					tempTable = split[1];
					temp = temp +"@"+tempTable;
				}
				String sql = null;

				
				if (schema != null && schema.length() > 0) {
					sql = "select * from " + schema + "." + temp
							+  " where 1 = 2";
				} else {
					sql = "select * from " + temp
							+  " where 1 = 2";
				}

				ps = conn.prepareStatement(sql);
				ResultSetMetaData rsmd = ps.getMetaData();

				Column col = null;
				if (rsmd != null) {
					int cc = rsmd.getColumnCount();
					// JDBC column indexes start at 1, hence i + 1, while the fallback name uses i,
					// so the first unnamed column is COLUMN0.
					for (Integer i = 0; i < cc; i++) {
						col = new Column();
						sz = rsmd.getColumnName(i + 1);
						if (sz != null && sz.length() > 0) {
							// A qualified name such as "T.COL" keeps only the part after the first
							// dot.
							String[] update = sz.split("\\.");
							if (update.length > 1) {
								col.setName(update[1]);
							} else {
								col.setName(update[0]);
							}
						} else {
							col.setName("COLUMN"+i.toString());
						}
						// Columns whose nullability is unknown are marked not nullable.
						col.setNullable(rsmd.isNullable(i + 1) == ResultSetMetaData.columnNullable);
						col.setType(rsmd.getColumnTypeName(i + 1));
						col.setPrecision(rsmd.getPrecision(i + 1));
						col.setScale(rsmd.getScale(i + 1));
						cols.add(col);
						col = null;
					}
					
					result = new Table();
					result.setTablename(tableName);
					result.setColumns(cols);
				}
			} catch (Exception e) {

			} finally {
				// The statement is closed and the lock released in finally, so both happen on
				// failure too.
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception e) {
					}
				}
				LockManager.unlock(conn);
			}
		}
		return result;
	}
	
	public void addColumn(Column col) {
		_table.addColumn(col);
	}
	
	
	/**
	 * Builds a new array on each call, so an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Column getColumn(int i) {
		Column[] columns = getColumns();
		
		Column col = columns[i];
		
		return col;
	}
	
	/**
	 * The array is new on each call, but it holds the Table's own Column objects.
	 */
	@Override
	public Column[] getColumns() {
		Column[] result = null;
		
		List<Column> columnList = _table.getColumns();
		result = columnList.toArray(new Column[columnList.size()]);
		
		return result;	
	}
	
	public int getColumnCount() {
		return _table.getColumnCount();
	}
	
	public String getDataType(Column col) {
		return col.getType();
	}
	
	@Override
	public Table getTable() {
		return _table;
	}
		
	/**
	 * Clears the list returned by the Table, refills it from cols in order and hands it back as an
	 * array. Nothing changes when that list is null.
	 */
	public void setColumns(Column[] cols) {
	
		List<Column> columnList = _table.getColumns();
		if (columnList != null) {
			columnList.clear();
			for (int i = 0; i < cols.length; i++) {
				columnList.add(cols[i]);
			}
			_table.setColumns(columnList.toArray(new Column[columnList.size()]));
		}
	}
	
	public void setTableName(String name) {
		_table.setTablename(name);
	}

	/**
	 * Returns the first column whose name matches ignoring case, or null when none does.
	 */
	public Column getColumnByName(String name) {
		Column result = null;
		
		List<Column> columnList = _table.getColumns();
		
		for (Column col : columnList) {
			if (col.getName().equalsIgnoreCase(name)) {
				result = col;
				break;
			}
		}
		return result;
	}
	

}
