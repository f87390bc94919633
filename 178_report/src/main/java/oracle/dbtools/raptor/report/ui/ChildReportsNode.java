/*
 * Groups the child reports of a master report. On construction it adds one ChildNode for each
 * child of the context's model, and addChild adds an empty one by name. Each child gets its own
 * context that shares the tree panel and the edit mode but has its own name and model. The panel
 * lists the children's display names.
 */
package oracle.dbtools.raptor.report.ui;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.controls.display.DisplayModel;

/**
 * A node representing child reports
 */
public class ChildReportsNode extends ReportTreeNode
{
  public static final String LABEL = ReportArb.getString("CHILD_NODE");

  private ReportChildPanel panel;

  public ChildReportsNode(ReportTreeContext context)
  {
    super(context);

    // Add any existing children as child nodes
    DisplayModel model = context().model();
    List<DisplayModel> children = model != null ? model.getChildren() : null;
    if(children != null) {
      for (DisplayModel childModel : children) {
        addChildNode(childModel.getName(), childModel);
      }
    }
  }

  @Override
  public String typeLabel()
  {
    return LABEL;
  }

  public ReportChildPanel panel()
  {
    if(panel == null) {
      panel = new ReportChildPanel(this);
      panel.setChildNames(childNames());
    }
    return panel;
  }

  public void refreshChildPanel()
  {
    // Does nothing until the panel has been built, because panel() reads the current names when it
    // first creates the panel.
    if(panel != null) {
      panel.setChildNames(childNames());
    }
  }

  public void addChild(String childName)
  {
    addChildNode(childName, null);
  }

  public void removeChild(String childName)
  {
    ChildNode node = findChild(ChildNode.class, childName);
    // When no child matches the name, nothing is closed.
    if(node != null) {
      node.close();
    }
  }
  
  private void addChildNode(String name, DisplayModel model)
  {
    ReportTreeContext context = new ReportTreeContext(context().treePanel(), 
      name, context().mode(), model);
    ChildNode childNode = new ChildNode(context);
    // Linking the context back to its child lets the property node's callbacks reach the owning
    // child report.
    context.setOwningChildNode(childNode);
    childNode.insertAtTail(this);
    childNode.setVisible(true);
  }
  
  private ArrayList<String> childNames()
  {
    ArrayList<String> names = new ArrayList<String>();
    for(ReportTreeNode node : childNodes()) {
      // toString is used here, so unnamed children appear under the generic child label.
      names.add(node.toString());
    }
    return names;
  }
}
