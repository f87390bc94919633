package oracle.bali.ewt.wizard;

/**
 * A wizard listener that also hears, before the wizard finishes, that it is
 * about to; cancelling that event keeps the wizard open.
 */
public interface WizardListener3 extends WizardListener2
{
  public void wizardFinishing(WizardEvent event);
}
