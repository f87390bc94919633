/*
 * Gives spinners one shared spin box border painter and picks the spin button insets by the
 * component's actual alignment.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.plaf.SpinnerUI;
import oracle.ewt.util.ImmInsets;

public class OracleSpinnerUI extends OracleComponentUI
                             implements SpinnerUI
{
  public OracleSpinnerUI(LWComponent component)
  {
    super(component);
  }

  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    return _BORDER;
  }


  /**
   * The two insets mirror each other: the 1 and -1 trade places between the second and fourth
   * values.
   */
  public ImmInsets getSpinButtonInsets(LWComponent component)
  {
    // alignment 2 uses the right-to-left insets
    if (component.getActualAlignment() == 2)
      return _R2L_SPIN_INSETS;
    else
      return _SPIN_INSETS;
  }


  private static final BorderPainter _BORDER = new SpinBoxBorderPainter();
  private static final ImmInsets     _SPIN_INSETS = new ImmInsets(0,1,0,-1 );
  private static final ImmInsets     _R2L_SPIN_INSETS = new ImmInsets(0,-1,0,1 );
}
