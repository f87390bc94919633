/*
 * Tree node for drill-down settings. Its AdvancedPanel is built on first request, loaded from the
 * context's model when one exists, and reused afterwards.
 */
package oracle.dbtools.raptor.report.ui;

import oracle.dbtools.raptor.controls.display.DisplayModel;

/**
 * Drill Down configuration node
 */
public class DrillDownNode extends ReportTreeNode
{
  public static final String LABEL = ReportArb.getString("DRILL_DOWN_NODE");

  private AdvancedPanel panel;
  
  public DrillDownNode(ReportTreeContext context)
  {
    super(context);
  }

  @Override
  public String typeLabel()
  {
    return LABEL;
  }
  
  public AdvancedPanel panel()
  {
    if(panel == null) {
      panel = new AdvancedPanel();
      DisplayModel model = context().model();
      if(model != null) {
        panel.setModel(model);
      }
    }
    return panel;
  }
}
