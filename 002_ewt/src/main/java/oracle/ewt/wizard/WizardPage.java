package oracle.ewt.wizard;

import java.awt.Component;

/**
 * A page of a wizard: its content component, the label of its next button,
 * whether it is enabled and visible. The page itself is the newer toolkit's
 * <code>oracle.bali.ewt.wizard.WizardPage</code>.
 */
public class WizardPage extends oracle.bali.ewt.wizard.WizardPage
{
  public WizardPage(Component content, String label)
  {
    super(content, label);
  }
}
