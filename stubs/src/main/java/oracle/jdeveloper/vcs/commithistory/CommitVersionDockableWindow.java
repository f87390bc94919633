/* Stand-in for the IDE platform's versioning API: the dockable window of a system's commit
   history. A tool bar (the system's), a table of commits and, below it, the selected commit's
   message (with the system's link) and files; messages and progress in place of the table. The
   context menu of the commits and their files is the system's, its context carries the selected
   commit's id and file. */
package oracle.jdeveloper.vcs.commithistory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockableWindow;
import oracle.ide.model.Node;
import oracle.javatools.ui.table.GenericTable;
import oracle.javatools.util.Pair;
import oracle.jdeveloper.vcs.spi.VCSException;

public abstract class CommitVersionDockableWindow extends DockableWindow {
  /** The context property of the selected commit's id (as the system gives it). */
  public static final String COMMIT_ID = "commit-version-id";
  /** The context property of the path of the selected commit's file selected in the window. */
  public static final String COMMIT_FILE = "commit-version-file";
  private oracle.ide.controller.ContextMenu menu;
  private JPanel gui;
  private final CardLayout cards = new CardLayout();
  private final JPanel center = new JPanel(cards);
  private final JLabel message = new JLabel();
  private final JLabel progress = new JLabel();
  private final GenericTable commits = new GenericTable() {
    @Override
    public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
      return getDefaultRenderer(Object.class); // the system's renderer draws every column, its dates too
    }
  };
  private final JTextArea commitMessage = new JTextArea(4, 40);
  private final JButton link = new JButton();
  private final DefaultTableModel files = new DefaultTableModel(new String[] { "File", "Change", "Added", "Removed" }, 0);
  private final GenericTable filesTable = new GenericTable(files);
  private final JCheckBox pathBox = new JCheckBox("Path");
  private URL directory;
  private Node lastNode;
  private Controller controller;
  private CommitCancel cancel;

  protected CommitVersionDockableWindow(String viewId) {
    super(viewId);
  }

  protected abstract String getSettingsKey();

  protected abstract String getThobberLabel();

  protected abstract Toolbar getToolbarImpl();

  protected abstract Controller createController();

  protected abstract ContextMenuListener getContextMenuListener();

  protected abstract void setSelectedCommitId(String commitId);

  protected abstract CommitHistoryDetail getCommitVersionDetail(Object userObject, CommitCancel cancel) throws VCSException;

  protected abstract void createLocalActions();

  protected abstract Pair<String, Action> getLinkTextFromMessage(String message);

  protected abstract String getCommitId(CommitHistoryItem item);

  protected abstract String getClipBoardValue(ActionEvent e);

  /** Loads the history anew. */
  protected abstract void refresh();

  /** Whether Copy puts the system's text of the selected commit on the clipboard. */
  public boolean extendClipboard() {
    return false;
  }

  @Override
  public Controller getController() {
    if (controller == null) {
      controller = createController();
    }
    return controller;
  }

  @Override
  public Context getContext(java.util.EventObject event) {
    Context c = super.getContext(event);
    int row = commits.getSelectedRowInModel();
    if (row >= 0 && commits.getModel() instanceof CommitHistoryTableModel) {
      c.setProperty(COMMIT_ID, getCommitId(((CommitHistoryTableModel) commits.getModel()).getItem(row)));
      int file = filesTable.getSelectedRowInModel();
      c.setProperty(COMMIT_FILE, file >= 0 ? files.getValueAt(file, 0) : null);
    }
    return c;
  }

  @Override
  public oracle.ide.controller.ContextMenu getContextMenu() {
    if (menu == null) {
      menu = new oracle.ide.controller.ContextMenu();
      menu.addContextMenuListener(getContextMenuListener());
    }
    return menu;
  }

  @Override
  public synchronized Component getGUI() {
    if (gui == null) {
      gui = new JPanel(new BorderLayout());
      createLocalActions();
      gui.add(getToolbarImpl(), BorderLayout.NORTH);
      progress.setText(getThobberLabel());
      commitMessage.setEditable(false);
      link.setVisible(false);
      JPanel detail = new JPanel(new BorderLayout());
      detail.add(new JScrollPane(commitMessage), BorderLayout.NORTH);
      detail.add(link, BorderLayout.SOUTH);
      detail.add(new JScrollPane(filesTable), BorderLayout.CENTER);
      commits.getSelectionModel().addListSelectionListener(e -> {
        if (!e.getValueIsAdjusting()) {
          showDetail();
        }
      });
      java.awt.event.MouseAdapter popup = new java.awt.event.MouseAdapter() { // on a commit or one of its files
        public void mousePressed(java.awt.event.MouseEvent e) {
          popup(e);
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
          popup(e);
        }

        private void popup(java.awt.event.MouseEvent e) {
          GenericTable table = (GenericTable) e.getSource();
          int row = table.rowAtPoint(e.getPoint());
          if (e.isPopupTrigger() && row >= 0) {
            table.setRowSelectionInterval(row, row);
            getContextMenu().show(getContext(e), table, e.getX(), e.getY());
          }
        }
      };
      commits.addMouseListener(popup);
      filesTable.addMouseListener(popup);
      commits.getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "copy");
      commits.getActionMap().put("copy", new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          if (extendClipboard() && commits.getSelectedRow() >= 0) {
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new java.awt.datatransfer.StringSelection(getClipBoardValue(e)), null);
          }
        }
      });
      center.add(message, "message");
      center.add(progress, "progress");
      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(commits), detail);
      split.setResizeWeight(0.5); // the commits over the selected one's detail, half the height each
      center.add(split, "results");
      gui.add(center, BorderLayout.CENTER);
      // the file the Path box limits the history to: that of the view last active before this window (a click into it makes it the active one)
      lastNode = Context.newIdeContext().getNode();
      oracle.ide.Ide.getMainWindow().addActiveViewListener(e -> {
        Node node = e.getNewView() == null || e.getNewView() == this ? null : Context.newIdeContext(e.getNewView()).getNode();
        lastNode = node == null ? lastNode : node;
      });
      pathBox.addActionListener(e -> {
        directory = pathBox.isSelected() && lastNode != null ? oracle.ide.net.URLFileSystem.getParent(lastNode.getURL()) : null;
        refresh();
      });
      refresh();
    }
    return gui;
  }

  /** The action with this command id, local to this window (Refresh: 51 loads the history anew). */
  protected IdeAction getLocalAction(int commandId) {
    IdeAction action = IdeAction.find(commandId).newLocalAction(this);
    action.addController(new Controller() {
      public boolean handleEvent(IdeAction a, Context context) {
        if (a.getCommandId() == 51) {
          refresh();
          return true;
        }
        return false;
      }

      public boolean update(IdeAction a, Context context) {
        a.setEnabled(true);
        return true;
      }
    });
    return action;
  }

  /** The check box that limits the history to the folder of the selected file. */
  protected JComponent getPathCheckBox() {
    return pathBox;
  }

  protected void clearPath() {
    directory = null;
    pathBox.setSelected(false);
  }

  /** The folder the history is limited to, or null. */
  protected URL getDirectoryURL() {
    return directory;
  }

  protected GenericTable getCommitTable() {
    return commits;
  }

  protected void installTableModel(CommitHistoryTableModel model) {
    commits.setModel(model);
  }

  protected void showMessage(String text) {
    message.setText(text);
    cards.show(center, "message");
  }

  protected void showProgress() {
    cards.show(center, "progress");
  }

  protected void showResults() {
    cards.show(center, "results");
  }

  /** Empties the detail of the selected commit (and stops reading one). */
  protected void resetCommitDetail() {
    if (cancel != null) {
      cancel.cancel();
    }
    commitMessage.setText("");
    link.setVisible(false);
    files.setRowCount(0);
  }

  private void showDetail() {
    resetCommitDetail();
    int row = commits.getSelectedRowInModel();
    if (row < 0 || !(commits.getModel() instanceof CommitHistoryTableModel)) {
      return;
    }
    CommitHistoryItem item = ((CommitHistoryTableModel) commits.getModel()).getItem(row);
    CommitCancel c = cancel = new CommitCancel();
    new SwingWorker<CommitHistoryDetail, Object>() {
      protected CommitHistoryDetail doInBackground() throws Exception {
        return getCommitVersionDetail(item.getUserObject(), c);
      }

      protected void done() {
        if (c.isCancelled()) {
          return;
        }
        try {
          CommitHistoryDetail detail = get();
          if (detail != null) {
            commitMessage.setText(detail.getMessage());
            for (String[] f : detail.getFiles()) {
              files.addRow(f);
            }
            Pair<String, Action> l = getLinkTextFromMessage(detail.getMessage());
            if (l != null) {
              link.setAction(l.getSecond());
              link.setToolTipText(l.getFirst());
              link.setVisible(true);
            }
          }
        } catch (Exception e) {
          commitMessage.setText(String.valueOf(e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        }
      }
    }.execute();
  }

  /** The lines each file of a patch (git's diff format) adds and removes, by its path. */
  protected Map<String, Pair<Integer, Integer>> getFileDifferences(ByteArrayOutputStream patch) throws IOException {
    Map<String, Pair<Integer, Integer>> result = new HashMap<>();
    BufferedReader reader = new BufferedReader(new StringReader(patch.toString("UTF-8")));
    String path = null;
    int added = 0;
    int removed = 0;
    boolean hunk = false; // past the file's first "@@": "--- "/"+++ " are lines removed or added there
    for (String line = reader.readLine(); ; line = reader.readLine()) {
      if (line == null || line.startsWith("diff --git ")) {
        if (path != null) {
          result.put(path, new Pair<>(added, removed));
        }
        if (line == null) {
          return result;
        }
        int b = line.lastIndexOf(" b/");
        int quoted = line.lastIndexOf(" \"b/"); // a path of other than ASCII characters is quoted
        path = quoted >= 0 ? org.eclipse.jgit.util.QuotedString.GIT_PATH.dequote(line.substring(quoted + 1)).substring(2)
            : b < 0 ? null : line.substring(b + 3);
        added = 0;
        removed = 0;
        hunk = false;
      } else if (line.startsWith("@@")) {
        hunk = true;
      } else if (!hunk && (line.startsWith("+++ ") || line.startsWith("--- "))) {
        continue;
      } else if (line.startsWith("+")) {
        added++;
      } else if (line.startsWith("-")) {
        removed++;
      }
    }
  }
}
