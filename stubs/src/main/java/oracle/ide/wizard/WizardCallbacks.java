/* Stand-in for the IDE platform's WizardCallbacks: what a wizard page may ask of the wizard that shows it. */
package oracle.ide.wizard;

import java.awt.Component;

import oracle.ide.panels.CommitListener;

public interface WizardCallbacks {
  /** Enables or disables the wizard's Back, Next and Finish buttons. */
  void wizardEnableButtons(boolean back, boolean next, boolean finish);

  /** Moves the wizard to its next page. */
  void nextPage();

  /** Leaves the page being entered, on in the direction of travel. */
  void wizardSkipCurrentStep();

  /** The component that gets the focus on the current page. */
  void wizardSetInitialFocus(Component component);

  /** The page's exit transition changed: the steps ahead are shown again. */
  void wizardUpdateExpectedTransition(Object transition);

  /** Told when the wizard finishes (checkCommit, commit) or is cancelled. */
  void addCommitListener(CommitListener listener);
}
