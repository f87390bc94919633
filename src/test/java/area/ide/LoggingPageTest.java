package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.logging.LoggingPage;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;

/** The Log window's logging page (044 logging.LoggingPage) in the IDE host; needs a display. */
class LoggingPageTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-logging");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void theProgramsLogRecordsShowOnTheLoggingPage() throws Exception {
    Logger.getLogger("oracle.dbtools.area.logging").info("first record");
    LoggingPage page = null;
    for (long end = System.currentTimeMillis() + 5_000; page == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> { }); // the handler hands the records on on the event thread
      for (LogPage p : LogManager.getLogManager().getPages()) {
        if (p instanceof LoggingPage) {
          page = (LoggingPage) p;
        }
      }
    }
    assertNotNull(page, "logging page made: " + LogManager.getLogManager().getPages());
    // once the page is in the Log window, the records logged show on it
    SwingUtilities.invokeAndWait(() -> { });
    Logger.getLogger("oracle.dbtools.area.logging").warning("ide044 record");
    SwingUtilities.invokeAndWait(() -> { });
    LoggingPage shown = page;
    Object[] row = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
      shown.show();
      JTable table = FilesMenuTest.all((java.awt.Container) shown.getGUI(), JTable.class).get(0);
      for (int i = 0; i < table.getRowCount(); i++) {
        if ("ide044 record".equals(table.getModel().getValueAt(i, 4))) {
          row[0] = table.getModel().getValueAt(i, 0);
          row[1] = table.getModel().getValueAt(i, 3);
        }
      }
    });
    assertEquals("WARNING", row[0], "the record's level");
    assertEquals(LoggingPageTest.class.getName(), row[1], "the class that logged it");
  }

  /** The page's search field (its tool bar, above the records: the host's Log window showed no page's tool bar) narrows the records to those holding its text. */
  @Test
  void theSearchFieldNarrowsTheRecords() throws Exception {
    assertEquals(1, search("findpage apple", "findpage apple")[1]);
  }

  /** Its text emptied, Enter shows all the records again (they stayed narrowed: the host's search field let no empty search through). */
  @Test
  void anEmptiedSearchShowsAllTheRecordsAgain() throws Exception {
    int[] rows = search("findpage pear", "findpage pear", "");
    assertEquals(1, rows[1]);
    assertEquals(rows[0], rows[2]);
  }

  /** A row's context menu offers Logging Level with an item per level, named by the level (they read the command ids). */
  @Test
  void theLevelMenuNamesTheLevels() throws Exception {
    search("levelmenu row", "levelmenu row");
    LoggingPage page = (LoggingPage) LogManager.getLogManager().getPages().stream().filter(LoggingPage.class::isInstance).findFirst().get();
    java.util.List<String> names = new java.util.ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      JTable table = FilesMenuTest.all((java.awt.Container) page.getGUI(), JTable.class).get(0);
      java.awt.Rectangle r = table.getCellRect(0, 4, true);
      for (java.awt.event.MouseListener l : table.getMouseListeners()) {
        l.mouseClicked(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 3, 1, true, java.awt.event.MouseEvent.BUTTON3));
      }
      javax.swing.JPopupMenu popup = LogManager.getLogManager().getContextMenu().getGUI();
      FilesMenuTest.all(popup, javax.swing.JMenu.class).forEach(m -> {
        for (java.awt.Component item : m.getMenuComponents()) {
          names.add(((javax.swing.JMenuItem) item).getText());
        }
      });
      popup.setVisible(false);
    });
    assertEquals(java.util.List.of("OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL").stream()
        .map(n -> java.util.logging.Level.parse(n).getLocalizedName()).collect(java.util.stream.Collectors.toList()), names);
  }

  /** Logs the record, then types each text into the page's search field with Enter: all the records' rows, and those shown after each. */
  private static int[] search(String record, String... texts) throws Exception {
    Logger.getLogger("oracle.dbtools.area.logging").warning(record);
    LoggingPage[] page = new LoggingPage[1];
    WorksheetTest.waitUntil(() -> {
      LogManager.getLogManager().getPages().stream().filter(LoggingPage.class::isInstance).findFirst().ifPresent(p -> page[0] = (LoggingPage) p);
      return page[0] != null;
    }, () -> "the logging page");
    SwingUtilities.invokeAndWait(page[0]::show);
    oracle.javatools.ui.search.SearchField search = FilesMenuTest.all((java.awt.Container) page[0].getTopComponent(), oracle.javatools.ui.search.SearchField.class).get(0);
    JTable table = FilesMenuTest.all((java.awt.Container) page[0].getGUI(), JTable.class).get(0);
    WorksheetTest.waitUntil(search::isShowing, () -> "the search field");
    int[] rows = new int[texts.length + 1];
    SwingUtilities.invokeAndWait(() -> {
      rows[0] = table.getModel().getRowCount();
      for (int i = 0; i < texts.length; i++) {
        search.setText(texts[i]);
        CloudMigrationTest.key(search.getTextField(), java.awt.event.KeyEvent.VK_ENTER);
        rows[i + 1] = table.getRowCount();
      }
      table.setRowSorter(null); // the page as found: a search's sorter filters the whole log again at each record logged after
    });
    return rows;
  }
}
