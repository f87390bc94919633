package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.SpatialListReorderableTableWithTitleBar;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.javatools.editor.BasicEditorPane;
import oracle.maps.core.MapCanvas;
import oracle.spatial.edit.layer.GeometrySetLayer;

/**
 * The spatial extension's map view (199's manifest: View > Map View) showing the geometries of a
 * table's SDO_GEOMETRY column: a table PARKS(ID, NAME, GEOM) of two squares (SRID 8307) made on
 * the program's own database, and a layer of its rows added as a user adds it.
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
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-spatial", p);
    Connection cnx = Connections.getInstance().getConnection("emulator-spatial");
    try (Statement st = cnx.createStatement()) {
      st.executeUpdate("create table parks (id number, name varchar2(30), geom sdo_geometry)");
      st.executeUpdate("insert into parks values (1, 'North', sdo_geometry(2003, 8307, null, sdo_elem_info_array(1,1003,1), "
          + "sdo_ordinate_array(1,1, 2,1, 2,2, 1,2, 1,1)))");
      st.executeUpdate("insert into parks values (2, 'South', sdo_geometry(2003, 8307, null, sdo_elem_info_array(1,1003,3), "
          + "sdo_ordinate_array(5,1, 6,2)))");
    }

    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findOrCreateCmdID("SPATIAL_VIEW_TYPE")).performAction());
    SpatialListReorderableTableWithTitleBar<?>[] tab = new SpatialListReorderableTableWithTitleBar<?>[1];
    for (int i = 0; i < 100 && tab[0] == null; i++) { // the panel restores its session's tabs on the event thread
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> tab[0] = SpatialUtil.getPanel().getSelectedTabPage());
    }
    assertNotNull(tab[0], "the map view opened with a tab");
    SwingUtilities.invokeAndWait(() -> tab[0].setTabPageConnection("emulator-spatial"));
    SwingUtilities.invokeAndWait(() -> { }); // the tab's connection is taken on the event thread

    // Add Query Layer...: the New Query dialog's title and query, its default styles (areas filled yellow)
    SwingUtilities.invokeLater(() -> FilesMenuTest.all(SpatialUtil.getPanel(), JButton.class).stream()
        .filter(b -> b.isShowing() && "Add Query Layer...".equals(b.getText())).findFirst().get().doClick());
    Dialog dialog = FilesMenuTest.waitFor("Tool tip new query");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(dialog, JTextField.class).get(0).setText("Parks");
      FilesMenuTest.all(dialog, BasicEditorPane.class).get(0).setText("SELECT * FROM PARKS");
      ConnectionDialogTest.button(dialog, "OK").doClick();
    });
    for (int i = 0; i < 100 && tab[0].getModel().getRowCount() == 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(1, tab[0].getModel().getRowCount(), "the query is a layer of the tab");
    assertEquals(8307, tab[0].getModel().getTableSRID());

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
    assertEquals(Color.yellow.getRGB(), img.getRGB((int) at[0].getX(), (int) at[0].getY()), "a square is filled");
    assertTrue(Color.yellow.getRGB() != img.getRGB((int) at[1].getX(), (int) at[1].getY()), "nothing between them");
    assertTrue(picked[0], "a click picks the square");
    assertEquals("1", areas.getSelection().get(0).getKey()); // its ROWID, the row's number
  }
}
