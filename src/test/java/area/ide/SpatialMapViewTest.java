package area.ide;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.spatial.dialogs.validate.model.SpatialValidationGrid;
import oracle.dbtools.spatial.dialogs.validate.model.ValidateGeometryModel;
import oracle.dbtools.spatial.dialogs.validate.view.ValidateGeometryView;
import oracle.dbtools.spatial.mapviewer.controller.RenderingPanelController;
import oracle.dbtools.spatial.mapviewer.view.SpatialDelayedComboBox;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.SpatialListReorderableTableWithTitleBar;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.javatools.editor.BasicEditorPane;
import oracle.maps.core.MapCanvas;
import oracle.spatial.edit.layer.GeometrySetLayer;
import oracle.spatial.geometry.JGeometry;

/**
 * The spatial extension's map view (199's manifest: View > Map View) showing the geometries of a
 * table's SDO_GEOMETRY column: a table PARKS(ID, NAME, GEOM) of two squares (SRID 8307) made on
 * the program's own database, and a layer of its rows added as a user adds it.
 */
public class SpatialMapViewTest {
  @Test
  void theMapViewDrawsATablesGeometries() throws Exception {
    Connection cnx = connection();
    try (Statement st = cnx.createStatement()) {
      st.executeUpdate("create table parks (id number, name varchar2(30), geom sdo_geometry)");
      st.executeUpdate("insert into parks values (1, 'North', sdo_geometry(2003, 8307, null, sdo_elem_info_array(1,1003,1), "
          + "sdo_ordinate_array(1,1, 2,1, 2,2, 1,2, 1,1)))");
      st.executeUpdate("insert into parks values (2, 'South', sdo_geometry(2003, 8307, null, sdo_elem_info_array(1,1003,3), "
          + "sdo_ordinate_array(5,1, 6,2)))");
      st.executeUpdate("insert into parks values (3, 'Unmapped', null)"); // no shape: passed over
      st.executeUpdate("create table parks_local (id number, geom sdo_geometry)"); // no SRID
      st.executeUpdate("insert into parks_local values (1, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,3), sdo_ordinate_array(0,0, 1,1)))");
      st.executeUpdate("create table parks_3d (id number, geom sdo_geometry)"); // heights: only 2-D shapes are drawn
      st.executeUpdate("insert into parks_3d values (1, sdo_geometry(3003, 8307, null, sdo_elem_info_array(1,1003,3), sdo_ordinate_array(0,0,5, 1,1,5)))");
    }

    SpatialListReorderableTableWithTitleBar<?>[] tab = { mapTab("emulator-spatial") };

    addLayer(tab[0], "Parks", "SELECT * FROM PARKS", "NAME"); // in the default styles (areas filled yellow, labels black)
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
    Point2D[] at = new Point2D[4];
    GeometrySetLayer areas = layers.stream().filter(l -> !l.getFeatures().isEmpty()).findFirst().get();
    boolean[] picked = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      canvas.setSize(400, 300);
      canvas.paint(img.getGraphics());
      at[0] = canvas.getTransform().transform(new Point2D.Double(1.5, 1.2), null); // below the label
      at[1] = canvas.getTransform().transform(new Point2D.Double(3.5, 1.5), null);
      at[2] = canvas.getTransform().transform(new Point2D.Double(1.5, 1.5), null);
      at[3] = canvas.getTransform().transform(new Point2D.Double(2, 2), null);
      picked[0] = areas.pick(at[0], canvas.getTransform(), false);
    });
    assertEquals(Color.yellow.getRGB(), img.getRGB((int) at[0].getX(), (int) at[0].getY()), "a square is filled");
    assertTrue(Color.yellow.getRGB() != img.getRGB((int) at[1].getX(), (int) at[1].getY()), "nothing between them");
    int written = 0; // the row's NAME, from the square's middle towards its upper right corner
    for (int x = (int) at[2].getX() + 1; x < (int) at[3].getX() - 1; x++) {
      for (int y = (int) at[3].getY() + 2; y < (int) at[2].getY(); y++) {
        written += img.getRGB(x, y) == Color.black.getRGB() ? 1 : 0;
      }
    }
    assertTrue(written > 5, "the square's label is written in black: " + written);
    assertTrue(picked[0], "a click picks the square");
    assertEquals("1", areas.getSelection().get(0).getKey()); // its ROWID, the row's number

    SwingUtilities.invokeLater(() -> button("Add Query Layer...").doClick()); // a layer's title again, a query of another SRID, of 3-D shapes: refused
    Dialog dialog = FilesMenuTest.waitFor("New Query");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(dialog, JTextField.class).get(0).setText("Parks");
      FilesMenuTest.all(dialog, BasicEditorPane.class).get(0).setText("SELECT * FROM PARKS_LOCAL");
    });
    SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(dialog, "OK").doClick());
    Dialog duplicate = FilesMenuTest.waitFor("Duplicate Title");
    SwingUtilities.invokeAndWait(() -> {
      duplicate.dispose();
      FilesMenuTest.all(dialog, JTextField.class).get(0).setText("Local");
    });
    SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(dialog, "OK").doClick());
    Dialog refused = FilesMenuTest.waitFor("Query Error");
    assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> "The query's SRID is not the map's SRID.".equals(l.getText())));
    SwingUtilities.invokeAndWait(() -> {
      refused.dispose();
      FilesMenuTest.all(dialog, BasicEditorPane.class).get(0).setText("SELECT * FROM PARKS_3D");
    });
    SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(dialog, "OK").doClick());
    Dialog flat = FilesMenuTest.waitFor("Query Error");
    assertTrue(FilesMenuTest.all(flat, JLabel.class).stream().anyMatch(l -> "Only two-dimensional geometries can be drawn.".equals(l.getText())));
    SwingUtilities.invokeAndWait(() -> {
      flat.dispose();
      ConnectionDialogTest.button(dialog, "Cancel").doClick();
    });
    assertEquals(1, tab[0].getModel().getRowCount());
  }

  /**
   * Shapes of other types west and south of 0,0: the map fits the layer's bounds (a negative maximum got no buffer and
   * was cut; a circle's top, which none of its three points is, was cut too), a polygon's inner ring is a hole (a
   * rectangle's ring runs the same way as its outer one), a circle is round (it was the triangle of its points), and a
   * multipoint and a collection are identified among the layer's shapes (their WKB was read as other elements or types); an
   * oriented point's direction is not fitted as a vertex; a layer far from 0,0 is fitted to its size (the buffer was 1% of its
   * coordinates, which drew it a few pixels wide), with a margin on each side (its west and south edges were on the map's); a query that starts
   * with a comment is a layer too (the emulator named no derived table whose SELECT a comment went before: a syntax error).
   */
  @Test
  void shapesOfEachTypeAreFittedDrawnAndIdentified() throws Exception {
    try (Statement st = connection().createStatement()) {
      st.executeUpdate("create table kinds (id number, geom sdo_geometry)");
      st.executeUpdate("insert into kinds values (1, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,3, 5,2003,3), "
          + "sdo_ordinate_array(-10,-10, -6,-6, -9,-9, -7,-7)))");
      st.executeUpdate("insert into kinds values (2, sdo_geometry(2005, null, null, sdo_elem_info_array(1,1,2), sdo_ordinate_array(-4,-10, -3,-9)))");
      st.executeUpdate("insert into kinds values (3, sdo_geometry(2004, null, null, sdo_elem_info_array(1,1,1, 3,2,1), sdo_ordinate_array(-4,-7, -4,-6, -3,-6)))");
      st.executeUpdate("insert into kinds values (4, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,4), sdo_ordinate_array(-2,-6, -1,-7, 0,-6)))");
      st.executeUpdate("insert into kinds values (5, sdo_geometry(2001, null, null, sdo_elem_info_array(1,1,1, 3,1,0), sdo_ordinate_array(-5,-8, 0.5,0.5)))"); // an oriented point
    }
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial");
    addLayer(tab, "Kinds", "SELECT * FROM KINDS");
    MapCanvas canvas = (MapCanvas) tab.getTabPageMapViewer().getRenderingPanel();
    WorksheetTest.waitUntil(() -> canvas.getMapRegion().getDataWindow().contains(new Rectangle2D.Double(-10, -10, 9.9, 4.9)), // once its layers are on the canvas
        () -> "fitted: " + canvas.getMapRegion().getDataWindow());
    assertTrue(canvas.getMapRegion().getDataWindow().getMaxY() < 0, "an oriented point's direction is no vertex: " + canvas.getMapRegion().getDataWindow());
    int[] pixels = new int[3];
    SwingUtilities.invokeAndWait(() -> {
      BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      canvas.setSize(400, 300);
      canvas.paint(img.getGraphics());
      Point2D ring = canvas.getTransform().transform(new Point2D.Double(-9.5, -8), null);
      Point2D hole = canvas.getTransform().transform(new Point2D.Double(-8, -8), null);
      pixels[0] = img.getRGB((int) ring.getX(), (int) ring.getY());
      pixels[1] = img.getRGB((int) hole.getX(), (int) hole.getY());
      Point2D round = canvas.getTransform().transform(new Point2D.Double(-1, -5.3), null);
      pixels[2] = img.getRGB((int) round.getX(), (int) round.getY());
    });
    assertEquals(Color.yellow.getRGB(), pixels[0], "the ring is filled");
    assertTrue(Color.yellow.getRGB() != pixels[1], "the hole is not");
    assertEquals(Color.yellow.getRGB(), pixels[2], "the circle is round");
    RenderingPanelController map = SpatialUtil.getSelectedMapViewer().getMapViewerContoller();
    try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery("select geom from kinds where id in (2, 3) order by id")) {
      while (rs.next()) {
        Struct shape = (Struct) rs.getObject(1);
        SwingUtilities.invokeLater(() -> assertDoesNotThrow(() -> map.highLiteGeometries(new Struct[] { shape }, true)));
        SwingUtilities.invokeAndWait(() -> { }); // a Geometry not found dialog would be showing by now
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof Dialog && w.isShowing()
            && "Identify Geometry".equals(((Dialog) w).getTitle())), "found: " + JGeometry.loadJS(shape).getType());
      }
    }

    try (Statement st = connection().createStatement()) { // far from 0,0 (projected metres), on a new map: fitted to its size
      st.executeUpdate("create table utm_blocks (id number, geom sdo_geometry)");
      st.executeUpdate("insert into utm_blocks values (1, sdo_geometry(2003, 32633, null, sdo_elem_info_array(1,1003,3), sdo_ordinate_array(500000,4649000, 500400,4649300)))");
    }
    SpatialListReorderableTableWithTitleBar<?> utm = mapTab("emulator-spatial");
    addLayer(utm, "Blocks", "-- projected metres\nSELECT * FROM UTM_BLOCKS"); // a comment first: the query is wrapped as a derived table (the emulator refused it)
    MapCanvas far = (MapCanvas) utm.getTabPageMapViewer().getRenderingPanel();
    WorksheetTest.waitUntil(() -> far.getMapRegion().getDataWindow().contains(new Rectangle2D.Double(500000, 4649000, 400, 300))
        && far.getMapRegion().getDataWindow().getHeight() < 310, () -> "fitted: " + far.getMapRegion().getDataWindow());
    assertTrue(far.getMapRegion().getDataWindow().getMinX() < 500000 && far.getMapRegion().getDataWindow().getMinY() < 4649000,
        "a margin on the west and south sides too: " + far.getMapRegion().getDataWindow());
  }

  /**
   * A worksheet's grid, on a geometry cell's context menu: Show Geometry Shape draws a rectangle and a circle (the
   * rectangle's two corners drawn as a line, the circle as the triangle of its three points), Show Geometries in Map adds
   * the grid's query as a layer of the map; the table dragged from the Connections window onto the map is one too.
   */
  @Test
  void aWorksheetGridsGeometriesAreShownInTheMap() throws Exception {
    try (Statement st = connection().createStatement()) {
      st.executeUpdate("create table grid_parks (id number, geom sdo_geometry)");
      st.executeUpdate("insert into grid_parks values (1, sdo_geometry(2003, 8307, null, sdo_elem_info_array(1,1003,3), "
          + "sdo_ordinate_array(1,1, 2,2)))");
      st.executeUpdate("insert into grid_parks values (2, sdo_geometry(2003, 8307, null, sdo_elem_info_array(1,1003,4), "
          + "sdo_ordinate_array(3,1, 4,2, 3,3)))");
    }
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial");
    // File > New worksheet from the Connections window, on the connection
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.New")).performAction());
    JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, JComboBox.class).get(0).setSelectedItem("emulator-spatial");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    Worksheet[] w = new Worksheet[1];
    WorksheetTest.waitUntil(() -> EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        && "emulator-spatial".equals((w[0] = (Worksheet) EditorManager.getEditorManager().getCurrentEditor()).getConnectionName()), () -> "a worksheet");
    WorksheetTest.run(w[0], "Worksheet.RunStatement", "select * from grid_parks;\n");
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) w[0].getGUI(), ResultSetTable.class);
    // its columns too: the rows may be counted before the columns are made (a click then selects no cell)
    WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 2 && grids.get().get(0).getColumnCount() == 2, () -> "the grid's rows");
    ResultSetTable grid = grids.get().get(0);
    for (int row = 0; row < 2; row++) { // the shape fills its 100-pixel image, 2 pixels in; a circle's corner is blank
      SwingUtilities.invokeLater(contextItem(grid, row, "Show Geometry Shape")::doClick);
      Dialog shape = FilesMenuTest.waitFor("Geometry Shape");
      BufferedImage image = (BufferedImage) ((javax.swing.ImageIcon) FilesMenuTest.all(shape, JLabel.class).stream()
          .filter(l -> l.getIcon() != null).findFirst().get().getIcon()).getImage();
      assertEquals(Color.red.getRGB(), image.getRGB(80, 60), "filled");
      assertEquals(Color.red.getRGB(), image.getRGB(50, 8), "filled to its top");
      assertEquals(row == 0 ? Color.red.getRGB() : Color.white.getRGB(), image.getRGB(8, 8), "its corner");
      SwingUtilities.invokeAndWait(shape::dispose);
    }
    JMenuItem item = contextItem(grid, 0, "Show Geometries in Map");
    SwingUtilities.invokeLater(item::doClick); // a refused query is reported in a modal dialog
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 1, () -> "a layer of the grid's query");
    MapCanvas canvas = (MapCanvas) tab.getTabPageMapViewer().getRenderingPanel();
    int[] features = new int[1];
    SwingUtilities.invokeAndWait(() -> { // the row is counted before its layers are on the canvas
      for (int i = 0; i < canvas.getLayerManager().size(); i++) {
        if (canvas.getLayerManager().get(i) instanceof GeometrySetLayer) {
          features[0] += ((GeometrySetLayer) canvas.getLayerManager().get(i)).getFeatures().size();
        }
      }
    });
    assertEquals(2, features[0], "the grid's geometries are drawn");

    // the table's row dragged from the Connections window onto the map: a layer of the table
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    oracle.dbtools.raptor.navigator.model.NavigatorTree tree = ((oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    oracle.dbtools.raptor.navigator.model.NavigatorTreeNode conn = NavigatorTest.child(tree, (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-spatial");
    oracle.dbtools.raptor.navigator.model.NavigatorTreeNode row = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "GRID_PARKS");
    Point[] at = new Point[1];
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(row.getPath());
      tree.getTree().scrollPathToVisible(path);
      tree.getTree().setSelectionPath(path);
      at[0] = new Point(canvas.getLocationOnScreen().x + canvas.getWidth() / 2, canvas.getLocationOnScreen().y + canvas.getHeight() / 2);
    });
    dragAndDrop(tree.getTree(), at[0]);
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 2, () -> "a layer of the dropped table");
    assertEquals("GRID_PARKS", tab.getModel().getValueAt(1, 1));

    // a grid's query with a condition is a layer too (its alias went after the condition: no SQL)
    WorksheetTest.run(w[0], "Worksheet.RunStatement", "select * from grid_parks where id = 2;\n");
    WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1 && grids.get().get(0).getColumnCount() == 2, () -> "the grid's row");
    SwingUtilities.invokeLater(contextItem(grids.get().get(0), 0, "Show Geometries in Map")::doClick);
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 3, () -> "a layer of the grid's query with a condition");
  }

  /** The item of the grid's context menu, its row's geometry right-clicked. */
  static JMenuItem contextItem(ResultSetTable grid, int row, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Rectangle r = grid.getCellRect(row, grid.getColumnCount() - 1, true);
      grid.changeSelection(row, grid.getColumnCount() - 1, false, false);
      grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
    });
    // a menu taller than the room below the row in the main window shows in a window of its own
    Supplier<JMenuItem> item = () -> Arrays.stream(Window.getWindows()).flatMap(w -> FilesMenuTest.all(w, JMenuItem.class).stream())
        .filter(i -> i.isShowing() && text.equals(i.getText())).findFirst().orElse(null);
    WorksheetTest.waitUntil(() -> item.get() != null, () -> "the grid's context menu");
    return item.get();
  }

  /**
   * A drag of the source's selected rows dropped at a point of the screen, as AWT hands a drag on: the data the source's transfer
   * handler gives a drag is entered, moved over and dropped (on the event thread, the drop left to run, as a drop that opens a
   * dialog does) on the drop target of the main window's component there, with no modifier (a move). The mouse's way between
   * them is the X server's, which a Robot's drags took: on a loaded machine it lost them (CI failed on the cart's and the
   * scheduler's drags).
   */
  public static void dragAndDrop(javax.swing.JComponent source, Point to) throws Exception {
    java.awt.dnd.DropTarget[] target = new java.awt.dnd.DropTarget[1];
    Point[] at = new Point[1];
    java.awt.datatransfer.Transferable[] data = new java.awt.datatransfer.Transferable[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        java.lang.reflect.Method create = null; // the handler's own (protected), as Swing's drag asks it
        for (Class<?> k = source.getTransferHandler().getClass(); create == null; k = k.getSuperclass()) {
          create = Arrays.stream(k.getDeclaredMethods()).filter(m -> m.getName().equals("createTransferable")).findFirst().orElse(null);
        }
        create.setAccessible(true);
        data[0] = (java.awt.datatransfer.Transferable) create.invoke(source.getTransferHandler(), source);
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
      Window w = Ide.getMainWindow();
      Point p = new Point(to);
      SwingUtilities.convertPointFromScreen(p, w);
      java.awt.Component c = SwingUtilities.getDeepestComponentAt(w, p.x, p.y);
      while (c != null && (c.getDropTarget() == null || !c.getDropTarget().isActive())) {
        c = c.getParent();
      }
      assertNotNull(c, "a drop target at " + to);
      target[0] = c.getDropTarget();
      at[0] = SwingUtilities.convertPoint(w, p, c);
      java.awt.dnd.DropTargetDragEvent drag = new java.awt.dnd.DropTargetDragEvent(target[0].getDropTargetContext(), at[0],
          java.awt.dnd.DnDConstants.ACTION_MOVE, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE) {
        @Override
        public java.awt.datatransfer.Transferable getTransferable() {
          return data[0];
        }

        @Override
        public java.awt.datatransfer.DataFlavor[] getCurrentDataFlavors() {
          return data[0].getTransferDataFlavors();
        }

        @Override
        public List<java.awt.datatransfer.DataFlavor> getCurrentDataFlavorsAsList() {
          return Arrays.asList(getCurrentDataFlavors());
        }

        @Override
        public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
          return data[0].isDataFlavorSupported(flavor);
        }
      };
      target[0].dragEnter(drag);
      target[0].dragOver(drag);
    });
    SwingUtilities.invokeLater(() -> target[0].drop(new java.awt.dnd.DropTargetDropEvent(target[0].getDropTargetContext(), at[0],
        java.awt.dnd.DnDConstants.ACTION_MOVE, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE, true) {
      @Override
      public java.awt.datatransfer.Transferable getTransferable() {
        return data[0];
      }

      @Override
      public java.awt.datatransfer.DataFlavor[] getCurrentDataFlavors() {
        return data[0].getTransferDataFlavors();
      }

      @Override
      public List<java.awt.datatransfer.DataFlavor> getCurrentDataFlavorsAsList() {
        return Arrays.asList(getCurrentDataFlavors());
      }

      @Override
      public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
        return data[0].isDataFlavorSupported(flavor);
      }
    }));
  }

  /** A drag of the mouse from one point of the screen to another. */
  static void drag(Point from, Point to) throws Exception {
    Robot robot = new Robot();
    robot.setAutoDelay(30);
    robot.mouseMove(from.x, from.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
    for (int i = 1; i <= 20; i++) {
      robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
      robot.waitForIdle(); // each move seen in turn on a busy machine
      if (i == 1 || i == 20) {
        // the drag is recognised, and the drop target entered, on a busy machine too
        robot.delay(300);
      }
    }
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
  }

  /**
   * The map's actions on its layers: Identify Shape in Map (a grid's geometry, valid by the database's
   * SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT, found among the layer's shapes; an invalid one refused), the map's
   * context menu Show Geometry Context on a picked shape (its row's columns), the layers restored from the map view's
   * history when the tab's connection is chosen again, and Delete Query Layer (a layer added after it, restored, in its row's place).
   */
  @Test
  void aLayersShapesAreIdentifiedShownAndTheLayerRemoved() throws Exception {
    try (Statement st = connection().createStatement()) {
      st.executeUpdate("create table id_lakes (id number, geom sdo_geometry)");
      st.executeUpdate("insert into id_lakes values (7, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), "
          + "sdo_ordinate_array(0,0, 2,0, 2,2, 0,2, 0,0)))");
      st.executeUpdate("insert into id_lakes values (8, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), " // crosses itself
          + "sdo_ordinate_array(3,0, 5,2, 5,0, 3,2, 3,0)))");
      st.executeUpdate("create table id_roads (id number, geom sdo_geometry)");
      st.executeUpdate("insert into id_roads values (9, sdo_geometry(2002, null, null, sdo_elem_info_array(1,2,1), sdo_ordinate_array(0,3, 5,4, 5,6)))");
    }
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial");
    addLayer(tab, "Lakes", "SELECT * FROM ID_LAKES");
    Struct[] lakes = new Struct[2];
    try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery("select geom from id_lakes order by id")) {
      for (int i = 0; rs.next(); i++) {
        lakes[i] = (Struct) rs.getObject(1);
      }
    }
    RenderingPanelController map = SpatialUtil.getSelectedMapViewer().getMapViewerContoller();
    SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> map.highLiteGeometries(new Struct[] { lakes[0] }, true)));
    assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof Dialog && w.isShowing()
        && "Identify Geometry".equals(((Dialog) w).getTitle())), "found: no Geometry not found");
    assertEquals(JGeometry.loadJS(lakes[0]), tab.getModel().getHiliteGeoms()[0]);
    SwingUtilities.invokeLater(() -> assertDoesNotThrow(() -> map.highLiteGeometries(new Struct[] { lakes[1] }, true)));
    Dialog refused = FilesMenuTest.waitFor("Identify Geometry");
    assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> "The geometry is not valid.".equals(l.getText())));
    SwingUtilities.invokeAndWait(refused::dispose);

    addLayer(tab, "Roads", "SELECT * FROM ID_ROADS"); // the last layer's shapes are the ones picked
    MapCanvas canvas = (MapCanvas) tab.getTabPageMapViewer().getRenderingPanel();
    boolean[] offTheRoad = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      canvas.setSize(400, 300);
      canvas.getMapRegion().setDataWindow(new Rectangle2D.Double(0, 0, 6, 6));
      GeometrySetLayer roads = java.util.stream.IntStream.of(4, 5, 6).mapToObj(i -> (GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(i))
          .filter(l -> !l.getFeatures().isEmpty()).findFirst().get(); // the second layer's curves
      offTheRoad[0] = roads.pick(canvas.getTransform().transform(new Point2D.Double(4, 4.5), null), canvas.getTransform(), false);
      Point2D at = canvas.getTransform().transform(new Point2D.Double(2.5, 3.5), null);
      canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, (int) at.getX(), (int) at.getY(), 1, false, MouseEvent.BUTTON1));
    });
    assertTrue(!offTheRoad[0], "a click within the road's bend, off its path, picks nothing");
    JMenuItem context = Arrays.stream(canvas.getPopupMenu().getComponents()).map(JMenuItem.class::cast)
        .filter(i -> "Show Geometry Context...".equals(i.getText())).findFirst().get();
    assertTrue(context.isEnabled(), "a shape is picked");
    SwingUtilities.invokeLater(context::doClick);
    JTable columns = FilesMenuTest.all(FilesMenuTest.waitFor("Geometry Context"), JTable.class).get(0);
    assertEquals("ID", columns.getValueAt(1, 0));
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(columns).dispose());

    Properties other = new Properties(); // the tab's connection changed and chosen again: its layers come back from the history
    other.setProperty("url", "jdbc:emulator");
    other.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-spatial2", other);
    SwingUtilities.invokeAndWait(() -> tab.setTabPageConnection("emulator-spatial2"));
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 0, () -> "no layers on the other connection");
    SwingUtilities.invokeAndWait(() -> tab.setTabPageConnection("emulator-spatial"));
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 2, () -> "the layers restored");

    SwingUtilities.invokeAndWait(() -> { // a click on the first layer's row
      tab.getTable().getSelectionModel().setSelectionInterval(0, 0);
      tab.getTable().dispatchEvent(new MouseEvent(tab.getTable(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    });
    WorksheetTest.waitUntil(() -> button("Delete Query Layer").isEnabled(), () -> "Delete Query Layer enabled by the selection");
    SwingUtilities.invokeAndWait(() -> button("Delete Query Layer").doClick());
    assertEquals(1, tab.getModel().getRowCount());
    int roads = 0;
    for (int position = 1; position <= 3; position++) { // the layers after the removed ones move to its positions
      roads += ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(position)).getFeatures().size();
    }
    assertEquals(1, roads);
    assertEquals(6, canvas.getLayerManager().size(), "two background layers, the roads' three and the pick tool");

    addLayer(tab, "Lakes again", "SELECT * FROM ID_LAKES"); // restored once more: each layer in its row's place (the roads kept their number 2, which the lakes took too)
    SwingUtilities.invokeAndWait(() -> tab.setTabPageConnection("emulator-spatial2"));
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 0, () -> "no layers on the other connection");
    SwingUtilities.invokeAndWait(() -> tab.setTabPageConnection("emulator-spatial"));
    WorksheetTest.waitUntil(() -> tab.getModel().getRowCount() == 2 && canvas.getLayerManager().getLayerByPosition(6) != null, () -> "the layers restored");
    assertTrue(((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).getName().endsWith("ID_ROADS"), "the roads first");
    assertTrue(((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(4)).getName().endsWith("ID_LAKES"), "the lakes after them");
  }

  /** A layer's row edited in the tab's table: its area fill colour restyles the map, its Show box hides it, its query replaces the layer's shapes (twice); a row dragged above another moves its layers under the other's, and its query edited keeps the other's. */
  @Test
  void aLayersRowEditsRestyleAndRequeryItsLayer() throws Exception {
    try (Statement st = connection().createStatement()) {
      st.executeUpdate("create table ed_lakes (id number, geom sdo_geometry)");
      st.executeUpdate("insert into ed_lakes values (1, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), "
          + "sdo_ordinate_array(0,0, 2,0, 2,2, 0,2, 0,0)))");
      st.executeUpdate("create table ed_roads (id number, geom sdo_geometry)");
      st.executeUpdate("insert into ed_roads values (2, sdo_geometry(2002, null, null, sdo_elem_info_array(1,2,1), sdo_ordinate_array(0,3, 5,4)))");
    }
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial");
    addLayer(tab, "Edited", "SELECT * FROM ED_LAKES");
    MapCanvas canvas = (MapCanvas) tab.getTabPageMapViewer().getRenderingPanel();
    JTable rows = tab.getTable();
    int[] pixel = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      rows.getSelectionModel().setSelectionInterval(0, 0);
      rows.setValueAt(Color.blue, 0, rows.convertColumnIndexToView(12)); // the area fill
      BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      canvas.setSize(400, 300);
      canvas.getMapRegion().setDataWindow(new Rectangle2D.Double(0, 0, 6, 6));
      canvas.paint(img.getGraphics());
      Point2D at = canvas.getTransform().transform(new Point2D.Double(1, 1), null);
      pixel[0] = img.getRGB((int) at.getX(), (int) at.getY());
    });
    assertEquals(Color.blue.getRGB(), pixel[0], "the lake is filled blue");
    for (boolean shown : new boolean[] { false, true }) { // its Show box clicked: the layer hidden, then shown
      SwingUtilities.invokeAndWait(() -> {
        rows.editCellAt(0, rows.convertColumnIndexToView(0));
        ((javax.swing.AbstractButton) rows.getEditorComponent()).doClick();
      });
      assertEquals(shown, ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).isVisible());
    }
    for (String table : new String[] { "ED_ROADS", "ED_LAKES" }) { // the row is replaced; a second edit finds it again
      SwingUtilities.invokeAndWait(() -> {
        rows.getSelectionModel().setSelectionInterval(0, 0);
        rows.setValueAt("SELECT * FROM " + table, 0, rows.convertColumnIndexToView(2));
      });
      WorksheetTest.waitUntil(() -> canvas.getLayerManager().getLayerByPosition(1) != null
          && ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).getName().endsWith(table), () -> "the layer of " + table);
    }
    assertEquals(1, ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).getFeatures().size(), "the lake again");

    addLayer(tab, "Roads", "SELECT * FROM ED_ROADS"); // its row dragged above the lake's: its layers are drawn first
    Point[] at = new Point[2];
    SwingUtilities.invokeAndWait(() -> {
      Window w = SwingUtilities.getWindowAncestor(rows);
      w.setBounds(0, 0, 1200, 900);
      w.validate();
      rows.scrollRectToVisible(rows.getCellRect(0, 1, true));
      rows.getSelectionModel().setSelectionInterval(1, 1); // the row clicked, then dragged
    });
    SwingUtilities.invokeAndWait(() -> {
      Rectangle from = rows.getCellRect(1, 1, true);
      Rectangle to = rows.getCellRect(0, 1, true);
      Point o = rows.getLocationOnScreen();
      at[0] = new Point(o.x + from.x + from.width / 2, o.y + from.y + from.height / 2);
      at[1] = new Point(o.x + to.x + to.width / 2, o.y + to.y + 2);
    });
    drag(at[0], at[1]);
    WorksheetTest.waitUntil(() -> "Roads".equals(tab.getModel().getValueAt(0, 1)), () -> "the roads' row first");
    SwingUtilities.invokeAndWait(() -> { }); // the row is moved before its layers, in one event on the event thread: it has ended
    assertTrue(((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(3)).getName().endsWith("ED_ROADS"), "the roads' layers first");
    assertTrue(((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(4)).getName().endsWith("ED_LAKES"), "the lake's after them");

    SwingUtilities.invokeAndWait(() -> { // the first row's query edited: the later row's layers stay (they were replaced)
      rows.getSelectionModel().setSelectionInterval(0, 0);
      rows.setValueAt("SELECT * FROM ED_ROADS WHERE ID = 2", 0, rows.convertColumnIndexToView(2));
    });
    WorksheetTest.waitUntil(() -> canvas.getLayerManager().getLayerByPosition(1) != null
        && ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).getName().endsWith("ID = 2"), () -> "the roads' new layer");
    assertTrue(canvas.getLayerManager().getLayerByPosition(4) != null
        && ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(4)).getName().endsWith("ED_LAKES"), "the lake's layers kept");
  }

  /** A query's closing semicolon is taken off before it is run as a layer, and a semicolon in its text stays (all were taken off). */
  @Test
  void onlyAQuerysClosingSemicolonIsTakenOff() {
    assertEquals("SELECT * FROM PARKS WHERE NAME = 'a;b' ",
        oracle.dbtools.spatial.mapviewer.components.MapViewerHelper.purgeLastSemicolon("SELECT * FROM PARKS WHERE NAME = 'a;b' ;"));
  }

  /** The colors panel put into a color chooser keeps its one set of nine color buttons (installing it built a second set beside the first). */
  @Test
  void theColorsPanelInAColorChooserKeepsItsNineButtons() throws Exception {
    oracle.dbtools.spatial.auxgui.SpatialColorChooserPanel[] colors = { null };
    SwingUtilities.invokeAndWait(() -> {
      colors[0] = new oracle.dbtools.spatial.auxgui.SpatialColorChooserPanel();
      new javax.swing.JColorChooser(Color.red).setChooserPanels(new javax.swing.colorchooser.AbstractColorChooserPanel[] { colors[0] });
    });
    assertEquals(9, colors[0].getComponentCount());
  }

  /** The map view's tabs come back in the next session (its panel made anew) in the order they were made (they came in their ids' order), each that may be closed showing its close mark (the marks were those of the tabs as they were added). */
  @Test
  void theMapViewsTabsComeBackInTheirOrder() throws Exception {
    connection();
    SwingUtilities.invokeAndWait(() -> { // a cell of another test's tab left editing is not ended by the new tabs
      if (SpatialUtil.getPanel() != null) {
        SpatialUtil.getPanel().getTabPages().stream().filter(t -> t.getTable().isEditing()).forEach(t -> t.getTable().getCellEditor().cancelCellEditing());
      }
    });
    List<Object> made = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      if (i > 0) {
        SwingUtilities.invokeAndWait(() -> button("New Map").doClick());
      }
      SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial");
      made.add(tab.getModel().getIdentifier());
    }
    oracle.dbtools.spatial.views.SpatialPanel next = new oracle.dbtools.spatial.views.SpatialPanel();
    SwingUtilities.invokeAndWait(next::initialize);
    List<Object> restored = new ArrayList<>();
    WorksheetTest.waitUntil(() -> {
      restored.clear();
      next.getTableModels().forEach(m -> restored.add(m.getIdentifier()));
      return restored.containsAll(made);
    }, () -> "the tabs restored: " + restored);
    restored.retainAll(made);
    assertEquals(made, restored);
    oracle.ide.controls.customtab.CustomTab strip = FilesMenuTest.all(next, oracle.ide.controls.customtab.CustomTab.class).get(0);
    WorksheetTest.waitUntil(() -> strip.getPage(1).isCloseable(), () -> "the restored tabs may be closed");
    List<String> marks = new ArrayList<>(); // a close mark on each tab that may be closed, and only there (the first may not)
    for (JLabel tab : FilesMenuTest.all(strip, JLabel.class)) {
      marks.add(tab.getText().endsWith("\u00d7") + "/" + strip.getPage(marks.size()).isCloseable());
    }
    assertEquals("false/false", marks.get(0));
    assertTrue(marks.stream().allMatch(m -> m.equals("true/true") || m.equals("false/false")), marks.toString());
  }

  /** A table's Maintain Spatial Metadata... (the navigator's item): its geometry column read, two dimensions and an SRID applied by OK, shown when it opens again (the column's one row: a second is refused, which doubled its dimensions;
   * an INSERT of the view's four values without a column list reached that check: the emulator's table has an OWNER too). */
  @Test
  void theMetadataDialogStoresAColumnsDimensionsAndSrid() throws Exception {
    try (Statement st = connection().createStatement()) {
      st.executeUpdate("create table meta_parks (id number, geom sdo_geometry)");
      st.executeUpdate("create index meta_parks_sx on meta_parks (geom) indextype is mdsys.spatial_index");
    }
    Dialog dialog = metadataDialog();
    JTable dims = FilesMenuTest.all(dialog, JTable.class).get(0);
    assertEquals(0, dims.getRowCount(), "no metadata yet");
    assertEquals("GEOM", FilesMenuTest.all(dialog, JComboBox.class).get(0).getSelectedItem());
    assertTrue(FilesMenuTest.all(dialog, JTextField.class).stream().anyMatch(f -> "META_PARKS_SX".equals(f.getText())), "its spatial index");
    SwingUtilities.invokeAndWait(() -> {
      JButton add = FilesMenuTest.all(dialog, JButton.class).stream().filter(b -> "Add a dimension".equals(b.getToolTipText())).findFirst().get();
      add.doClick();
      add.doClick();
      String[][] values = { { "X", "-180", "180", "0.05" }, { "Y", "-90", "90", "0.05" } };
      for (int r = 0; r < 2; r++) {
        for (int c = 0; c < 4; c++) {
          dims.setValueAt(values[r][c], r, c);
        }
      }
      srid(dialog).setText("8307");
      ConnectionDialogTest.button(dialog, "OK").doClick();
    });
    for (int i = 0; i < 100 && Connections.getInstance().getConnection("emulator-spatial").createStatement()
        .executeQuery("select 1 from user_sdo_geom_metadata where table_name = 'META_PARKS'").next() == false; i++) {
      Thread.sleep(100);
    }
    Dialog reopened = metadataDialog();
    JTable shown = FilesMenuTest.all(reopened, JTable.class).get(0);
    assertEquals(2, shown.getRowCount());
    assertEquals(Arrays.asList("Y", "-90.0", "90.0", "0.05"), Arrays.asList(shown.getValueAt(1, 0), shown.getValueAt(1, 1), shown.getValueAt(1, 2), shown.getValueAt(1, 3)));
    assertEquals("8307", srid(reopened).getText());
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(reopened, "Cancel").doClick());
    try (Statement st = connection().createStatement()) {
      java.sql.SQLException twice = org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> st.executeUpdate( // a column's metadata is one row
          "insert into user_sdo_geom_metadata values ('META_PARKS', 'GEOM', sdo_dim_array(), null)")); // the view's four columns, as users write it
      assertTrue(twice.getMessage().contains("ORA-00001"), twice.getMessage());
      st.executeUpdate("drop index meta_parks_sx");
      assertTrue(!st.executeQuery("select index_name from user_sdo_index_info where table_name = 'META_PARKS'").next(), "the index dropped");
      st.executeUpdate("create index meta_parks_sx on meta_parks (geom) indextype is mdsys.spatial_index");
      st.executeUpdate("drop table meta_parks"); // its index with it (the record stayed, and the table made again showed it)
      assertTrue(!st.executeQuery("select index_name from user_sdo_index_info where table_name = 'META_PARKS'").next(), "the table's index dropped");
    }
  }

  /** The metadata dialog of META_PARKS, opened from its item and loaded. */
  private static Dialog metadataDialog() throws Exception {
    oracle.ide.Context ctx = new oracle.ide.Context();
    ctx.setProperty("ObjectAction.DBOBJECT", DBObject.getDBObjectForName("META_PARKS", "emulator-spatial"));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("spatial.MAINTAIN_METADATA")).performAction(ctx));
    Dialog dialog = FilesMenuTest.waitFor("Maintain Spatial Metadata");
    for (int i = 0; i < 100 && !dialog.isEnabled(); i++) {
      Thread.sleep(100);
    }
    SwingUtilities.invokeAndWait(() -> { });
    return dialog;
  }

  private static JTextField srid(Dialog dialog) {
    return (JTextField) FilesMenuTest.all(dialog, JLabel.class).stream().filter(l -> "SRID:".equals(l.getText())).findFirst().get().getLabelFor();
  }

  /** The validation dialog on a table: its geometry and other columns read, its grid the rows whose geometry breaks a rule. */
  @Test
  void theValidationDialogListsATablesInvalidGeometries() throws Exception {
    try (Statement st = connection().createStatement()) {
      st.executeUpdate("create table valid_parks (id number, name varchar2(30), geom sdo_geometry)");
      st.executeUpdate("insert into valid_parks values (1, 'closed', sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), "
          + "sdo_ordinate_array(0,0, 1,0, 1,1, 0,1, 0,0)))");
      st.executeUpdate("insert into valid_parks values (2, 'open', sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), "
          + "sdo_ordinate_array(0,0, 1,0, 1,1, 0,1, 0,2)))");
    }
    ValidateGeometryModel model = new ValidateGeometryModel();
    model.setDBObject(DBObject.getDBObjectForName("VALID_PARKS", "emulator-spatial"));
    model.setInitialModelData();
    assertEquals(Arrays.asList("GEOM"), model.getSpatialColumns());
    assertEquals(2, model.getIdColumnSize(), "ID and NAME");
    model.setSelectedIdColumns(new Object[] { "ID" });
    ValidateGeometryView view = new ValidateGeometryView(model);
    JTable[] grid = new JTable[1];
    SwingUtilities.invokeAndWait(() -> {
      JPanel panel = view.createMainPanel();
      view.decorateMainPanel();
      grid[0] = FilesMenuTest.all(panel, SpatialValidationGrid.class).get(0);
    });
    SwingUtilities.invokeLater(view::showGrid);
    for (int i = 0; i < 100 && grid[0].getRowCount() == 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(1, grid[0].getRowCount(), "the open ring only");
    assertEquals(2.0, Double.parseDouble(String.valueOf(grid[0].getModel().getValueAt(0, 0))), "its ID");
    assertTrue(String.valueOf(grid[0].getModel().getValueAt(0, 1)).startsWith("13348"), "not closed");
  }

  /** Add Query Layer... by the keyboard: Escape is the New Query dialog's Cancel (it took Enter as OK but no Escape): no layer is added. */
  @Test
  void escapeCancelsTheNewQueryDialog() throws Exception {
    connection();
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial");
    int layers = tab.getModel().getRowCount();
    SwingUtilities.invokeLater(() -> button("Add Query Layer...").doClick());
    Dialog dialog = FilesMenuTest.waitFor("New Query");
    SwingUtilities.invokeAndWait(() -> {
      JTextField title = FilesMenuTest.all(dialog, JTextField.class).get(0);
      title.setText("Escaped");
      CloudMigrationTest.key(title, java.awt.event.KeyEvent.VK_ESCAPE);
    });
    boolean showing = dialog.isShowing();
    SwingUtilities.invokeAndWait(dialog::dispose);
    Thread.sleep(300);
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(!showing, "Escape closed the dialog");
    assertEquals(layers, tab.getModel().getRowCount(), "no layer added");
  }

  /** Add Query Layer...: the New Query dialog's title and query, in the default styles; the query is a layer of the tab. */
  static void addLayer(SpatialListReorderableTableWithTitleBar<?> tab, String title, String query) throws Exception {
    addLayer(tab, title, query, null);
  }

  /** Add Query Layer... with a label column too. */
  static void addLayer(SpatialListReorderableTableWithTitleBar<?> tab, String title, String query, String label) throws Exception {
    int layers = tab.getModel().getRowCount();
    SwingUtilities.invokeLater(() -> button("Add Query Layer...").doClick());
    Dialog dialog = FilesMenuTest.waitFor("New Query");
    SwingUtilities.invokeAndWait(() -> {
      if (label != null) {
        FilesMenuTest.all(dialog, SpatialDelayedComboBox.class).get(0).setSelectedItem(label);
      }
      FilesMenuTest.all(dialog, JTextField.class).get(0).setText(title);
      FilesMenuTest.all(dialog, BasicEditorPane.class).get(0).setText(query);
      ConnectionDialogTest.button(dialog, "OK").doClick();
    });
    for (int i = 0; i < 100 && tab.getModel().getRowCount() == layers; i++) {
      Thread.sleep(100);
    }
    assertEquals(layers + 1, tab.getModel().getRowCount(), "the query is a layer of the tab");
  }

  /** A map tab with no connection chosen (a new user's first map): its tools are set without the trace of a lookup of a
   * connection named null, which Connections.getConnection threw where the callers test for none. */
  @Test
  void aMapWithNoConnectionChosenSetsItsToolsWithoutATrace() throws Exception {
    connection();
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findOrCreateCmdID("SPATIAL_VIEW_TYPE")).performAction());
    WorksheetTest.waitUntil(() -> SpatialUtil.getPanel() != null && SpatialUtil.getPanel().getSelectedTabPage() != null, () -> "a map tab");
    SwingUtilities.invokeAndWait(() -> button("New Map").doClick());
    java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
    java.io.PrintStream was = System.err;
    System.setErr(new java.io.PrintStream(err, true));
    try {
      SwingUtilities.invokeAndWait(() -> SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getJComboBox().setSelectedIndex(-1));
      oracle.dbtools.spatial.views.SpatialViewController.getInstance().toggleToolbar();
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() -> { });
    } finally {
      System.setErr(was);
    }
    assertTrue(!err.toString().contains("DBException"), err.toString());
  }

  /** A map tab whose connection was disconnected: Add Query Layer... asks for a connection, and the one picked is the tab's
   * again, its New Query dialog opens (the registry told a closed connection no Oracle one, so the pick was refused and the
   * question came back each time). */
  @Test
  void aMapsDisconnectedConnectionIsPickedAgainForItsNextLayer() throws Exception {
    connection();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-spatial-lost", p);
    try (Statement st = Connections.getInstance().getConnection("emulator-spatial-lost").createStatement()) {
      st.executeUpdate("create table lost_lakes (id number, geom sdo_geometry)");
      st.executeUpdate("insert into lost_lakes values (1, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,3), sdo_ordinate_array(0,0, 1,1)))");
    }
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial-lost");
    addLayer(tab, "Lakes", "SELECT * FROM LOST_LAKES");
    SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("emulator-spatial-lost"));
    SwingUtilities.invokeLater(() -> button("Add Query Layer...").doClick());
    Dialog select = FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-spatial-lost");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    Dialog query = FilesMenuTest.waitFor("New Query");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(query, "Cancel").doClick());
    assertEquals("emulator-spatial-lost", tab.getCurrentConnectionName());
  }

  /** A layer's label column picked in its row after the navigator's Disconnect of its connection: its shapes are read again on the
   *  connection opened again (the layer's closed one was read: no geometry column, a NullPointerException, and the layer was gone). */
  @Test
  void aLayersLabelPickedAfterADisconnectIsReadOnTheConnectionOpenedAgain() throws Exception {
    connection();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-spatial-relabel", p);
    try (Statement st = Connections.getInstance().getConnection("emulator-spatial-relabel").createStatement()) {
      st.executeUpdate("create table relabel_lakes (id number, geom sdo_geometry)");
      st.executeUpdate("insert into relabel_lakes values (1, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,3), sdo_ordinate_array(0,0, 1,1)))");
      st.executeUpdate("insert into relabel_lakes values (2, sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,3), sdo_ordinate_array(3,3, 4,4)))");
    }
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial-relabel");
    addLayer(tab, "Lakes", "SELECT * FROM RELABEL_LAKES");
    MapCanvas canvas = (MapCanvas) tab.getTabPageMapViewer().getRenderingPanel();
    JTable rows = tab.getTable();
    Object before = tab.getModel().getRowList().get(0);
    SwingUtilities.invokeAndWait(() -> {
      Connections.getInstance().closeConnection("emulator-spatial-relabel");
      rows.getSelectionModel().setSelectionInterval(0, 0);
      rows.setValueAt("ID", 0, rows.convertColumnIndexToView(3)); // its label's column, as its box picks it
    });
    WorksheetTest.waitUntil(() -> tab.getModel().getRowList().get(0) != before && canvas.getLayerManager().getLayerByPosition(1) != null
        && !((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).getFeatures().isEmpty(), () -> "the lakes' layer read again");
    assertEquals(2, ((GeometrySetLayer) canvas.getLayerManager().getLayerByPosition(1)).getFeatures().size());
  }

  /** With a map tab that names no connection (its own was disconnected), the Disconnect of another connection goes through and
   *  tells the screens after the map view (the map view's listener asked the tab's null name first: a NullPointerException). */
  @Test
  void anotherConnectionsDisconnectGoesThroughWhileAMapTabNamesNone() throws Exception {
    connection();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-spatial-none", p);
    Connections.getInstance().addConnection("emulator-spatial-other", p);
    Connections.getInstance().getConnection("emulator-spatial-none");
    Connections.getInstance().getConnection("emulator-spatial-other");
    SpatialListReorderableTableWithTitleBar<?> tab = mapTab("emulator-spatial-none");
    SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("emulator-spatial-none"));
    assertEquals(null, tab.getCurrentConnectionName());
    SwingUtilities.invokeAndWait(() -> assertTrue(Connections.getInstance().closeConnection("emulator-spatial-other")));
  }

  /** The IDE host, started where no other test started it, and the emulator connection emulator-spatial. */
  static Connection connection() throws Exception {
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
    return Connections.getInstance().getConnection("emulator-spatial");
  }

  /** View > Map View: its tab of no layers (New Map where the open one has some) on the connection. */
  static SpatialListReorderableTableWithTitleBar<?> mapTab(String connection) throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findOrCreateCmdID("SPATIAL_VIEW_TYPE")).performAction());
    SpatialListReorderableTableWithTitleBar<?>[] tab = new SpatialListReorderableTableWithTitleBar<?>[1];
    for (int i = 0; i < 100 && (tab[0] == null || tab[0].getModel().getRowCount() > 0); i++) { // the panel restores its session's tabs on the event thread
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> tab[0] = SpatialUtil.getPanel().getSelectedTabPage());
      if (tab[0] != null && tab[0].getModel().getRowCount() > 0) {
        SwingUtilities.invokeAndWait(() -> button("New Map").doClick());
      }
    }
    assertNotNull(tab[0], "the map view opened with a tab");
    SwingUtilities.invokeAndWait(() -> tab[0].setTabPageConnection(connection));
    SwingUtilities.invokeAndWait(() -> { }); // the tab's connection is taken on the event thread
    return tab[0];
  }

  /** The map view's button of the text that shows. */
  static JButton button(String text) {
    return FilesMenuTest.all(SpatialUtil.getPanel(), JButton.class).stream().filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().get();
  }
}
