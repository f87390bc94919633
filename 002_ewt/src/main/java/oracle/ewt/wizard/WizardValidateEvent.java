/*
 * Wizard event that a listener can cancel; the flag starts false, and once cancel sets it, it
 * stays true because nothing resets it.
 */
package oracle.ewt.wizard;

import oracle.ewt.event.Cancelable;

class WizardValidateEvent extends WizardEvent
    implements Cancelable
{

    public boolean isCancelled()
    {
        return _cancelled;
    }

    public void cancel()
    {
        _cancelled = true;
    }

    public WizardValidateEvent(Object obj, int i, WizardPage wizardpage)
    {
        super(obj, i, wizardpage);
        _cancelled = false;
    }

    private boolean _cancelled;
    public static final int VALIDATE_PAGE = 2000;
}
