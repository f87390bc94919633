/*
 * Chains several wizard sequences into one, with _index naming the sequence that holds the cursor.
 * A step first moves within that sequence; at its end it moves on to the first page of a following
 * sequence, or the last page of a preceding one, skipping sequences that have no current page.
 * getNextPage and getPreviousPage look ahead the same way, and while looking they reset
 * neighbouring sequences to their first or last page. The caller's array is kept as given.
 */
package oracle.ewt.wizard.dWizard;

import java.util.NoSuchElementException;

import oracle.ewt.wizard.WizardPage;

public class SequenceSeries
    implements WizardSequence
{

    public SequenceSeries(WizardSequence awizardsequence[])
    {
        _series = null;
        _index = 0;
        if(awizardsequence == null || awizardsequence.length == 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            _series = awizardsequence;
            return;
        }
    }

    public void goToFirstPage()
    {
        _index = 0;
        _series[_index].goToFirstPage();
        // If the first sequence has no current page, the cursor steps on to the first reachable
        // page in a later one.
        if(getCurrentPage() == null && getNextPage() != null)
        {
            goForward();
        }
    }

    public void goToLastPage()
    {
        _index = _series.length - 1;
        _series[_index].goToLastPage();
        if(getCurrentPage() == null && getPreviousPage() != null)
        {
            goBackwards();
        }
    }

    public void goForward()
    {
        int i = _index;
        if(_series[i].getNextPage() != null)
        {
            _series[i].goForward();
        } else
        {
            // If no later sequence has a current page, this throws with _index left on the last
            // sequence.
            do
            {
                if(_index == _series.length - 1)
                {
                    throw new NoSuchElementException();
                }
                _index++;
                _series[_index].goToFirstPage();
            } while(getCurrentPage() == null);
        }
    }

    public void goBackwards()
    {
        int i = _index;
        if(_series[i].getPreviousPage() != null)
        {
            _series[i].goBackwards();
        } else
        {
            do
            {
                if(_index == 0)
                {
                    throw new NoSuchElementException();
                }
                _index--;
                _series[_index].goToLastPage();
            } while(getCurrentPage() == null);
        }
    }

    public WizardPage getNextPage()
    {
        int i = _index;
        WizardPage wizardpage;
        // Example: at the end of sequence 0, this resets sequence 1 to its first page and returns
        // its current page, or goes on to sequence 2 if that page is null.
        for(wizardpage = _series[i].getNextPage(); wizardpage == null && i < _series.length - 1; wizardpage = _series[i].getCurrentPage())
        {
            _series[++i].goToFirstPage();
        }

        return wizardpage;
    }

    public WizardPage getPreviousPage()
    {
        int i = _index;
        WizardPage wizardpage;
        for(wizardpage = _series[i].getPreviousPage(); wizardpage == null && i > 0; wizardpage = _series[i].getCurrentPage())
        {
            _series[--i].goToLastPage();
        }

        return wizardpage;
    }

    public WizardPage getCurrentPage()
    {
        return _series[_index].getCurrentPage();
    }

    public int getPageCount()
    {
        int i = 0;
        for(int j = 0; j < _series.length; j++)
        {
            // The total is the sum of each sequence's own count.
            i += _series[j].getPageCount();
        }

        return i;
    }

    private WizardSequence _series[];
    private int _index;
}
