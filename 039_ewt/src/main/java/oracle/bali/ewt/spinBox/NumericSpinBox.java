package oracle.bali.ewt.spinBox;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spin box for whole numbers between a minimum and a maximum; a value
 * set outside them is brought to the nearer bound.
 */
public class NumericSpinBox extends JSpinner
{
  public NumericSpinBox()
  {
    this(0, Integer.MAX_VALUE);
  }

  public NumericSpinBox(int minimum, int maximum)
  {
    super(new SpinnerNumberModel(minimum, minimum, Math.max(minimum, maximum), 1));
  }

  public int getIntValue()
  {
    return ((Number)getValue()).intValue();
  }

  public void setIntValue(int value)
  {
    setValue(value);
  }

  /**
   * Sets the value, brought within the minimum and the maximum.
   */
  public void setValue(long value)
  {
    long bounded = Math.max(getMinimum(), Math.min(getMaximum(), value));
    super.setValue(Integer.valueOf((int)bounded));
  }

  public int getMinimum()
  {
    return ((Number)_getModel().getMinimum()).intValue();
  }

  public void setMinimum(int minimum)
  {
    _getModel().setMinimum(minimum);
    if (getIntValue() < minimum)
      setValue(minimum);
  }

  public int getMaximum()
  {
    return ((Number)_getModel().getMaximum()).intValue();
  }

  public void setMaximum(int maximum)
  {
    _getModel().setMaximum(maximum);
    if (getIntValue() > maximum)
      setValue(maximum);
  }

  private SpinnerNumberModel _getModel()
  {
    return (SpinnerNumberModel)getModel();
  }
}
