package oracle.bali.ewt.wizard;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Keeps a wizard window's title in step with the wizard: the base title
 * (the task's name), then the step the selected page is, as in
 * "Create Table - Step 2 of 4".
 */
class WizardWindowTitle extends WizardAdapter
{
  WizardWindowTitle(Window window, BaseWizard wizard)
  {
    _window = window;
    setWizard(wizard);
  }

  void setWizard(BaseWizard wizard)
  {
    if (_wizard != null)
      _wizard.removeWizardListener(this);
    _wizard = wizard;
    if (_wizard != null)
      _wizard.addWizardListener(this);
    updateTitle();
  }

  void setBaseTitle(String baseTitle)
  {
    _baseTitle = baseTitle;
    updateTitle();
  }

  String getBaseTitle()
  {
    return _baseTitle;
  }

  /**
   * The title changes only while the wizard is shown in the window.
   */
  void setCanUpdate(boolean canUpdate)
  {
    _canUpdate = canUpdate;
  }

  void updateTitle()
  {
    if (!_canUpdate)
      return;

    String title = (_baseTitle == null) ? "" : _baseTitle;
    WizardPage page = (_wizard == null) ? null : _wizard.getSelectedPage();

    if (page != null)
    {
      int step = _wizard.getVisiblePageNumber(page);
      int steps = _wizard.getVisiblePageCount();
      if (step > 0 && steps > 1)
      {
        ResourceBundle bundle = ResourceBundle.getBundle(
          "oracle.bali.ewt.resource.JEWTBundle", _window.getLocale());
        title = MessageFormat.format(bundle.getString("WIZARD.TITLE_OTHER"),
                                     title, step, steps);
      }
    }

    if (_window instanceof Dialog)
      ((Dialog)_window).setTitle(title);
    else if (_window instanceof Frame)
      ((Frame)_window).setTitle(title);
  }

  @Override
  public void wizardSelectionChanged(WizardEvent event)
  {
    updateTitle();
  }

  private final Window _window;
  private BaseWizard   _wizard;
  private String       _baseTitle;
  private boolean      _canUpdate;
}
