/* Stand-in for the IDE platform's DragDropManager: the drag and drop helpers registered for the
   kinds of navigator elements, and the transfer handler the navigator trees use with them. */
package oracle.ide.util.dnd;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.datatransfer.TransferableContext;
import oracle.ide.model.Element;

public final class DragDropManager {
  private static final DragDropManager INSTANCE = new DragDropManager();
  private final Map<DragHelper, Class<?>> dragHelpers = new LinkedHashMap<>();
  private final Map<DropHelper, Class<?>> dropHelpers = new LinkedHashMap<>();

  public static DragDropManager getInstance() {
    return INSTANCE;
  }

  public synchronized void registerDragHelperForInstance(DragHelper helper, Class<?> type) {
    dragHelpers.put(helper, type);
  }

  public synchronized void registerDropHelperForInstance(DropHelper helper, Class<?> type) {
    dropHelpers.put(helper, type);
  }

  /** The data a drag of the tree node carries: from the first drag helper of its element's kind. */
  public synchronized Transferable createTransferable(Object node) {
    Object element = element(node);
    for (Map.Entry<DragHelper, Class<?>> e : dragHelpers.entrySet()) {
      if (e.getValue().isInstance(element)) {
        Transferable t = e.getKey().createTransferable(node);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  /** The drop helpers of the tree node's element, heaviest first, that take the flavors. */
  public synchronized List<DropHelper> findDropHelpers(Object node, Transferable t, int action) {
    Object element = element(node);
    List<DropHelper> hits = new ArrayList<>();
    for (Map.Entry<DropHelper, Class<?>> e : dropHelpers.entrySet()) {
      if (e.getValue().isInstance(element) && e.getKey().canTransferData(node, t.getTransferDataFlavors(), action)) {
        hits.add(e.getKey());
      }
    }
    hits.sort(Comparator.comparingDouble((DropHelper h) -> -h.getWeight()));
    return hits;
  }

  private static Object element(Object node) {
    return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
  }

  /** A transfer handler for a tree: drags its selected row, drops on the row under the mouse
      (or, pasted, on the selected row; on the root where there is no row). A drop moves unless
      copying is asked for. A row no helper drags is copied to a clipboard by the tree's former
      handler, and dragged as the context of the selected elements. */
  public TransferHandler createTreeTransferHandler(TransferHandler former) {
    return new TransferHandler() {
      @Override
      public void exportToClipboard(JComponent c, java.awt.datatransfer.Clipboard clip, int action) {
        if (former != null && helped(c) == null) {
          former.exportToClipboard(c, clip, action);
        } else {
          super.exportToClipboard(c, clip, action);
        }
      }

      @Override
      public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
      }

      @Override
      protected Transferable createTransferable(JComponent c) {
        Transferable t = helped(c);
        return t != null ? t : selection((JTree) c);
      }

      private Transferable helped(JComponent c) {
        TreePath path = ((JTree) c).getSelectionPath();
        return path == null ? null : DragDropManager.this.createTransferable(path.getLastPathComponent());
      }

      /** Rows no helper drags: the context of the selected rows' elements, as navigators drag them. */
      private Transferable selection(JTree tree) {
        List<Element> elements = new ArrayList<>();
        TransferablesList rows = new TransferablesList(new ArrayList<>()); // each row's node, as a drag of several rows carries them
        for (TreePath p : tree.getSelectionPaths() == null ? new TreePath[0] : tree.getSelectionPaths()) {
          if (element(p.getLastPathComponent()) instanceof Element) {
            elements.add((Element) element(p.getLastPathComponent()));
            rows.add(new oracle.ideimpl.explorer.dnd.MultiTransferable(List.of(new TransferableTreeNode((javax.swing.tree.TreeNode) p.getLastPathComponent()))));
          }
        }
        Context context = new Context();
        context.setSelection(elements.toArray(new Element[0]));
        Object lead = tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent();
        return elements.isEmpty() ? null : new TransferableContext(context) { // and the lead row's tree node, as drop targets read a row
          @Override
          public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
            return rows.size() > 1 ? new java.awt.datatransfer.DataFlavor[] { contextFlavor, TransferableTreeNode.TREE_NODE_FLAVOR, TransferablesList.TRANSFERABLE_LIST_FLAVOR }
                : new java.awt.datatransfer.DataFlavor[] { contextFlavor, TransferableTreeNode.TREE_NODE_FLAVOR };
          }

          @Override
          public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
            return java.util.Arrays.asList(getTransferDataFlavors()).contains(flavor);
          }

          @Override
          public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
            if (TransferablesList.TRANSFERABLE_LIST_FLAVOR.equals(flavor) && rows.size() > 1) {
              return rows;
            }
            return TransferableTreeNode.TREE_NODE_FLAVOR.equals(flavor) ? lead : super.getTransferData(flavor);
          }
        };
      }

      @Override
      public boolean canImport(TransferSupport support) {
        return !findDropHelpers(target(support), support.getTransferable(), action(support)).isEmpty();
      }

      @Override
      public boolean importData(TransferSupport support) {
        Object target = target(support);
        int action = action(support);
        for (DropHelper h : findDropHelpers(target, support.getTransferable(), action)) {
          if (h.transferData(target, new Transferable[] { support.getTransferable() }, action)) {
            return true;
          }
        }
        return false;
      }

      private int action(TransferSupport support) {
        return support.isDrop() && support.getDropAction() == COPY ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
      }

      private Object target(TransferSupport support) {
        JTree tree = (JTree) support.getComponent();
        TreePath path = support.isDrop() ? ((JTree.DropLocation) support.getDropLocation()).getPath() : tree.getSelectionPath();
        return path != null ? path.getLastPathComponent() : tree.getModel().getRoot();
      }
    };
  }
}
