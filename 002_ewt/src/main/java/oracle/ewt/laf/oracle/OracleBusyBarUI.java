/*
 * Gives busy-bar meters a painter that stacks the shared busy-bar painter with a text painter; it
 * is built on first request and kept in a static field shared by every component.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.MeterUI;

public class OracleBusyBarUI
  extends OracleComponentUI
  implements MeterUI
{
  //
  // Static Fields
  //

  static private Painter _sPainter;

  //
  // Constructor
  //

  public OracleBusyBarUI(LWComponent component)
  {
    super(component);
  }

  //
  // MeterUI Implementation
  //

  public Painter getPainter(LWComponent component)
  {
    if (_sPainter == null)
        _sPainter = new PainterStacker(OracleBusyBarPainter.getPainter(), new TextPainter());

    return _sPainter;
  }
}
