/*
 * Gives the four wizard listener callbacks empty bodies, so a subclass overrides only the events
 * it handles.
 */
package oracle.ewt.wizard;

public abstract class WizardAdapter
    implements WizardListener
{

    public WizardAdapter()
    {
    }

    public void wizardSelectionChanged(WizardEvent wizardevent)
    {
    }

    public void wizardApplyState(WizardEvent wizardevent)
    {
    }

    public void wizardCanceled(WizardEvent wizardevent)
    {
    }

    public void wizardFinished(WizardEvent wizardevent)
    {
    }
}
