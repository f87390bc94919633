/* Stand-in for the IDE platform's JTreeTable: a table whose tree column (the column whose class is
   a TreeTableModel) draws a JTree; the rows are the tree's visible rows, and a click in the tree
   column expands or collapses the row. */
package oracle.javatools.ui.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class JTreeTable extends JTable {
  protected TreeTableCellRenderer tree;

  public JTreeTable(TreeTableModel model) {
    tree = new TreeTableCellRenderer(model);
    super.setModel(new TreeTableModelAdapter(model, tree));
    DefaultTreeSelectionModel sel = new DefaultTreeSelectionModel() {
      {
        setSelectionModel(listSelectionModel);
        listSelectionModel.addListSelectionListener(this::syncFromList);
      }

      boolean syncing; // the list's own events while the paths set it again

      void syncFromList(ListSelectionEvent e) {
        if (e.getValueIsAdjusting() || syncing) {
          return;
        }
        int row = listSelectionModel.getMinSelectionIndex();
        TreePath p = row < 0 ? null : tree.getPathForRow(row);
        syncing = true;
        try {
          if (p == null) {
            super.clearSelection();
          } else {
            super.setSelectionPath(p);
          }
        } finally {
          syncing = false;
        }
      }
    };
    tree.setSelectionModel(sel);
    setDefaultRenderer(TreeTableModel.class, tree);
    setDefaultEditor(TreeTableModel.class, new TreeEditor());
    setShowGrid(false);
    setIntercellSpacing(new java.awt.Dimension(0, 0)); // a tree row drawn whole in its cell (a row's last line, an underscore's, was cut)
    if (tree.getRowHeight() < 1) {
      setRowHeight(18);
    }
  }

  public JTree getTree() {
    return tree;
  }

  /** Whether the rows are drawn in alternating shades (subclasses say so). */
  protected Boolean isZebraRows() {
    return Boolean.FALSE;
  }

  /** Scrolls so that the cell at row, column shows. */
  public void scrollToVisible(int row, int column) {
    scrollRectToVisible(getCellRect(row, column, true));
  }

  private boolean isTreeColumn(int column) {
    return TreeTableModel.class.isAssignableFrom(getColumnClass(column));
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    return isTreeColumn(column) && tree != null ? tree : super.getCellRenderer(row, column);
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    return isTreeColumn(column) ? getDefaultEditor(TreeTableModel.class) : super.getCellEditor(row, column);
  }

  @Override
  public void setRowHeight(int rowHeight) {
    super.setRowHeight(rowHeight);
    if (tree != null && tree.getRowHeight() != rowHeight) {
      tree.setRowHeight(getRowHeight());
    }
  }

  @Override
  public void updateUI() {
    super.updateUI();
    if (tree != null) {
      tree.updateUI();
    }
  }

  /** The tree, drawn one row at a time as the tree column's cells. */
  public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
    int visibleRow;

    TreeTableCellRenderer(TreeTableModel model) {
      super(model);
      setRootVisible(true);
      setShowsRootHandles(true);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, 0, w, JTreeTable.this.getHeight());
    }

    @Override
    public void setRowHeight(int rowHeight) {
      if (rowHeight > 0) {
        super.setRowHeight(rowHeight);
        if (JTreeTable.this.getRowHeight() != rowHeight) {
          JTreeTable.this.setRowHeight(getRowHeight());
        }
      }
    }

    @Override
    public void paint(Graphics g) {
      g.translate(0, -visibleRow * getRowHeight());
      super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      visibleRow = row;
      return this;
    }
  }

  /** Hands a click in the tree column to the tree (expand, collapse) and edits nothing. */
  class TreeEditor extends AbstractCellEditor implements TableCellEditor {
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
      return tree;
    }

    public Object getCellEditorValue() {
      return null;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
      if (e instanceof MouseEvent) {
        MouseEvent me = (MouseEvent) e;
        for (int c = getColumnCount() - 1; c >= 0; c--) {
          if (isTreeColumn(c)) {
            Rectangle r = getCellRect(0, c, true);
            MouseEvent te = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), me.getX() - r.x,
                me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()); // the tree acts on its button's press
            tree.dispatchEvent(te);
            break;
          }
        }
      }
      return false;
    }
  }
}
