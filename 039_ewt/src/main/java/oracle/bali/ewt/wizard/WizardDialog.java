package oracle.bali.ewt.wizard;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JDialog;

import oracle.bali.ewt.util.PaintUtils;
import oracle.bali.ewt.util.WindowUtils;

/**
 * <code>WizardDialog</code> is a <code>Dialog</code> containing
 * a <code>BaseWizard</code>.  Clients display a <code>WizardDialog</code> by
 * invoking {@link #runDialog()}.
 *
 * @see WizardPage#isSelected
 * @see BaseWizard
 */
public class WizardDialog extends JDialog
{
  /**
   * Creates a new <code>WizardDialog</code>.
   */
  public WizardDialog()
  {
    // With no arguments the dialog is modal, has no owner frame and no wizard; runDialog throws
    // until setWizard is called.
    this(null, (Frame) null, true);
  }

  /**
   * Creates a new <code>WizardDialog</code>.
   * @param wizard <code>BaseWizard</code> to be hosted in the new instance.
   */
  public WizardDialog(BaseWizard wizard)
  {
    this(wizard, (Frame) null, true);
  }

  /**
   * Creates a new <code>WizardDialog</code>.
   * @param wizard <code>BaseWizard</code> to be hosted in the new instance.
   * @param frame to be used as the parent of the new instance.
   */
  public WizardDialog(BaseWizard wizard, Frame frame)
  {
    this(wizard, frame, true);
  }

  /**
   * Creates a new <code>WizardDialog</code>.
   * @param wizard <code>BaseWizard</code> to be hosted in the new instance.
   * @param frame frame to be used as the parent of the new instance.
   * @param modal specifies whether the new instance <em>blocks</em>
   *        user input to other top-level windows.
   */
  public WizardDialog(BaseWizard wizard, Frame frame, boolean modal)
  {
    super(frame, "", modal);
    _init(wizard);
  }

  /**
   * Creates a new <code>WizardDialog</code>.
   * @param wizard <code>BaseWizard</code> to be hosted in the new instance.
   * @param dialog frame to be used as the parent of the new instance.
   */
  public WizardDialog(BaseWizard wizard, Dialog dialog)
  {
    this(wizard, dialog, true);
  }

  /**
   * Creates a new <code>WizardDialog</code>.
   * @param wizard <code>BaseWizard</code> to be hosted in the new instance.
   * @param dialog frame to be used as the parent of the new instance.
   * @param modal specifies whether the new instance <em>blocks</em>
   *        user input to other top-level windows.
   */
  public WizardDialog(BaseWizard wizard, Dialog dialog, boolean modal)
  {
    super(dialog, "", modal);
    _init(wizard);
  }

  /**
   * Returns the <code>BaseWizard</code> hosted in this <code>JDialog</code>.
   * @return hosted <code>BaseWizard</code>.
   */
  public BaseWizard getWizard()
  {
    return _wizard;
  }

  /**
   * Sets a new wizard <code>BaseWizard</code> to be hosted by the
   * <code>JDialog</code>.
   * @param wizard new wizard to use in this <code>JDialog</code>.
   */
  public void setWizard(BaseWizard wizard)
  {
    // The wizard cannot be swapped while it is shown, because runDialog has already put it in the
    // content pane and registered the listener.
    if (isVisible())
    {
      throw new IllegalStateException();
    }

    _wizard = wizard;
    _windowTitle.setWizard(_wizard);
  }

  /**
   * Sets the display name for the wizard task. It is used as the
   * WizardDialog's base title.
   * @see WizardWindowTitle
   */
  public void setWizardTitle(String wizardTitle)
  {
    _windowTitle.setBaseTitle(wizardTitle);
  }
  
  /**
   * Returns the base title.
   * @see #setWizardTitle(String)
   */
  public String getWizardTitle()
  {
    return _windowTitle.getBaseTitle();
  }

  /**
   * Sets the welcome page included flag.
   */
  public void setWelcomePageIncluded(boolean included)
  {
    _welcomePage = included;
  }
  
  /**
   * Returns true if the welcome page is included.
   * See {@link #setWelcomePageIncluded} method description for more
   * information.
   */
  public boolean isWelcomePageIncluded()
  {
    return _welcomePage;
  }
  
  /**
   * Sets the optional welcome page to display the first time the wizard
   * is shown.  If this is set to a non-null value, it will set the welcome
   * page included flag.
   */
  public void setWelcomeWizardPage(WelcomeWizardPage page)
  {
    _welcomeWizardPage = page;
    // Passing null also clears the included flag.
    setWelcomePageIncluded(page != null);
  }
  
  /**
   * Returns the welcome wizard page.
   */
  public WelcomeWizardPage getWelcomeWizardPage()
  {
    return _welcomeWizardPage;
  }
  
