package oracle.bali.ewt.wizard;

/**
 * A wizard listener that does nothing, to be extended by listeners that
 * hear some of the steps only.
 */
public abstract class WizardAdapter implements WizardListener3
{
  public void wizardSelectionChanged(WizardEvent event)
  {
  }

  public void wizardApplyState(WizardEvent event)
  {
  }

  public void wizardCanceled(WizardEvent event)
  {
  }

  public void wizardFinished(WizardEvent event)
  {
  }

  public void wizardClosed(WizardEvent event)
  {
  }

  public void wizardSaveState(WizardEvent event)
  {
  }

  public void wizardFinishing(WizardEvent event)
  {
  }
}
