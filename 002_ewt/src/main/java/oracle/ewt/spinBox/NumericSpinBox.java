package oracle.ewt.spinBox;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.button.SpinAccelerator;
import oracle.ewt.iterator.NumericIterator;
import oracle.ewt.iterator.Range;
import oracle.ewt.iterator.WrappingNumericIterator;

//@xrefs interface SpinBuddy
//@xrefs class NumberTextField

/**
 * The <CODE>NumericSpinBox</CODE> class implements a <CODE>SpinBox</CODE> that
 * allows the user to enter an integer value in a given range.
 *
 * @see oracle.ewt.spinBox.SpinBox
 * @see oracle.ewt.spinBox.SpinBuddy
 */

public class NumericSpinBox extends SpinBox
{
  /**
   * Constructor for a <CODE>NumericSpinBox</CODE> where the lower and upper
   * limits of the <CODE>Range</CODE> are set to be zero.
   */
  public NumericSpinBox()
  {
    // A range of 0..0 allows only the value 0.
    this ((int)0, (int)0);
  }

  /**
   * Constructor for a <CODE>NumericSpinBox</CODE> with lower and upper integer
   * limits for the underlying <CODE>Range</CODE>.
   *
   * @param lower The <CODE>int</CODE> lower bound of the <CODE>Range</CODE>.
   * @param upper The <CODE>int</CODE> upper bound of the <CODE>Range</CODE>.
   */
  public NumericSpinBox (int lower,
                         int upper)
  {
    super (new NumericSpinBuddy(),
           new NumericIterator (new Range (lower, upper)));

    // The cast holds because the constructor passed a NumericSpinBuddy.
    NumericSpinBuddy buddy = (NumericSpinBuddy)getSpinBuddy();
    // Gives the buddy its sign and column width from the range.
    buddy.setRange (getRange());

    // Add relevant listeners
    Listener listener = new Listener();
    buddy.addTextListener (listener);
    buddy.addFocusListener (listener);

    // Set a default accelerator
    _defaultAccelerator (getRange());
  }

  /**
   * Get the current value as an <CODE>int</CODE>.
   */
  public int getIntValue()
  {
    return ((Number)getValue()).intValue();
  }

  /**
   * Set the current value through the iterator.
   */
  public void setIntValue (int number)
  {
    // The iterator is only touched when the value changes; setIterator is called again with the
    // same object so the new value takes effect.
    if (number != getIntValue())
    {
      NumericIterator iterator = (NumericIterator)getIterator();
      iterator.setValue (number);
      setIterator (iterator);
    }
  }

  /**
   * Returns the <CODE>isWrapping</CODE> state in the <CODE>NumericSpinBox</CODE>.
   *
   * @return <CODE>True</CODE> if the the <CODE>NumericSpinBox</CODE> cycles on
   * reaching the end of its range and <CODE>false</CODE> if the value
   * stops at the ends of its range.
   */
  public boolean isWrapping()
  {
    return _wrapping;
  }

  /**
   * Set Wrapping in spin box.  This will cause the <CODE>NumericSpinBox</CODE>
   * to cycle on reaching the end of its range or stop at the ends.
   *
   * @param wrapping The <CODE>boolean</CODE> value to set the wrapping state in
   * the <CODE>NumericSpinBox</CODE>.
   */
  public void setWrapping (boolean wrapping)
  {
    if (wrapping != isWrapping())
    {
      _wrapping = wrapping;
      // Rebuilds the iterator on the same range so it becomes wrapping or non-wrapping.
      setRange (getRange());
    }
  }

  /**
   * Return range for spin box.
   *
   * @return The <CODE>Range</CODE> object for this <CODE>NumericSpinBox</CODE>.
   */
  public Range getRange()
  {
    NumericIterator iterator = (NumericIterator)getIterator();
    return iterator.getRange();
  }

  /**
   * Sets the <CODE>Range</CODE> object for the <CODE>NumericSpinBox</CODE>.
   *
   * @param range The <CODE>Range</CODE> object to be set.
   */
  public void setRange (Range range)
  {
    NumericIterator iterator;

    // Set the new range in the iterator
    if (isWrapping())
      iterator = new WrappingNumericIterator (range);
    else
      iterator = new NumericIterator (range);
    // Read before the new iterator is installed; the old value is kept only if the new range still
    // contains it.
    int value = getIntValue();
    if (range.inRange (value))
      iterator.setValue (value);
    setIterator (iterator);

    // Set a default accelerator
    _defaultAccelerator (range);

    // Set the range to set the size.
    NumericSpinBuddy buddy = (NumericSpinBuddy)getSpinBuddy();
    // Resizes the buddy so the widest limit, including its sign, fits.
    buddy.setRange (range);
  }

