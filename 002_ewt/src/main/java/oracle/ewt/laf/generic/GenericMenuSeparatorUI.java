package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwMenu.laf.MenuSeparatorPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MenuSeparatorUI;

/**
 * The generic implementation of the LAF MenuSeparatorUI.
 */
public class GenericMenuSeparatorUI
  extends BasicComponentUI
  implements MenuSeparatorUI
{
  /**
   * Created lazily and shared by every separator; the check-then-set is not synchronized.
   */
  private static Painter _sPainter;
  /**
   * Left and right inset in pixels, so the line stops short of the menu edges.
   */
  private static final int _HORZ_INSET = 4;

  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericMenuSeparatorUI(LWComponent component)
  {
    super(component);
  }

  /**
   * @param component
   * @return the MenuSeparator's painter (never returns null)
   */
  public Painter getPainter(LWComponent component)
  {
    if (_sPainter == null)
      _sPainter = new FixedBorderPainter(MenuSeparatorPainter.getInstance(),
                                         _HORZ_INSET, 0,
                                         _HORZ_INSET, 0);
    return _sPainter;
  }
}
