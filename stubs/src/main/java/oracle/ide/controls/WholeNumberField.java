/* Stand-in for the IDE platform's WholeNumberField: a text field that takes only digits; its
   number is -1 while it is empty. */
package oracle.ide.controls;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class WholeNumberField extends JTextField {
  public WholeNumberField(int columns) {
    super(columns);
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
        super.insertString(fb, offset, digits(s), a);
      }

      public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
        super.replace(fb, offset, length, digits(s), a);
      }
    });
  }

  public WholeNumberField(int value, int columns) {
    this(columns);
    setNumber(value);
  }

  private static String digits(String s) {
    return s == null ? null : s.replaceAll("[^0-9]", "");
  }

  public int getNumber() {
    String t = getText().trim();
    try {
      return t.isEmpty() ? -1 : Integer.parseInt(t);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public void setNumber(int n) {
    setText(n < 0 ? "" : Integer.toString(n));
  }

  /** The number typed, null when the field is empty. */
  public Integer getValue() {
    int n = getNumber();
    return n < 0 ? null : n;
  }

  public void setValue(Integer value) {
    setNumber(value == null ? -1 : value);
  }
}
