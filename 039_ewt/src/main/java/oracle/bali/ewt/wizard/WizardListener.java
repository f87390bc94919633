package oracle.bali.ewt.wizard;

import java.util.EventListener;

/**
 * Hears of the steps of a wizard.
 */
public interface WizardListener extends EventListener
{
  /** The selected page changed. */
  public void wizardSelectionChanged(WizardEvent event);

  /** The selected page is left forward: its state is to be applied. */
  public void wizardApplyState(WizardEvent event);

  /** The wizard was cancelled. */
  public void wizardCanceled(WizardEvent event);

  /** The wizard was finished. */
  public void wizardFinished(WizardEvent event);
}
