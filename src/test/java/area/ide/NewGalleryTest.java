/*
 * Opens the New gallery through its command in the IDE host, reads which item is preselected,
 * confirms it, and checks that the dialog that item opens appears. The host is started at most
 * once per JVM: if another test class already started it, its main window is only made visible
 * again.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;

/** File > New... (044's CreateObjectController, the New Object gallery) in the IDE host; needs a display. */
class NewGalleryTest {
  @BeforeAll
  static void start() throws Exception {
    // On a machine without a display this assumption skips the whole class rather than failing it.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-gallery");
      // These properties are set before IdeHost.start so that its startup can see the temporary
      // system and work directories.
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void theGalleryListsItsItemsAndRunsTheChosenOne() throws Exception {
    // invokeLater leaves the test thread free to wait for the gallery while the action runs on the
    // event thread.
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Ide.NEW_GALLERY")).performAction());
    Dialog d = FilesMenuTest.waitFor("&Create:");
    String[] shown = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      JList<?> list = FilesMenuTest.all(d, JList.class).get(0);
      // The item is read and OK is clicked in the same event-thread task, so OK confirms the item
      // that was read.
      shown[0] = String.valueOf(list.getModel().getElementAt(list.getSelectedIndex()));
      ConnectionDialogTest.button(d, "OK").doClick();
    });
    assertEquals("Database Connection", shown[0], "the first item is chosen");
    // the item's command: File > New Connection...
    Dialog conn = FilesMenuTest.waitFor("New Database Connection");
    assertTrue(conn.isShowing());
    SwingUtilities.invokeAndWait(conn::dispose);
  }
}
