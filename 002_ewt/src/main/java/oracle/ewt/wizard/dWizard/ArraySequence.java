/*
 * Walks a copied array of wizard pages, counting only pages that are both enabled and visible as
 * reachable. _index is the cursor, and the two private helpers scan outward from it, skipping
 * unreachable pages and returning -1 at either end. At an end, the go methods throw
 * NoSuchElementException and the get methods return null. Page state is read on every call, so
 * enabling or hiding a page changes the walk without rebuilding it.
 */
package oracle.ewt.wizard.dWizard;

import java.util.NoSuchElementException;

import oracle.ewt.wizard.WizardPage;

public class ArraySequence
    implements WizardSequence
{

    public ArraySequence(WizardPage awizardpage[])
    {
        _pages = null;
        // A null or empty array is refused, so _index always points into a real slot.
        if(awizardpage == null || awizardpage.length == 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            _pages = new WizardPage[awizardpage.length];
            System.arraycopy(awizardpage, 0, _pages, 0, awizardpage.length);
            goToFirstPage();
            return;
        }
    }

    public void goToFirstPage()
    {
        _index = 0;
        // If page 0 is unreachable, the cursor moves to the first reachable page; if no page is
        // reachable, it stays at 0 and getCurrentPage returns null.
        if(getCurrentPage() == null)
        {
            int i = _getNextIndex(_index);
            if(i >= 0)
            {
                _index = i;
            }
        }
    }

    public void goToLastPage()
    {
        _index = _pages.length - 1;
        if(getCurrentPage() == null)
        {
            int i = _getPreviousIndex(_index);
            if(i >= 0)
            {
                _index = i;
            }
        }
    }

    public void goForward()
    {
        int i = _getNextIndex(_index);
        if(i < 0)
        {
            throw new NoSuchElementException();
        } else
        {
            _index = i;
            return;
        }
    }

    public void goBackwards()
    {
        int i = _getPreviousIndex(_index);
        if(i < 0)
        {
            throw new NoSuchElementException();
        } else
        {
            _index = i;
            return;
        }
    }

    public WizardPage getNextPage()
    {
        int i = _getNextIndex(_index);
        return i >= 0 ? _pages[i] : null;
    }

    public WizardPage getPreviousPage()
    {
        int i = _getPreviousIndex(_index);
        return i >= 0 ? _pages[i] : null;
    }

    public WizardPage getCurrentPage()
    {
        WizardPage wizardpage = _pages[_index];
        // Gives null, not the page, while the cursor sits on an unreachable page.
        return wizardpage.isEnabled() && wizardpage.isVisible() ? wizardpage : null;
    }

    public int getPageCount()
    {
        int i = 0;
        int j = 0;
        for(; i < _pages.length; i++)
        {
            WizardPage wizardpage = _pages[i];
            if(wizardpage.isEnabled() && wizardpage.isVisible())
            {
                j++;
            }
        }

        return j;
    }

    private int _getNextIndex(int i)
    {
        // Example: with three pages and i = 0, it checks 1 and then 2, and returns -1 if neither
        // is reachable.
        while(i < _pages.length - 1) 
        {
            WizardPage wizardpage = _pages[++i];
            if(wizardpage.isEnabled() && wizardpage.isVisible())
            {
                return i;
            }
        }
        return -1;
    }

    private int _getPreviousIndex(int i)
    {
        do
        {
            if(i <= 0)
            {
                break;
            }
            WizardPage wizardpage = _pages[--i];
            if(wizardpage.isEnabled() && wizardpage.isVisible())
            {
                return i;
            }
        } while(true);
        return -1;
    }

    WizardPage _pages[];
    int _index;
}
