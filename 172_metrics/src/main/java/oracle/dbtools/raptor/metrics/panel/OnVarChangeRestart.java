/*
 * Reacts to a variable change by asking the context to restart the panel.
 */
package oracle.dbtools.raptor.metrics.panel;

public class OnVarChangeRestart extends AbstractOnVarChangeAction
{
	@Override
	protected void onChange(Context context)
	{
		context.requestPanelRestart();
	}
}
