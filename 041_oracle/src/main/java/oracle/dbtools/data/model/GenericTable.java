/*
 * Wraps a Table model and can build it from a live connection by preparing a query that can return
 * no rows and reading the statement's result-set metadata. That yields column names, nullability,
 * type names, precision and scale without fetching data. Each database access first asks DBUtil's
 * connection resolver to lock the connection and unlocks it in a finally block; if the lock is
 * refused, no query runs. The remaining methods read or replace the wrapped table's columns, and
 * two helpers query dictionary views with bind variables to test whether a table exists and to
 * list its columns.
 */
package oracle.dbtools.data.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.jdbc.OraclePreparedStatement;

public class GenericTable implements Baseable{

    /**
     * Left null by the connection constructor when the lock is refused or the metadata cannot be
     * read, and the column methods below then throw NullPointerException.
     */
    protected Table   _table;
    protected String  _schemaName;

    public GenericTable(final Connection connection, final String schema, final String tableName) {
        populateTable(connection, schema, tableName);
    }
    public GenericTable(final Table table) {
        _table =table;
    }
    public GenericTable() {
        _table = new Table();
    }
    private void populateTable(final Connection connection,final String schema,final String tableName) {
        _table = getMetaData(connection, schema,tableName);
    }
    /**
     * Returns null when the lock is refused, when any exception occurs, or when the driver gives
     * no metadata; otherwise returns a new Table holding one Column per result column.
     */
    private Table getMetaData( final Connection connection,final String schemaName,final String tableName) {
        Table localTable = null;
        ArrayList<Column> columnList = new ArrayList<Column>();

        if (DBUtil.getConnectionResolver().lock(connection)) {
            OraclePreparedStatement stmt = null;
            try {
                String metaDataSql   = "";
                // Only the part before the first "@" goes through DBUtil.addDoubleQuote, and the
                // second part is appended as it is. For example, "emp@remote" becomes the quoted
                // emp followed by "@remote".
                String[] data = tableName.split("@");
                String tn = DBUtil.addDoubleQuote(data[0]);
                if (data.length >1){
                     tn+="@"+data[1];
                }
               
                String sn = schemaName;
                // The schema prefix is added, also quoted, only when a non-empty schema is given.
                if (sn != null && sn.length() > 0) {
                    sn = DBUtil.addDoubleQuote(sn);
                    metaDataSql = "select * from " + sn + "." + tn + " where 1 = 2";
                } else {
                    
                    // "where 1 = 2" is never true, so the query can return no rows and serves only
                    // to describe the columns.
                    metaDataSql = "select * from " + tn + " where 1 = 2";
                }
                stmt = (OraclePreparedStatement)connection.prepareStatement(metaDataSql);
                // Metadata is read from the prepared statement without executing it, and the
                // driver may return null, which is checked next.
                ResultSetMetaData rsMeta = stmt.getMetaData();
                if (rsMeta != null) {
                    int colCount = rsMeta.getColumnCount();
                    // JDBC metadata positions are 1-based, hence i+1.
                    for (int i=0; i<colCount; i++) {
                        Column localColumn = new Column();
                        localColumn.setName(rsMeta.getColumnName(i+1));
                        // Only columnNullable counts as nullable; columnNoNulls and
                        // columnNullableUnknown both give false.
                        localColumn.setNullable(rsMeta.isNullable(i+1)==ResultSetMetaData.columnNullable);
                        localColumn.setType(rsMeta.getColumnTypeName(i+1));
                        localColumn.setPrecision(rsMeta.getPrecision(i+1));
                        localColumn.setScale(rsMeta.getScale(i+1));

                        columnList.add(localColumn);
                    }
                    localTable = new Table();
                    // Stores the name as passed, unquoted and including any "@" part.
                    localTable.setTablename(tableName);
                    localTable.setColumns(columnList);
                }
            } catch (Exception e) {
                // metadata could not be read; no table is returned
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                        // statement already unusable
                    }
                }
                // Runs whether or not preparing succeeded, so a granted lock is always released.
                DBUtil.getConnectionResolver().unlock(connection);
            }
        }
        return localTable;
    }
    
    public static void main(String args[]) {
    }
    public void addColumn(final Column column) {
        _table.addColumn(column);
    }

    public Column getColumn(final int index) {
        // Builds a fresh array on every call; an index outside the range throws
        // ArrayIndexOutOfBoundsException.
        return getColumns()[index];
    }

    public Column[] getColumns() {
        return _table.getColumns().toArray(new Column[_table.getColumns().size()]);
    }
    public String getDataType(final Column column) {
        return column.getType();
    }

    public Table getTable() {
        return _table;
    }
    /**
     * Clears and refills the table's live list, then replaces that list with a new one that has
     * nulls removed, through Table.setColumns(Column[]). Nothing changes if the table's list is
     * null.
     */
    public void setColumns(final Column [] columns) {
        List<Column> columnList = _table.getColumns();
        if (columnList != null) {
            columnList.clear();
            for(int i=0; i<columns.length; i++) {
                columnList.add(columns[i]);
            }
            _table.setColumns(columnList.toArray(new Column[columnList.size()]));
        }
    }
    public void setTableName(final String name){
        _table.setTablename(name);
    }
    
   
    /**
     * Names are concatenated into the SQL as given, without quoting. Existence is judged only by
     * whether executeOracleReturnOneCol returns non-null.
     */
    private boolean isExistsTable(final Connection conn, final boolean bDBAPlevel,final String schemaName, final String tableName) {

        if (conn== null) return false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        String sql = "";
        sql = "select count(1) from ";
        if (schemaName != null && schemaName.length() > 0) {
            sql = sql + schemaName + ".";
        }
        sql = sql + tableName + " where rownum =0";
        if (DBUtil.getInstance(conn).executeOracleReturnOneCol(sql, map)== null) {
            return false;
        }
        return true;
    }

    public static boolean isExistsTableSave(final Connection conn, final boolean bDBAPlevel, final String schemaName, final String tableName) {

        if (conn== null) return false;
        Map<String, Object> map = new HashMap<String, Object>();

        ResultSet rset = null;

        // bDBAPlevel selects dba_objects instead of all_objects. Owner and name are bound as
        // :OWNER and :NAME, so they are compared exactly as passed.
        String sql = " select 1 from " + (bDBAPlevel?"dba_objects":"all_objects") + " where owner = :OWNER "  + " and object_type = 'TABLE' " + " and object_name = :NAME ";
        map.put("OWNER", schemaName);
        map.put("NAME", tableName);
        // Yields false when the lock is refused, no row matches, or the query throws.
        if (DBUtil.getConnectionResolver().lock(conn)) {
        try {
            rset = DBUtil.getInstance(conn).executeQuery(sql, map);
            // Returning here still runs the finally block, so the result set is closed and the
            // lock released.
            if (rset.next()) {
                return true;
            }
        } catch (Exception e) {
            // treated as not existing
        } finally {
            DBUtil.closeResultSet(rset);
            DBUtil.getConnectionResolver().unlock(conn);
        }
        }
        return false;
    }

    /**
     * Lists columns in column_id order, setting only name and nullability. Returns an empty list
     * when the lock is refused, and on an exception returns the columns read up to that point.
     */
    private ArrayList<Column> getColumnsSave(final Connection conn, final String schemaName, final String tableName) {
        ArrayList<Column> colList = new ArrayList<Column>();

        ResultSet rset = null;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("OWNER", schemaName);
        map.put("TAB", tableName);

        String sql = "select column_name, nullable from all_tab_cols where table_name = :TAB and owner = :OWNER ORDER BY COLUMN_ID";
        if (DBUtil.getConnectionResolver().lock(conn)) {
            try {
                rset = DBUtil.getInstance(conn).executeQuery(sql, map);
                while (rset.next()) {
                    Column col = new Column();
                    col.setName(rset.getString(1));
                    // Any value other than "Y" gives false; a null value throws, which ends the
                    // list at that row.
                    col.setNullable(rset.getString(2).equals("Y")?true : false);
                    colList.add(col);
                }
            } catch (Exception e) {
                // return the columns read so far
            } finally {
                DBUtil.closeResultSet(rset);
                DBUtil.getConnectionResolver().unlock(conn);
            }
        }
        return colList;
    }
}
