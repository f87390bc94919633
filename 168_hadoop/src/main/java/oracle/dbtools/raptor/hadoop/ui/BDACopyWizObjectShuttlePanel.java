/*
 * Object selection page of the copy wizard: it reads the source connection name from the shared
 * wizard context under the Hadoop source key, and it chooses the next state from the go-to-summary
 * checkbox.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizObjectShuttlePanel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.ide.panels.TraversableContext;

/**
 * Object selection page of the BDA copy wizard, reading the source connection from the
 * Hadoop properties.
 */
public class BDACopyWizObjectShuttlePanel extends ExtractWizObjectShuttlePanel {

  private static final long serialVersionUID = 1L;

  public BDACopyWizObjectShuttlePanel() {
    super();
  }

  protected String getConnectionName()
  {

    // Gets the connection name from the context key HadoopKeys.SOURCE_CONN_NAME in string form; an
    // unset key yields null.
    return (String) _dataContext.get(HadoopKeys.SOURCE_CONN_NAME.toString());
  }
  
  /**
   * @see oracle.ide.panels.TraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
   */
  @Override
  public void onEntry(TraversableContext context)
  {
    super.onEntry(context);
  }

  /**
   * Returns "Fin" to jump to the summary page or "C" to reach the data options page; both must
   * match transitions added for STATE_A in BDACopyWizMain.
   */
  public Object getExitTransition()
  {
    if (cbGoToSummary.isSelected()) {
      return BDACopyWizMain.TRANSITION_FIN;
    }

    return BDACopyWizMain.TRANSITION_C;
  }

}
