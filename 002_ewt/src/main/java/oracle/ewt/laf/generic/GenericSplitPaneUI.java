/*
 * Hands a splitter the painter for its bar, picked by whether the splitter is horizontal and built
 * only once per direction into a shared static. Each bar is a filled rectangle that takes its
 * colours through FGBGColorChange. It is fixed at _SPLITTER_THICKNESS (4) along one axis and
 * wrapped in a focus painter.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.FGBGColorChange;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedSizePainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.SplitPaneUI;
import oracle.ewt.splitter.Splitter;

/**
 * The user interface delegate for EWT Splitter.
 */
public
class GenericSplitPaneUI
  extends BasicComponentUI
  implements SplitPaneUI
{
  public GenericSplitPaneUI(
    LWComponent c)
  {
    super(c);
  }
  
  /**
   * Retrieves the painter for the Splitter component.
   */
  public Painter
  getSplitterPainter(
    LWComponent c)
  {
    Painter p;

    // The cast requires a Splitter; any other component throws ClassCastException.
    if(((Splitter)c).isHorizontal())
    {
      if(_sHSplitterPainter == null)
      {
        p = new FGBGColorChange(FilledRectPainter.getPainter());
        
        _sHSplitterPainter =
          new GenericFocusPainter(
            new FixedSizePainter(p, -1, _SPLITTER_THICKNESS), true);
      }

      p = _sHSplitterPainter;
    }
    else
    {
      if(_sVSplitterPainter == null)
      {
        p = new FGBGColorChange(FilledRectPainter.getPainter());
        
        _sVSplitterPainter =
          new GenericFocusPainter(
            new FixedSizePainter(p, _SPLITTER_THICKNESS, -1), true);
      }

      p = _sVSplitterPainter;
    }

    return p;
  }

  //
  // Statics
  //

  private static final int _SPLITTER_THICKNESS = 4;

  /**
   * Shared by every instance and filled on first request, so each later call returns the same
   * painter.
   */
  private static Painter _sHSplitterPainter;
  private static Painter _sVSplitterPainter;

}
