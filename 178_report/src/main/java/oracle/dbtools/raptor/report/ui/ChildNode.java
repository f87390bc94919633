/*
 * Builds the tree node for one child report. The constructor attaches a visible SQL node and a
 * visible property node beneath it, and registers that SQL node with the child's own context. A
 * listener on that context reacts to NAME changes by refreshing this node's tree display and the
 * enclosing child reports node's list of names. The name panel is built on first request and
 * writes NAME and STYLE edits back into the context, which in turn fires the context listeners.
 */
package oracle.dbtools.raptor.report.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.dbtools.raptor.controls.display.DisplayModel;

/**
 * Child report node. Holds SQL, properties and possibly other advanced
 * configuration nodes
 */
public class ChildNode extends ReportTreeNode
  implements DisplayModelContext
{
  public static final String LABEL = ReportArb.getString("CHILD_REPORT_NODE");
  
  private ReportNamePanel panel;
  private SQLNode sqlNode;
  private PropertyNode propertyNode;

  public ChildNode(ReportTreeContext context)
  {
    super(context);
    sqlNode = new SQLNode(context, null);
    sqlNode.insertAtTail(this);
    sqlNode.setVisible(true);
    propertyNode = new PropertyNode(context);
    propertyNode.insertAtTail(this);
    propertyNode.setVisible(true);
    // Registering here makes the context that belongs to this child point at this child's own SQL
    // node, separate from the master's.
    context.setSQLNode(sqlNode);
    
    context().addPropertyChangeListener(new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent evt)
      {
        if(evt.getPropertyName().equals("NAME")) {
          refreshJNode();
          parentNode(ChildReportsNode.class).refreshChildPanel();
        }
      }
    });

  }
  
  @Override
  public String toString()
  {
    // A null or empty name falls back to the generic label, so a freshly added unnamed child still
    // shows text in the tree and in the child names list.
    String name = name();
    return name != null && !name.equals("") ?
        name : LABEL;
  }
  
  @Override
  public String typeLabel()
  {
    return LABEL;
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
        });      DisplayModel model = context().model();
      // An existing report fills all four fields from its model; a new child has only the context
      // name, and the other fields are null.
      if(model != null) {
        panel.setInfo(model.getName(), model.getDescription(), model.getToolTip(), model.getStyle());
      } else {
        panel.setInfo(context().name(), null, null, null);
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
    // only for master reports
    return null;
  }

  public BindNode bindNode()
  {
    // only for master reports
    return null;
  }
  
  public DrillDownNode drillDownNode()
  {
    // only for master reports
    return null;
  }

  public PropertyNode propertyNode()
  {
    return propertyNode;
  }
}
