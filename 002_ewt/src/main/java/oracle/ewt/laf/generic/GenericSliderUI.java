/*
 * Builds a slider's look from shared painters: a fixed-size inset filled track, stacked with the
 * tracker painter joined to a row of tick marks, all wrapped for focus and alignment. The tracker
 * painter also serves as the slider's input handler, so painting and hit handling use the same
 * object. All three painters are static, built once from the UIDefaults of the first component
 * that asks, and then reused by every slider.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.BasicSliderTrackerPainter;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.laf.basic.TickPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedSizePainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.LinePainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.plaf.SliderUI;
import oracle.ewt.slider.SliderInputHandler;

public class GenericSliderUI extends BasicComponentUI
  implements SliderUI
{
  public GenericSliderUI(LWComponent comp)
  {
    super(comp);
  }

  public SliderInputHandler getSliderInputHandler(LWComponent comp)
  {
    return _getSliderPainter(comp);
  }

  public Painter getPainter(LWComponent comp)
  {
    if (_sPainter == null)
    {
      // Called first because it also creates _sPointerPainter, whose preferred width is read just
      // below; reversing these steps would throw a NullPointerException.
      BasicSliderTrackerPainter sliderPainter = _getSliderPainter(comp);

      Painter inner =
        new AlignmentPainter(
          new FixedSizePainter(
            new GenericInsetBorderPainter(FilledRectPainter.getPainter(), false, false),
            -1, 4));

      PaintContext context = comp.getPaintContext();
      // The pointer width is split into two halves that sum to it, for example 11 gives 5 and 6,
      // and the halves are passed to the tick painter.
      int ww = _sPointerPainter.getPreferredSize(context).width;

      inner = // Laying focus down means that the LAS will not be
              // hidden by focus painting.
        new GenericFocusPainter(
        new PainterStacker(
               inner,
               new AlignmentPainter(
                     new PainterJoiner(
                           sliderPainter,
                           new DisablingPainter(
                               new TickPainter(
                                   new FixedSizePainter(
                                         new LinePainter(false, false),
                                         1,
                                         3),
                                    ww/2, (ww+1)/2),true),
                           5,
                           true))));

      _sPainter = new AlignmentPainter(inner);
    }

    return _sPainter;
  }

  private BasicSliderTrackerPainter _getSliderPainter(LWComponent comp)
  {
    if (_sSliderPainter == null)
    {
      UIDefaults defaults = getUIDefaults(comp);
      // The pointer painter is kept in its own field because getPainter needs its size, not only
      // the tracker that wraps it.
      _sPointerPainter = new ImageSetPainter(
                               new ImageStrip(
                                        defaults.getImage(
                                             "Slider.pointerStrip"),
                                        3));
      _sSliderPainter = new BasicSliderTrackerPainter(_sPointerPainter);
    }
    return _sSliderPainter;
  }

  private static Painter _sPainter;
  private static Painter _sPointerPainter;
  private static BasicSliderTrackerPainter _sSliderPainter;
}
