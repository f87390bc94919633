/* Stand-in for the IDE platform's WizardCallbacks: what a wizard page may ask of the wizard that shows it. */
package oracle.ide.wizard;

public interface WizardCallbacks {
  /** Enables or disables the wizard's Back, Next and Finish buttons. */
  void wizardEnableButtons(boolean back, boolean next, boolean finish);

  /** Moves the wizard to its next page. */
  void nextPage();
}
