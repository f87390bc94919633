package oracle.ewt.wizard;

import java.util.EventObject;

/**
 * A change of a wizard: page selected, state applied, wizard canceled or
 * finished; with the page it concerns.
 */
public class WizardEvent extends EventObject
{
  public WizardEvent(Object source, int id, WizardPage page)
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

  private int _id;
  private WizardPage _page;
}
