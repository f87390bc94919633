package oracle.jdevimpl.vcs.git.branchcompare.spi;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockableWindow;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.javatools.ui.table.GenericTable;
import oracle.jdeveloper.vcs.changelist.ChangeListItem;
import oracle.jdevimpl.vcs.git.GITProfile;

/**
 * A dockable window showing a table of changed files (change list items) under a tool bar, with a
 * message or a progress text in the table's place while there is nothing to show. The selected
 * rows' files are the window's context, its context menu comes from the window's listener, and a
 * double click runs the menu's default action.
 */
public abstract class TableDockableWindow extends DockableWindow {
  private JPanel _gui;
  private final CardLayout _cards = new CardLayout();
  private final JPanel _center = new JPanel(_cards);
  private final JLabel _message = new JLabel("", SwingConstants.CENTER);
  private final JLabel _progress = new JLabel("", SwingConstants.CENTER);
  private final GenericTable _table = new GenericTable();
  private Controller _controller;
  private ContextMenu _menu;

  protected TableDockableWindow(String viewId) {
    super(viewId);
  }

  protected abstract Toolbar getToolbarImpl();

  /** The text shown while the table is filled. */
  protected abstract String getThobberLabel();

  protected abstract Controller createController();

  protected abstract void createLocalActions();

  protected abstract ContextMenuListener getContextMenuListener();

  /** Fills the table anew. */
  public abstract void refresh();

  /** Called once the window's components are made. */
  protected void guiCreated() {
  }

  @Override
  public Controller getController() {
    if (_controller == null) {
      _controller = createController();
    }
    return _controller;
  }

  @Override
  public ContextMenu getContextMenu() {
    if (_menu == null) {
      _menu = new ContextMenu();
      _menu.addContextMenuListener(getContextMenuListener());
    }
    return _menu;
  }

  @Override
  public synchronized Component getGUI() {
    if (_gui == null) {
      _gui = new JPanel(new BorderLayout());
      createLocalActions();
      _gui.add(getToolbarImpl(), BorderLayout.NORTH);
      _progress.setText(getThobberLabel());
      _center.add(_message, "message");
      _center.add(_progress, "progress");
      _center.add(new JScrollPane(_table), "results");
      _gui.add(_center, BorderLayout.CENTER);
      _table.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          mouse(e);
        }

        public void mouseReleased(MouseEvent e) {
          mouse(e);
        }
      });
      guiCreated();
      refresh();
    }
    return _gui;
  }

  private void mouse(MouseEvent e) {
    int row = _table.rowAtPoint(e.getPoint());
    if (row >= 0 && !_table.isRowSelected(row)) {
      _table.setRowSelectionInterval(row, row);
    }
    if (e.isPopupTrigger()) {
      getContextMenu().show(getContext(e), _table, e.getX(), e.getY());
    } else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 2 && row >= 0) {
      getContextMenu().handleDefaultAction(getContext(e));
    }
  }

  /** Whether the window's components are made (so a refresh has somewhere to show). */
  protected boolean isInitialized() {
    return _gui != null;
  }

  protected GenericTable getTable() {
    return _table;
  }

  protected void showMessage(String text) {
    _message.setText(text);
    _cards.show(_center, "message");
  }

  protected void showProgress() {
    _cards.show(_center, "progress");
  }

  protected void showResults() {
    _cards.show(_center, "results");
  }

  /** The IDE node of an item's file. */
  protected Node findOrCreateNode(ChangeListItem item, Project project) throws IllegalAccessException, InstantiationException {
    return item.findOrCreateNode();
  }

  @Override
  protected Element[] getSelectionFromUI() {
    List<Element> nodes = new ArrayList<Element>();
    if (_table.getModel() instanceof ItemTableModel) {
      for (int row : _table.getSelectedRows()) {
        try {
          nodes.add(findOrCreateNode(((ItemTableModel) _table.getModel()).getItem(_table.convertRowIndexToModel(row)), Ide.getActiveProject()));
        } catch (ReflectiveOperationException e) {
          GITProfile.getQualifiedLogger(TableDockableWindow.class.getName()).log(Level.WARNING, e.getMessage());
        }
      }
    }
    return nodes.toArray(new Element[0]);
  }

  /** A table of the window's items, one a row. */
  public abstract static class ItemTableModel extends AbstractTableModel {
    public abstract ChangeListItem getItem(int row);
  }
}
