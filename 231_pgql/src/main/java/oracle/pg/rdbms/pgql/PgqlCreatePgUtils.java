/*
 * Holds catalog lookups against Oracle dictionary views, run through the wrapped JDBC connection,
 * plus builders for SQL key expressions. Every query binds owner and object names as parameters,
 * so names must match the catalog's stored spelling exactly. Each query rethrows SQLException as
 * PgqlToSqlException and closes its result set in a finally block. When nothing matches,
 * getPrimaryKey and getForeignKeys return null, getColumns returns an empty list, the exists
 * checks return false, and getDataType throws.
 */
package oracle.pg.rdbms.pgql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import oracle.pgql.lang.ddl.propertygraph.EdgeTable;
import oracle.pgql.lang.ddl.propertygraph.ElementTable;
import oracle.pgql.lang.ddl.propertygraph.Key;
import oracle.pgql.lang.ddl.propertygraph.VertexTable;
import oracle.pgql.lang.ir.SchemaQualifiedName;

public class PgqlCreatePgUtils {

    static List<String> getColumns(PgqlConnection pgqlConn, String tableOwner, String tableName) {
        List<String> columns = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // There is no ORDER BY, so the column order is whatever the database returns. An
            // unknown table yields an empty list.
            String query = 
                "\nSELECT column_name FROM sys.all_tab_columns " + 
                "\nWHERE owner = ?" +
                "\n AND table_name= ?";
            ps = pgqlConn.getJdbcConnection().prepareStatement(query);
            ps.setString(1, tableOwner);
            ps.setString(2, tableName);
            rs = ps.executeQuery();
            if (rs != null) {
                while(rs.next()) {
                   columns.add(rs.getString(1));
                }
            }
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        } finally {
            DbmsUtils.quietlyCloseResultSetAndStmt(rs, ps);
        }
        return columns;
    }

    static String getDataType(PgqlConnection pgqlConn, String tableOwner, String tableName, String columnName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String columnType;
        try {
            String query =
                "\nSELECT data_type, data_precision, data_scale FROM sys.all_tab_columns " +
                    "\nWHERE owner = ?" +
                    "\n AND table_name = ?" +
                    "\n AND column_name = ?";
            ps = pgqlConn.getJdbcConnection().prepareStatement(query);
            ps.setString(1, tableOwner);
            ps.setString(2, tableName);
            ps.setString(3, columnName);
            rs = ps.executeQuery();
            // No row means the table or the column is missing. One query cannot tell which, so the
            // message names both.
            if (rs != null && rs.next()) {
                columnType = rs.getString(1);
                // Non-NUMBER types lose their parenthesized part. NUMBER gets precision and scale
                // appended, so precision 10 and scale 2 yield "NUMBER(10,2)". A NULL precision is
                // written as "*", and when scale is NULL as well plain "NUMBER" is kept.
                if (!columnType.startsWith("NUMBER")) {
                    // For example, VARCHAR2(20) becomes VARCHAR2.
                    columnType = removeTypePrecision(columnType);
                }
                else {
                    int precision = rs.getInt(2);
                    boolean precisionNull = rs.wasNull();
                    int scale = rs.getInt(3);
                    // wasNull here reports on scale, the column just read. Precision 10 with NULL
                    // scale gives NUMBER(10,0), because getInt returns 0 for NULL. NULL precision
                    // with scale 0 gives NUMBER(*,0).
                    if (!precisionNull || !rs.wasNull()) {
                        StringBuilder stringBuilder = new StringBuilder(columnType);
                        columnType = stringBuilder.append("(")
                            .append(precisionNull ? "*" : String.valueOf(precision))
                            .append(",")
                            .append(scale)
                            .append(")")
                            .toString();
                    }
                }
            } else {
                String schemaTableName = tableOwner + "." + tableName;
                throw new PgqlToSqlException("Table " + schemaTableName + " does not exist or "
                    + "column " + columnName + " in table " + schemaTableName + " does not exist");
            }
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        } finally {
            DbmsUtils.quietlyCloseResultSetAndStmt(rs, ps);
        }
        return columnType;
    }

    /**
     * Cuts out the first "(" up to the first ")". For example, "TIMESTAMP(6) WITH TIME ZONE"
     * becomes "TIMESTAMP WITH TIME ZONE". A string without "(", or one that starts with it (index
     * 0), is returned unchanged.
     */
    public static String removeTypePrecision(String columnType){
        int parenStart = columnType.indexOf("(");
        if(parenStart > 0){
            int parenEnd = columnType.indexOf(")");

            return columnType.substring(0, parenStart) + columnType.substring(parenEnd + 1);
        }
        return columnType;
    }

    static List<String> getPrimaryKey(PgqlConnection pgqlConn, ElementTable et) {
        SchemaQualifiedName tableName = et.getTableName();
        List<String> primaryKey = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Joins the columns of the table's constraint of type 'P'. ORDER BY 1 sorts by column
            // name, not by position within the key. No row leaves the result null instead of an
            // empty list.
            String query = 
                "\nSELECT cls.column_name\n" +
                "FROM sys.all_cons_columns cls, sys.all_constraints cst\n" +
                "WHERE cls.owner = ?\n" +
                "  AND cls.table_name = ?\n" +
                "  AND cls.owner = cst.owner\n" +
                "  AND cls.constraint_name = cst.constraint_name\n" +
                "  AND cst.constraint_type = 'P'\n" +
                "ORDER BY 1";
            ps = pgqlConn.getJdbcConnection().prepareStatement(query);
            ps.setString(1, tableName.getSchemaName());
            ps.setString(2, tableName.getName());
            rs = ps.executeQuery();
            if (rs != null && rs.next()){
                primaryKey = new ArrayList<>();
                do {
                    primaryKey.add(rs.getString(1));
                } while (rs.next());
            }
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        } finally {
            DbmsUtils.quietlyCloseResultSetAndStmt(rs, ps);
        }
        return primaryKey;
    }

    static List<List<String>> getForeignKeys(PgqlConnection pgqlConn, EdgeTable et, VertexTable vt) {
        SchemaQualifiedName vtName = vt.getTableName();
        SchemaQualifiedName etName = et.getTableName();
        List<List<String>> foreignKeys = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Selects referential ('R') constraints on the edge table whose referenced constraint
            // belongs to the vertex table. Sorting by constraint name and then position keeps each
            // constraint's columns together and in key order.
            String query = 
                "\nSELECT edge_cols.constraint_name, edge_cols.column_name\n" +
                "FROM sys.all_constraints vertex_cst, sys.all_constraints edge_cst, sys.all_cons_columns edge_cols\n" +
                "WHERE vertex_cst.owner = ?\n" +
                "  AND vertex_cst.table_name = ?\n" +
                "  AND vertex_cst.owner=edge_cst.r_owner\n" +
                "  AND vertex_cst.constraint_name=edge_cst.r_constraint_name\n" +
                "  AND edge_cst.constraint_type='R'\n" +
                "  AND edge_cst.constraint_name=edge_cols.constraint_name\n" +
                "  AND edge_cols.owner = ?\n" +
                "  AND edge_cst.table_name = ?\n" +
                "ORDER BY edge_cols.constraint_name, edge_cols.position";
            ps = pgqlConn.getJdbcConnection().prepareStatement(query);
            ps.setString(1, vtName.getSchemaName());
            ps.setString(2, vtName.getName());
            ps.setString(3, etName.getSchemaName());
            ps.setString(4, etName.getName());
            rs = ps.executeQuery();
            if (rs != null && rs.next()){
                foreignKeys = new ArrayList<>();
                // A new list starts whenever the constraint name changes from the previous row.
                // The empty initial value makes the first row open one. For example, rows (FK1,A),
                // (FK1,B), (FK2,C) give [[A,B],[C]].
                String previousConstraint = "";
                List<String> currentForeignKey = null;
                do {
                    String currentConstraint = rs.getString(1);
                    if (!currentConstraint.equals(previousConstraint)) {
                        currentForeignKey = new ArrayList<>();
                        foreignKeys.add(currentForeignKey);
                        previousConstraint = currentConstraint;
                    }
                    currentForeignKey.add(rs.getString(2));
                } while (rs.next());
            }
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        } finally {
            DbmsUtils.quietlyCloseResultSetAndStmt(rs, ps);
        }
        return foreignKeys;
    }

    /**
     * Builds a single SQL expression that joins the quoted key columns with a '|' separator.
     * Columns A and B give A || '|' || B in quoted form, and a null key gives the SQL literal
     * null.
     */
    static String getKeyExpr(PgqlConnection pgqlConn, Key key) {
        return key == null ? 
            "null" :
            key.getColumnNames().stream()
                .map(s -> {
                    try {
                        return DbmsUtils.enquoteTableName(pgqlConn.getJdbcConnection(), s);
                    } catch (SQLException ex) {
                        throw new PgqlToSqlException(ex);
                    }
                })
                .collect(Collectors.joining(" || '|' || "));
    }

    /**
     * A null key yields a predicate that is never true. Every column gets IS NOT NULL, so columns
     * A and B give A IS NOT NULL AND B IS NOT NULL.
     */
    static String getNotNullKeyExpr(PgqlConnection pgqlConn, Key key) {
        return key == null ? 
            "null IS NOT null" :
            key.getColumnNames().stream()
                .map(s -> {
                    try {
                        return DbmsUtils.enquoteTableName(pgqlConn.getJdbcConnection(), s);
                    } catch (SQLException ex) {
                        throw new PgqlToSqlException(ex);
                    }
                })
                .collect(Collectors.joining(" IS NOT NULL AND ", "", " IS NOT NULL"));
    }

    static boolean existsGraph(PgqlConnection pgqlConn, String graphOwner, String graphName) {
        // A graph counts as existing exactly when PgqlUtils.getGraphType returns a non-null type
        // for that owner and name.
        return PgqlUtils.getGraphType(pgqlConn.getJdbcConnection(), graphOwner, graphName) != null;
    }

    static boolean existsTableOrView(PgqlConnection pgqlConn, String objectOwner, String objectName) {
        String query = 
            "SELECT count(*) FROM SYS.ALL_OBJECTS\n" +
            "WHERE OWNER = ?\n" +
            "  AND OBJECT_TYPE IN ('TABLE', 'VIEW') " +
            " AND OBJECT_NAME = ?";
        ResultSet rs = null;
        try {
            // The statement is closed by try-with-resources, so the finally block passes null and
            // closes only the result set. count(*) always returns one row, which is why rs.next()
            // goes unchecked.
            try (PreparedStatement ps = pgqlConn.getJdbcConnection().prepareStatement(query)) {
                ps.setString(1, objectOwner);
                ps.setString(2, objectName);
                rs = ps.executeQuery();
                rs.next();
                return rs.getInt(1) > 0;
            }
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        } finally {
            DbmsUtils.quietlyCloseResultSetAndStmt(rs, null);
        }
    }

    static boolean existsColumn(PgqlConnection pgqlConn, String tableOwner, String tableName, String columnName) {
        // Reads ALL_TAB_COLS, whereas getColumns reads ALL_TAB_COLUMNS. In Oracle the former also
        // lists hidden columns.
        String query = 
            "SELECT count(*) FROM SYS.ALL_TAB_COLS\n" +
            "WHERE OWNER = ?\n" +
            "  AND TABLE_NAME = ?\n" +
            "  AND COLUMN_NAME = ?";
        ResultSet rs = null;
        try {
            try (PreparedStatement ps = pgqlConn.getJdbcConnection().prepareStatement(query)) {
                ps.setString(1, tableOwner);
                ps.setString(2, tableName);
                ps.setString(3, columnName);
                rs = ps.executeQuery();
                rs.next();
                return rs.getInt(1) > 0;
            }
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        } finally {
            DbmsUtils.quietlyCloseResultSetAndStmt(rs, null);
        }
    }
}