  /**
   * Sets whether this WizardDialog supports the EndOfProcess wizard page.
   */
  public void setFinishPageIncluded(boolean included)
  {
    _finishPage = included;
  }
  
  /**
   * Returns whether this WizardDialog supports the EndOfProcess wizard page.
   * See setFinishPageIncluded for more information.
   */
  public boolean isFinishPageIncluded()
  {
    return _finishPage;
  }
     
  /**
   * Returns <code>true</code> if the dialog was cancelled while
   * visible (using <b>Cancel</b> button).
   * @return <code>true</code> if dialog was cancelled.
   * @see #runDialog()
   */
  public boolean isCancelled()
  {
    return _cancelled;
  }

  /**
   * Gets the <code>Component</code> this <code>WizardDialog</code> will be
   * centered over next time it is displayed.
   *
   * @return <code>Component</code> or <code>null</code> if this
   * <code>WizardDialog</code> will be centered over its parent.
   */
  public Component getCenterOver()
  {
    return _centerOver;
  }

  /**
   * Sets the <code>Component</code> this <code>WizardDialog</code> should be
   * centered over next time it is displayed.   This method is particularly
   * useful if the parent of the <code>WizardDialog</code> (or one of the 
   * parent's ancestors) is floating (not docked).
   * <P>
   * If this method is called while this <code>WizardDialog</code> is
   * currently visible, the change will be reflected the next time the
   * dialog is displayed, but does not affect the current location.
   *
   * @param centerOver the Component this <code>WizardDialog</code> should
   * be centered over or null if this <code>WizardDialog</code> should
   * be centered over its parent.
   */
  public void setCenterOver(Component centerOver)
  {
    _centerOver = centerOver;
  }

  /**
   * Shows the <code>WizardDialog</code> and waits until the wizard is
   * exited. The return value is whether the
   * user finished the wizard. If the wizard is exited by using cancel or
   * as a result of cancelling an interior wizard then the return value will 
   * be false, otherwise it will be true.
   */
  public boolean runDialog()
  {
    return runDialog(null);
  }
  
  /**
   * Shows the <code>WizardDialog</code> and waits until the wizard is
   * exited. The return value is whether the
   * user finished the wizard. If the wizard is exited by using cancel or
   * as a result of cancelling an interior wizard then the return value will 
   * be false, otherwise it will be true. This method also takes
   * a parameter that specifies an optional Runnable that should be run
   * after the dialog is closed but before any other waiting repaints.
   */
  public boolean runDialog(final Runnable runnable)
  {
    final BaseWizard wizard = _wizard;

    // A wizard that already has a parent is refused, so the same wizard cannot sit in two
    // containers at once.
    if (isVisible() || wizard == null || wizard.getParent() != null)
    {
      throw new IllegalStateException();
    }
    
    _runnable = runnable;

    getContentPane().add(wizard, BorderLayout.CENTER);
    wizard.addWizardListener(_listener);

    // The minimum-size limit is cleared before pack so that getMinimumSize and the resize handler
    // do not keep the old size while the dialog is laid out again.
    _initialWidth = -1;
    _initialHeight = -1;

    //Even if we are calling getMinimumSize() below, we still need to
    //"reset" the minimum size so that the pack() below will shrink the
    //size of the dialog if possible.
    if (!_isInitial)
      super.setMinimumSize(_prevMinSize);

    if ((_welcomeWizardPage != null) && _welcomeWizardPage.isVisible())
    {
      // The check box state is stored so that a cancel can put it back afterwards.
      _skipNextTime = _welcomeWizardPage.isSkipNextTime();
  
      wizard.restart();
      
      if (_skipNextTime)
      {
        // Restart lands on the welcome page; when the user chose to skip it, one step forward
        // moves straight to the first real page.
        wizard.doNext();
      }
    }

    // Title updates are enabled only while the wizard is hosted, and are turned off again during
    // cleanup.
    _windowTitle.setCanUpdate(true);
    _windowTitle.updateTitle();

    pack();
    setBackground(wizard.getBackground());
    getContentPane().setBackground(wizard.getBackground());

    Component centerOver = getCenterOver();
    if (centerOver == null)
    {
      centerOver = getParent();
    }
    WindowUtils.centerWindow(this, centerOver);

    // after setting the size to pack and the location to center the
    // initial minimum size is the initial width/height.
    _initialWidth = getWidth();
    _initialHeight = getHeight();

    //Save the previous minimum size, then set the minimum size
    //to the initial size.
    _prevMinSize = isMinimumSizeSet() ? super.getMinimumSize() : null;
    // The packed size becomes the minimum; for example, a dialog packed to 600x450 can grow but
    // never drop below 600x450.
    setMinimumSize(new Dimension(_initialWidth, _initialHeight));
    _isInitial = false;

    _cancelled = false;
    // For a modal dialog this call blocks until dismissDialog hides the window.
    setVisible(true);

    // make sure we cleanup if we were modal. If not
    // modal then this is done in dismissDialog()
    if (isModal() && _wizard != null)
    {
      // The local wizard variable is used here, so cleanup targets the wizard that was added even
      // if setWizard ran while the dialog was showing.
      wizard.removeWizardListener(_listener);
      _windowTitle.setCanUpdate(false);
      getContentPane().remove(wizard);
    }
    
    // _cancelled is set by dismissDialog, so the result is true unless the dialog was closed by
    // cancelling.
    return !_cancelled;
  }

