/* Stand-in for the IDE platform's one-field input dialog: a modal dialog with a prompt, an input
   field (a text field unless the subclass makes another) and OK/Cancel. */
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class SimpleInputDialog {
  private final Window owner;
  private JTextComponent input;
  private String value;
  private int buttonMask = 3;

  public SimpleInputDialog(Window owner) {
    this.owner = owner;
  }

  protected JTextComponent createInputComponent() {
    return new JTextField(20);
  }

  /** Shows the dialog until OK or Cancel; true on OK, the input then being getInputValue(). */
  public boolean show(String title, String prompt, String initialValue) {
    JDialog d = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
    input = createInputComponent();
    if (initialValue != null) {
      input.setText(initialValue);
    } else if (value != null) {
      input.setText(value);
    }
    boolean[] ok = new boolean[1];
    JButton okButton = new JButton("OK");
    okButton.addActionListener(e -> {
      ok[0] = true;
      d.dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> d.dispose());
    JPanel buttons = new JPanel();
    if ((buttonMask & 1) != 0) {
      buttons.add(okButton);
    }
    if ((buttonMask & 2) != 0) {
      buttons.add(cancel);
    }
    JPanel p = new JPanel(new BorderLayout(6, 6));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(new JLabel(prompt), BorderLayout.NORTH);
    p.add(input, BorderLayout.CENTER);
    p.add(buttons, BorderLayout.SOUTH);
    d.setContentPane(p);
    d.getRootPane().setDefaultButton(okButton);
    if ((buttonMask & 2) != 0) { // Escape presses Cancel
      d.getRootPane().registerKeyboardAction(e -> cancel.doClick(), javax.swing.KeyStroke.getKeyStroke(
          java.awt.event.KeyEvent.VK_ESCAPE, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    d.pack();
    d.setLocationRelativeTo(owner);
    d.setVisible(true);
    value = ok[0] ? input.getText() : null;
    return ok[0];
  }

  /** The buttons shown: OK (1), Cancel (2), or both (3, the default). */
  public void setButtonMask(int mask) {
    buttonMask = mask;
  }

  /** The value the field starts with when show is given none. */
  public void setInputValue(String value) {
    this.value = value;
  }

  public String getInputValue() {
    return value;
  }
}
