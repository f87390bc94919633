/*
 * Root node of the report editor tree. After construction, populateTree must run before the other
 * methods use the sub-nodes. It creates the SQL, child reports, bind, drill-down and property
 * nodes, attaches them in that order, registers the SQL node with the shared context and expands
 * the root. A context listener then keeps node visibility in line with the edit mode and the
 * style. On a mode change it also moves the SQL text between the basic name panel and the SQL node
 * panel, so the active view holds the current text.
 */
package oracle.dbtools.raptor.report.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;

/**
 * Top level node for the root report. Holds SQL, properties and advanced
 * configuration nodes
 */
public class MasterNode extends ReportTreeNode
  implements DisplayModelContext
{
  /** Node label */
  public static final String LABEL = ReportArb.getString("REPORT_NODE");
  /** Node icon */
  public static final String ICON = ReportArb.getString("REPORT_ICON");

  private ReportNamePanel panel;
  private SQLNode sqlNode;
  private ChildReportsNode childReportsNode;
  private BindNode bindNode;
  private DrillDownNode drillDownNode;
  private PropertyNode propertyNode;
  
  public MasterNode(ReportTreePanel treePanel, EditMode mode, DisplayModel model)
  {
    // Without a model the report starts with an empty name.
    super(new ReportTreeContext(treePanel, model != null ? model.getName() : "", mode, model));
  }

  public JTree createJTree()
  {
    DefaultTreeModel treeModel = new DefaultTreeModel(jNode());
    JTree tree = new JTree(treeModel);
    return tree;
  }

  public void populateTree()
  {
    ReportTreeContext context = context();
    
    sqlNode = new SQLNode(context, null);
    childReportsNode = new ChildReportsNode(context);
    bindNode = new BindNode(context);
    drillDownNode = new DrillDownNode(context);
    propertyNode = new PropertyNode(context);
    
    sqlNode.insertAtTail(this);
    childReportsNode.insertAtTail(this);
    bindNode.insertAtTail(this);
    drillDownNode.insertAtTail(this);
    propertyNode.insertAtTail(this);

    context.setSQLNode(sqlNode);
    
    // Runs once now so the nodes have the right visibility before any MODE or STYLE event arrives.
    updatePageVisibility();

    context.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt)
      {
        String prop = evt.getPropertyName();
        boolean update = prop.equals("MODE")
          || prop.equals("STYLE");
        if(update) {
          updatePageVisibility();
        }
        // A MODE change triggers both steps: visibility is updated first, then the SQL is
        // transferred.
        if(prop.equals("MODE")) {
          switchMode();
        }
      }
    });

    // Expand the tree
    TreePath path = new TreePath(jNode().getPath());
    JTree tree = context.treePanel().getReportTree();
    tree.expandPath(path);
  }

  @Override
  public String typeLabel()
  {
    return LABEL;
  }

  @Override
  public String iconName()
  {
    return ICON;
  }

  public ReportNamePanel panel()
  {
    if(panel == null) {
      panel = new ReportNamePanel(context(),
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt)
          {
            if(evt.getPropertyName().equals("NAME")) {
              context().setName((String)evt.getNewValue());
            }
            else if(evt.getPropertyName().equals("STYLE")) {
              context().setStyle(panel.getStyle());
            }
          }
        });
      DisplayModel model = context().model();
      if(model != null) {
        panel.setInfo(model.getName(), model.getDescription(), model.getToolTip(), model.getStyle());
      } else {
        // Unlike a child node, a new master report fills the description, tooltip and style fields
        // with empty strings.
        panel.setInfo(name(), "", "", "");
      }
    }
    return panel;
  }
  
  public SQLNode sqlNode()
  {
    return sqlNode;
  }

  public ChildReportsNode childReportsNode()
  {
    return childReportsNode;
  }

  public BindNode bindNode()
  {
    return bindNode;
  }

  public DrillDownNode drillDownNode()
  {
    return drillDownNode;
  }
  
  public PropertyNode propertyNode()
  {
    return propertyNode;
  }
  
  /** Prepare for saving */
  public void prepareForSave()
  {
    // In basic mode the SQL lives only in the name panel, so it is copied into the SQL node before
    // saving; in the other modes the SQL node already holds it.
    if(context().mode() == EditMode.NEW) {
      // Copy the panel SQL into the SQL node
      sqlNode.panel().setSQL(panel.getSQL());
    }
  }
  
  private void switchMode()
  {
    EditMode mode = context().mode();
    // Selecting the first row moves the selection to the root, so it does not stay on a node that
    // the visibility update may have just hidden.
    context().treePanel().getReportTree().setSelectionRow(0);
    if(mode == EditMode.NEW) {
      // Switching to basic mode. Transfer the SQL text from the
      // SQL node into the panel
      panel.setSQL(sqlNode.panel().getSQL());
    } else {
      // Switching to advanced mode. Transfer the SQL text from the panel
      // into the SQL node
      sqlNode.panel().setSQL(panel.getSQL());
    }
  }
  
  /** Updates visibility of nodes */
  private void updatePageVisibility()
  {
    // NEW_ADVANCED and EDIT both count as advanced; only NEW hides every node except properties.
    boolean advanced = context().mode() != EditMode.NEW;
    sqlNode.setVisible(advanced);
    // Child reports also require the current style to be one of the styles the registry allows
    // children for.
    childReportsNode.setVisible(advanced && childReportsAllowed());
    bindNode.setVisible(advanced);
    drillDownNode.setVisible(advanced);
    propertyNode.setVisible(true);
  }
  
  private boolean childReportsAllowed()
  {
    return DisplayRegistry.getStylesAllowChildren()
      .contains(context().style());
  }
}
