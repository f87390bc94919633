package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import oracle.dbtools.raptor.macos.JDK9Support;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.IdeMainWindow;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

/** The desktop IDE host with the first addins; needs a display (skipped when there is none). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IdeHostTest {
  static IdeMainWindow window;
  static Path home;

  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    home = Files.createTempDirectory("ide-host");
    System.setProperty("ide.system.dir", home.resolve("system").toString());
    System.setProperty("ide.work.dir", home.toString());
    System.setProperty("ide.exit.noHalt", "true");
    SwingUtilities.invokeAndWait(() -> window = IdeHost.start());
  }

  @AfterAll
  static void stop() throws Exception {
    if (window != null) {
      SwingUtilities.invokeAndWait(window::dispose);
    }
  }

  static List<String> menus() {
    List<String> names = new ArrayList<>();
    JMenuBar bar = window.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu m = bar.getMenu(i);
      for (int j = 0; j < m.getItemCount(); j++) {
        if (m.getItem(j) != null) {
          names.add(m.getText() + "/" + m.getItem(j).getText());
        }
      }
    }
    return names;
  }

  static Dialog showingDialog(String title) {
    for (Window w : Window.getWindows()) {
      if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
        return (Dialog) w;
      }
    }
    return null;
  }

  @Test
  @Order(1)
  void mainWindowShowsTheAddinsMenus() {
    assertTrue(window.isShowing());
    List<String> items = menus();
    assertTrue(items.contains("File/Exit"), items::toString);
    assertTrue(items.contains("Help/About"), items::toString);
    assertTrue(items.contains("Tools/Preferences..."), items::toString);
  }

  /** The desktop handlers of part 171, as the OS would call them, reach the IDE's actions. */
  static class Handlers extends JDK9Support {
    Object about() { return createHandler(AboutHandler.class, createAboutHandler()); }
    Object preferences() { return createHandler(PreferencesHandler.class, createPreferencesHandler()); }
    Object quit() { return createHandler(java.awt.desktop.QuitHandler.class, createQuitHandler()); }
  }

  @Test
  @Order(9)
  void aboutPreferencesAndQuitReachTheirHandlers() throws Exception {
    Handlers h = new Handlers();
    SwingUtilities.invokeAndWait(() -> ((AboutHandler) h.about()).handleAbout(null));
    Dialog about = showingDialog("About");
    assertTrue(about != null, "About dialog shown");
    SwingUtilities.invokeAndWait(about::dispose);
    SwingUtilities.invokeAndWait(() -> ((PreferencesHandler) h.preferences()).handlePreferences(null));
    Dialog prefs = showingDialog("Preferences");
    assertTrue(prefs != null, "Preferences dialog shown");
    SwingUtilities.invokeAndWait(prefs::dispose);

    AtomicBoolean cancelled = new AtomicBoolean();
    AtomicBoolean hookRan = new AtomicBoolean();
    ExitCommand.addShutdownHook(new ShutdownHook() {
      public boolean canShutdown() { return true; }
      public void shutdown() { hookRan.set(true); }
    });
    QuitResponse response = (QuitResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {QuitResponse.class}, (p, m, a) -> {
          cancelled.set("cancelQuit".equals(m.getName()));
          return null;
        });
    SwingUtilities.invokeAndWait(() -> ((QuitHandler) h.quit()).handleQuitRequestWith(null, response));
    assertTrue(cancelled.get(), "the OS quit is cancelled in favour of the IDE's exit");
    assertTrue(hookRan.get(), "exit ran the shutdown hooks");
    assertFalse(window.isDisplayable(), "main window closed");
    assertTrue(Ide.isQuitting());
    assertEquals(Ide.getMainWindow(), window);
  }
}
