package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.EventListenerList;

import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.bali.ewt.help.HelpUtils;
import oracle.bali.share.nls.LocaleUtils;
import oracle.bali.share.nls.StringUtils;

/**
 * A wizard: a sequence of <code>WizardPage</code>s shown one at a time,
 * with Back, Next, Finish, Cancel and Help buttons.
 * <p>
 * Next and Back go to the nearest page that is visible and enabled. Leaving
 * a page forward (Next or Finish) first asks the page's validate listeners,
 * then tells the wizard listeners to apply its state; leaving it backward
 * tells them to save it. Finish tells <code>WizardListener3</code>s that the
 * wizard is finishing (one cancel keeps it open), then that it finished;
 * when a progress or end-of-process page follows, the wizard goes on to it.
 */
public class BaseWizard extends JPanel
{
  public BaseWizard()
  {
    super(new BorderLayout());

    _back.addActionListener(e -> doBack());
    _next.addActionListener(e -> doNext());
    _finish.addActionListener(e -> doFinish());
    _cancel.addActionListener(e -> __doCancelClick());
    _help.addActionListener(e -> _showHelp());

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(_help);
    buttons.add(_back);
    buttons.add(_next);
    buttons.add(_finish);
    buttons.add(_cancel);

    JPanel south = new JPanel(new BorderLayout());
    south.add(new JSeparator(), BorderLayout.NORTH);
    south.add(buttons, BorderLayout.CENTER);

    add(_cards, BorderLayout.CENTER);
    add(south, BorderLayout.SOUTH);

    // Escape cancels the wizard as Cancel would
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), "cancel");
    getActionMap().put("cancel", new javax.swing.AbstractAction()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        if (_cancel.isEnabled())
          __doCancelClick();
      }
    });

    _updateLabels();
    _updateButtons();
  }

  /**
   * Whether welcome pages are shown at all.
   */
  public static boolean isWelcomeWizardPageVisible()
  {
    return _sWelcomeWizardPageVisible;
  }

  public static void setWelcomeWizardPageVisible(boolean visible)
  {
    _sWelcomeWizardPageVisible = visible;
  }

  public void addPage(WizardPage page)
  {
    if (page == null || page.getParent() == this)
      return;
    if (page.getParent() != null)
      page.getParent().removePage(page);

    _pages.add(page);
    String name = "page" + (_nextCardName++);
    _cardNames.put(page, name);
    _cards.add(page.getContent(), name);
    page.__setParent(this);
    page.addPropertyChangeListener(_pageListener);

    if (_selected == null && page.isVisible() && page.isEnabled())
      setSelectedPage(page);
    else
      _updateButtons();
  }

  public void removePage(WizardPage page)
  {
    if (!_pages.remove(page))
      return;

    page.removePropertyChangeListener(_pageListener);
    _cards.remove(page.getContent());
    _cardNames.remove(page);
    page.__setParent(null);

    if (page == _selected)
    {
      _selected = null;
      WizardPage other = getNextPage(null);
      if (other != null)
        setSelectedPage(other);
    }
    _updateButtons();
  }

  public int getPageCount()
  {
    return _pages.size();
  }

  public WizardPage getPage(int index)
  {
    return _pages.get(index);
  }

  public WizardPage getSelectedPage()
  {
    return _selected;
  }

  /**
   * Shows <code>page</code>, which must be a page of this wizard.
   */
  public void setSelectedPage(WizardPage page)
  {
    if (page == null || page.getParent() != this || page == _selected)
      return;

    _selected = page;
    page.__setVisited(true);
    ((CardLayout)_cards.getLayout()).show(_cards, _cardNames.get(page));
    _updateButtons();

    Component focus = page.getInitialFocus();
    if (focus != null)
      focus.requestFocusInWindow();

    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_SELECTION_CHANGED, page));
  }

  /**
   * @return the first visible, enabled page after <code>page</code> (after
   *         none: the first one), or null
   */
  public WizardPage getNextPage(WizardPage page)
  {
    int start = (page == null) ? 0 : __getPageIndex(page) + 1;
    if (page != null && start == 0)
      return null;

    for (int i = start; i < _pages.size(); i++)
    {
      WizardPage p = _pages.get(i);
      if (p.isVisible() && p.isEnabled())
        return p;
    }
    return null;
  }

  /**
   * @return the last visible, enabled page before <code>page</code>, or null
   */
  public WizardPage getPreviousPage(WizardPage page)
  {
    int index = __getPageIndex(page);

    for (int i = index - 1; i >= 0; i--)
    {
      WizardPage p = _pages.get(i);
      if (p.isVisible() && p.isEnabled())
        return p;
    }
    return null;
  }

  /**
   * Leaves the selected page forward, if it validates.
   * @return true when the wizard moved on
   */
  public boolean doNext()
  {
    WizardPage page = _selected;
    if (page == null)
      return false;

    WizardPage next = getNextPage(page);
    if (next == null || !_leaveForward(page))
      return false;

    setSelectedPage(next);
    return true;
  }

  /**
   * Goes back to the previous page, telling the listeners to save the state
   * of the page left.
   * @return true when the wizard moved back
   */
  public boolean doBack()
  {
    WizardPage page = _selected;
    WizardPage previous = (page == null) ? null : getPreviousPage(page);
    if (previous == null)
      return false;

    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_SAVE_STATE, page));
    setSelectedPage(previous);
    return true;
  }

  /**
   * Finishes the wizard from the selected page.
   * @return true when the wizard finished
   */
  public boolean doFinish()
  {
    WizardPage page = _selected;
    if (page == null || !_leaveForward(page))
      return false;

    WizardEvent finishing =
      new WizardEvent(this, WizardEvent.WIZARD_FINISHING, page);
    processWizardEvent(finishing);
    if (finishing.isCanceled())
      return false;

    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_FINISHED, page));

    // a progress or end-of-process page that follows is shown next
    for (WizardPage next = getNextPage(page); next != null; next = getNextPage(next))
    {
      if (next == _progressPage || next == _endPage)
      {
        setSelectedPage(next);
        break;
      }
    }
    return true;
  }

  /**
   * Cancels the wizard, as its Cancel button does.
   */
  public void doCancel()
  {
    __doCancelClick();
  }

  /**
   * Closes the wizard, neither finished nor cancelled (as the Close of an
   * end-of-process page does).
   */
  public void doClose()
  {
    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_CLOSED, _selected));
  }

  /**
   * Clears every page's visited state and goes back to the first page.
   */
  public void restart()
  {
    for (WizardPage page : _pages)
      page.reset();

    WizardPage first = getNextPage(null);
    _selected = null;
    if (first != null)
      setSelectedPage(first);
  }

  public WizardPage getProgressWizardPage()
  {
    return _progressPage;
  }

  public void setProgressWizardPage(WizardPage page)
  {
    _progressPage = page;
  }

  public WizardPage getEndOfProcessWizardPage()
  {
    return _endPage;
  }

  public void setEndOfProcessWizardPage(WizardPage page)
  {
    _endPage = page;
  }

  /**
   * @return the size step the wizard's window opens at (0 is the standard
   *         size)
   */
  public int getDefaultWizardSize()
  {
    return _defaultWizardSize;
  }

  public void setDefaultWizardSize(int size)
  {
    _defaultWizardSize = size;
  }

  public void addWizardListener(WizardListener listener)
  {
    _listeners.add(WizardListener.class, listener);
  }

  public void removeWizardListener(WizardListener listener)
  {
    _listeners.remove(WizardListener.class, listener);
  }

  /**
   * Lets go of the pages and the listeners.
   */
  public void dispose()
  {
    for (WizardPage page : new ArrayList<WizardPage>(_pages))
      removePage(page);
    for (WizardListener l : _listeners.getListeners(WizardListener.class))
      removeWizardListener(l);
  }

  /**
   * Delivers <code>event</code> to the wizard listeners that hear its kind.
   */
  protected void processWizardEvent(WizardEvent event)
  {
    for (WizardListener l : _listeners.getListeners(WizardListener.class))
    {
      switch (event.getID())
      {
        case WizardEvent.WIZARD_SELECTION_CHANGED:
          l.wizardSelectionChanged(event);
          break;
        case WizardEvent.WIZARD_APPLY_STATE:
          l.wizardApplyState(event);
          break;
        case WizardEvent.WIZARD_FINISHED:
          l.wizardFinished(event);
          break;
        case WizardEvent.WIZARD_CANCELED:
          l.wizardCanceled(event);
          break;
        case WizardEvent.WIZARD_SAVE_STATE:
          if (l instanceof WizardListener2)
            ((WizardListener2)l).wizardSaveState(event);
          break;
        case WizardEvent.WIZARD_CLOSED:
          if (l instanceof WizardListener2)
            ((WizardListener2)l).wizardClosed(event);
          break;
        case WizardEvent.WIZARD_FINISHING:
          if (l instanceof WizardListener3)
            ((WizardListener3)l).wizardFinishing(event);
          break;
      }
    }
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    _updateLabels();
    _updateButtons();
  }

  /**
   * Whether Finish is enabled on <code>page</code>, the selected page.
   */
  protected boolean isFinishEnabled(WizardPage page)
  {
    return page.isValid();
  }

  /**
   * Enables the buttons again, after what they depend on changed.
   */
  protected void updateButtons()
  {
    _updateButtons();
  }

  int __getPageIndex(WizardPage page)
  {
    return _pages.indexOf(page);
  }

  void __doCancelClick()
  {
    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_CANCELED, _selected));
  }

  /**
   * @return the step number (from 1) of <code>page</code> among the pages
   *         that can be shown, or 0
   */
  protected int getVisiblePageNumber(WizardPage page)
  {
    int number = 0;
    for (WizardPage p : _pages)
    {
      if (p.isVisible() && p.isEnabled())
        number++;
      if (p == page)
        return (p.isVisible() && p.isEnabled()) ? number : 0;
    }
    return 0;
  }

  protected int getVisiblePageCount()
  {
    int count = 0;
    for (WizardPage p : _pages)
      if (p.isVisible() && p.isEnabled())
        count++;
    return count;
  }

  private boolean _leaveForward(WizardPage page)
  {
    if (!page.isValid() || !page.validatePage())
      return false;

    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_APPLY_STATE, page));
    return true;
  }

  private void _updateButtons()
  {
    WizardPage page = _selected;
    boolean has = (page != null);

    _back.setEnabled(has && page.getCanGoBack() && getPreviousPage(page) != null);
    _next.setEnabled(has && page.getCanAdvance() && page.isValid() &&
                     getNextPage(page) != null);
    _finish.setEnabled(has && isFinishEnabled(page));
    _cancel.setEnabled(true);
    // in its dialog, Enter presses Next, or Finish where Next is disabled
    if (getRootPane() != null && getRootPane().getParent() instanceof WizardDialog)
      getRootPane().setDefaultButton(_next.isEnabled() ? _next : _finish);
  }

  private void _updateLabels()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(
      "oracle.bali.ewt.resource.JEWTBundle", LocaleUtils.getDefaultableLocale(this));
    _label(_back, bundle.getString("WIZARD.PREV"));
    _label(_next, bundle.getString("WIZARD.NEXT"));
    _label(_finish, bundle.getString("WIZARD.FINISH"));
    _label(_cancel, bundle.getString("WIZARD.CANCEL"));
    _label(_help, bundle.getString("WIZARD.HELP"));
  }

  private static void _label(JButton button, String text)
  {
    button.setText(StringUtils.stripMnemonic(text));
    button.setMnemonic(StringUtils.getMnemonicKeyCode(text));
  }

  private void _showHelp()
  {
    if (_selected == null)
      return;
    try
    {
      HelpUtils.showHelp(_selected.getContent());
    }
    catch (HelpUnavailableException e)
    {
      // the page has no help
    }
  }

  /**
   * Follows the changes of the pages' traversal properties.
   */
  private class PageListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent event)
    {
      WizardPage page = (WizardPage)event.getSource();
      if ("content".equals(event.getPropertyName()))
      {
        // the page shows its new content in place of the old one
        _cards.remove((java.awt.Component)event.getOldValue());
        _cards.add(page.getContent(), _cardNames.get(page));
        if (page == _selected)
          ((CardLayout)_cards.getLayout()).show(_cards, _cardNames.get(page));
        _cards.revalidate();
      }
      if (page == _selected && !(page.isVisible() && page.isEnabled()))
      {
        // the selected page can no longer be shown: go on to the next one
        WizardPage other = getNextPage(page);
        if (other == null)
          other = getPreviousPage(page);
        if (other != null)
          setSelectedPage(other);
      }
      else if (_selected == null && page.isVisible() && page.isEnabled())
        setSelectedPage(getNextPage(null));
      _updateButtons();
    }
  }

  private static boolean _sWelcomeWizardPageVisible = true;

  private final List<WizardPage> _pages = new ArrayList<WizardPage>();
  private final Map<WizardPage, String> _cardNames =
    new IdentityHashMap<WizardPage, String>();
  private final JPanel _cards = new JPanel(new CardLayout());
  private final EventListenerList _listeners = new EventListenerList();
  private final PropertyChangeListener _pageListener = new PageListener();

  private final JButton _back   = new JButton();
  private final JButton _next   = new JButton();
  private final JButton _finish = new JButton();
  private final JButton _cancel = new JButton();
  private final JButton _help   = new JButton();

  private int        _nextCardName;
  private WizardPage _selected;
  private WizardPage _progressPage;
  private WizardPage _endPage;
  private int        _defaultWizardSize;
}