  /**
   * This retrieves the minimum <CODE>int</CODE> value allowed for this
   * <CODE>NumericSpinBox</CODE>. This value will be the lower limit of
   * the underlying <CODE>Range</CODE> object.
   *
   * @return The <CODE>int</CODE> minimum value that the <CODE>NumericSpinBox</CODE>
   * can have as entered by the user.
   */
  public final int getMinimum()
  {
    return getRange().getLowerLimit();
  }

  /**
   * This sets the minimum <CODE>int</CODE> value allowed for this
   * <CODE>NumericSpinBox</CODE>. This value will be the lower limit of
   * the underlying <CODE>Range</CODE> object. If the new minimum value set is
   * greater than the maximum then the new minimum becomes the maximum also.
   *
   * @param minimum The minimum <CODE>int</CODE> value to be set for the
   * <CODE>NumericSpinBox</CODE>.
   */
  public final void setMinimum (int minimum)
  {
    int maximum = getRange().getUpperLimit();
    // For example, range 5..10 with setMinimum(20) becomes 20..20.
    if (maximum < minimum)
      maximum = minimum;
    Range range = new Range (minimum, maximum);
    setRange (range);
  }

  /**
   * This retrieves the maximum <CODE>int</CODE> value allowed for this
   * <CODE>NumericSpinBox</CODE>. This value will be the upper limit of
   * the underlying <CODE>Range</CODE> object.
   *
   * @return The <CODE>int</CODE> maximum value that the <CODE>NumericSpinBox</CODE>
   * can have as entered by the user.
   */
  public final int getMaximum()
  {
    return getRange().getUpperLimit();
  }

  /**
   * This sets the maximum <CODE>int</CODE> value allowed for this
   * <CODE>NumericSpinBox</CODE>. This value will be the upper limit of
   * the underlying <CODE>Range</CODE> object. If the new maximum value set is
   * less than the minimum then the new maximum becomes the minimum also.
   *
   * @param maximum The maximum <CODE>int</CODE> value to be set for the
   * <CODE>NumericSpinBox</CODE>.
   */
  public final void setMaximum (int maximum)
  {
    int minimum = getRange().getLowerLimit();
    // For example, range 5..10 with setMaximum(2) becomes 2..2.
    if (minimum > maximum)
      minimum = maximum;
    Range range = new Range (minimum, maximum);
    setRange (range);
  }

  /**
   * Read the current value from the buddy and constrain the value.
   */
  void _regetValue (boolean limit)
  {
    try
    {
      NumericSpinBuddy buddy = (NumericSpinBuddy)getSpinBuddy();
      Number number = buddy.getNumber();
      if (number != null)
      {
        int number2 = number.intValue();
        boolean wasClipped = false;
        // Clipping happens only on focus loss, and only against the minimum; while typing, values
        // below it are passed through as they are.
        if (limit)
          if (number2 < getMinimum())
          {
            wasClipped = true;
            number2 = getMinimum();
          }

        // Read before setIntValue so an unchanged clipped value can be detected.
        int oldNumber = getIntValue();

        setIntValue (number2);

        // If clipping was done but caused no changes then we know that the
        // clipped value is the same as what was already there.  So just
        // force the display to update.
        if (wasClipped && (oldNumber == number2))
          buddy.__setValue (IntegerUtils.getInteger (number2), !limit);
      }
    }
    catch (IllegalArgumentException ex)
    {
      // Invalid values are ignored.
    }
  }

  private void _defaultAccelerator (Range range)
  {
    setAccelerator (SpinAccelerator.createDefaultAccelerator (range.getUpperLimit() - range.getLowerLimit()));
  }


//
// variables
//
  // Set if the spin is wrapping or not
  private boolean _wrapping = false;


  // Listen to text events
  private class Listener extends FocusAdapter implements TextListener
  {
    // Check for bad range on loss of focus
    public void focusLost (FocusEvent event)
    {
      _regetValue (true);
    }

    // Get new value
    public void textValueChanged (TextEvent event)
    {
      // Typing updates the value without clipping to the minimum.
      _regetValue (false);
    }
  }
}
