/*
 * Exercises the schema browser end to end under a started IDE host, with a real display. The test
 * registers an emulator connection and creates two tables on it. It opens the browser from that
 * connection's navigator context menu, then checks the schema and type pickers, the table order,
 * the search field's two match categories and an object's context menu. Last, it checks that a
 * connection whose URL cannot be opened shows an error and opens no browser. Swing state is read
 * and changed inside invokeAndWait, and every wait is a bounded loop that sleeps 100 ms between
 * checks.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.schemabrowser.view.SBWindow;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.model.Displayable;

/** The schema browser (179) opened from a connection of the database navigator; needs a display. */
class SchemaBrowserTest {
  /**
   * Searches depth first, in child order, for the first descendant whose name equals name, and
   * returns null when none matches. The container passed in is never compared itself, only its
   * children and their subtrees, so a name set on the root is not found.
   */
  static Component named(Container c, String name) {
    for (Component k : c.getComponents()) {
      if (name.equals(k.getName())) {
        return k;
      }
      Component f = k instanceof Container ? named((Container) k, name) : null;
      if (f != null) {
        return f;
      }
    }
    return null;
  }

  /**
   * Reads the list model on the event thread and returns each element's short label in model
   * order; an empty model gives an empty list. Every element must be a Displayable, or the cast
   * throws and invokeAndWait rethrows it wrapped.
   */
  static List<String> items(JList<?> list) throws Exception {
    List<String> l = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < list.getModel().getSize(); i++) {
        l.add(((Displayable) list.getModel().getElementAt(i)).getShortLabel());
      }
    });
    return l;
  }

  /**
   * The one-slot array carries the menu item out of the event-thread lambda. The connection node
   * is selected before the menu is shown, so the menu is built for that connection. Only the
   * popup's top-level components are scanned, and the last item titled "Schema Browser..." wins.
   * The menu is closed again before returning. The result is null when no such item exists, which
   * the caller asserts.
   */
  static JMenuItem browseItem(DBNavigatorWindow nav, NavigatorTreeNode conn) throws Exception {
    JMenuItem[] item = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      nav.getTree().getTree().setSelectionPath(new TreePath(conn.getPath()));
      ContextMenu menu = nav.getContextMenu();
      menu.show(nav.getContext(null), nav.getTree().getTree(), 0, 0);
      for (Component k : menu.getGUI().getComponents()) {
        if (k instanceof JMenuItem && "Schema Browser...".equals(((JMenuItem) k).getText())) {
          item[0] = (JMenuItem) k;
        }
      }
      menu.close();
    });
    return item[0];
  }

  @Test
  void browseSchemaOnAConnectionListsItsTablesByType() throws Exception {
    // The whole test needs a window system, so it is skipped rather than failed when headless.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-sb");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // The url and subtype properties are all this connection needs; the same pair is used below
    // for the connection that fails.
    Connections.getInstance().addConnection("emulator-sb", p);
    // The tables are made before the browser opens so its first read lists them. SB_PEARS is
    // created before SB_APPLES, so the ordering check further down depends on name order, not
    // creation order.
    try (Statement s = Connections.getInstance().getConnection("emulator-sb").createStatement()) {
      s.execute("create table sb_pears (id int)");
      s.execute("create table sb_apples (id int)");
    }
    // Set before the navigator is first shown, so the navigator uses this context support class.
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    SwingUtilities.invokeAndWait(() -> {
      // The host starts at most once per JVM: a test that runs later finds the main window and
      // reuses it. The system and work directories are set beforehand so they point into this
      // test's temporary directory.
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    // The cast relies on the show action having made the navigator the main window's last active
    // view.
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = null;
    // Looks the connection up every 100 ms for at most 5 seconds; if it never appears conn stays
    // null and the next assertion reports it.
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sb");
    }
    assertNotNull(conn, "connection listed");

    // Browse Schema... on the connection's context menu
    JMenuItem item = browseItem(nav, conn);
    assertNotNull(item, "Schema Browser... in the connection's menu");
    // The click runs on the event thread, and the dock station is read only after it returns.
    SwingUtilities.invokeAndWait(item::doClick);
    SBWindow sb = null;
    // When several schema browser windows are docked, the last one in the station's order is the
    // one checked.
    for (Dockable d : DockStation.getDockStation().getDockables()) {
      sb = d instanceof SBWindow ? (SBWindow) d : sb;
    }
    assertNotNull(sb, "schema browser shown");
    // The browser's title is the connection's name.
    assertEquals("emulator-sb", sb.getTitleName());
    // The three controls are found by component name, so renaming them in the browser breaks these
    // lookups with a ClassCastException or NullPointerException.
    JComboBox<?> schemas = (JComboBox<?>) named((Container) sb.getGUI(), "schemaPicker");
    JComboBox<?> types = (JComboBox<?>) named((Container) sb.getGUI(), "typePicker");
    JList<?> objects = (JList<?>) named((Container) sb.getGUI(), "objects");
    // The loop body is empty: it waits up to 10 seconds for the type picker to be filled before
    // its items are read.
    for (long end = System.currentTimeMillis() + 10_000; types.getItemCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    String user = Connections.getInstance().getConnection("emulator-sb").getMetaData().getUserName();
    // The schema selected first must equal the user name the driver reports for the connection.
    assertEquals(user, ((Displayable) schemas.getSelectedItem()).getShortLabel(), "the user's schema first");

    // the TABLE type lists the schema's tables, by name
    Object table = null;
    // Scans every type entry and keeps the last one labelled TABLE; table stays null if no entry
    // has that label.
    for (int i = 0; i < types.getItemCount(); i++) {
      table = "TABLE".equals(((Displayable) types.getItemAt(i)).getShortLabel()) ? types.getItemAt(i) : table;
    }
    assertNotNull(table, "types of the schema");
    Object t = table;
    // Copied into an effectively final local so the event-thread lambda can use it.
    SwingUtilities.invokeAndWait(() -> types.setSelectedItem(t));
    List<String> names = items(objects);
    // The object list may fill after the type is chosen, so the list is read again every 100 ms
    // for up to 10 seconds until SB_PEARS shows.
    for (long end = System.currentTimeMillis() + 10_000; !names.contains("SB_PEARS") && System.currentTimeMillis() < end; Thread.sleep(100)) {
      names = items(objects);
    }
    // Both tables must be present, with SB_APPLES first: for [SB_APPLES, SB_PEARS] the indexes are
    // 0 and 1. A missing SB_APPLES gives -1 and fails the first half.
    assertTrue(names.indexOf("SB_APPLES") >= 0 && names.indexOf("SB_APPLES") < names.indexOf("SB_PEARS"), names::toString);

    // the search field narrows the list: contains, then begins with
    oracle.javatools.ui.search.SearchField search = (oracle.javatools.ui.search.SearchField) named((Container) sb.getGUI(), "search");
    // In the default category, "pear" matches anywhere in a name, so only SB_PEARS remains.
    SwingUtilities.invokeAndWait(() -> {
      search.setText("pear");
      search.search(oracle.javatools.ui.search.SearchEvent.Direction.FORWARD);
    });
    assertEquals(List.of("SB_PEARS"), items(objects));
    SwingUtilities.invokeAndWait(() -> {
      // The second category matches from a name's start, so "apples" does not match SB_APPLES,
      // whose name starts with "SB_", and the list becomes empty.
      search.setSelectedCategory(oracle.dbtools.raptor.schemabrowser.model.SBSearchCategory.getCategories().get(1));
      search.setText("apples");
      search.search(oracle.javatools.ui.search.SearchEvent.Direction.FORWARD);
    });
    assertTrue(items(objects).isEmpty(), () -> "begins with: " + objects.getModel().getSize());
    // Clearing the text and returning to the first category must bring back the same full list
    // that was read before the search.
    SwingUtilities.invokeAndWait(() -> {
      search.setText("");
      search.setSelectedCategory(oracle.dbtools.raptor.schemabrowser.model.SBSearchCategory.getCategories().get(0));
    });
    assertEquals(names, items(objects));

    // an object's menu has the database navigator's items for its type
    SBWindow w = sb;
    int apples = names.indexOf("SB_APPLES");
    List<String> menuItems = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      // The object is selected first, so the context menu is built for SB_APPLES rather than for
      // no selection.
      objects.setSelectedIndex(apples);
      ContextMenu menu = w.getContextMenu();
      menu.show(w.getContext(null), objects, 0, 0);
      for (Component k : menu.getGUI().getComponents()) {
        if (k instanceof JMenuItem) {
          menuItems.add(((JMenuItem) k).getText());
        }
      }
      menu.close();
    });
    // Checking for one navigator item of the table type shows that the browser reuses the
    // navigator's menu for the object.
    assertTrue(menuItems.contains("Enable REST Service..."), menuItems::toString);

    // a connection that cannot be opened: its error is shown, and no browser opens
    Properties bad = new Properties();
    // A second connection under a different name, so its node and any browser title are told apart
    // from the working one.
    bad.setProperty("url", "jdbc:nowhere:db");
    bad.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sb-moved", bad);
    NavigatorTreeNode moved = null;
    for (long end = System.currentTimeMillis() + 5_000; moved == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      moved = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sb-moved");
    }
    // The navigator is shown again before its menu is used, because the schema browser may now be
    // the active view.
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    JMenuItem browseMoved = browseItem(nav, moved);
    // invokeLater, not invokeAndWait: the click leads to a modal error dialog, which would hold
    // the event-thread call until it closes, while this thread must stay free to find and dispose
    // it.
    SwingUtilities.invokeLater(browseMoved::doClick);
    java.awt.Dialog error = FilesMenuTest.waitFor("Error Connecting");
    SwingUtilities.invokeAndWait(error::dispose);
    // Every dockable is checked, so a browser titled with the failing connection's name anywhere
    // in the station fails the test.
    for (Dockable d : DockStation.getDockStation().getDockables()) {
      assertTrue(!(d instanceof SBWindow) || !"emulator-sb-moved".equals(((SBWindow) d).getTitleName()), "no browser of the moved connection");
    }
  }
}
