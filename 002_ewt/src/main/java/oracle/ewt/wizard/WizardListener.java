package oracle.ewt.wizard;

import java.util.EventListener;

/**
 * Listens to the changes of a wizard.
 */
public interface WizardListener extends EventListener
{
  public void wizardSelectionChanged(WizardEvent event);

  public void wizardApplyState(WizardEvent event);

  public void wizardCanceled(WizardEvent event);

  public void wizardFinished(WizardEvent event);
}
