/*
 * Empty wizard sequence shared as one lazily made instance: it has no pages, reports no current,
 * next or previous page, ignores moves to the first or last page, and throws
 * NoSuchElementException on any step.
 */
package oracle.ewt.wizard.dWizard;

import java.util.NoSuchElementException;

import oracle.ewt.wizard.WizardPage;

public class NullSequence
    implements WizardSequence
{

    public static WizardSequence getWizardSequence()
    {
        if(_sSequence == null)
        {
            _sSequence = new NullSequence();
        }
        return _sSequence;
    }

    public void goToFirstPage()
    {
    }

    public void goToLastPage()
    {
    }

    public void goForward()
    {
        // Callers can check getNextPage or getPreviousPage first to avoid this.
        throw new NoSuchElementException();
    }

    public void goBackwards()
    {
        throw new NoSuchElementException();
    }

    public WizardPage getNextPage()
    {
        return null;
    }

    public WizardPage getPreviousPage()
    {
        return null;
    }

    public WizardPage getCurrentPage()
    {
        return null;
    }

    public int getPageCount()
    {
        return 0;
    }

    private NullSequence()
    {
    }

    private static NullSequence _sSequence;
}
