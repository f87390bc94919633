/* Stand-in for the IDE platform's CustomJTree: a tree of check box rows (JMutableTreeNode). A
   click on a row's box turns it and its children on or off, its parents show whether all, none or
   some of their children are on, and the listeners are told. */
package oracle.ide.controls.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.ide.util.TriStateBoolean;

public class CustomJTree extends JTree {
  private static final long serialVersionUID = 1L;
  private final List<TreeCellCheckedListener> listeners = new ArrayList<>();

  public CustomJTree(DefaultTreeModel model) {
    super(model);
    setCellRenderer(new DefaultTreeCellRenderer() {
      private final JCheckBox box = new JCheckBox();

      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
        Object o = ((DefaultMutableTreeNode) value).getUserObject();
        if (!(o instanceof JTreeCellData) || !((JTreeCellData) o).hasCheckBox()) {
          return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
        }
        JTreeCellData d = (JTreeCellData) o;
        box.setText(d.getText());
        box.setOpaque(false);
        boolean some = d.getCheckBoxState() == TriStateBoolean.TRI_STATE; // some children on: a pressed, empty box
        box.setSelected(d.getCheckBoxState() == TriStateBoolean.TRUE);
        box.getModel().setArmed(some);
        box.getModel().setPressed(some);
        box.setEnabled(d.isEnabled());
        return box;
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TreePath p = getPathForLocation(e.getX(), e.getY());
        if (p != null && p.getLastPathComponent() instanceof JMutableTreeNode) {
          toggle((JMutableTreeNode) p.getLastPathComponent());
        }
      }
    });
  }

  /** Turns the row (and its children) on, or off when it is all on, and tells the listeners. */
  public void toggle(JMutableTreeNode node) {
    JTreeCellData d = (JTreeCellData) node.getUserObject();
    if (!d.isEnabled()) {
      return;
    }
    TriStateBoolean state = d.getCheckBoxState() == TriStateBoolean.TRUE ? TriStateBoolean.FALSE : TriStateBoolean.TRUE;
    setDown(node, state);
    for (javax.swing.tree.TreeNode n = node.getParent(); n instanceof JMutableTreeNode; n = n.getParent()) {
      JMutableTreeNode parent = (JMutableTreeNode) n;
      boolean on = false, off = false;
      for (int i = 0; i < parent.getChildCount(); i++) {
        TriStateBoolean s = ((JTreeCellData) ((JMutableTreeNode) parent.getChildAt(i)).getUserObject()).getCheckBoxState();
        on |= s != TriStateBoolean.FALSE;
        off |= s != TriStateBoolean.TRUE;
      }
      ((JTreeCellData) parent.getUserObject()).setCheckBoxState(on && off ? TriStateBoolean.TRI_STATE : on ? TriStateBoolean.TRUE : TriStateBoolean.FALSE);
    }
    repaint();
    TreeCellCheckedEvent event = new TreeCellCheckedEvent(this);
    for (TreeCellCheckedListener l : new ArrayList<>(listeners)) {
      if (state == TriStateBoolean.TRUE) {
        l.cellChecked(event);
      } else {
        l.cellUnchecked(event);
      }
    }
  }

  private static void setDown(JMutableTreeNode node, TriStateBoolean state) {
    JTreeCellData d = (JTreeCellData) node.getUserObject();
    if (d.isEnabled()) {
      d.setCheckBoxState(state);
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      if (node.getChildAt(i) instanceof JMutableTreeNode) {
        setDown((JMutableTreeNode) node.getChildAt(i), state);
      }
    }
  }

  public void addTreeCellCheckedListener(TreeCellCheckedListener l) {
    listeners.add(l);
  }

  public void expandAllRows() {
    for (int i = 0; i < getRowCount(); i++) {
      expandRow(i);
    }
  }
}
