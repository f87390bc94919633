/*
 * Drop utility panel that reuses the inherited utility layout, supplies only the drop action, its
 * labels and its instructions, and leaves the execute control disabled once built.
 */
package oracle.dbtools.raptor.hadoop.ui;

import javax.swing.JPanel;

import oracle.dbtools.raptor.hadoop.execute.OSCHExec;

public class OSCHUDropPanel extends OSCHUtilityPanel {

  //===================================
  // static fields 

  private static final long serialVersionUID = 1L;
  private static final OSCHExec.Action ACTION = OSCHExec.Action.ACTION_DROP;

  //===================================
  // instance methods

  @Override
  public void build() {

    super.build();
    
    // disable the execute component
    this.setExecCmpEnabled(false);
  }

  @Override
  protected JPanel getUtilityPanel() {
    JPanel panel = super.getUtilityPanel();
    // The host listener is attached only after the inherited panel has been built, so host
    // selections in the combo reach it.
    this._dHostCmp.addItemListener(_hostItemListener);
    return panel;
  }

  @Override
  protected String getUtilityName() {
    return HadoopWizArb.getString("OSCHU_DROP");
  }

  @Override
  protected String getExecuteText() {
    return HadoopWizArb.getString("OSCHU_DROP");
  }

  @Override
  protected OSCHExec.Action getAction() {
    return OSCHUDropPanel.ACTION;
  }

  @Override
  protected String getInstructionsText() {
    return HadoopWizArb.getString("OSCHU_DROP_INSTR");
  }
 
}
