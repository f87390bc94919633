package oracle.bali.ewt.text;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that takes digits only; text with any other character is
 * refused whole.
 */
public class NumberTextField extends JTextField
{
  public NumberTextField()
  {
    this(0);
  }

  public NumberTextField(int columns)
  {
    super(columns);
    ((AbstractDocument)getDocument()).setDocumentFilter(new DigitsOnly());
  }

  private static class DigitsOnly extends DocumentFilter
  {
    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
      throws BadLocationException
    {
      if (_digits(text))
        super.insertString(fb, offset, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
      throws BadLocationException
    {
      if (_digits(text))
        super.replace(fb, offset, length, text, attrs);
    }

    private static boolean _digits(String text)
    {
      if (text == null)
        return true;
      for (int i = 0; i < text.length(); i++)
        if (!Character.isDigit(text.charAt(i)))
          return false;
      return true;
    }
  }
}
