package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialListReorderableTableWithTitleBar;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.jdbc.OracleConnection;
import oracle.maps.core.MapCanvas;
import oracle.spatial.edit.layer.GeometrySetLayer;

/**
 * The spatial extension's map view (199's manifest: View > Map View) showing the geometries of a
 * table's SDO_GEOMETRY column. The program's own database has no spatial types, so the map's
 * connection is a small database of the test's own answering the map view's queries about a
 * table PARKS(ID, NAME, GEOM) of two squares (geometries as extended WKB, SRID 8307).
 */
class SpatialMapViewTest {
  @Test
  void theMapViewDrawsATablesGeometries() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-spatial");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    DriverManager.registerDriver(new ParksDb());
    Properties p = new Properties();
    p.setProperty("url", "jdbc:parks:");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("parks", p);
    Connection cnx = Connections.getInstance().getConnection("parks");

    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findOrCreateCmdID("SPATIAL_VIEW_TYPE")).performAction());
    SpatialListReorderableTableWithTitleBar<?>[] tab = new SpatialListReorderableTableWithTitleBar<?>[1];
    for (int i = 0; i < 100 && tab[0] == null; i++) { // the panel restores its session's tabs on the event thread
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> tab[0] = SpatialUtil.getPanel().getSelectedTabPage());
    }
    assertNotNull(tab[0], "the map view opened with a tab");
    SwingUtilities.invokeAndWait(() -> tab[0].setTabPageConnection("parks"));
    SwingUtilities.invokeAndWait(() -> { }); // the tab's connection is taken on the event thread

    QueryObject layer = new QueryObject("PARKS", "SELECT * FROM PARKS", "", Color.black, Color.black, Color.red, 8, 0,
        Color.black, 3, Color.blue, Color.green, new String[0], cnx);
    layer.setConnectionSourceName("parks");
    layer.setTabIdentifier(tab[0].getModel().getIdentifier().toString());
    assertEquals(8307, layer.getSRID());
    SwingUtilities.invokeAndWait(() -> tab[0].setConnectionAndInsertQuery(layer, "parks"));
    assertEquals(1, tab[0].getModel().getRowCount(), "the query is a layer of the tab");

    MapCanvas canvas = (MapCanvas) tab[0].getTabPageMapViewer().getRenderingPanel();
    List<GeometrySetLayer> layers = new ArrayList<>();
    for (int i = 0; i < canvas.getLayerManager().size(); i++) {
      if (canvas.getLayerManager().get(i) instanceof GeometrySetLayer) {
        layers.add((GeometrySetLayer) canvas.getLayerManager().get(i));
      }
    }
    assertEquals(3, layers.size(), "areas, curves and points");
    assertEquals(2, layers.stream().mapToInt(l -> l.getFeatures().size()).sum(), "both squares are features");

    BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Point2D[] at = new Point2D[2];
    GeometrySetLayer areas = layers.stream().filter(l -> !l.getFeatures().isEmpty()).findFirst().get();
    boolean[] picked = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      canvas.setSize(400, 300);
      canvas.paint(img.getGraphics());
      at[0] = canvas.getTransform().transform(new Point2D.Double(1.5, 1.5), null);
      at[1] = canvas.getTransform().transform(new Point2D.Double(3.5, 1.5), null);
      picked[0] = areas.pick(at[0], canvas.getTransform(), false);
    });
    assertEquals(Color.green.getRGB(), img.getRGB((int) at[0].getX(), (int) at[0].getY()), "a square is filled");
    assertTrue(Color.green.getRGB() != img.getRGB((int) at[1].getX(), (int) at[1].getY()), "nothing between them");
    assertTrue(picked[0], "a click picks the square");
    assertEquals("AAAR1", areas.getSelection().get(0).getKey());
  }

  /** Extended WKB of a square polygon (lower left x, y; side s), SRID 8307. */
  static byte[] square(double x, double y, double s) {
    ByteBuffer b = ByteBuffer.allocate(1 + 4 + 4 + 4 + 4 + 5 * 16);
    b.put((byte) 0).putInt(0x20000003).putInt(8307).putInt(1).putInt(5);
    double[][] pts = { { x, y }, { x + s, y }, { x + s, y + s }, { x, y + s }, { x, y } };
    for (double[] pt : pts) {
      b.putDouble(pt[0]).putDouble(pt[1]);
    }
    return b.array();
  }

  /** An SDO_GEOMETRY value: the driver gives its bytes. */
  record Geom(byte[] wkb) implements Struct {
    public String getSQLTypeName() {
      return "MDSYS.SDO_GEOMETRY";
    }

    public Object[] getAttributes() {
      throw new UnsupportedOperationException();
    }

    public Object[] getAttributes(java.util.Map<String, Class<?>> map) {
      throw new UnsupportedOperationException();
    }
  }

  /** The map view's database: PARKS and the queries the map view makes of it. */
  static final class ParksDb implements Driver {
    static final Object[][] PARKS = { { "AAAR1", new BigDecimal(1), "North", new Geom(square(1, 1, 1)) },
        { "AAAR2", new BigDecimal(2), "South", new Geom(square(5, 1, 1)) } };

    static ResultSet answer(String sql) throws SQLException {
      String q = sql.replaceAll("\\s+", " ").trim();
      List<Object[]> rows = new ArrayList<>();
      if (q.startsWith("SELECT COUNT(*)")) {
        rows.add(new Object[] { new BigDecimal(PARKS.length) });
        return rs(new String[] { "TOTAL" }, new int[] { Types.NUMERIC }, rows);
      }
      if (q.contains("SDO_AGGR_MBR(GEOM)")) {
        rows.add(new Object[] { new Geom(square(1, 1, 5)) });
        return rs(new String[] { "MBR" }, new int[] { Types.STRUCT }, rows);
      }
      if (q.equals("SELECT ROWID, GEOM, ID,NAME,GEOM FROM (SELECT * FROM PARKS )")) {
        for (Object[] r : PARKS) {
          rows.add(new Object[] { r[0], r[3], r[1], r[2], r[3] });
        }
        return rs(new String[] { "ROWID", "GEOM", "ID", "NAME", "GEOM" },
            new int[] { Types.ROWID, Types.STRUCT, Types.NUMERIC, Types.VARCHAR, Types.STRUCT }, rows);
      }
      if (q.equals("SELECT * FROM PARKS")) {
        for (Object[] r : PARKS) {
          rows.add(new Object[] { r[1], r[2], r[3] });
        }
        return rs(new String[] { "ID", "NAME", "GEOM" }, new int[] { Types.NUMERIC, Types.VARCHAR, Types.STRUCT }, rows);
      }
      throw new SQLException("table or view does not exist: " + q);
    }

    static ResultSet rs(String[] names, int[] types, List<Object[]> rows) {
      int[] at = { -1 };
      ResultSetMetaData md = (ResultSetMetaData) Proxy.newProxyInstance(ParksDb.class.getClassLoader(),
          new Class<?>[] { ResultSetMetaData.class }, (o, m, a) -> switch (m.getName()) {
            case "getColumnCount" -> names.length;
            case "getColumnName", "getColumnLabel" -> names[(Integer) a[0] - 1];
            case "getColumnType" -> types[(Integer) a[0] - 1];
            case "getColumnTypeName" -> types[(Integer) a[0] - 1] == Types.STRUCT ? "MDSYS.SDO_GEOMETRY" : "VARCHAR2";
            default -> throw new SQLException("not here: " + m.getName());
          });
      return (ResultSet) Proxy.newProxyInstance(ParksDb.class.getClassLoader(), new Class<?>[] { ResultSet.class },
          (o, m, a) -> {
            switch (m.getName()) {
              case "next": return ++at[0] < rows.size();
              case "beforeFirst": at[0] = -1; return null;
              case "getMetaData": return md;
              case "close": return null;
              case "wasNull": return false;
              default:
            }
            int col = a[0] instanceof Integer ? (Integer) a[0] - 1 : List.of(names).indexOf(a[0]);
            Object v = rows.get(at[0])[col];
            return switch (m.getName()) {
              case "getObject" -> v;
              case "getBytes" -> v instanceof Geom g ? g.wkb() : v.toString().getBytes();
              case "getString" -> v.toString();
              case "getBigDecimal" -> (BigDecimal) v;
              case "getInt" -> ((Number) v).intValue();
              default -> throw new SQLException("not here: " + m.getName());
            };
          });
    }

    @Override
    public Connection connect(String url, Properties info) {
      if (!acceptsURL(url)) {
        return null;
      }
      boolean[] closed = { false };
      Object statement = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { java.sql.Statement.class },
          (o, m, a) -> switch (m.getName()) {
            case "executeQuery" -> answer((String) a[0]);
            case "close" -> null;
            default -> throw new SQLException("not here: " + m.getName());
          });
      return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OracleConnection.class },
          (o, m, a) -> switch (m.getName()) {
            case "createStatement" -> statement;
            case "isClosed" -> closed[0];
            case "close" -> closed[0] = true;
            case "getAutoCommit", "isReadOnly" -> false;
            case "hashCode" -> System.identityHashCode(o);
            case "equals" -> o == a[0];
            case "toString" -> "parks";
            default -> m.getReturnType() == void.class ? null : m.getReturnType() == boolean.class ? false : null;
          });
    }

    @Override
    public boolean acceptsURL(String url) {
      return url != null && url.startsWith("jdbc:parks:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
      return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
      return 1;
    }

    @Override
    public int getMinorVersion() {
      return 0;
    }

    @Override
    public boolean jdbcCompliant() {
      return false;
    }

    @Override
    public Logger getParentLogger() {
      return Logger.getGlobal();
    }
  }
}
