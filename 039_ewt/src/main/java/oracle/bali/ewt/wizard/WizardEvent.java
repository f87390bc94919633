package oracle.bali.ewt.wizard;

import java.util.EventObject;

import oracle.bali.ewt.event.Cancelable;

/**
 * Tells wizard listeners of a step of a wizard, about the page it concerns.
 * A listener of a <code>WIZARD_FINISHING</code> event may cancel it, which
 * keeps the wizard open.
 */
public class WizardEvent extends EventObject implements Cancelable
{
  public static final int WIZARD_SELECTION_CHANGED = 2000;
  public static final int WIZARD_APPLY_STATE       = 2001;
  public static final int WIZARD_FINISHED          = 2002;
  public static final int WIZARD_CANCELED          = 2003;
  public static final int WIZARD_SAVE_STATE        = 2004;
  public static final int WIZARD_FINISHING         = 2005;
  public static final int WIZARD_CLOSED            = 2006;

  public WizardEvent(BaseWizard source, int id, WizardPage page)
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

  public BaseWizard getWizard()
  {
    return (BaseWizard)getSource();
  }

  public void cancel()
  {
    _canceled = true;
  }

  public boolean isCanceled()
  {
    return _canceled;
  }

  private final int        _id;
  private final WizardPage _page;
  private boolean          _canceled;
}
