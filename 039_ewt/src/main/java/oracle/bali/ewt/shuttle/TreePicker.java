/*
 * Offers a JTree's selected paths below the root as shuttle items, each wrapped as a transferable
 * of its TreePath. A selected item may be a path at any depth, but "all items" means only the
 * root's direct children. Items taken in are read back as TreePaths and each becomes a new child
 * at the end of the root, so depth is flattened. Removing and adding work only when the model is a
 * DefaultTreeModel; otherwise they do nothing or return false. A double click on an enabled tree
 * with an item selected tells the action listeners.
 */
package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.share.datatransfer.ObjectTransferable;

/**
 * An item picker over a <code>JTree</code>: the items are the tree's paths
 * below the root, handed out as transferables of their <code>TreePath</code>.
 * The tree takes items in, and gives them up, when its model is a
 * <code>DefaultTreeModel</code>; an item taken in becomes a child of the
 * root holding the user object of the path's last node.
 */
public class TreePicker implements ItemPicker
{
  public TreePicker(JTree tree)
  {
    _tree = tree;
    _tree.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A double click with only the root selected does nothing, since the root is not an item.
        if (e.getClickCount() == 2 && _tree.isEnabled() && isItemSelected())
          fireActionPerformed();
      }
    });
  }

  public JTree getTree()
  {
    return _tree;
  }

  public Component getComponent()
  {
    return _tree;
  }

  public boolean isSelectableItemPresent()
  {
    // Only the root's direct children count; a null root means no items.
    Object root = _tree.getModel().getRoot();
    return root != null && _tree.getModel().getChildCount(root) > 0;
  }

  public boolean isItemSelected()
  {
    // A selection of the root alone counts as nothing selected.
    return !_selectablePaths().isEmpty();
  }

  public void deselectAll()
  {
    _tree.clearSelection();
  }

  public Transferable[] getSelectedItems()
  {
    List<TreePath> paths = _selectablePaths();
    Transferable[] items = new Transferable[paths.size()];
    for (int i = 0; i < items.length; i++)
      items[i] = ObjectTransferable.createTransferable(paths.get(i));
    return items;
  }

  public Transferable[] getAllSelectableItems()
  {
    Object root = _tree.getModel().getRoot();
    if (root == null)
      return new Transferable[0];

    int count = _tree.getModel().getChildCount(root);
    Transferable[] items = new Transferable[count];
    // Each path is root then child, so it has two components.
    TreePath rootPath = new TreePath(root);
    for (int i = 0; i < count; i++)
      items[i] = ObjectTransferable.createTransferable(
                   rootPath.pathByAddingChild(_tree.getModel().getChild(root, i)));
    return items;
  }

  public void removeSelectedItems()
  {
    // Other models are left unchanged, without any error.
    if (!(_tree.getModel() instanceof DefaultTreeModel))
      return;

    DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
    for (TreePath path : _selectablePaths())
    {
      Object node = path.getLastPathComponent();
      // A node with no parent or not mutable stays where it is.
      if (node instanceof MutableTreeNode && ((TreeNode)node).getParent() != null)
        model.removeNodeFromParent((MutableTreeNode)node);
    }
  }

  public void removeAllSelectableItems()
  {
    if (!(_tree.getModel() instanceof DefaultTreeModel))
      return;

    DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
    Object root = model.getRoot();
    // Children are removed from the last index down so the remaining indices stay valid.
    for (int i = model.getChildCount(root) - 1; i >= 0; i--)
      model.removeNodeFromParent((MutableTreeNode)model.getChild(root, i));
  }

  public boolean addSelectedItems(Transferable[] items)
  {
    // A null array gives false; an empty one also gives false, since added stays false.
    if (items == null || !(_tree.getModel() instanceof DefaultTreeModel))
      return false;

    DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
    // insertNodeInto needs a mutable root to take the new child.
    if (!(model.getRoot() instanceof MutableTreeNode))
      return false;

    MutableTreeNode root = (MutableTreeNode)model.getRoot();
    boolean added = false;
    for (Transferable item : items)
    {
      TreePath path = _path(item);
      if (path == null)
        continue;

      Object last = path.getLastPathComponent();
      // Only the user object is copied, so the source tree's node and its children are not shared;
      // a path root, A, B adds a new leaf holding B's user object directly under the root.
      Object user = (last instanceof DefaultMutableTreeNode)
                      ? ((DefaultMutableTreeNode)last).getUserObject() : last;
      // Appended after the last child; the model tells its listeners of the insert.
      model.insertNodeInto(new DefaultMutableTreeNode(user), root, root.getChildCount());
      added = true;
    }
    return added;
  }

  public boolean canAcceptFlavors(DataFlavor[] flavors)
  {
    // The flavors themselves are not checked, only that there are some.
    return flavors != null && flavors.length > 0 &&
           _tree.getModel() instanceof DefaultTreeModel;
  }

  public void addActionListener(ActionListener listener)
  {
    _listeners.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    _listeners.remove(ActionListener.class, listener);
  }

  protected void fireActionPerformed()
  {
    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
    for (ActionListener l : _listeners.getListeners(ActionListener.class))
      l.actionPerformed(event);
  }

  /**
   * The selected paths, less the root.
   */
  private List<TreePath> _selectablePaths()
  {
    List<TreePath> paths = new ArrayList<TreePath>();
    TreePath[] selected = _tree.getSelectionPaths();
    if (selected != null)
      for (TreePath path : selected)
        if (path.getPathCount() > 1)
          paths.add(path);
    return paths;
  }

  private static TreePath _path(Transferable item)
  {
    DataFlavor[] flavors = item.getTransferDataFlavors();
    if (flavors == null || flavors.length == 0)
      return null;
    try
    {
      Object data = item.getTransferData(flavors[0]);
      // A first-flavor value that is not a TreePath gives null, and addSelectedItems skips the
      // item.
      return (data instanceof TreePath) ? (TreePath)data : null;
    }
    catch (Exception e)
    {
      // Any failure to read the data also gives null, so the item is skipped rather than stopping
      // the others.
      return null;
    }
  }

  private final JTree _tree;
  private final EventListenerList _listeners = new EventListenerList();
}
