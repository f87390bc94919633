package oracle.ewt.wizard.dWizard;

import oracle.ewt.wizard.WizardPage;

/**
 * The order in which a wizard shows its pages. Pages that are disabled or
 * hidden are passed over.
 */
public interface WizardSequence
{
  public void goToFirstPage();

  public void goToLastPage();

  /**
   * Moves to the next page; throws NoSuchElementException at the last one.
   */
  public void goForward();

  /**
   * Moves to the previous page; throws NoSuchElementException at the first one.
   */
  public void goBackwards();

  public WizardPage getNextPage();

  public WizardPage getPreviousPage();

  public WizardPage getCurrentPage();

  public int getPageCount();
}
