/* Stand-in for the IDE platform's LogManager: the Log window and its pages. */
package oracle.ide.log;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import oracle.ide.Ide;
import oracle.ide.view.View;

public class LogManager {
  private static final LogManager INSTANCE = new LogManager();
  private final List<LogPage> pages = new ArrayList<>();
  private final LogWindow window = new LogWindow();

  public static LogManager getLogManager() {
    return INSTANCE;
  }

  public synchronized List<LogPage> getPages() {
    return new ArrayList<>(pages);
  }

  public synchronized void addPage(LogPage page) {
    if (!pages.contains(page)) {
      pages.add(page);
    }
  }

  private AbstractLogPage msgPage;

  /** The Log window's Messages page, made the first time it is asked for. */
  public synchronized AbstractLogPage getMsgPage() {
    if (msgPage == null) {
      msgPage = new DefaultLogPage(new oracle.ide.layout.ViewId("MessagesLogPage", "Messages"));
      addPage(msgPage);
    }
    return msgPage;
  }

  private oracle.ide.controller.ContextMenu contextMenu;

  /** The context menu the Log window's pages share. */
  public synchronized oracle.ide.controller.ContextMenu getContextMenu() {
    if (contextMenu == null) {
      contextMenu = new oracle.ide.controller.ContextMenu();
    }
    return contextMenu;
  }

  public LogWindow getLogWindow() {
    return window;
  }

  /** The page the IDE's own messages go to: the Messages page. */
  public static AbstractLogPage getIdeLogWindow() {
    return getLogManager().getMsgPage();
  }

  /** The Log window: a tab at the foot of the main window holding the pages. */
  public static final class LogWindow extends View {
    private final JTabbedPane tabs = new JTabbedPane();
    private final java.util.Map<AbstractLogPage, Component> shown = new java.util.HashMap<>();

    /** The page's tab: its GUI, with its top component (a tool bar) above it where it has one. */
    private Component tab(AbstractLogPage page) {
      return shown.computeIfAbsent(page, p -> {
        Component top = p.getTopComponent();
        if (top == null) {
          return p.getGUI();
        }
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(top, java.awt.BorderLayout.NORTH);
        panel.add(p.getGUI(), java.awt.BorderLayout.CENTER);
        return panel;
      });
    }

    public Component getGUI() {
      return tabs;
    }

    public String getTabName() {
      return "Log";
    }

    /** Puts the page's tab in the window (and the window at the foot of the main window), not brought forward. */
    void add(AbstractLogPage page) {
      getLogManager().addPage(page);
      if (tabs.indexOfComponent(tab(page)) < 0) {
        tabs.addTab(page.getTitle(), tab(page));
      }
      if (Ide.getMainWindow() != null) {
        JTabbedPane bottom = Ide.getMainWindow().getDockArea(javax.swing.SwingConstants.BOTTOM);
        if (bottom.indexOfComponent(tabs) < 0) {
          bottom.addTab(getTabName(), tabs);
        }
      }
    }

    void show(AbstractLogPage page) {
      if (!javax.swing.SwingUtilities.isEventDispatchThread()) { // a page shown from a task (a process's): the tabs are Swing's
        javax.swing.SwingUtilities.invokeLater(() -> show(page));
        return;
      }
      add(page);
      tabs.setSelectedComponent(tab(page));
      if (Ide.getMainWindow() != null) {
        JTabbedPane bottom = Ide.getMainWindow().getDockArea(javax.swing.SwingConstants.BOTTOM);
        bottom.setSelectedComponent(tabs);
        Ide.getMainWindow().revalidateDockAreas();
        Ide.getMainWindow().setActiveView(page);
      }
    }
  }
}
