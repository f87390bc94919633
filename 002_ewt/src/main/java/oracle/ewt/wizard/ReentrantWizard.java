/*
 * Mirrors the wizard's pages into a TabPanel, so a page can be reached by clicking its tab as well
 * as by Previous and Next. Each added page gets an RWTPPage that copies its content, label,
 * enabled and visible state and keeps them in step through property-change events. Tabs and wizard
 * pages are matched only by index, so both lists must keep the same order. The _dontValidate flag
 * keeps the two selections from feeding back into each other: while the wizard changes the tabs
 * itself, TPLstn ignores tab events; otherwise it checks a tab click and then selects the matching
 * wizard page.
 */
package oracle.ewt.wizard;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.ewt.event.Cancelable;
import oracle.ewt.tabPanel.TabPanel;
import oracle.ewt.tabPanel.TabPanelEvent;
import oracle.ewt.tabPanel.TabPanelListener;
import oracle.ewt.tabPanel.TabPanelPage;

public class ReentrantWizard extends BaseWizard
{

  public ReentrantWizard()
  {
    _tabPanel = new TabPanel();
    _dontValidate = false;
    _tabPanel.addTabPanelListener(new TPLstn());
    setCanApply(true);
    add(_tabPanel, "Center");
  }

  public synchronized WizardPage addPage(WizardPage wizardpage, WizardPage wizardpage1)
  {
    super.addPage(wizardpage, wizardpage1);
    // The new tab goes before the tab found at wizardpage1's index, which keeps tab order matching
    // page order.
    _tabPanel.addPage(new RWTPPage(wizardpage), getTabPanelPage(wizardpage1));
    return wizardpage;
  }

  public synchronized void removePage(WizardPage wizardpage)
  {
    // The tab is looked up before super.removePage, while the page's index still points at its
    // tab.
    TabPanelPage tabpanelpage = getTabPanelPage(wizardpage);
    ((RWTPPage)tabpanelpage).detach(wizardpage);
    // Tab events raised by removing the tab are neither checked nor mirrored back into the wizard.
    _dontValidate = true;
    _tabPanel.removePage(tabpanelpage);
    // Unhooks the page's component from the discarded tab.
    tabpanelpage.setContent(null);
    _dontValidate = false;
    super.removePage(wizardpage);
  }

  public synchronized void removeAllPages()
  {
    WizardPage wizardpage;
    // Goes from the last index down, so each removal leaves the indexes still to visit unchanged.
    for(int i = getPageCount(); --i >= 0; removePage(wizardpage))
      wizardpage = getPageAt(i);

  }

  protected void doPrevious()
  {
    WizardPage wizardpage = getSelectedPage();
    WizardPage wizardpage1 = getPreviousPage(wizardpage);
    if(wizardpage1 != null)
    {
      selectPage(wizardpage1);
    }
  }

  protected void doNext()
  {
    WizardPage wizardpage = getSelectedPage();
    WizardPage wizardpage1 = getNextPage(wizardpage);
    if(wizardpage1 != null)
    {
      selectPage(wizardpage1);
    }
  }

  protected TabPanelPage getTabPanelPage(WizardPage wizardpage)
  {
    if(wizardpage == null)
    {
      return null;
    } else
    {
      int i = wizardpage.getIndex();
      // An index at or past the tab count yields null instead of failing.
      return i < _tabPanel.getPageCount() ? _tabPanel.getPage(i) : null;
    }
  }

  protected WizardPage getWizardPage(TabPanelPage tabpanelpage)
  {
    return tabpanelpage != null ? getPageAt(tabpanelpage.getIndex()) : null;
  }

  protected boolean getMustFinish()
  {
    return false;
  }

  protected void selectPage(WizardPage wizardpage, boolean flag)
  {
    getSelectedPage();
    // With flag false, as after a tab click already checked by TPLstn, pageSelectionChanging is
    // not asked.
    if(!flag || pageSelectionChanging(wizardpage))
    {
      // suppress tab panel validation while the selection is synchronized
      _dontValidate = true;
      super.selectPage(wizardpage, flag);
      // The tab is selected only when it differs from the tab panel's current one.
      TabPanelPage tabpanelpage = getTabPanelPage(getSelectedPage());
      if(tabpanelpage != null && tabpanelpage != _tabPanel.getSelectedPage())
      {
        tabpanelpage.setSelected(true);
      }
      _dontValidate = false;
    }
  }

  /**
   * Returns true, so no page change is refused unless a subclass overrides this.
   */
  protected boolean pageSelectionChanging(WizardPage wizardpage)
  {
    return true;
  }

  protected void enableButtons()
  {
    super.enableButtons();
    // The tabs follow the wizard's enabled state each time the buttons are refreshed.
    _tabPanel.setEnabled(isEnabled());
  }

  private TabPanel _tabPanel;
    /**
     * True while the wizard itself changes the tab panel; TPLstn then ignores tab events.
     */
    private boolean _dontValidate;

  protected class RWTPPage extends TabPanelPage
    implements PropertyChangeListener
  {

    public void detach(WizardPage wizardpage)
    {
      wizardpage.removePropertyChangeListener(this);
    }

    /**
     * Only these four property names are copied, and the casts expect Boolean, Component and
     * String values.
     */
    public void propertyChange(PropertyChangeEvent propertychangeevent)
    {
      String s = propertychangeevent.getPropertyName();
      Object obj = propertychangeevent.getNewValue();
      if(s.equals("enabled"))
        setEnabled(((Boolean)obj).booleanValue());
      else
      if(s.equals("visible"))
        setVisible(((Boolean)obj).booleanValue());
      else
      if(s.equals("content"))
        setContent((Component)obj);
      else
      if(s.equals("label"))
        setLabel((String)obj);
    }

    /**
     * Copies the page's state, then listens to it until detach is called, as removePage does.
     */
    public RWTPPage(WizardPage wizardpage)
    {
      super(wizardpage.getContent(), wizardpage.getLabel());
      if(!wizardpage.isEnabled())
        setEnabled(false);
      if(!wizardpage.isVisible())
        setVisible(false);
      wizardpage.addPropertyChangeListener(this);
    }
  }

  private class TPLstn
    implements TabPanelListener
  {

    public void tabPanelSelectionChanging(TabPanelEvent tabpanelevent)
    {
      if(!_dontValidate)
      {
        // Cancels the tab switch if the target page is refused or the current page fails
        // validation.
        if(!pageSelectionChanging(getWizardPage(tabpanelevent.getPage())) || !validateSelectedPage())
        {
          ((Cancelable)tabpanelevent).cancel();
        }
      }
    }

    public void tabPanelSelectionChanged(TabPanelEvent tabpanelevent)
    {
      if(!_dontValidate)
      {
        // Passes false because the check already ran in tabPanelSelectionChanging.
        selectPage(getWizardPage(tabpanelevent.getPage()), false);
      }
    }

    private TPLstn()
    {
    }

  }

}
