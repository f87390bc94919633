/*
 * Generic spinner delegate: the base delegate takes the component, and the spin buttons get empty
 * insets, so nothing pads them.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.plaf.SpinnerUI;
import oracle.ewt.util.ImmInsets;

public
class GenericSpinnerUI
  extends BasicComponentUI
  implements SpinnerUI
{
  public GenericSpinnerUI(
    LWComponent c)
  {
    super(c);
  }

  public ImmInsets
  getSpinButtonInsets(
    LWComponent c)
  {
    return ImmInsets.getEmptyInsets();
  }
}