  /**
   * Sets this <code>WizardDialog</code>'s locale.
   * <p> The specified locale will be used when getLocale() is invoked.
   */
  public void setLocale(Locale locale)
  {
    _locale = locale;
  }

  /**
   * Gets this <code>WizardDialog</code>'s locale.  The returned locale is the first
   * non-null result returned by:
   * <ol>
   *   <li>this instance, if setLocale() has been invoked on this instance,
   *   <li>this instance's parent, if this instance has a parent,
   *   <li>the locale returned by the superclass
   * </ol>
   */
  public Locale getLocale()
  {
    Locale locale = _locale;
    
    if (locale != null)
      return locale;
    
    // If setLocale was never called, the owner window's locale is used before the JDialog default.
    Container parent = getParent();
    if (parent != null)
    {
      locale = parent.getLocale();
      if (locale != null)
        return locale;
    }
    return super.getLocale();
  }
  
  /**
   * Returns the WizardDialog's preferred size, computed from the
   * hosted wizard's default size if a wizard has been set.
   */
  public Dimension getPreferredSize()
  {
    if (_wizard != null)
    {
      return WizardSize.getWizardWindowSize(
          this, _wizard.getDefaultWizardSize());
    }
    
    // Without a wizard, size 0 is asked of WizardSize.
    return WizardSize.getWizardWindowSize(this, 0);
  }

  /**
   * Returns the minimum size.  Override since we don't allow
   * dialogs to be resized to smaller than their initial (packed)
   * size.
   */
  public Dimension getMinimumSize()
  {
    // The limit applies only after runDialog has set both values; -1 means it is not in force.
    if ((_initialWidth != -1) && (_initialHeight != -1))
      return new Dimension(_initialWidth, _initialHeight);
    else
      return super.getMinimumSize();
  }

  // Indicates the dialog is cancelled before runDialog can return.
  private boolean _cancelled;

  // hosted BaseWizard
  private BaseWizard _wizard;
  private WizardListener2 _listener;

  // runtime options
  private boolean _finishPage;
  private boolean _welcomePage;
  private WelcomeWizardPage _welcomeWizardPage;
  private boolean _skipNextTime;

  // title the hosted BaseWizard with the current page set by it.
  private WizardWindowTitle _windowTitle;

  // locale specificed for this instance
  private Locale _locale;

  // width of this wizard dialog when initially shown
  private int _initialWidth = -1;
  // height of this wizard dialog when initially shown
  private int _initialHeight = -1;

  // component this wizard dialog should be centered over when shown
  private Component _centerOver;

  // optional runnable after close
  private Runnable _runnable = null;
  
  // the previous min size when this wizard dialog was initially shown
  private Dimension _prevMinSize = null;
  
  // whether this is the first time this dialog has been shown
  private boolean _isInitial = true;

