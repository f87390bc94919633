/*
 * Shows the property panel for the context's current style and mirrors that panel's sub-panels as
 * child nodes. panel() builds one panel per style on first use and caches it, so switching back to
 * an earlier style reuses the same panel and the values entered in it. repopulateDetailNodes runs
 * at construction, on each STYLE change and whenever a manager reports changed sub-panels. It
 * replaces the child nodes with one PropertyDetailNode per sub-panel, and all of them share the
 * same manager panel. The database name and close calls are pushed to every cached manager, once
 * per manager.
 */
package oracle.dbtools.raptor.report.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.controls.display.IDisplayDetail;
import oracle.dbtools.raptor.controls.display.IDisplayDetailPanelManager;
import oracle.dbtools.raptor.controls.display.IPanelManagerContext;

/**
 * Node holding the properties panel of the chosen style. 
 */
public class PropertyNode extends ReportTreeNode
{
  public static final String LABEL = ReportArb.getString("PROPERTY_NODE");

  /**
   * Keyed by style name. A style without details maps to a blank panel, which is cached too, so a
   * failed or empty style is not rebuilt on every call.
   */
  private Map<String, JPanel> panelMap
    = new HashMap<String, JPanel>();
  /**
   * Kept so that managers created later also receive the name; it stays null until setDbName is
   * called.
   */
  private String dbName;
  
  public PropertyNode(ReportTreeContext context)
  {
    super(context);
    
    // create leaf nodes for current style if any (we might be
    // created after the style has been set in node creation)
    repopulateDetailNodes();

    // listen out for style changes
    context().addPropertyChangeListener(new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent evt)
      {
        if(evt.getPropertyName().equals("STYLE")) {
          repopulateDetailNodes();
        }
      }
    });

  }

  @Override
  public String typeLabel()
  {
    return LABEL;
  }

  /** Set database name */
  public void setDbName(String dbName)
  {
    this.dbName = dbName;
    // The same manager instance can be cached under more than one style, so the set makes sure
    // each manager receives the name only once; add returns false for a manager already seen.
    Set<IDisplayDetailPanelManager> handledManagers = new HashSet<IDisplayDetailPanelManager>();
    for(JPanel panel : panelMap.values()) {
      if(panel instanceof IDisplayDetailPanelManager) {
        IDisplayDetailPanelManager manager = (IDisplayDetailPanelManager)panel;
        if(handledManagers.add(manager)) {
          manager.setDbName(dbName);
        }        
      }
    }
  }

  @Override
  protected void cleanup()
  {
    // Uses the same de-duplication as setDbName, so no manager is closed twice.
    Set<IDisplayDetailPanelManager> handledManagers = new HashSet<IDisplayDetailPanelManager>();
    for(JPanel panel : panelMap.values()) {
      if(panel instanceof IDisplayDetailPanelManager) {
        IDisplayDetailPanelManager manager = (IDisplayDetailPanelManager)panel;
        if(handledManagers.add(manager)) {
          manager.close();
        }        
      }
    }
  }

  /** Returns the display for the properties. */
  public JPanel panel()
  {
    String chartStyle = context().style();
    JPanel chartPanel = panelMap.get(chartStyle);
    if(chartPanel == null) {
      // Determine if the style has properties
      if(DisplayRegistry.hasDetails(chartStyle)) {
        IDisplayDetail detail = null;
        try {
          detail = DisplayRegistry.getDetailPanel(chartStyle);
        } catch (Exception e) {
          // The failure is logged with its top stack frame as the message, and detail stays null,
          // which leads to the blank fallback panel below.
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        if(detail != null) { 
          // Set the detail values on the panel
          DisplayModel model = context().model();
          // Extension values are applied only when the model has a non-empty set; otherwise the
          // panel keeps its defaults.
          if(model != null && model.getExtValues() != null &&
            !model.getExtValues().isEmpty()) {
            detail.setValues(model.getExtValues());
          }
          
          if(detail instanceof IDisplayDetailPanelManager) {
            IDisplayDetailPanelManager manager = (IDisplayDetailPanelManager) detail;
            // provide context
            manager.setPanelManagerContext(new IPanelManagerContext(){
              public DisplayPanel getLiveDisplayPanel(Object chartExtensions)
              {
                // Both callbacks pass the owning child node of this node's context to the tree
                // panel along with the request.
                ChildNode owningChild = context().owningChildNode();
                DisplayPanel displayPanel = context().treePanel()
                  .createDisplayPanel(chartExtensions, true, owningChild, true);
                return displayPanel;
              }
              public void retrieveAllSQLColumnNames(PropertyChangeListener notificationListener)
              {
                // retrieve the columns for the owning child node, if any
                ChildNode owningChild = context().owningChildNode();
                context().treePanel().doRetrieveAllSQLColumnNames(
                  owningChild, notificationListener);
              }
            });
            // rebuild the detail nodes when the sub panels change
            manager.setSubPanelsListener(new PropertyChangeListener() {
              public void propertyChange(PropertyChangeEvent evt)
              {
                repopulateDetailNodes();
              }
            });
            // Provide database name
            if(dbName != null && !dbName.equals("")) {
              manager.setDbName(dbName);
            }
          }
          chartPanel = (JPanel)detail;
        }
      }
      // did not create a display
      if(chartPanel == null) {
        chartPanel = new JPanel();
      }
      panelMap.put(chartStyle, chartPanel);
    }
    return chartPanel;
  }
  
  @Override
  public void onSelection()
  {
    JPanel thisPanel = panel();
    if(thisPanel instanceof IDisplayDetailPanelManager) {
      IDisplayDetailPanelManager manager = (IDisplayDetailPanelManager)thisPanel;
      // Null selects no particular sub-panel, whereas a PropertyDetailNode passes its own
      // sub-panel name to the same shared manager.
      manager.setSelectedSubPanel(null);
    }
  }

  private void repopulateDetailNodes()
  {
    // Calling panel() first makes sure the current style's panel exists and is cached before its
    // sub-panels are read.
    JPanel thisPanel = panel();
    TreePath detailsPath = new TreePath(jNode().getPath());
    JTree tree = context().treePanel().getReportTree();
    // The expansion state is recorded before the old children are removed and is restored
    // afterwards, so rebuilding does not by itself open or collapse the node; old children are
    // removed only when a tree is available.
    boolean expanded = false;
    if(tree != null) {
      expanded = tree.isExpanded(detailsPath);
      for(ReportTreeNode child : childNodes()) {
        child.remove();
      }
    }
    
    IDisplayDetailPanelManager panelManager = null;
    if(thisPanel instanceof IDisplayDetailPanelManager) {
      panelManager = (IDisplayDetailPanelManager)thisPanel;
      // The raw double cast treats the manager's sub-panel list as strings without a compile-time
      // check.
      List<String> subPanels = (List<String>) (List) panelManager.getSubPanels();
      for(String subPanel : subPanels) {
        PropertyDetailNode node = new PropertyDetailNode(context(), panelManager, subPanel);
        node.insertAtTail(this);
        node.setVisible(true);
      }
    }
  
    if(tree != null) {
      if(expanded) {
        tree.expandPath(detailsPath);
      } else {
        tree.collapsePath(detailsPath);
      }
    }
  }
}
