package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.ProgressBarPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MeterUI;

/**
 * The Generic implementation of the LAF ProgressBarUI.
 */
public class GenericProgressBarUI
  extends BasicComponentUI
  implements MeterUI
{
  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericProgressBarUI(LWComponent component)
  {
    super(component);
  }

   /**
   * @param component
   * @return the progress bar's painter
   */
  public Painter getPainter(LWComponent component)
  {
    // Uses the shared progress bar painter even though the class implements MeterUI.
    return ProgressBarPainter.getPainter();
  }
}
