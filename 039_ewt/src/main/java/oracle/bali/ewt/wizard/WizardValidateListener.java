package oracle.bali.ewt.wizard;

import java.util.EventListener;

/**
 * Checks a wizard page before the wizard leaves it.
 */
public interface WizardValidateListener extends EventListener
{
  public void wizardValidatePage(WizardValidateEvent event);
}
