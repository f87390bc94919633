/*
 * Menu action that opens the load wizard for the selected object, but only after
 * Common.isOkPassthrough accepts it.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;

public class LoadOracleTable extends AbstractMenuAction
{
  @Override
  public void launch()
  {
    if (Common.isOkPassthrough(getDBObject()))
    {
      LFOWizardMain.getInstance().launchWizard(getDBObject());
    }
  }
}
