package oracle.dbtools.common.jdbc.ora.emulator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The spatial type SDO_GEOMETRY, which JavaDB has not: the types MDSYS.SDO_GEOMETRY, SDO_POINT_TYPE, SDO_ELEM_INFO_ARRAY and
 * SDO_ORDINATE_ARRAY are JavaDB's user-defined types of the Java classes below, their constructors functions of the schema
 * MDSYS, and SDO_AGGR_MBR an aggregate, all made the first time a statement names one; a name without its schema is read as
 * MDSYS's, as the maker's database has public synonyms of them. A column of the type holds its values; read back, a value
 * is a java.sql.Struct of its attributes (SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO, SDO_ORDINATES), its column's type
 * STRUCT named MDSYS.SDO_GEOMETRY, and its bytes (getBytes) the geometry's extended well-known binary (its SRID with it).
 */
public final class OracleEmulatorSpatial {

    private OracleEmulatorSpatial() {
    }

    /** A name of the spatial type, its constructors or aggregate, with its schema or without. */
    private static final Pattern NAME = Pattern.compile(
            "(?i)(?<![\\w$#.\"'])(mdsys\\s*\\.\\s*)?(sdo_geometry|sdo_point_type|sdo_elem_info_array|sdo_ordinate_array|sdo_aggr_mbr|sdo_geom\\s*\\.\\s*validate_geometry_with_context|sdo_dim_array|sdo_dim_element|user_sdo_geom_metadata|all_sdo_geom_metadata|user_sdo_index_info|all_sdo_index_info)\\b");

    /** A name of the statement: quoted, or read in upper case. */
    private static final String ID = "(\"[^\"]+\"|[\\w$#]+)";

    /** CREATE INDEX name ON [schema.]table (column) INDEXTYPE IS MDSYS.SPATIAL_INDEX[_V2] [PARAMETERS (...)]. */
    private static final Pattern SPATIAL_INDEX = Pattern.compile("(?is)\\s*create\\s+index\\s+" + ID + "\\s+on\\s+(?:" + ID + "\\s*\\.\\s*)?" + ID
            + "\\s*\\(\\s*" + ID + "\\s*\\)\\s*indextype\\s+is\\s+(?:mdsys\\s*\\.\\s*)?spatial_index(?:_v2)?\\b.*");

    private static final Pattern DROP_INDEX = Pattern.compile("(?is)\\s*drop\\s+index\\s+" + ID + "(?:\\s+force)?\\s*");

    /** DROP TABLE [schema.]table: its spatial indexes' records go with it. */
    private static final Pattern DROP_TABLE = Pattern.compile("(?is)\\s*drop\\s+table\\s+(?:" + ID + "\\s*\\.\\s*)?" + ID + "(?:\\s+cascade\\s+constraints)?(?:\\s+purge)?\\s*;?\\s*");

    /** INSERT INTO USER_SDO_GEOM_METADATA VALUES (...): the view's four columns, without the row's OWNER. */
    private static final Pattern METADATA_VALUES = Pattern.compile("(?is)(\\s*insert\\s+into\\s+(?:mdsys\\s*\\.\\s*)?user_sdo_geom_metadata)\\s*values\\b");

    /** A metadata row's dimensions as rows joined to it: FROM ... m, TABLE(m.DIMINFO) d. */
    private static final Pattern DIMS = Pattern.compile("(?i),\\s*table\\s*\\(\\s*(\\w+)\\s*\\.\\s*diminfo\\s*\\)\\s*(\\w+)");

    /** The type name JavaDB gives a geometry column, and the maker's. */
    static final String DERBY_TYPE = "\"MDSYS\".\"SDO_GEOMETRY\"";
    static final String TYPE = "MDSYS.SDO_GEOMETRY";

    /** The statement with the spatial names as MDSYS's, which are made where the database has them not yet. */
    static String translate(Connection conn, String sql) throws SQLException {
        Matcher index = SPATIAL_INDEX.matcher(sql);
        if (index.matches()) { // a spatial index: its record (JavaDB has no index types)
            create(conn);
            return "INSERT INTO MDSYS.SDO_INDEX_INFO (INDEX_NAME, TABLE_OWNER, TABLE_NAME, COLUMN_NAME) VALUES (" + name(index.group(1)) + ", "
                    + (index.group(2) == null ? "CURRENT SCHEMA" : name(index.group(2))) + ", " + name(index.group(3)) + ", " + name(index.group(4)) + ")";
        }
        Matcher drop = DROP_INDEX.matcher(sql);
        if (drop.matches() && spatialIndex(conn, "SELECT 1 FROM", "INDEX", null, drop.group(1))) {
            return "DELETE FROM MDSYS.SDO_INDEX_INFO WHERE INDEX_OWNER = CURRENT SCHEMA AND INDEX_NAME = " + name(drop.group(1));
        }
        Matcher table = DROP_TABLE.matcher(sql);
        if (table.matches() && spatialIndex(conn, "SELECT 1 FROM", "TABLE", table.group(1), table.group(2))) { // a table dropped: its spatial indexes with it
            spatialIndex(conn, "DELETE FROM", "TABLE", table.group(1), table.group(2));
        }
        Matcher m = NAME.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        create(conn);
        sql = METADATA_VALUES.matcher(sql).replaceFirst("$1 (TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) VALUES");
        sql = DIMS.matcher(sql).replaceAll(" JOIN TABLE(MDSYS.SDO_DIM_ROWS()) $2 ON $2.OWNER = $1.OWNER AND $2.TABLE_NAME = $1.TABLE_NAME AND $2.COLUMN_NAME = $1.COLUMN_NAME");
        m = NAME.matcher(sql);
        return m.replaceAll(n -> (n.group(2).contains(".") ? "" : "MDSYS.") + n.group(2).toUpperCase(java.util.Locale.ROOT).replaceAll("\\s", ""));
    }

