package oracle.ewt.laf.generic;

import oracle.ewt.UIDefaults;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWScrollbar;
import oracle.ewt.painter.FGBGColorChange;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedImagePainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterTiler;
import oracle.ewt.plaf.ScrollBarUI;

/**
 * Scroll bar look built from painters that are created once and shared by every scroll bar.
 */
public class GenericScrollBarUI extends BasicComponentUI
  implements ScrollBarUI
{
  public GenericScrollBarUI(LWComponent comp)
  {
    super(comp);
  }

  /////////////////////////////////////////////////////////////////////////////
  // IMPLEMENTATION
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the painter for the "plus" button.
   */
  public Painter getIncrementPainter(LWComponent comp)
  {
    // Increment is right for horizontal bars and down for vertical ones.
    return GenericScrollArrowPainter.getPainter(
                                         (_isHorizontal(comp)
                                          ? GenericScrollArrowPainter.RIGHT_ARROW
                                          : GenericScrollArrowPainter.DOWN_ARROW)
                                        );
  }

  /**
   * Returns the painter for the "minus" button.
   */
  public Painter getDecrementPainter(LWComponent comp)
  {
    return GenericScrollArrowPainter.getPainter(
                                         (_isHorizontal(comp)
                                          ? GenericScrollArrowPainter.LEFT_ARROW
                                          : GenericScrollArrowPainter.UP_ARROW)
                                        );
  }

  /**
   * Returns the painter for the thumb (static, non-dragging).
   */
  public Painter getThumbPainter(LWComponent comp)
  {
    // Lazily built and static, so every scroll bar shares this one painter; the unsynchronized
    // check may build it twice, which is harmless.
    if (_sThumbPainter == null)
    {
      Painter basePainter = new FGBGColorChange(FilledRectPainter.getPainter(),
                                                false);

      _sThumbPainter = new GenericInsetBorderPainter(basePainter, true, false);
    }
    return _sThumbPainter;
  }

  /**
   * Returns the painter for the track ("alley") upon which the thumb sits.
   */
  public Painter getTrackPainter(LWComponent comp)
  {
    // The alley image comes from the first component's defaults and is kept for all later scroll
    // bars, even when their defaults differ.
    if (_sTrackPainter == null)
    {
      UIDefaults defaults = getUIDefaults(comp);
       _sTrackPainter = new PainterTiler(
                                new FixedImagePainter(
                                      defaults.getImage("ScrollBar.alleyImage")));
    }
    return _sTrackPainter;
  }

  /**
   * Returns the painter for the dragging version of the thumb
   */
  public Painter getThumbDragPainter(LWComponent comp)
  {
    // Dragging uses the same look as the resting thumb.
    return getThumbPainter(comp);
  }

  /**
   * Returns the painter for the block track (the track over which the thumb is
   * dragging).
   */
  public Painter getBlockTrackPainter(LWComponent comp)
  {
    return _BLOCK_TRACK_PAINTER;
  }

  private boolean _isHorizontal(LWComponent comp)
  {
    // orientation 0 is horizontal
    return (((LWScrollbar) comp).getOrientation() == 0);
  }

  private static Painter _sThumbPainter;
  private static Painter _sTrackPainter;
  private final static Painter _BLOCK_TRACK_PAINTER =
                           new FGBGColorChange(FilledRectPainter.getPainter(),
                                               true);
}
