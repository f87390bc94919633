/*
 * Dockable window holding the unit test navigator tree, rooted at the RootFolder singleton and
 * shown with the root visible. initCustomItems wires the tree with a model listener, the shared
 * context menu for mouse and menu events, discontiguous multi-selection and the first load of
 * RootFolder's children. Callers that start a background load can register an
 * AsynchronousLoadHandler with setAsynchronousLoadHandler, and the model listener watches inserts
 * and calls it once real children appear under the registered node.
 */
package oracle.dbtools.unit_test.navigator;

import javax.swing.Icon;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.navigator.nodes.RootFolder;
import oracle.dbtools.unit_test.navigator.tree.UtNavigatorTreeNode;
import oracle.ide.controller.Controller;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

public class UtNavigatorWindow extends NavigatorWindow {

  public HelpInfo getHelpInfo() {
	    return new HelpInfo("f1_unittesting_html");
  }
  UtNavigatorWindow(ViewId id) {
    super(id);
  }
  
  @Override
  protected void initCustomItems() {
    NavigatorTree navTree = getTree();
    
    TreeModelListener l = new TreeModel();
    navTree.getModel().addTreeModelListener(l);
    
    CustomTree cTree = navTree.getTree();
    
    UtNavigatorContextMenu.getInstance().attachMouseListener(navTree);
    cTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    // Marks the root initialized and starts loading its children; until this call
    // RootFolder.openImpl does nothing.
    RootFolder.getInstance().externalInit();
    getContextMenu().addContextMenuListener(UtNavigatorContextMenu.getInstance());
  }

  private class TreeModel implements TreeModelListener {

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
      // Copies the field to a local so the null check and the call below use the same handler even
      // if the field is replaced meanwhile.
      AsynchronousLoadHandler handler = UtNavigatorWindow.this.handler;
      if (handler != null) {
        NavigatorTreeNode parent;
        Object tn = e.getTreePath().getLastPathComponent();
        if (tn instanceof UtNavigatorTreeNode) {
          parent = (UtNavigatorTreeNode) tn;
        } else {
          parent = null;
        }
        // The parent must be the very node passed to setAsynchronousLoadHandler (compared by
        // identity), and a parent that is not a UtNavigatorTreeNode never matches.
        if (parent != null && handlerParentNode == parent && parent.getChildCount() > 0) {
          /*
           * if the first child node exists and is valid then the asynchronous load is complete.
           */
          TreeNode tnode = parent.getChildAt(0);
          if (tnode instanceof NavigatorTreeNode) {
            NavigatorTreeNode ntn = (NavigatorTreeNode) tnode;
            Element element = ntn.getElement();
            // A DummyElement child is the loading placeholder, so only a real element signals
            // completion; the handler is then dropped so it fires at most once per registration.
            if (element != null && !(element instanceof DummyElement)) {
              handler.onLoadComplete(parent);
              UtNavigatorWindow.this.handler = null;

            }
          }
        }
      }
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
    }

  }

  private NavigatorTreeNode handlerParentNode;
  private AsynchronousLoadHandler handler;

  /**
   * Replaces any earlier node and handler, so only one pending load is tracked at a time.
   */
  public void setAsynchronousLoadHandler(NavigatorTreeNode node, AsynchronousLoadHandler handler) {
    handlerParentNode = node;
    this.handler = handler;
  }

 
  
  public interface AsynchronousLoadHandler {
    /**
     * to be fired when the load has completed.
     * 
     * @param parent the node below which the load has completed. 
     */
    public void onLoadComplete(NavigatorTreeNode parent);
  }
  public String getTitleName(){
  	 return UtAddinArb.getString("TITLE_NAME");
    }
  @Override
  public String getTabName() {
	  return getTitleName();
  }
  

  @Override
  public Icon getTabIcon() {
    return UtAddin.navIcon;
  }

  protected Controller createController() {
    return UtNavigatorContextMenu.getInstance();
  }
  
  @Override
  protected Element getRootElement() {
    return RootFolder.getInstance();
  }

  @Override
  protected boolean isRootVisible() {
    return true;
  }
}
