package oracle.spatial.util;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.spatial.geometry.JGeometry;

/**
 * Loads shapefile features into a table with an SDO_GEOMETRY column (SampleShapefileToJGeomFeature):
 * creates the table from the DBF fields and registers its spatial metadata, then inserts one row a
 * record, the DBF values followed by the shape as a geometry.
 */
public class ShapefileFeatureJGeom
{
  /** Commits every this many rows when no commit interval is given. */
  private static final int DEFAULT_COMMIT_INTERVAL = 1000;

  /**
   * Whether the measures of a measured shapefile hold values: true when some record carries a
   * measure that is not "no data".
   */
  public static boolean validateMvalue(ShapefileReaderJGeom shp, int srid) throws IOException
  {
    for (int i = 0; i < shp.numRecords(); i++) {
      Shape s = Shape.read(shp.getGeometryBytes(i), 4);
      if (s != null && s.m != null) {
        for (double m : s.m) {
          if (m > ShapefileReaderJGeom.NO_DATA) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Whether the SRID is one of the database's geodetic (longitude/latitude) systems. */
  public static boolean isGeodetic(Connection conn, int srid) throws SQLException
  {
    if (srid == 0) {
      return false;
    }
    try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM MDSYS.GEODETIC_SRIDS WHERE SRID = ?")) {
      ps.setInt(1, srid);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() && rs.getInt(1) > 0;
      }
    }
  }

  /**
   * The SDO_DIM_ARRAY text for the metadata: X and Y, then Z and/or M as the number of dimensions
   * says (3 dimensions are X, Y, M when a measure range is given, else X, Y, Z).
   */
  public static String getDimArray(int dims, String tolerance, String minX, String maxX, String minY, String maxY,
                                   double minZ, double maxZ, double minM, double maxM)
  {
    StringBuilder sb = new StringBuilder("MDSYS.SDO_DIM_ARRAY(");
    sb.append(dimElement("X", minX, maxX, tolerance)).append(", ").append(dimElement("Y", minY, maxY, tolerance));
    if (dims == 4 || (dims == 3 && Double.isNaN(maxM))) {
      sb.append(", ").append(dimElement("Z", String.valueOf(minZ), String.valueOf(maxZ), tolerance));
    }
    if (dims == 4 || (dims == 3 && !Double.isNaN(maxM))) {
      sb.append(", ").append(dimElement("M", String.valueOf(minM), String.valueOf(maxM), tolerance));
    }
    return sb.append(")").toString();
  }

  private static String dimElement(String name, String min, String max, String tolerance)
  {
    return "MDSYS.SDO_DIM_ELEMENT('" + name + "', " + new BigDecimal(min.trim()).toPlainString() + ", "
      + new BigDecimal(max.trim()).toPlainString() + ", " + new BigDecimal(tolerance.trim()).toPlainString() + ")";
  }

  /**
   * Creates the table (the id column when named, a column per DBF field, the geometry column last)
   * and registers the geometry column in USER_SDO_GEOM_METADATA. A field named like a word in the
   * KEYWORD column of keywordTable gets a trailing underscore.
   */
  public static void prepareTableForData(Connection conn, DBFReaderJGeom dbf, String tableName, String idName,
                                         String geomName, int srid, String dimArray, String keywordTable)
    throws SQLException
  {
    Set<String> keywords = new HashSet<String>();
    if (keywordTable != null) {
      try (Statement st = conn.createStatement();
           ResultSet rs = st.executeQuery("SELECT KEYWORD FROM " + Util.enquoteTableName(conn, keywordTable))) {
        while (rs.next()) {
          keywords.add(rs.getString(1).toUpperCase(Locale.ROOT));
        }
      }
    }
    List<String> columns = new ArrayList<String>();
    if (idName != null) {
      columns.add(Util.enquoteNameSQLName(conn, idName) + " NUMBER");
    }
    for (int i = 0; i < dbf.numFields(); i++) {
      String name = dbf.getFieldName(i);
      if (keywords.contains(name.toUpperCase(Locale.ROOT))) {
        name = name + "_";
      }
      columns.add(Util.enquoteNameSQLName(conn, name) + " " + columnType(dbf, i));
    }
    columns.add(Util.enquoteNameSQLName(conn, geomName) + " MDSYS.SDO_GEOMETRY");
    try (Statement st = conn.createStatement()) {
      st.executeUpdate("CREATE TABLE " + Util.enquoteTableName(conn, tableName) + " (" + String.join(", ", columns) + ")");
    }
    String table = tableName.toUpperCase(Locale.ROOT);
    String column = geomName.toUpperCase(Locale.ROOT);
    try (PreparedStatement ps = conn.prepareStatement(
           "DELETE FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = ? AND COLUMN_NAME = ?")) {
      ps.setString(1, table);
      ps.setString(2, column);
      ps.executeUpdate();
    }
    try (PreparedStatement ps = conn.prepareStatement(
           "INSERT INTO USER_SDO_GEOM_METADATA (TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) VALUES (?, ?, " + dimArray + ", ?)")) {
      ps.setString(1, table);
      ps.setString(2, column);
      if (srid == 0) {
        ps.setNull(3, Types.NUMERIC);
      } else {
        ps.setInt(3, srid);
      }
      ps.executeUpdate();
    }
    conn.commit();
  }

  private static String columnType(DBFReaderJGeom dbf, int i)
  {
    int len = dbf.getFieldLength(i);
    switch (dbf.getFieldType(i)) {
      case 'I':
        return "NUMBER(" + len + ")";
      case 'N':
      case 'F':
        return "NUMBER(" + len + ", " + dbf.getFieldDesc(i).decimal_cnt + ")";
      case 'D':
        return "DATE";
      case 'L':
        return "VARCHAR2(1)";
      default:
        return "VARCHAR2(" + len + ")";
    }
  }

  /**
   * Inserts one row a record: the id (counting up from startId) when an id column is named, the DBF
   * values, and the shape as an SDO_GEOMETRY (polygons put through SDO_MIGRATE.TO_CURRENT with the
   * migration dimension array). Records deleted in the DBF are skipped. Commits every
   * commitInterval rows (1000 when not positive) and at the end; prints a count every
   * printlnInterval rows.
   */
  public static void insertFeatures(Connection conn, DBFReaderJGeom dbf, ShapefileReaderJGeom shp, String tableName,
                                    String idName, int startId, int commitInterval, int printlnInterval, int srid,
                                    String dimArrayMig)
    throws SQLException, IOException
  {
    int shpType = shp.getShpFileType();
    // as many dimensions as the caller's array: it has dropped measures that hold no values
    int dims = dimArrayMig.split("SDO_DIM_ELEMENT\\(", -1).length - 1;
    boolean polygon = shpType == 5 || shpType == 15 || shpType == 25;
    int values = (idName != null ? 1 : 0) + dbf.numFields() + 1;
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(Util.enquoteTableName(conn, tableName)).append(" VALUES (");
    for (int i = 1; i < values; i++) {
      sql.append("?, ");
    }
    sql.append(polygon ? "MDSYS.SDO_MIGRATE.TO_CURRENT(?, " + dimArrayMig + "))" : "?)");
    int interval = commitInterval > 0 ? commitInterval : DEFAULT_COMMIT_INTERVAL;
    int id = startId;
    int count = 0;
    try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
      int n = Math.min(dbf.numRecords(), shp.numRecords());
      for (int r = 0; r < n; r++) {
        byte[] record = dbf.getRecord(r);
        if (record == null) {
          continue;
        }
        int p = 1;
        if (idName != null) {
          ps.setInt(p++, id++);
        }
        for (int f = 0; f < dbf.numFields(); f++) {
          setField(ps, p++, dbf.getFieldType(f), dbf.getFieldData(f, record));
        }
        JGeometry geom = toJGeometry(shp.getGeometryBytes(r), dims, srid);
        if (geom == null) {
          ps.setNull(p, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
        } else {
          ps.setObject(p, JGeometry.store(conn, geom));
        }
        ps.executeUpdate();
        count++;
        if (count % interval == 0) {
          conn.commit();
        }
        if (printlnInterval > 0 && count % printlnInterval == 0) {
          System.out.println("Converted: " + count);
        }
      }
    }
    conn.commit();
    System.out.println("Features converted: " + count);
  }

  private static void setField(PreparedStatement ps, int p, byte type, String value) throws SQLException
  {
    if (value == null || value.isEmpty()) {
      ps.setNull(p, type == 'D' ? Types.DATE : (type == 'N' || type == 'I' || type == 'F') ? Types.NUMERIC : Types.VARCHAR);
    } else if (type == 'N' || type == 'I' || type == 'F') {
      ps.setBigDecimal(p, new BigDecimal(value));
    } else if (type == 'D') {
      ps.setDate(p, Date.valueOf(value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8)));
    } else {
      ps.setString(p, value);
    }
  }

  /**
   * The shape of a record as a geometry with dims ordinates a point (x, y, then z and/or m), or null
   * for a null shape. Polygon rings are classified by their turn (a clockwise ring is an outer
   * ring, as shapefiles draw them) and reversed into the counterclockwise-outer order of
   * SDO_GEOMETRY.
   */
  public static JGeometry toJGeometry(byte[] content, int dims, int srid)
  {
    Shape s = Shape.read(content, dims);
    if (s == null) {
      return null;
    }
    int base = s.kind;
    boolean measured = s.m != null && dims > 2 && (dims == 4 || s.z == null);
    int gtypeBase = dims * 1000 + (measured ? dims * 100 : 0);
    int n = s.x.length;
    double[] ords = new double[n * dims];
    for (int i = 0; i < n; i++) {
      ords[i * dims] = s.x[i];
      ords[i * dims + 1] = s.y[i];
      int d = 2;
      if (dims == 4 || (dims == 3 && !measured)) {
        ords[i * dims + d++] = s.z != null ? s.z[i] : 0;
      }
      if (measured) {
        ords[i * dims + d] = s.m[i];
      }
    }
    if (base == 1) {
      if (dims == 2 || (dims == 3 && !measured)) {
        return new JGeometry(gtypeBase + 1, srid, Shape.copy(ords, 0, dims), null, null);
      }
      return new JGeometry(gtypeBase + 1, srid, null, new int[] {1, 1, 1}, ords);
    }
    if (base == 8) {
      return new JGeometry(gtypeBase + 5, srid, null, new int[] {1, 1, n}, ords);
    }
    int parts = s.parts.length;
    List<Integer> elems = new ArrayList<Integer>();
    if (base == 3) {
      for (int k = 0; k < parts; k++) {
        elems.add(s.parts[k] * dims + 1);
        elems.add(2);
        elems.add(1);
      }
      return new JGeometry(gtypeBase + (parts == 1 ? 2 : 6), srid, null, toInts(elems), ords);
    }
    // polygon: reverse each ring, outer rings (clockwise in the shapefile) become 1003
    double[] out = new double[ords.length];
    int outer = 0;
    for (int k = 0; k < parts; k++) {
      int from = s.parts[k];
      int to = k + 1 < parts ? s.parts[k + 1] : n;
      for (int i = from; i < to; i++) {
        System.arraycopy(ords, (from + to - 1 - i) * dims, out, i * dims, dims);
      }
      boolean clockwise = signedArea(s.x, s.y, from, to) < 0;
      outer += clockwise ? 1 : 0;
      elems.add(from * dims + 1);
      elems.add(clockwise ? 1003 : 2003);
      elems.add(1);
    }
    return new JGeometry(gtypeBase + (outer > 1 ? 7 : 3), srid, null, toInts(elems), out);
  }

  private static double signedArea(double[] x, double[] y, int from, int to)
  {
    double a = 0;
    for (int i = from; i < to - 1; i++) {
      a += x[i] * y[i + 1] - x[i + 1] * y[i];
    }
    return a / 2;
  }

  private static int[] toInts(List<Integer> list)
  {
    int[] a = new int[list.size()];
    for (int i = 0; i < a.length; i++) {
      a[i] = list.get(i);
    }
    return a;
  }

  /** The vertices of one shapefile record. */
  static class Shape
  {
    /** 1 point, 3 polyline, 5 polygon, 8 multipoint (the plain type of the record). */
    int kind;
    int[] parts = new int[] {0};
    double[] x, y, z, m;

    static double[] copy(double[] a, int from, int len)
    {
      double[] c = new double[len];
      System.arraycopy(a, from, c, 0, len);
      return c;
    }

    /**
     * Reads a record's content (shape type, then its fields, little-endian); Z types carry Z and
     * optionally M arrays, M types M arrays, each after the points.
     */
    static Shape read(byte[] content, int dims)
    {
      ByteBuffer b = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
      int type = b.getInt(0);
      if (type == 0) {
        return null;
      }
      boolean hasZ = type > 10 && type < 20;
      boolean hasM = type > 20 || hasZ;
      Shape s = new Shape();
      s.kind = type % 10;
      int n;
      int at;
      if (s.kind == 1) {
        n = 1;
        s.x = new double[] {b.getDouble(4)};
        s.y = new double[] {b.getDouble(12)};
        at = 20;
        if (hasZ) {
          s.z = new double[] {b.getDouble(at)};
          at += 8;
        }
        if (hasM && content.length >= at + 8) {
          s.m = new double[] {b.getDouble(at)};
        }
        return s;
      }
      if (s.kind == 8) {
        n = b.getInt(36);
        at = 40;
      } else {
        int numParts = b.getInt(36);
        n = b.getInt(40);
        s.parts = new int[numParts];
        for (int k = 0; k < numParts; k++) {
          s.parts[k] = b.getInt(44 + 4 * k);
        }
        at = 44 + 4 * numParts;
      }
      s.x = new double[n];
      s.y = new double[n];
      for (int i = 0; i < n; i++) {
        s.x[i] = b.getDouble(at + 16 * i);
        s.y[i] = b.getDouble(at + 16 * i + 8);
      }
      at += 16 * n;
      if (hasZ) {
        s.z = new double[n];
        for (int i = 0; i < n; i++) {
          s.z[i] = b.getDouble(at + 16 + 8 * i);
        }
        at += 16 + 8 * n;
      }
      if (hasM && content.length >= at + 16 + 8 * n) {
        s.m = new double[n];
        for (int i = 0; i < n; i++) {
          s.m[i] = b.getDouble(at + 16 + 8 * i);
        }
      }
      return s;
    }
  }
}
