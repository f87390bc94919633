/*
 * Provides pivot table settings: a fixed selector size of 11 and a corner painter whose alignment
 * follows the component's reading direction.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.PivotTableUI;

public class OraclePivotTableUI extends OracleComponentUI
  implements PivotTableUI
{
  public OraclePivotTableUI(LWComponent c)
  {
    super(c);
  }

  public int getSelectorSize(LWComponent c)
  {
    return 11;
  }

  public Painter getCornerPainter(LWComponent c)
  {
    // corner alignment follows the reading direction
    int align = c.getActualReadingDirection() == 1 ? 0 : 1;
    
    // Reading direction 1 maps to alignment 0, and any other value maps to 1.
    return OraclePivotCornerPainter.getPainter(align);
  }
}
