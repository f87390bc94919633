/*
 * Builds the slider's look as one painter tree held in static fields, so every slider using this
 * UI shares the same instances. Both getSliderInputHandler and getPainter go through
 * _getSliderPainter, which lazily loads the pointer image strip from the UI defaults and wraps it
 * in a tracker painter that also acts as the input handler. getPainter then stacks the tracker
 * over a state-colored inset track and joins a row of ticks whose end offsets come from the
 * pointer's preferred width.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicSliderTrackerPainter;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.laf.basic.TickPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.AndOrStatePainterSwitcher;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.FixedColorPainter;
import oracle.ewt.painter.FixedSizePainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.LinePainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.plaf.SliderUI;
import oracle.ewt.slider.SliderInputHandler;

public class OracleSliderUI extends OracleComponentUI
                            implements SliderUI
{
  public OracleSliderUI(LWComponent component)
  {
    super(component);
  }

  public SliderInputHandler    getSliderInputHandler(LWComponent lwComp)
  {
    return _getSliderPainter(lwComp);
  }

  public Painter getPainter(LWComponent lwComp)
  {
    if (_sPainter == null)
    {
      // This call must come first: it sets _sPointerPainter, which is read on the next lines, so
      // without it thumbIcon would be null on the first call.
      BasicSliderTrackerPainter sliderUI = _getSliderPainter(lwComp);
      
      PaintContext pContext = lwComp.getPaintContext();
      Painter thumbIcon = _sPointerPainter;
      
      // The pointer width sets the tick painter's two end offsets, width/2 and (width+1)/2; an
      // 11-pixel pointer gives 5 and 6, which still add up to the full width.
      int    iconWidth = thumbIcon.getPreferredSize(pContext).width;
      
      // The two state switchers pick the track fill by paint-state masks (2 on the outer, 1 on the
      // inner) from normal intensity, light intensity and the "Slider.unarmedTrack" color; the
      // whole tree is padded by 2 on every side before the focus and alignment wrappers.
      _sPainter = 
        new AlignmentPainter(
          new OracleFocusPainter(new FixedBorderPainter(
            new PainterJoiner(
              new FixedBorderPainter(   
                new PainterStacker(         
                  new AlignmentPainter(
                    new OracleInsetBorderPainter(
                      new AndOrStatePainterSwitcher(     
                        new FixedColorPainter(
                          FilledRectPainter.getPainter(),
                          LookAndFeel.NORMAL_INTENSITY),
                        new AndOrStatePainterSwitcher(     
                        new FixedColorPainter(
                          FilledRectPainter.getPainter(),
                          LookAndFeel.LIGHT_INTENSITY),
                        new FixedColorPainter(
                          FilledRectPainter.getPainter(),
                          "Slider.unarmedTrack"),       
                        1, 1, 0, 0),
                        2, 2, 0, 0), true)), 
                  new AlignmentPainter(sliderUI)), 0, 0, 2, 0),
              new DisablingPainter(new TickPainter(
                new FixedSizePainter(     new LinePainter(false, false),1,_TICK_HEIGHT),
                  (iconWidth)/2, (iconWidth+1)/2), true), 
            _TICK_AREA_HEIGHT, true),
            2,2,2,2) )) ;
    }
    
    // The painter is built only once, so the lwComp of later calls has no effect and the result
    // reflects the paint context and defaults of the first component asked.
    return _sPainter;
  }
  
  private BasicSliderTrackerPainter _getSliderPainter(LWComponent lwComp)
  {
    // As with _sPainter, the pointer images come from the UI defaults of whichever component
    // triggers the first call.
    if (_sSliderPainter == null)
    {
      UIDefaults uiDefaults = getUIDefaults(lwComp);
      
      _sPointerPainter = 
        new ImageSetPainter(new ImageStrip(
              uiDefaults.getImage("Slider.pointerStrip"), 5));

      
      _sSliderPainter = 
               new BasicSliderTrackerPainter( _sPointerPainter);  
    }

    return _sSliderPainter;
  }      

  /**
   * _TICK_GAP plus _TICK_HEIGHT gives the 5-pixel area joined to the track for ticks; each tick is
   * a line painter fixed at 1 by _TICK_HEIGHT.
   */
  private static final int _TICK_GAP         = 2;         
  
  private static final int _TICK_HEIGHT      = 3;
  
  private static final int _TICK_AREA_HEIGHT = _TICK_GAP+_TICK_HEIGHT;
  
  /**
   * Lazily created caches shared by all instances; they stay null until the first getPainter or
   * getSliderInputHandler call.
   */
  private static Painter _sPainter = null; 
  
  private static Painter              _sPointerPainter = null;
    
  private static BasicSliderTrackerPainter _sSliderPainter = null;
}
