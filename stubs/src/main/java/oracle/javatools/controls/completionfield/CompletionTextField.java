/* Stand-in for the IDE platform's CompletionTextField: a text field that offers completions. */
package oracle.javatools.controls.completionfield;

import javax.swing.JTextField;

public class CompletionTextField extends JTextField {
  private static final long serialVersionUID = 1L;
  private final transient CompletionPopupHandler popupHandler = new CompletionPopupHandler(this);

  public CompletionTextField() {
    super();
  }

  public CompletionTextField(int columns) {
    super(columns);
  }

  public CompletionPopupHandler getPopupHandler() {
    return popupHandler;
  }
}
