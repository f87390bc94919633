package oracle.bali.ewt.wizard;

/**
 * A wizard listener that also hears that the wizard was closed (left
 * neither by Finish nor by Cancel), and that the selected page is left
 * backward (its state is to be saved).
 */
public interface WizardListener2 extends WizardListener
{
  public void wizardClosed(WizardEvent event);

  public void wizardSaveState(WizardEvent event);
}
