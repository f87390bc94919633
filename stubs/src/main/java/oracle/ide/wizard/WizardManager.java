/* Stand-in for the IDE platform's WizardManager: runs wizards. */
package oracle.ide.wizard;

import oracle.ide.Context;

public final class WizardManager {
  private static final WizardManager INSTANCE = new WizardManager();

  public static WizardManager getInstance() {
    return INSTANCE;
  }

  /** Runs the wizard on the context, when it is available there; the parameters are the wizard's own. */
  public boolean invokeWizard(Wizard wizard, Context context, String[] params, Object extra) {
    return wizard.isAvailable(context) && wizard.invoke(context);
  }
}
