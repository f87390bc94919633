/*
 * Gives meters the shared progress bar painter from the basic look and a narrow inset border from
 * OracleUIUtils, and keeps no state per component.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.laf.basic.ProgressBarPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MeterUI;

public class OracleProgressBarUI extends OracleComponentUI
  implements MeterUI
{
  public OracleProgressBarUI(LWComponent c)
  {
    super(c);
  }

  public Painter getPainter(LWComponent c)
  {
    return ProgressBarPainter.getPainter();
  }


  public BorderPainter getDefaultBorderPainter(LWComponent c)
  {
    return OracleUIUtils.getNarrowInsetBorderPainter();
  }
}
