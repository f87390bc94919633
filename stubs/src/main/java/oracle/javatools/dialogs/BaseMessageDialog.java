/* Stand-in for the IDE platform's message dialog base: a message with OK, Cancel and buttons of
   the caller's own. */
package oracle.javatools.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;

public class BaseMessageDialog extends JEWTDialog {
  private final JTextArea text = new JTextArea();

  protected BaseMessageDialog(Window parent, String title) {
    super(parent, title, BUTTON_OK | BUTTON_CANCEL);
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setOpaque(false);
    text.setColumns(40);
    setContent(text);
  }

  /** A message dialog over parent with the buttons of buttonMask (the dialog's BUTTON_ constants). */
  protected BaseMessageDialog(Window parent, String title, int buttonMask) {
    this(parent, title);
    setButtonMask(buttonMask);
  }

  /** The kind of message (information, warning, ...): it changes nothing in the stand-in's look. */
  public void setMessageType(int messageType) {
  }

  /** Shows c under the message text. */
  public void addMessageComponent(Component c) {
    JPanel panel = new JPanel(new BorderLayout(0, 6));
    panel.add(text, BorderLayout.NORTH);
    panel.add(c, BorderLayout.CENTER);
    setContent(panel);
  }

  /** A message dialog over parent (the message type decides no more than its look here). */
  public static BaseMessageDialog createMessageDialogImpl(Window parent, String title, int messageType) {
    return new BaseMessageDialog(parent, title);
  }

  public void setMessageText(String message) {
    text.setText(message);
    text.setRows(Math.max(2, message.length() / 40 + 1));
  }

  /** Makes one of the custom buttons the default one. */
  public void setDefaultCustomButton(JButton button, boolean isDefault) {
    if (isDefault) {
      getRootPane().setDefaultButton(button);
    }
  }
}
