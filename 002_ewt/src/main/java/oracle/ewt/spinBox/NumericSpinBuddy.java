package oracle.ewt.spinBox;

import javax.accessibility.AccessibleContext;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.iterator.Range;
import oracle.ewt.lwAWT.lwText.NumberTextField;

/*
 NumericSpinBuddy.java - buddy for NumericSpinBox.

 This class assumes that the value being manipulated is a positive
 or negative Integer. If this assumption is modified in some way,
 it might not work.
*/

class NumericSpinBuddy extends NumberTextField
                       implements SpinBuddy
{
  public NumericSpinBuddy()
  {
    setDecimal (false);
    setBorderPainter (null);
    setFill (null);
  }

  public void setValue (Object value)
  {
    // An equal value is skipped, so the text and selection are not reset.
    if (!value.equals (getNumber()))
      __setValue (value, true);
  }

  public void setRange (Range range)
  {
    // Determine digits
    boolean is_signed = (range.getLowerLimit() < 0);
    int lower_digits  = _digits (range.getLowerLimit());
    int upper_digits  = _digits (range.getUpperLimit());

    setSigned (is_signed);
    // Width is the wider limit; -100..5 needs 4 characters and -50..200 needs 3.
    setColumns (Math.max (lower_digits, upper_digits));
    setMaximumChars (Math.max (lower_digits, upper_digits));

    _range = range;
  }

  protected boolean validateNumber(Number number)
  {
    boolean result = true;

    Range range = _range;
    if (range != null)
    {
      int value = number.intValue();
      int lowerLimit = range.getLowerLimit();
      int upperLimit = range.getUpperLimit();

      // Negative values are checked only against the lower limit and positive ones only against
      // the upper. Zero always passes, and 3 passes for the range 10..20.
      if (((value < 0) && (value < lowerLimit)) ||
          ((value > 0) && (value > upperLimit)))
        result = false;
    }

    return result;
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }

  // Number of characters needed to show the value, including the sign.
  private int _digits (int value)
  {
    int digits = 0;
    if (value < 0)
    {
      value = -value;
      digits = 1;
    }

    // The do-while counts 0 as one digit.
    do
    {
      ++digits;
      value /= 10;
    }
    while (value > 0);

    return digits;
  }

  // Set value; package access so NumericSpinBox can force a display update.
  void __setValue (Object value, boolean select_text)
  {
    // value must be a Number, or the cast fails.
    setNumber ((Number)value);

    if (select_text)
      selectAll();
  }

  // Override number text field access class.
  private class Access extends NumberTextField.NumberAccess
  {
    private Access()
    {
      super();
    }

    public String getAccessibleName()
    {
      String name = super.getAccessibleName();
      // Falls back to the spin box's name when this field has none.
      return (name == null) ?
               getAccessibleParent().getAccessibleContext().getAccessibleName() :
               name;
    }

    public String getAccessibleDescription()
    {
      String desc = super.getAccessibleDescription();
      return (desc == null) ?
               getAccessibleParent().getAccessibleContext().getAccessibleDescription() :
               desc;
    }

    public Number getMinimumAccessibleValue()
    {
      return IntegerUtils.getInteger (_range.getLowerLimit());
    }

    public Number getMaximumAccessibleValue()
    {
      return IntegerUtils.getInteger (_range.getUpperLimit());
    }
  }

  Range _range;
}
