package oracle.ewt.alert;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.ewt.button.PushButton;
import oracle.ewt.event.HelpEvent;
import oracle.ewt.event.HelpListener;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.StringUtils;

/**
 * An alert pane with the standard Yes, No, Cancel and Help buttons.
 *
 */
public class AlertPane extends BaseAlertPane 
  implements ActionListener
{
  /**
   * Yes button identifier
   */
  public static final int BUTTON_YES = 1;

  /**
   * No button identifier
   */
  public static final int BUTTON_NO = 1 << 1;

  /**
   * Cancel button identifier
   */
  public static final int BUTTON_CANCEL = 1 << 2;

  /**
   * Help button identifier
   */
  public static final int BUTTON_HELP = 1 << 3;

  /**
   * Other identifier
   */
  public static final int BUTTON_USER = 0;

// ---------- Constructors & initialization

  public AlertPane(String message, int type)
  {
    super(message, type);
  }

  public AlertPane(String message, int type, int buttons)
  {
    this(message, type);
    // Buttons are created only after the base pane exists.
    createButtons(buttons);
  }

  /**
   * @param buttons Button bitmap mask
   */
  public void createButtons(int buttons)
  {
    // At least one button in this mask
    if (((buttons & _ALL_BUTTONS_MASK) == 0) || ((buttons & ~_ALL_BUTTONS_MASK) != 0))
    {
      // Rejects a mask with no built-in buttons or with unknown bits, e.g. 16 or 0.
      throw new IllegalArgumentException("Illegal button bitmask");
    }

    if ((buttons & BUTTON_YES) != 0)
    {
      _yes = createButton(BUTTON_YES, buttons);
      _yes.addActionListener(this);

      // Labels start as fixed strings; updateLocale later replaces any the caller did not set.
      addUserButton("Yes", _yes);

      // In case they never set the default button,
      // set it to the first button.
      setDefaultComponent(_yes);
      // Yes is the default when present; otherwise Cancel becomes default below, and a No-only
      // pane has none.
      _yes.setDefault(true);

      //
      // If there is no No or Cancel button, then the
      // Yes button becomes the cancel button.
      //
      if ((buttons & (BUTTON_NO | BUTTON_CANCEL)) == 0)
      {
        // With Yes alone, closing the alert counts as Yes.
        setCancelComponent(_yes);
      }
    }

    if ((buttons & BUTTON_NO) != 0)
    {
      _no = createButton(BUTTON_NO, buttons);
      _no.addActionListener(this);

      addUserButton("No", _no);

      // If no cancel button, then this is the cancel button.
      if ((buttons & BUTTON_CANCEL) == 0)
      {
        // No acts as cancel only when there is no Cancel button; Cancel always wins.
        setCancelComponent(_no);
      }
    }

    // Turn on the CANCEL button. It has to be the cancel button
    if ((buttons & BUTTON_CANCEL) != 0)
    {
      _cancel = createButton(BUTTON_CANCEL, buttons);
      _cancel.addActionListener(this);

      addUserButton("Cancel", _cancel);

      if ((buttons & BUTTON_YES) == 0)
      {
        // In case we don't have the yes button, looks
        // funny if we never set the default button.
        setDefaultComponent(_cancel);
        _cancel.setDefault(true);
      }
 
      // Set last so it overrides any earlier cancel choice made for Yes or No.
      setCancelComponent(_cancel);
    }
    
    // Turn on the HELP button.
    if ((buttons & BUTTON_HELP) != 0)
    {
      _help = createButton(BUTTON_HELP, buttons);
      _help.addActionListener(this);
      addUserButton("Help", _help);

      setHelpComponent(_help);
    }
  }

  /**
   * Get the label of a button
   */
  public String getButtonLabel(int button)
  {
    // BUTTON_USER maps to no component, so asking for its label throws a NullPointerException.
    return _whichComponent(button).getLabel();
  }

  /**
   * Set the mnemonic position of a button Label
   */
  public void setButtonMnemonicIndex(int button, int index)
  {
    _whichComponent(button).setMnemonicIndex(index);
  }

  /**
   * Get the mnemonic position of a button Label
   */
  public int getButtonMnemonicIndex(int button)
  {
    return _whichComponent(button).getMnemonicIndex();
  }

  /**
   * Set the mnemonic character of a button Label
   */
  public void setButtonMnemonicChar(int button, char mnemonic)
  {
    _whichComponent(button).setMnemonicChar(mnemonic);
  }

  /**
   * Get the mnemonic character of a button Label
   */
  public char getButtonMnemonicChar(int button)
  {
    return _whichComponent(button).getMnemonicChar();
  }

  /**
   * Set the label of a button
   */
  public void setButtonLabel(int button, String label)
  {
    // Remember that this has been set...
    _labelsSet |= button;
    // The bit is recorded so a later locale change keeps this label instead of the translated one.
    _whichComponent(button).setLabel(label);
  }

  /**
   * To which button is assigned the default
   */
  public int getDefaultButton()
  {
    return whichButton(getDefaultComponent());
  }

  /**
   * Sets the button assigned the default.
   */
  public void setDefaultButton(int button)
  {
    setDefaultComponent(_whichComponent(button));
  }

  /**
   * Add a listener for the ActionEvent
   */
  synchronized public void addActionListener(ActionListener listener)
  {
    if (_actionListeners == null)
    {
      _actionListeners = new ListenerManager();
    }
    _actionListeners.addListener(listener);
  }

  /**
   * Remove a listener for the ActionEvent
   */
  synchronized public void removeActionListener(ActionListener listener)
  {
    // Throws if no listener was ever added, because the manager is created lazily.
    _actionListeners.removeListener(listener);
  }

  /**
   * Add a listener for the Help Event
   */
  synchronized public void addHelpListener(HelpListener listener)
  {
    if (_helpListeners == null)
    {
      _helpListeners = new ListenerManager();
    }
    _helpListeners.addListener(listener);
  }

  /**
   * Remove a listener for the Help Event
   */
  synchronized public void removeHelpListener(HelpListener listener)
  {
    // Same lazy creation as the action listeners applies here.
    _helpListeners.removeListener(listener);
  }

  /**
   * @return Which of the components given this AlertPane was clicked on
   */
  public int whichButton(Component c)
  {
    // Any component that is not a built-in button, including null, is reported as BUTTON_USER.
    if (c == _yes)
    {
      return BUTTON_YES;
    }

    if (c == _no)
    {
      return BUTTON_NO;
    }

    if (c == _cancel)
    {
      return BUTTON_CANCEL;
    }

    if (c == _help)
    {
      return BUTTON_HELP;
    }
    // Must be a 'user' button
    return BUTTON_USER;
  }
  
// ---------- Interface ActionListener

  /**
   * A button was pressed. The Help button raises a help event,
   * any other button is passed on to the action listeners.
   */
  public void actionPerformed(ActionEvent ev)
  {
    // Help is turned into a help event and never reaches the action listeners, so it does not
    // dismiss the alert.
    Object obj = ev.getSource();
    if (obj == _help)
    {
      // 2000 is the help pressed event id
      processEvent(new HelpEvent(this, 2000));
    }
    else
    {
      processEvent(ev);
    }
  }
 
// ---------- Component methods

  protected void doComponentKey(Component component)
  {
    // A component key presses the button as if clicked, firing its action.
    if (component instanceof PushButton)
    {
      ((PushButton)component).simulatePush();
    }
  }

  /**
   * Override to dispatch help and action events.
   */
  protected void processEventImpl(AWTEvent evt)
  {
    if (evt instanceof HelpEvent)
    {
      processHelpEvent((HelpEvent)evt);
    }
    else if (evt instanceof ActionEvent)
    {
      processActionEvent((ActionEvent)evt);
    }
    else
    {
      super.processEventImpl(evt);
    }
  }
  
  /**
   * Process an action event
   *
   * @see #processEventImpl
   */
  protected void processActionEvent(ActionEvent ev)
  {
    if (_actionListeners == null)
    {
      return;
    }

    Enumeration e = _actionListeners.getListeners();
    if (e != null)
    {
      while (e.hasMoreElements())
      {
        ActionListener l = (ActionListener)e.nextElement();
        l.actionPerformed(ev);
      }
    }
  }

  /**
   * Process a HELP event
   *
   * @see #processEventImpl
   */
  protected void processHelpEvent(HelpEvent evt)
  {
    if (_helpListeners != null)
    {
      Enumeration e = _helpListeners.getListeners();
      if (e == null)
      {
        return;
      }
      
      // Distribute to the listeners...
      switch (evt.getID())
      {
        // Only the help-pressed id 2000 reaches listeners; other ids are dropped.
        case 2000:
          while (e.hasMoreElements())
          {
            HelpListener l = (HelpListener)e.nextElement();
            l.helpRequested(evt);
          }
          break;
          
        default:
          break;
      }
    }
    else
    {
      // Display the help
      showHelp();
    }
  }

  /**
   * Updates the labels of the buttons for the new locale.
   */
  protected void updateLocale(Locale newLocale, 
                              Locale oldLocale)
  {
    super.updateLocale(newLocale, oldLocale);

    //
    // Change the labels if they haven't set it explicitly...
    //
    ResourceBundle bundle = null;

    // Get the current state of the user's selection
    int labelsSet = _labelsSet;

    
    // Yes Button, if not set...
    if ((_yes != null) && ((labelsSet & BUTTON_YES) == 0))
    {
      bundle = _getBundle(bundle, newLocale);
      // A single positive button reads "OK" rather than "Yes" when there is no No button.
      String msg = bundle.getString(_no != null ? _YES_KEY : _OK_KEY);
      // The bundle text carries a mnemonic marker; it is stripped from the label and turned into
      // an index.
      _yes.setLabel(StringUtils.stripMnemonic(msg));
      _yes.setMnemonicIndex(StringUtils.getMnemonicIndex(msg));
    }

    // No Button, if not set
    if ((_no != null) && ((labelsSet & BUTTON_NO) == 0))
    {
      bundle = _getBundle(bundle, newLocale);
      String msg = bundle.getString(_NO_KEY);
      _no.setLabel(StringUtils.stripMnemonic(msg));
      _no.setMnemonicIndex(StringUtils.getMnemonicIndex(msg));
    }

    // Cancel Button, if not set
    if ((_cancel != null) && ((labelsSet & BUTTON_CANCEL) == 0))
    {
      bundle = _getBundle(bundle, newLocale);
      String msg = bundle.getString(_CANCEL_KEY);
      _cancel.setLabel(StringUtils.stripMnemonic(msg));
      _cancel.setMnemonicIndex(StringUtils.getMnemonicIndex(msg));
    }

    // Help Button, if not set
    if ((_help != null) && ((labelsSet & BUTTON_HELP) == 0))
    {
      // The bundle is loaded at most once per call and only if some label needs it.
      String msg = _getBundle(bundle, newLocale).getString(_HELP_KEY);
      _help.setLabel(StringUtils.stripMnemonic(msg));
      _help.setMnemonicIndex(StringUtils.getMnemonicIndex(msg));
    }
  }

  /**
   * Create a button display implementation object.
   */
  protected PushButton createButton(int type,
                                    int buttons)
  {
    // Subclasses may build a different button per type; the label is filled in later.
    return new PushButton("");
  }
  


// ---------- Private Methods

  /**
   * Lazily load the bundle.
   */
  private ResourceBundle _getBundle(ResourceBundle bundle, Locale newLocale)
  {
    if (bundle == null)
    {
      bundle =
        ResourceBundle.getBundle("oracle.ewt.alert.resource.AlertBundle",
                                 LocaleUtils.getTranslationLocale(newLocale));
    }
    return bundle;
  }

  /**
   * @param button Identifier for one of the buttons in this dialog pane
   */
  private PushButton _whichComponent(int button)
  {
    PushButton b = null;
    
    switch (button)
    {
      case BUTTON_YES:
        b = _yes;
        break;

      case BUTTON_NO:
        b = _no;
        break;

      case BUTTON_CANCEL:
        b = _cancel;
        break;

      case BUTTON_HELP:
        b = _help;
        break;
        
      case BUTTON_USER:
        b = null;
        break;

      default:
        // Combined masks such as BUTTON_YES|BUTTON_NO are not single buttons and are rejected.
        throw new IllegalArgumentException();
    }

    return b;
  }

// ---------- Private Data Members

  // Buttons
  private PushButton _yes;
  private PushButton _no;
  private PushButton _cancel;
  private PushButton _help;
  // Help events
  private ListenerManager _helpListeners;
  // Action events
  private ListenerManager _actionListeners;
  
  // Which buttons were set explicitly in AlertPane.
  private int _labelsSet;
  
  // Mask of all buttons
  private static final int _ALL_BUTTONS_MASK =
    BUTTON_YES | BUTTON_NO | BUTTON_CANCEL | BUTTON_HELP;

  // Labels used for localization:
  private static final String _YES_KEY    = "YES";
  private static final String _OK_KEY     = "OK";
  /**
   * These are keys into AlertBundle, not displayed text.
   */
  private static final String _CANCEL_KEY = "CANCEL";
  private static final String _NO_KEY     = "NO";
  private static final String _HELP_KEY   = "HELP";  
}
