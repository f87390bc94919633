/*
 * Gives every splitter one of two shared OracleSplitPanePainter instances, horizontal or vertical,
 * each created on first request and kept in a static field for all split panes.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.SplitPaneUI;
import oracle.ewt.splitter.Splitter;

public class OracleSplitPaneUI extends OracleComponentUI
                               implements SplitPaneUI
{
  public OracleSplitPaneUI(LWComponent component)
  {
    super(component);
  }

  public Painter getSplitterPainter(LWComponent component)
  {
    // The component must be a Splitter; the cast throws for any other type.
    if (((Splitter)component).isHorizontal())
    {
      if(_sHSplitterPainter == null)
        _sHSplitterPainter = new OracleSplitPanePainter(true);

      return _sHSplitterPainter;
    }
    else
    {
      if(_sVSplitterPainter == null)
        _sVSplitterPainter = new OracleSplitPanePainter(false);

      return _sVSplitterPainter;
    }
  }

  private static final int    _SPLITTER_THICKNESS = 7;

  private static Painter      _sHSplitterPainter;

  private static Painter      _sVSplitterPainter;
}
