package oracle.bali.ewt.wizard;

import java.util.EventObject;

import oracle.bali.ewt.event.Cancelable;

/**
 * Asks a page's validate listeners whether the page may be left; one
 * cancel keeps the wizard on the page.
 */
public class WizardValidateEvent extends EventObject implements Cancelable
{
  public static final int VALIDATE_PAGE = 2000;

  public WizardValidateEvent(Object source, int id, WizardPage page)
  {
    super(source);
    _id = id;
    _page = page;
  }

  public int getID()
  {
    return _id;
  }

  public WizardPage getPage()
  {
    return _page;
  }

  public void cancel()
  {
    _cancelled = true;
  }

  public boolean isCancelled()
  {
    return _cancelled;
  }

  private final int        _id;
  private final WizardPage _page;
  private boolean          _cancelled;
}
