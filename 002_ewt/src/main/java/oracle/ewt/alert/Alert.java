package oracle.ewt.alert;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.ewt.button.PushButton;
import oracle.ewt.event.HelpListener;

/**
 * The <code>Alert</code> class is a modal alert window (like a dialog)
 * that lets you choose between Yes, No, Cancel, Help and
 * user defined buttons.
 *
 * <pre>
 *     Alert alert = new Alert(type, Alert.BUTTON_YES|Alert.BUTTON_NO|Alert.BUTTON_HELP);
 * </pre>
 *
 * <p>
 * Showing the alert returns the button that was pressed:
 *
 * <pre>
 *     switch (alert.runAlert())
 *     {
 *         case Alert.BUTTON_HELP:
 *             alert.showHelp();
 *             break;
 *         case Alert.BUTTON_YES:
 *             break;
 *         case Alert.BUTTON_NO:
 *             break;
 *         case Alert.BUTTON_USER:
 *             break;
 *     }
 * </pre>
 * </p>
 *
 * <p>
 * The labels of the buttons may be changed:
 *
 * <pre>
 *     alert.setButtonLabel(Alert.BUTTON_YES, "SUCCESS");
 *     alert.setButtonLabel(Alert.BUTTON_NO, "FAILURE");
 * </pre>
 * </p>
 *
 * @see BaseAlert
 * @see AlertPane
 *
 */

public class Alert extends BaseAlert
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


// ---------- Constructor and Initialization

  /**
   * Constructs a dialog of a given <b>type</b> and the specified <b>buttons</b>.
   */
  public Alert(int type, int buttons)
  {
    // A null Frame parent gives an unowned alert with an empty message.
    this((Frame)null, "", type, buttons);
  }

  /**
   * Constructs a dialog of a given <b>message</b>, <b>type</b>, and the specified <b>buttons</b>.
   */
  public Alert(String message, int type, int buttons)
  {
    this((Frame)null, message, type, buttons);
  }

  /**
   * Alert constructor.
   */
  public Alert(Frame parent, int type, int buttons)
  {
    this(parent, "", type, buttons);
  }

  public Alert(Dialog parent, String message, int type, int buttons)
  {
    // The owner is the dialog's parent cast to Frame, so a dialog whose parent is not a Frame
    // fails here.
    this((Frame)parent.getParent(), message, type, buttons);
  }

  /**
   * Alert constructor.
   */
  public Alert(Frame parent, String message, int type, int buttons)
  {
    // The pane is built by the superclass through createPane, so it exists before the listener
    // below is attached.
    super(parent, message, type);

    AlertPane pane = getAlertPane();

    //
    // Add buttons
    //
    pane.addActionListener(new ActionListener()
                           {
                             public void actionPerformed(ActionEvent ev)
                             {
                               // Any action from the pane closes the alert and records the source
                               // button for runAlert.
                               dismissAlert((Component)ev.getSource());
                             }
                           });
    // Buttons are created after the listener is in place; an empty or unknown bitmask throws
    // IllegalArgumentException.
    pane.createButtons(buttons);
  }

  /**
   * Returns the alert pane
   */
  public final AlertPane getAlertPane()
  {
    return (AlertPane)getPane();
  }

// ---------- BaseAlert Method implementation

  protected BaseAlertPane createPane(String message, int type)
  {
    return new AlertPane(message, type);
  }

// ---------- Public API

  public int runAlert()
  {
    // Show the alert
    setVisible(true);

    //
    // Whichever button was clicked should be passed back to the caller
    //
    return getAlertPane().whichButton(getPressed());
  }

  /**
   * Get the label of a button
   */
  public String getButtonLabel(int button)
  {
    return getAlertPane().getButtonLabel(button);
  }

  /**
   * Set the label of a button
   */
  public void setButtonLabel(int button, String label)
  {
    getAlertPane().setButtonLabel(button, label);
  }

  /**
   * Set the mnemonic position of a button Label
   */
  public void setButtonMnemonicIndex(int button, int index)
  {
    getAlertPane().setButtonMnemonicIndex(button, index);
  }

  /**
   * Get the mnemonic position of a button Label
   */
  public int getButtonMnemonicIndex(int button)
  {
    return getAlertPane().getButtonMnemonicIndex(button);
  }

  /**
   * Set the mnemonic character of a button Label
   */
  public void setButtonMnemonicChar(int button, char mnemonic)
  {
    getAlertPane().setButtonMnemonicChar(button, mnemonic);
  }

  /**
   * Get the mnemonic character of a button Label
   */
  public char getButtonMnemonicChar(int button)
  {
    return getAlertPane().getButtonMnemonicChar(button);
  }

  /**
   * To which button is assigned the default
   */
  public int getDefaultButton()
  {
    return getAlertPane().getDefaultButton();
  }

  /**
   * Sets the button assigned the default.
   */
  public void setDefaultButton(int button)
  {
    getAlertPane().setDefaultButton(button);
  }

  /**
   * Add a listener for the Help Event
   */
  public synchronized void addHelpListener(HelpListener listener)
  {
    getAlertPane().addHelpListener(listener);
  }

  /**
   * Remove a listener for the Help Event
   */
  public synchronized void removeHelpListener(HelpListener listener)
  {
    getAlertPane().removeHelpListener(listener);
  }

  /**
   * Add a user button that dismisses the alert when pressed.
   */
  public void addDismissButton(String label, PushButton button)
  {
    // The pane becomes the button's listener so a press is forwarded to the dismiss listener like
    // the built-in buttons.
    button.addActionListener(getAlertPane());
    getAlertPane().addUserButton(label, button);
  }

  /**
   * Add a user button that dismisses the alert when pressed.
   */
  public final void addDismissButton(PushButton button)
  {
    // The button is routed through the pane just like the labelled variant.
    button.addActionListener(getAlertPane());
    getAlertPane().addUserButton(button);
  }
}