  // One-time code to perform initialization
  private void _init(
    BaseWizard wizard)
  {
    WindowUtils.registerWindow(this);
    _wizard = wizard;
    _listener = new WizListener();

    JComponent cp = (JComponent) getContentPane();
    cp.setLayout(new BorderLayout());
    
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK |
                 AWTEvent.WINDOW_EVENT_MASK);
    
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    _windowTitle = new WizardWindowTitle(this, wizard);
  }

  private class WizListener extends WizardAdapter
  {
    public void wizardFinished(WizardEvent ev)
    {
      WizardPage proPage = 
        WizardDialog.this._wizard.getProgressWizardPage();
      WizardPage endPage = 
        WizardDialog.this._wizard.getEndOfProcessWizardPage();
      // With no progress or end-of-process page, finishing closes the dialog at once.
      if ( proPage == null && endPage == null)
      {
        dismissDialog(false);
      }
      else
      {
        WizardPage next = 
          WizardDialog.this._wizard.getNextPage(ev.getPage());
        // The loop walks forward from the finished page; it closes the dialog only if no progress
        // or end page follows, otherwise the dialog stays open so that page can be shown.
        while (next == null || (next != proPage && next != endPage))
        {
          if (next == null)
          {
            // no progress or end-of-process page follows
            dismissDialog(false);
            break;
          }
          next = WizardDialog.this._wizard.getNextPage(next);
        }
      }
    }

    public void wizardCanceled(WizardEvent ev)
    {
      dismissDialog(true);
      // Cancelling puts back the skip setting read when the run began, discarding any toggle made
      // during the run.
      if ( WizardDialog.this._welcomeWizardPage != null )
      {
        WizardDialog.this._welcomeWizardPage.setSkipNextTime(
                                     WizardDialog.this._skipNextTime);
      }
    }

    public void wizardClosed(WizardEvent ev)
    {
      dismissDialog(false);
    }
  }
  
  /**
   * Releases owned windows, references to hosted <code>BaseWizard</code>,
   * and unregisters itself from the <code>WindowUtils</code>.
   * @see WindowUtils
   */
  public void dispose()
  {
    super.dispose();

    // A null wizard means disposal has already happened or no wizard was set, so the cleanup below
    // is skipped.
    if (_wizard == null)
      return;

    WindowUtils.unregisterWindow(this);

    _windowTitle.setWizard(null);

    getContentPane().remove(_wizard);
    _wizard.removeWizardListener(_listener);
    _wizard.dispose();

    _listener = null;
    _windowTitle = null;
    _wizard = null;
    _locale = null;
    _centerOver = null;
  }

  /**
   * Dismiss the dialog. Hides the wizard dialog, and sets the return status.
   * On Java major versions of 9 and above, an IllegalArgumentException
   * thrown while hiding the dialog is caught and hiding is retried.
   */
  protected void dismissDialog(boolean cancelledFlag)
  {
    _cancelled = cancelledFlag;
    if (isVisible())
    {
      // setVisible(false) is called to remove the modal state of the dialog.
      
      // Get the Java major version
	  String javaversion = System.getProperty("java.version");
	  // The version text is cut at the first dot and then at the first dash, for example "11.0.2"
	  // becomes 11 and "17-ea" becomes 17; a string like "1.8.0" becomes 1 and takes the older
	  // branch.
	  int dotindex = javaversion.indexOf(".");
      if(dotindex != -1)
        javaversion = javaversion.substring(0, dotindex);
      int dashindex = javaversion.indexOf("-");
      if(dashindex != -1)
        javaversion = javaversion.substring(0, dashindex);
      // Integer.parseInt throws NumberFormatException if what is left is not a plain number.
      int javaversion_int = Integer.parseInt(javaversion);
      
      if(javaversion_int >= 9)
      {
        try
        {
          setVisible(false);
        }
        catch(IllegalArgumentException je)
        {
          // On Java 9 and later, one IllegalArgumentException while hiding is caught and hiding is
          // tried once more.
          setVisible(false);
        }
      }
      else
      {
        setVisible(false);
      }

      // make sure we cleanup if we were not modal.
      if (!isModal())
      {
        _wizard.removeWizardListener(_listener);
        _windowTitle.setCanUpdate(false);
        getContentPane().remove(_wizard);
      } 

      // If the finish button was pressed, we execute our given Runnable
      // and if not, the Runnable is discarded.
      if (!_cancelled && (_runnable != null))
      {
        // The runnable runs only on a non-cancelled close, after pending repaints, and is then
        // cleared so it runs only once.
        PaintUtils.invokeAfterRepaint(_runnable);
        _runnable = null;
      }
    }

  }

  /**
   * Resizes the WizardDialog if the minimum size is different than the
   * current size. See getPreferredSize and getMinimumSize for more
   * information.
   */
  protected void processComponentEvent(final ComponentEvent ev)
  {
    super.processComponentEvent(ev);

    // see getMinimumSize and runDialog for details
    // basically this forces the WizardDialog size to be at
    // least the size of the initial dialog size.
    switch (ev.getID())
    {
      case ComponentEvent.COMPONENT_RESIZED:
        int originalWidth = getWidth();
        int width = originalWidth;
        int originalHeight = getHeight();
        int height = originalHeight;

        // A value of -1 means no size limit has been set yet, so that side is not enforced.
        if (_initialWidth != -1)
        {
          width = Math.max(_initialWidth, width);
        }

        if (_initialHeight != -1)
        {
          height = Math.max(_initialHeight, height);
        }

        if (originalWidth != width || originalHeight != height)
        {
          setSize(width, height);
        }
        break;
    }
  }

  /**
   * Process a WindowEvent and if type==WINDOW_CLOSING, then invoke the wizard
   * cancel.
   */
  protected void processWindowEvent(WindowEvent ev)
  {
    // Closing the window is routed through the wizard's cancel path rather than hiding the dialog
    // directly, since DO_NOTHING_ON_CLOSE is set.
    if ((ev.getID() == WindowEvent.WINDOW_CLOSING) && (_wizard != null))
      _wizard.__doCancelClick();

    super.processWindowEvent(ev);
  }
}
