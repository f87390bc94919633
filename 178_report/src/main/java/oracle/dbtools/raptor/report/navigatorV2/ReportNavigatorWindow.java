/*
 * Builds the reports navigator view on DefaultNavigatorWindow. The GUI is created on the first
 * getGUI call: init hides the toolbar, caches the parent's component, attaches the shared
 * context-menu mouse listener to the tree and vetoes collapsing the root node. Loading a layout
 * expands the root, and saving one always writes a marker property.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;

import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.util.PropertyAccess;
import oracle.ideri.navigator.DefaultNavigatorWindow;
import oracle.ideri.util.Product;

public class ReportNavigatorWindow extends DefaultNavigatorWindow {
  private Component m_gui;

  ReportNavigatorWindow(Context context, String viewId) {
    super(context, viewId);
  }

  public Controller getController() {
    return new ReportNavigatorContextMenu();
  }

  /**
   * Guarded by m_gui so the listeners are attached only once; after the GUI exists, calling it
   * again does nothing.
   */
  private void init() {
    if (m_gui == null) {
      this.setToolbarVisible(false);
      m_gui = super.getGUI();

      ReportNavigatorContextMenu.getInstance().attachMouseListener(super.getTree());

      // prevent the root node from collapsing
      getTreeExplorer().getJTree().addTreeWillExpandListener(new TreeWillExpandListener() {
                           @Override
                           public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
                               TreeModel treeModel = getTreeExplorer().getJTree().getModel();
                               TNode theRoot = (TNode) treeModel.getRoot();
                               // Only a collapse whose path ends at the model's root is vetoed;
                               // collapsing any other node proceeds.
                               if (theRoot == evt.getPath().getLastPathComponent())
                                   throw new ExpandVetoException(evt);
                           }
                    
                           @Override
                           public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
                           }
                       });

    }
  }

  @Override
  public Component getGUI() {
    if (m_gui == null) {
        init();
    }
    return m_gui;
  }

  public String getTitleName() {
    // Raptor builds use key ReportNavigatorWindow.0 and other products the .JDEV variant; the tab
    // name reuses this title.
    return Messages.getString(Product.isRaptor() ? "ReportNavigatorWindow.0": "ReportNavigatorWindow.0.JDEV");
  }

  public String getTabName() {
    return getTitleName();
  }

  public Icon getTabIcon() {
      return ReportAddin.navIcon;
  }

  public void loadLayout(PropertyAccess propertyAccess) {
      super.loadLayout(propertyAccess);
      final TreeExplorer exp = getTreeExplorer();
      if (exp != null) {
          //delay the expansion till the tree gets built
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  // The root is read only when the deferred task runs on the event thread, not
                  // when loadLayout is called.
                  TNode root = exp.getRoot();
                  exp.expand(root,false,false);
              }
          });
      }
  }

  public void saveLayout(PropertyAccess propertyAccess) {
      super.saveLayout(propertyAccess);
      // just put something into the XML so its never blank.
      propertyAccess.setProperty("ReportsDummy", "true");
  }
}