    /** The rows' metadata, a geometry column's type STRUCT of the name MDSYS.SDO_GEOMETRY, as the maker's driver gives it. */
    static java.sql.ResultSetMetaData metaData(java.sql.ResultSetMetaData md) {
        return (java.sql.ResultSetMetaData) java.lang.reflect.Proxy.newProxyInstance(OracleEmulatorSpatial.class.getClassLoader(),
                new Class<?>[] { java.sql.ResultSetMetaData.class }, (p, m, a) -> {
                    boolean geometry = (m.getName().equals("getColumnType") || m.getName().equals("getColumnTypeName"))
                            && DERBY_TYPE.equals(md.getColumnTypeName((Integer) a[0]));
                    try {
                        return !geometry ? m.invoke(md, a) : m.getName().equals("getColumnType") ? (Object) java.sql.Types.STRUCT : TYPE;
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static synchronized void create(Connection conn) throws SQLException {
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'MDSYS'", (own, st) -> {
            String java = " LANGUAGE JAVA NO SQL EXTERNAL NAME '" + OracleEmulatorSpatial.class.getName();
            st.executeUpdate("CREATE SCHEMA MDSYS");
            st.executeUpdate("CREATE TYPE MDSYS.SDO_GEOMETRY EXTERNAL NAME '" + Geometry.class.getName() + "' LANGUAGE JAVA");
            st.executeUpdate("CREATE TYPE MDSYS.SDO_POINT_TYPE EXTERNAL NAME '" + Point.class.getName() + "' LANGUAGE JAVA");
            for (String array : new String[] { "SDO_ELEM_INFO_ARRAY", "SDO_ORDINATE_ARRAY" }) {
                st.executeUpdate("CREATE TYPE MDSYS." + array + " EXTERNAL NAME '" + Numbers.class.getName() + "' LANGUAGE JAVA");
                st.executeUpdate("CREATE FUNCTION MDSYS." + array + "(V DOUBLE ...) RETURNS MDSYS." + array + " PARAMETER STYLE DERBY"
                        + java + "." + (array.startsWith("SDO_ELEM") ? "elemInfo'" : "ordinates'"));
            }
            st.executeUpdate("CREATE FUNCTION MDSYS.SDO_POINT_TYPE(X DOUBLE, Y DOUBLE, Z DOUBLE) RETURNS MDSYS.SDO_POINT_TYPE "
                    + "PARAMETER STYLE JAVA CALLED ON NULL INPUT" + java + ".point'");
            st.executeUpdate("CREATE FUNCTION MDSYS.SDO_GEOMETRY(SDO_GTYPE INTEGER, SDO_SRID INTEGER, SDO_POINT MDSYS.SDO_POINT_TYPE, "
                    + "SDO_ELEM_INFO MDSYS.SDO_ELEM_INFO_ARRAY, SDO_ORDINATES MDSYS.SDO_ORDINATE_ARRAY) RETURNS MDSYS.SDO_GEOMETRY "
                    + "PARAMETER STYLE JAVA CALLED ON NULL INPUT" + java + ".geometry'");
            st.executeUpdate("CREATE DERBY AGGREGATE MDSYS.SDO_AGGR_MBR FOR MDSYS.SDO_GEOMETRY EXTERNAL NAME '" + Mbr.class.getName() + "'");
        });
        // the geometry columns' metadata (USER_SDO_GEOM_METADATA: every schema's rows, each with its OWNER, the current schema
        // by default, one a column; ALL_SDO_GEOM_METADATA the same rows), its dimensions an SDO_DIM_ARRAY of SDO_DIM_ELEMENTs
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'MDSYS' AND t.TABLENAME = 'USER_SDO_GEOM_METADATA'", (own, st) -> {
            String java = " LANGUAGE JAVA NO SQL EXTERNAL NAME '" + OracleEmulatorSpatial.class.getName();
            st.executeUpdate("CREATE TYPE MDSYS.SDO_DIM_ELEMENT EXTERNAL NAME '" + DimElement.class.getName() + "' LANGUAGE JAVA");
            st.executeUpdate("CREATE TYPE MDSYS.SDO_DIM_ARRAY EXTERNAL NAME '" + DimArray.class.getName() + "' LANGUAGE JAVA");
            st.executeUpdate("CREATE FUNCTION MDSYS.SDO_DIM_ELEMENT(SDO_DIMNAME VARCHAR(64), SDO_LB DOUBLE, SDO_UB DOUBLE, SDO_TOLERANCE DOUBLE) "
                    + "RETURNS MDSYS.SDO_DIM_ELEMENT PARAMETER STYLE JAVA CALLED ON NULL INPUT" + java + ".dimElement'");
            st.executeUpdate("CREATE FUNCTION MDSYS.SDO_DIM_ARRAY(E MDSYS.SDO_DIM_ELEMENT ...) RETURNS MDSYS.SDO_DIM_ARRAY PARAMETER STYLE DERBY"
                    + java + ".dimArray'");
            st.executeUpdate("CREATE TABLE MDSYS.USER_SDO_GEOM_METADATA (TABLE_NAME VARCHAR(128) NOT NULL, COLUMN_NAME VARCHAR(1024) NOT NULL, "
                    + "DIMINFO MDSYS.SDO_DIM_ARRAY, SRID INT, OWNER VARCHAR(128) DEFAULT CURRENT SCHEMA NOT NULL, PRIMARY KEY (OWNER, TABLE_NAME, COLUMN_NAME))");
            st.executeUpdate("CREATE VIEW MDSYS.ALL_SDO_GEOM_METADATA (OWNER, TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) AS SELECT OWNER, "
                    + "TABLE_NAME, COLUMN_NAME, DIMINFO, SRID FROM MDSYS.USER_SDO_GEOM_METADATA");
            st.executeUpdate("CREATE FUNCTION MDSYS.SDO_DIM_ROWS() RETURNS TABLE (OWNER VARCHAR(128), TABLE_NAME VARCHAR(128), COLUMN_NAME "
                    + "VARCHAR(1024), SDO_DIMNAME VARCHAR(64), SDO_LB DOUBLE, SDO_UB DOUBLE, SDO_TOLERANCE DOUBLE) LANGUAGE JAVA PARAMETER STYLE "
                    + "DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '" + OracleEmulatorSpatial.class.getName() + ".dimRows'");
        });
        // the spatial indexes (CREATE INDEX ... INDEXTYPE IS MDSYS.SPATIAL_INDEX), as ALL_SDO_INDEX_INFO lists them
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'MDSYS' AND t.TABLENAME = 'SDO_INDEX_INFO'", (own, st) -> {
            st.executeUpdate("CREATE TABLE MDSYS.SDO_INDEX_INFO (INDEX_OWNER VARCHAR(128) DEFAULT CURRENT SCHEMA NOT NULL, INDEX_NAME VARCHAR(128) "
                    + "NOT NULL, TABLE_OWNER VARCHAR(128) NOT NULL, TABLE_NAME VARCHAR(128) NOT NULL, COLUMN_NAME VARCHAR(1024) NOT NULL)");
            st.executeUpdate("CREATE VIEW MDSYS.ALL_SDO_INDEX_INFO AS SELECT * FROM MDSYS.SDO_INDEX_INFO");
            st.executeUpdate("CREATE VIEW MDSYS.USER_SDO_INDEX_INFO AS SELECT INDEX_NAME, TABLE_OWNER, TABLE_NAME, COLUMN_NAME FROM MDSYS.SDO_INDEX_INFO "
                    + "WHERE INDEX_OWNER = CURRENT SCHEMA");
        });
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'SDO_GEOM'", (own, st) -> {
            st.executeUpdate("CREATE SCHEMA SDO_GEOM");
            st.executeUpdate("CREATE FUNCTION SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT(G MDSYS.SDO_GEOMETRY, TOLERANCE DOUBLE) RETURNS VARCHAR(4000) "
                    + "PARAMETER STYLE JAVA NO SQL RETURNS NULL ON NULL INPUT LANGUAGE JAVA EXTERNAL NAME '" + OracleEmulatorSpatial.class.getName() + ".validate'");
        });
    }

    /** A name of the statement as a literal of the name the database keeps. */
    private static String name(String id) {
        return "'" + kept(id).replace("'", "''") + "'";
    }

    /** A name of the statement as the database keeps it. */
    private static String kept(String id) {
        return id.startsWith("\"") ? id.substring(1, id.length() - 1) : id.toUpperCase(java.util.Locale.ROOT);
    }

    /** Whether a spatial index of the owner (null: the current schema) and name of an index or a table ("INDEX", "TABLE") is
        recorded, its records read by a SELECT 1 FROM or deleted by a DELETE FROM. */
    private static boolean spatialIndex(Connection conn, String statement, String of, String owner, String name) throws SQLException {
        try (java.sql.Statement st = conn.createStatement();
                java.sql.ResultSet rs = st.executeQuery("SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                        + "WHERE s.SCHEMANAME = 'MDSYS' AND t.TABLENAME = 'SDO_INDEX_INFO'")) {
            if (!rs.next()) {
                return false;
            }
        }
        try (java.sql.PreparedStatement st = conn.prepareStatement(statement + " MDSYS.SDO_INDEX_INFO WHERE " + of
                + "_OWNER = COALESCE(CAST(? AS VARCHAR(128)), CURRENT SCHEMA) AND " + of + "_NAME = ?")) {
            st.setString(1, owner == null ? null : kept(owner));
            st.setString(2, kept(name));
            if (statement.startsWith("DELETE")) {
                return st.executeUpdate() > 0;
            }
            try (java.sql.ResultSet rs = st.executeQuery()) {
                return rs.next();
            }
        }
    }

    /** SDO_DIM_ELEMENT(name, lower bound, upper bound, tolerance). */
    public static DimElement dimElement(String name, Double lb, Double ub, Double tolerance) {
        return new DimElement(name, lb, ub, tolerance);
    }

    /** SDO_DIM_ARRAY(element, ...). */
    public static DimArray dimArray(DimElement... elements) {
        return new DimArray(elements);
    }

    /** TABLE(m.DIMINFO): the dimensions of each metadata row, with the row's owner, table and column. */
    public static java.sql.ResultSet dimRows() throws SQLException {
        Connection conn = java.sql.DriverManager.getConnection("jdbc:default:connection");
        List<Object[]> rows = new ArrayList<Object[]>();
        try (java.sql.Statement st = conn.createStatement();
                java.sql.ResultSet rs = st.executeQuery("SELECT OWNER, TABLE_NAME, COLUMN_NAME, DIMINFO FROM MDSYS.USER_SDO_GEOM_METADATA")) {
            while (rs.next()) {
                DimArray dims = (DimArray) rs.getObject(4);
                for (DimElement d : dims == null ? new DimElement[0] : dims.elements) {
                    rows.add(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), d.name, d.lb, d.ub, d.tolerance });
                }
            }
        }
        String row = "(CAST(? AS VARCHAR(128)), CAST(? AS VARCHAR(128)), CAST(? AS VARCHAR(1024)), CAST(? AS VARCHAR(64)), "
                + "CAST(? AS DOUBLE), CAST(? AS DOUBLE), CAST(? AS DOUBLE))";
        boolean none = rows.isEmpty();
        if (none) {
            rows.add(new Object[7]);
        }
        java.sql.PreparedStatement ps = conn.prepareStatement("SELECT * FROM (VALUES "
                + String.join(", ", java.util.Collections.nCopies(rows.size(), row)) + ") d" + (none ? " WHERE 1 = 0" : ""));
        for (int i = 0; i < rows.size(); i++) {
            for (int c = 0; c < 7; c++) {
                ps.setObject(i * 7 + c + 1, rows.get(i)[c]);
            }
        }
        return ps.executeQuery();
    }

    /** An SDO_DIM_ELEMENT value: a dimension's name, bounds and tolerance. */
    public static final class DimElement implements Serializable {
        private static final long serialVersionUID = 1L;
        final String name;
        final Double lb;
        final Double ub;
        final Double tolerance;

        DimElement(String name, Double lb, Double ub, Double tolerance) {
            this.name = name;
            this.lb = lb;
            this.ub = ub;
            this.tolerance = tolerance;
        }

        @Override
        public String toString() {
            return "MDSYS.SDO_DIM_ELEMENT(" + (name == null ? "NULL" : "'" + name.replace("'", "''") + "'") + ", " + number(lb) + ", "
                    + number(ub) + ", " + number(tolerance) + ")";
        }
    }

    /** An SDO_DIM_ARRAY value: its dimensions. */
    public static final class DimArray implements Serializable {
        private static final long serialVersionUID = 1L;
        final DimElement[] elements;

        DimArray(DimElement[] elements) {
            this.elements = elements;
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("MDSYS.SDO_DIM_ARRAY(");
            for (int i = 0; i < elements.length; i++) {
                out.append(i == 0 ? "" : ", ").append(elements[i]);
            }
            return out.append(')').toString();
        }
    }

    /** SDO_POINT_TYPE(x, y, z). */
    public static Point point(Double x, Double y, Double z) {
        return new Point(x, y, z);
    }

    /** SDO_ELEM_INFO_ARRAY(n, ...). */
    public static Numbers elemInfo(Double... values) {
        return new Numbers("MDSYS.SDO_ELEM_INFO_ARRAY", values);
    }

    /** SDO_ORDINATE_ARRAY(n, ...). */
    public static Numbers ordinates(Double... values) {
        return new Numbers("MDSYS.SDO_ORDINATE_ARRAY", values);
    }

    /** SDO_GEOMETRY(gtype, srid, point, elem_info, ordinates). */
    public static Geometry geometry(Integer gtype, Integer srid, Point point, Numbers elemInfo, Numbers ordinates) {
        return new Geometry(gtype, srid, point, elemInfo, ordinates);
    }

    /** SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT(geometry, tolerance): TRUE, or the code of the first rule it breaks and where. */
    public static String validate(Geometry g, Double tolerance) {
        return g.validate(tolerance);
    }

    private static String number(Double d) {
        return d == null ? "NULL" : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static BigDecimal decimal(Double d) {
        return d == null ? null : BigDecimal.valueOf(d);
    }

    /** An SDO_POINT_TYPE value. */
    public static final class Point implements Serializable {
        private static final long serialVersionUID = 1L;
        final Double x;
        final Double y;
        final Double z;

        Point(Double x, Double y, Double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return "MDSYS.SDO_POINT_TYPE(" + number(x) + ", " + number(y) + ", " + number(z) + ")";
        }
    }

    /** An SDO_ELEM_INFO_ARRAY or SDO_ORDINATE_ARRAY value: its type's name and numbers. */
    public static final class Numbers implements Serializable {
        private static final long serialVersionUID = 1L;
        final String type;
        final Double[] values;

        Numbers(String type, Double[] values) {
            this.type = type;
            this.values = values;
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder(type).append('(');
            for (int i = 0; i < values.length; i++) {
                out.append(i == 0 ? "" : ", ").append(number(values[i]));
            }
            return out.append(')').toString();
        }
    }

    /** An SDO_GEOMETRY value: the Struct of its attributes, as the maker's driver reads one. */
    public static final class Geometry implements Serializable, Struct {
        private static final long serialVersionUID = 1L;
        final Integer gtype;
        final Integer srid;
        final Point point;
        final Numbers elemInfo;
        final Numbers ordinates;

        Geometry(Integer gtype, Integer srid, Point point, Numbers elemInfo, Numbers ordinates) {
            this.gtype = gtype;
            this.srid = srid;
            this.point = point;
            this.elemInfo = elemInfo;
            this.ordinates = ordinates;
        }

        @Override
        public String getSQLTypeName() {
            return TYPE;
        }

        @Override
        public Object[] getAttributes() throws SQLException {
            Object p = point == null ? null : new oracle.sql.STRUCT(new oracle.sql.StructDescriptor("MDSYS.SDO_POINT_TYPE", null), null,
                    new Object[] { decimal(point.x), decimal(point.y), decimal(point.z) });
            return new Object[] { gtype == null ? null : BigDecimal.valueOf(gtype), srid == null ? null : BigDecimal.valueOf(srid), p, array(elemInfo), array(ordinates) };
        }

        @Override
        public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
            return getAttributes();
        }

        private static Object array(Numbers numbers) throws SQLException {
            if (numbers == null) {
                return null;
            }
            BigDecimal[] values = new BigDecimal[numbers.values.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = decimal(numbers.values[i]);
            }
            return new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor(numbers.type, null), null, values);
        }

        @Override
        public String toString() {
            return TYPE + "(" + (gtype == null ? "NULL" : gtype) + ", " + (srid == null ? "NULL" : srid) + ", " + (point == null ? "NULL" : point) + ", "
                    + (elemInfo == null ? "NULL" : elemInfo) + ", " + (ordinates == null ? "NULL" : ordinates) + ")";
        }

        /** The number of ordinates a vertex has (two where the type does not say). */
        private int dimensions() {
            return gtype == null ? 2 : Math.max(2, gtype / 1000 % 10);
        }

        /** Each vertex's ordinates from one place to another (a rectangle's two corners as its five). */
        private List<double[]> vertices(int from, int to, boolean rectangle) {
            List<double[]> out = new ArrayList<double[]>();
            for (int i = from; i + 1 < to; i += dimensions()) {
                double[] v = new double[dimensions()];
                for (int j = 0; j < v.length && i + j < to; j++) {
                    v[j] = ordinates.values[i + j];
                }
                out.add(v);
            }
            if (rectangle && out.size() == 2) {
                double[] a = out.get(0);
                double[] b = out.get(1);
                double[] c = a.clone();
                c[0] = b[0];
                double[] d = b.clone();
                d[0] = a[0];
                out.add(1, c);
                out.add(d);
                out.add(a);
            }
            return out;
        }

        /** The vertices of element k (its triple's place / 3) up to its end: a rectangle's five corners, a circle's and an arc string's arcs as short lines. */
        private List<double[]> vertices(int k, int[] ends) {
            int etype = elemInfo.values[3 * k + 1].intValue() % 1000;
            int interpretation = elemInfo.values[3 * k + 2].intValue();
            List<double[]> v = vertices(elemInfo.values[3 * k].intValue() - 1, ends[k], etype == 3 && interpretation == 3);
            if (etype == 3 && interpretation == 4 && v.size() == 3) {
                return arc(v.get(0), v.get(1), v.get(2), true);
            } else if ((etype == 2 || etype == 3) && interpretation == 2 && v.size() > 2) {
                List<double[]> arcs = new ArrayList<double[]>(List.of(v.get(0)));
                for (int i = 0; i + 2 < v.size(); i += 2) {
                    List<double[]> arc = arc(v.get(i), v.get(i + 1), v.get(i + 2), false);
                    arcs.addAll(arc.subList(1, arc.size()));
                }
                return arcs;
            }
            return v;
        }

        /** The circle through a, b and c, from a through b to c (back to a where the whole circle is asked), a line every two degrees; three points on a line are the line. */
        private static List<double[]> arc(double[] a, double[] b, double[] c, boolean circle) {
            double d = 2 * (a[0] * (b[1] - c[1]) + b[0] * (c[1] - a[1]) + c[0] * (a[1] - b[1]));
            if (d == 0) {
                return new ArrayList<double[]>(List.of(a, b, c));
            }
            double aa = a[0] * a[0] + a[1] * a[1], bb = b[0] * b[0] + b[1] * b[1], cc = c[0] * c[0] + c[1] * c[1];
            double x = (aa * (b[1] - c[1]) + bb * (c[1] - a[1]) + cc * (a[1] - b[1])) / d;
            double y = (aa * (c[0] - b[0]) + bb * (a[0] - c[0]) + cc * (b[0] - a[0])) / d;
            double r = Math.hypot(a[0] - x, a[1] - y);
            double start = Math.atan2(a[1] - y, a[0] - x);
            double toB = (Math.atan2(b[1] - y, b[0] - x) - start + 4 * Math.PI) % (2 * Math.PI);
            double toC = (Math.atan2(c[1] - y, c[0] - x) - start + 4 * Math.PI) % (2 * Math.PI);
            double sweep = circle ? (toB < toC ? 2 : -2) * Math.PI : toB < toC ? toC : toC - 2 * Math.PI;
            int n = (int) Math.max(2, Math.ceil(Math.abs(sweep) / Math.toRadians(2)));
            List<double[]> out = new ArrayList<double[]>();
            for (int i = 0; i < n; i++) {
                double[] v = a.clone();
                v[0] = x + r * Math.cos(start + sweep * i / n);
                v[1] = y + r * Math.sin(start + sweep * i / n);
                out.add(v);
            }
            out.add(circle ? a : c);
            return out;
        }

        /**
         * Where each element's ordinates end: at the next element's offset; a compound line's or ring's (4, 1005, 2005) at its
         * last part's end, and a part of one at the next part's first vertex, which the two share.
         */
        private int[] ends() {
            Double[] e = elemInfo.values;
            int[] ends = new int[e.length / 3];
            for (int k = 0; k < ends.length; k++) {
                ends[k] = 3 * k + 3 < e.length ? e[3 * k + 3].intValue() - 1 : ordinates.values.length;
            }
            for (int k = 0; k < ends.length; k++) {
                int etype = e[3 * k + 1].intValue();
                if (etype == 4 || etype % 1000 == 5) {
                    int last = Math.min(k + e[3 * k + 2].intValue(), ends.length - 1);
                    ends[k] = ends[last];
                    for (int p = k + 1; p < last; p++) {
                        ends[p] += dimensions();
                    }
                }
            }
            return ends;
        }

        /**
         * The geometry's parts, each its WKB type (1 point, 2 line, 3 polygon) and its rings of vertices: the point, or each element
         * of the element info (offset, type, interpretation): a point element's vertices points, a line, a polygon's outer ring
         * (1003) a polygon, an inner one (2003) a ring of the polygon before (an element 1 of interpretation 0 is an oriented point's direction, none); a compound line (4) or ring (1005, 2005) is the
         * line or ring of its parts' vertices.
         */
        private List<Object[]> parts() {
            List<Object[]> parts = new ArrayList<Object[]>();
            if (ordinates == null || elemInfo == null) {
                if (point != null) {
                    double[] v = { point.x, point.y, point.z == null ? Double.NaN : point.z };
                    parts.add(new Object[] { 1, List.of(List.of(java.util.Arrays.copyOf(v, dimensions()))) });
                }
                return parts;
            }
            Double[] e = elemInfo.values;
            int[] ends = ends();
            for (int k = 0; k + 2 < e.length; k += 3) {
                int etype = e[k + 1].intValue();
                List<double[]> vertices = vertices(k / 3, ends);
                if (etype == 4 || etype % 1000 == 5) {
                    vertices = new ArrayList<double[]>();
                    for (int p = e[k + 2].intValue(); p > 0 && k + 5 < e.length; p--) {
                        k += 3;
                        List<double[]> part = vertices(k / 3, ends);
                        vertices.addAll(part.subList(vertices.isEmpty() ? 0 : Math.min(1, part.size()), part.size()));
                    }
                    etype = etype == 4 ? 2 : etype - 2;
                }
                if (etype % 1000 == 1) {
                    for (double[] v : e[k + 2].intValue() == 0 ? List.<double[]>of() : vertices) {
                        parts.add(new Object[] { 1, List.of(List.of(v)) });
                    }
                } else if (etype % 1000 == 2) {
                    parts.add(new Object[] { 2, List.of(vertices) });
                } else if (etype == 2003 && !parts.isEmpty() && (Integer) parts.get(parts.size() - 1)[0] == 3) {
                    @SuppressWarnings("unchecked")
                    List<List<double[]>> rings = (List<List<double[]>>) parts.get(parts.size() - 1)[1];
                    rings.add(vertices);
                } else if (etype % 1000 == 3) {
                    parts.add(new Object[] { 3, new ArrayList<List<double[]>>(List.of(vertices)) });
                }
            }
            return parts;
        }

        /**
         * The geometry as extended well-known binary (big-endian, its SRID where it has one): a single part alone, else a multi
         * part; a vertex of three or four ordinates is written whole, its type's thousands saying so (1000 a Z, 2000 a measure,
         * 3000 both).
         */
        public byte[] wkb() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            List<Object[]> parts = parts();
            int type = gtype == null ? 4 : gtype % 100; // a collection where the type is not given
            try {
                boolean single = parts.size() == 1 && type <= 3;
                int wkbType = single ? (Integer) parts.get(0)[0] : type == 5 ? 4 : type == 6 ? 5 : type == 7 ? 6 : 7;
                int zm = dimensions() == 2 ? 0 : dimensions() == 4 ? 3000 : gtype / 100 % 10 > 0 ? 2000 : 1000;
                wkbType += zm;
                out.writeByte(0);
                out.writeInt(wkbType | (srid == null ? 0 : 0x20000000));
                if (srid != null) {
                    out.writeInt(srid);
                }
                if (single) {
                    write(out, parts.get(0), false, zm);
                } else {
                    out.writeInt(parts.size());
                    for (Object[] part : parts) {
                        write(out, part, true, zm);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        @SuppressWarnings("unchecked")
        private static void write(DataOutputStream out, Object[] part, boolean header, int zm) throws IOException {
            int type = (Integer) part[0];
            List<List<double[]>> rings = (List<List<double[]>>) part[1];
            if (header) {
                out.writeByte(0);
                out.writeInt(type + zm);
            }
            if (type == 3) {
                out.writeInt(rings.size());
            }
            for (List<double[]> ring : rings) {
                if (type != 1) {
                    out.writeInt(ring.size());
                }
                for (double[] v : ring) {
                    for (double d : v) {
                        out.writeDouble(d);
                    }
                }
            }
        }

        /**
         * TRUE, or the error code of the first rule the geometry breaks with its element and ring: its type (13028), a point's
         * (13031), none at all (13032), the element info (13033), the ordinates' count (13034), a line of fewer than two
         * vertices (13341), a ring of fewer than four (13343), not closed (13348), crossing itself (13349), two adjacent
         * vertices nearer than the tolerance (13356), an inner ring first (13366), a ring's orientation (outer rings
         * counterclockwise, 13367), a polygon of two outer rings (13368).
         */
        String validate(double tolerance) {
            int type = gtype == null ? 0 : gtype % 100;
            int dims = gtype == null ? 0 : gtype / 1000;
            if (type < 1 || type > 7 || dims < 2 || dims > 4 || gtype / 100 % 10 > dims) {
                return "13028";
            } else if (elemInfo == null || ordinates == null) {
                return point == null ? "13032" : type == 1 ? "TRUE" : "13031";
            }
            Double[] e = elemInfo.values;
            int n = ordinates.values.length;
            if (n % dims != 0) {
                return "13034";
            } else if (e.length == 0 || e.length % 3 != 0) {
                return "13033";
            }
            int element = 0;
            int ring = 0;
            int outer = 0;
            int[] ends = ends();
            int compound = -1; // the last part of the compound line or ring being read
            for (int k = 0; k < e.length; k += 3) {
                int from = e[k].intValue() - 1;
                int to = ends[k / 3];
                if (from < 0 || from >= to || to > n || from % dims != 0) {
                    return "13033";
                }
                int etype = e[k + 1].intValue();
                int interpretation = e[k + 2].intValue();
                boolean part = k <= compound; // counted with its compound
                if (etype == 4 || etype % 1000 == 5) {
                    compound = k + 3 * interpretation;
                    etype = etype == 4 ? 2 : etype - 2;
                }
                ring = part ? ring : etype == 2003 ? ring + 1 : 1;
                element += part || etype == 2003 ? 0 : 1;
                String where = " [Element <" + element + ">]" + (etype % 1000 == 3 ? " [Ring <" + ring + ">]" : "");
                List<double[]> v = vertices(from, to, false);
                if (etype == 2003 && outer == 0) {
                    return "13366" + where;
                } else if (etype == 1003 && ++outer > 1 && type == 3) {
                    return "13368" + where;
                } else if (etype == 2 && interpretation == 1 && v.size() < 2) {
                    return "13341" + where;
                } else if ((etype == 1003 || etype == 2003) && interpretation == 1) {
                    double area = 0;
                    for (int i = 0; i + 1 < v.size(); i++) {
                        area += v.get(i)[0] * v.get(i + 1)[1] - v.get(i + 1)[0] * v.get(i)[1];
                    }
                    if (v.size() < 4) {
                        return "13343" + where;
                    } else if (v.get(0)[0] != v.get(v.size() - 1)[0] || v.get(0)[1] != v.get(v.size() - 1)[1]) {
                        return "13348" + where;
                    } else if (crossing(v)) {
                        return "13349" + where;
                    } else if ((area > 0) != (etype == 1003)) {
                        return "13367" + where;
                    }
                }
                if (etype % 1000 != 1 && (etype % 1000 != 3 || interpretation == 1)) {
                    for (int i = 0; i + 1 < v.size(); i++) {
                        if (Math.hypot(v.get(i + 1)[0] - v.get(i)[0], v.get(i + 1)[1] - v.get(i)[1]) < tolerance) {
                            return "13356" + where + " [Coordinate <" + (i + 2) + ">]";
                        }
                    }
                }
            }
            return "TRUE";
        }

        /** Whether two edges of a ring that are not next to each other meet. */
        private static boolean crossing(List<double[]> ring) {
            int edges = ring.size() - 1;
            for (int i = 0; i < edges; i++) {
                for (int j = i + 2; j < edges; j++) {
                    if ((i > 0 || j < edges - 1) && meet(ring.get(i), ring.get(i + 1), ring.get(j), ring.get(j + 1))) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static boolean meet(double[] a, double[] b, double[] c, double[] d) {
            return java.awt.geom.Line2D.linesIntersect(a[0], a[1], b[0], b[1], c[0], c[1], d[0], d[1]);
        }

        /** The least and greatest first and second ordinates of its vertices (minX, minY, maxX, maxY), or null where it has none. */
        double[] bounds() {
            double[] mbr = null;
            for (Object[] part : parts()) {
                @SuppressWarnings("unchecked")
                List<List<double[]>> rings = (List<List<double[]>>) part[1];
                for (List<double[]> ring : rings) {
                    for (double[] v : ring) {
                        mbr = mbr == null ? new double[] { v[0], v[1], v[0], v[1] }
                                : new double[] { Math.min(mbr[0], v[0]), Math.min(mbr[1], v[1]), Math.max(mbr[2], v[0]), Math.max(mbr[3], v[1]) };
                    }
                }
            }
            return mbr;
        }
    }

    /** SDO_AGGR_MBR: the rectangle (a point where it is one) that bounds the geometries, of the first one's SRID. */
    public static final class Mbr implements org.apache.derby.agg.Aggregator<Geometry, Geometry, Mbr> {
        private static final long serialVersionUID = 1L;
        private double[] mbr;
        private Integer srid;

        @Override
        public void init() {
            mbr = null;
        }

        @Override
        public void accumulate(Geometry value) {
            double[] b = value == null ? null : value.bounds();
            if (b != null) {
                srid = mbr == null ? value.srid : srid;
                add(b);
            }
        }

        private void add(double[] b) {
            mbr = mbr == null ? b : new double[] { Math.min(mbr[0], b[0]), Math.min(mbr[1], b[1]), Math.max(mbr[2], b[2]), Math.max(mbr[3], b[3]) };
        }

        @Override
        public void merge(Mbr other) {
            if (other.mbr != null) {
                srid = mbr == null ? other.srid : srid;
                add(other.mbr);
            }
        }

        @Override
        public Geometry terminate() {
            if (mbr == null) {
                return null;
            } else if (mbr[0] == mbr[2] && mbr[1] == mbr[3]) {
                return new Geometry(2001, srid, new Point(mbr[0], mbr[1], null), null, null);
            }
            return new Geometry(2003, srid, null, elemInfo(1d, 1003d, 3d), ordinates(mbr[0], mbr[1], mbr[2], mbr[3]));
        }
    }
}
