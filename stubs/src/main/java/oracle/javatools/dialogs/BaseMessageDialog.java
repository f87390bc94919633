/* Stand-in for the IDE platform's message dialog base: a message with OK, Cancel and buttons of
   the caller's own. */
package oracle.javatools.dialogs;

import java.awt.Window;

import javax.swing.JButton;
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
