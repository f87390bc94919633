/*
 * Hands every sequence call to a sequence that the subclass picks in chooseSequence, chosen on
 * first use. The choice is cached until rechooseSequence clears it; the next call then asks
 * chooseSequence again. Each chosen sequence keeps its own cursor.
 */
package oracle.ewt.wizard.dWizard;

import oracle.ewt.wizard.WizardPage;

public abstract class DynamicSequence
    implements WizardSequence
{

    public DynamicSequence()
    {
    }

    public void goToFirstPage()
    {
        _getSequence().goToFirstPage();
    }

    public void goToLastPage()
    {
        _getSequence().goToLastPage();
    }

    public void goForward()
    {
        _getSequence().goForward();
    }

    public void goBackwards()
    {
        _getSequence().goBackwards();
    }

    public WizardPage getNextPage()
    {
        return _getSequence().getNextPage();
    }

    public WizardPage getPreviousPage()
    {
        return _getSequence().getPreviousPage();
    }

    public WizardPage getCurrentPage()
    {
        return _getSequence().getCurrentPage();
    }

    public int getPageCount()
    {
        return _getSequence().getPageCount();
    }

    protected abstract WizardSequence chooseSequence();

    protected void rechooseSequence()
    {
        _sequence = null;
    }

    private WizardSequence _getSequence()
    {
        if(_sequence == null)
        {
            // A null result here would make the delegated call fail and be asked for again next
            // time.
            _sequence = chooseSequence();
        }
        return _sequence;
    }

    private WizardSequence _sequence;
}
