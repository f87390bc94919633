package oracle.dbtools.raptor.report.ui;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.display.IDisplayDetailPanelManager;

/**
 * This is a dynamically created node based on the model sub-panels contributed
 * by the currently selected report style
 */
public class PropertyDetailNode extends ReportTreeNode
{
  private String subPanel;
  private IDisplayDetailPanelManager panelManager;

  public PropertyDetailNode(ReportTreeContext context, IDisplayDetailPanelManager panelManager, String subPanel)
  {
    super(context);
    this.subPanel = subPanel;
    this.panelManager = panelManager;
  }

  @Override
  public String typeLabel()
  {
    // The label comes from the manager, so the same manager yields a different node per sub-panel
    // name.
    return panelManager.getSubPanelLabel(subPanel);
  }
  
  @Override
  public JPanel panel()
  {
    // All detail nodes of a style share the manager panel and differ only in the selected
    // sub-panel.
    return (JPanel)panelManager;
  }
  
  @Override
  public void onSelection()
  {
    panelManager.setSelectedSubPanel(subPanel);
  }
  
}
