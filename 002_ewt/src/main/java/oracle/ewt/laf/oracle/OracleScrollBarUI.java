/*
 * Supplies scrollbar painters. Arrow painters are looked up in UI defaults under a name chosen
 * from the bar's orientation. instantiate builds those entries on request: a painter key yields an
 * ImageSetPainter over the matching image set, and a set key yields an ImageStrip cut from the
 * matching strip image with the shared mask. Thumb and track painters are built once in the static
 * initializer and shared by every scrollbar.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWScrollbar;
import oracle.ewt.painter.FGBGColorChange;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ScrollBarUI;

/**
 * Implements Oracle UI for scrollbars.
 */
public class OracleScrollBarUI extends OracleComponentUI
    implements ScrollBarUI
{
  public OracleScrollBarUI (LWComponent c)
  { 
    super (c);    
  }

  public Painter getIncrementPainter (LWComponent c)
  {  
    // Orientation 0 counts as horizontal, so the increment arrow points right; any other
    // orientation points it down.
    String painterName = _isHorizontal (c) ? "RightScrollPainter" : 
                                             "DownScrollPainter";
    return getUIDefaults (c).getPainter (painterName);
  }

  public Painter getDecrementPainter (LWComponent c)
  {  
    String painterName = _isHorizontal (c) ? "LeftScrollPainter" : 
                                             "UpScrollPainter";
    return getUIDefaults (c).getPainter (painterName);
  }

  public Painter getThumbPainter (LWComponent c)
  { 
    return _isHorizontal (c) ? _sHThumbPainter : _sVThumbPainter;
  }

  public Painter getTrackPainter (LWComponent c)
  {
    return _sTrackPainter;
  }

  /**
   * A dragged thumb is painted exactly like a resting one.
   */
  public Painter getThumbDragPainter (LWComponent c)
  {
    return getThumbPainter (c);
  }
  
  public Painter getBlockTrackPainter (LWComponent c)
  {
    return _sBlockTrackPainter;
  }
  
  /**
   * Returns the painters and image strips used by the arrow buttons.
   */
  public static Object instantiate (UIDefaults defaults,
                                    Object     key,
                                    String     className)
  {
    // Any key not listed falls through and returns null. A painter key reads its set, for example
    // UpScrollSet, from the same defaults, and that set is an entry this method can also build
    // from the UpScrollStrip image.
    Object value = null;

    if (key.equals ("UpScrollPainter"))
    {
      value = new ImageSetPainter (defaults.getImageSet ("UpScrollSet"));
    }
    else if (key.equals("UpScrollSet"))
    {
      value = new ImageStrip (defaults.getImage ("UpScrollStrip"), _IMAGE_MASK);
    }
    else if (key.equals("DownScrollPainter"))
    {
      value = new ImageSetPainter (defaults.getImageSet ("DownScrollSet"));
    }
    else if (key.equals ("DownScrollSet"))
    {
      value = new ImageStrip (defaults.getImage ("DownScrollStrip"), 
                                _IMAGE_MASK);
    }
    else if (key.equals("RightScrollPainter"))
    {
      value = new ImageSetPainter (defaults.getImageSet ("RightScrollSet"));
    }
    else if (key.equals ("RightScrollSet"))
    {
      value = new ImageStrip (defaults.getImage ("RightScrollStrip"), 
                                _IMAGE_MASK);
    }
    else if (key.equals("LeftScrollPainter"))
    {
      value = new ImageSetPainter (defaults.getImageSet ("LeftScrollSet"));
    }
    else if (key.equals ("LeftScrollSet"))
    {
      value = new ImageStrip (defaults.getImage ("LeftScrollStrip"), 
                                _IMAGE_MASK);
    }
    
    return value;
  }
  
  private boolean _isHorizontal (LWComponent c)
  {
    // Requires an LWScrollbar; any other component fails the cast.
    return ((LWScrollbar) c).getOrientation () == 0;
  }

  private static final int _IMAGE_MASK = 0x0007;

  // Shared painter instances
  private static Painter _sHThumbPainter;
  private static Painter _sVThumbPainter;
  private static Painter _sTrackPainter;
  private static Painter _sBlockTrackPainter;
  /**
   * Runs once at class load, so these painters exist before any UI instance asks for them.
   */
  static
  {
    _sHThumbPainter = new OracleThumbPainter (true);
    _sVThumbPainter = new OracleThumbPainter (false);

    // The track and block-track painters wrap the same filled-rectangle painter and differ only in
    // the flag passed to FGBGColorChange.
    Painter p = new FGBGColorChange (OracleUIUtils.getFilledRectanglePainter (), 
                                       false);
    _sTrackPainter = p;

    p = new FGBGColorChange (OracleUIUtils.getFilledRectanglePainter (), true);
    _sBlockTrackPainter = p;
  } 
}
