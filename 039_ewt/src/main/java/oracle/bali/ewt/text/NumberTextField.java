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

  /**
   * The type of number the field holds: an integer type (Integer, Long, ...) takes digits only,
   * any other a decimal point as well.
   */
  public void setDataType(Class<? extends Number> type)
  {
    _decimal = !(type == Integer.class || type == Long.class || type == Short.class || type == Byte.class);
  }

  /** Whether a leading minus sign is taken. */
  public void setSigned(boolean signed)
  {
    _signed = signed;
  }

  private boolean _decimal;
  private boolean _signed;

  private class DigitsOnly extends DocumentFilter
  {
    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
      throws BadLocationException
    {
      if (_accepts(fb, offset, 0, text))
        super.insertString(fb, offset, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
      throws BadLocationException
    {
      if (_accepts(fb, offset, length, text))
        super.replace(fb, offset, length, text, attrs);
    }

    private boolean _accepts(FilterBypass fb, int offset, int length, String text)
      throws BadLocationException
    {
      if (!_digits(text))
        return false;
      String current = fb.getDocument().getText(0, fb.getDocument().getLength());
      String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
      return result.lastIndexOf('-') <= 0 && result.indexOf('.') == result.lastIndexOf('.');
    }

    private boolean _digits(String text)
    {
      if (text == null)
        return true;
      for (int i = 0; i < text.length(); i++)
      {
        char c = text.charAt(i);
        if (!Character.isDigit(c) && !(_decimal && c == '.') && !(_signed && c == '-'))
          return false;
      }
      return true;
    }
  }
}
