package oracle.ewt.laf.oracle;

import oracle.ewt.laf.basic.BasicDialPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MeterUI;

/**
 * Oracle LookAndFeel class backing UI component <code>MeterUI</code>.
 * <p>
 *
 */
public class OracleMeterUI extends OracleComponentUI
  implements MeterUI
{
  /**
   * Constructor for <code>OracleMeterUI</code>.
   */
  public OracleMeterUI(LWComponent c)
  {
    super(c);
  }

  /**
   * Get <code>Painter</code> instance for the meter.
   * @param component  associated <code>LWComponent</code> instance
   *
   * @return <code>BasicDialPainter</code>
   */
  public Painter getPainter(LWComponent component)
  {
    // Every meter shares the painter returned by BasicDialPainter.
    return BasicDialPainter.getPainter();
  }
}
