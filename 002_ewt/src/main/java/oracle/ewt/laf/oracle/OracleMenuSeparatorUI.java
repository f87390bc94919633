package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwMenu.laf.MenuSeparatorPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MenuSeparatorUI;

/**
 * Oracle LookAndFeel class backing UI component <code>MenuSeparatorUI</code>.
 * <p>
 * 
 */
public class OracleMenuSeparatorUI extends OracleComponentUI
  implements MenuSeparatorUI
{
  /**
   * Constructor for <code>OracleMenuSeparatorUI</code>.
   * <p>
   */
  public OracleMenuSeparatorUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Get <code>Painter</code> instance used to paint
   * the line part of the separator.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>Painter</code> instance used for painting
   *                   <code>component</code>
   */
  public Painter getPainter(LWComponent component)
  {
    if (_sPainter == null)
    {
      // Built lazily and shared by all menu separators; the line is inset 4 pixels from the left
      // and right edges.
      _sPainter = new FixedBorderPainter(MenuSeparatorPainter.getInstance(),
                                         _HORZ_INSET, 0, _HORZ_INSET, 0);
    }

    return _sPainter;
  }

  // Inset applied around the separator line
  private static final int _HORZ_INSET = 4;
  // Painter used to paint menu separators
  private static Painter _sPainter;
}
