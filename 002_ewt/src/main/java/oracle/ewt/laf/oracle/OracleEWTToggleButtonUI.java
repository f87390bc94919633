package oracle.ewt.laf.oracle;

import oracle.ewt.button.ToggleButton;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.ToggleButtonUI;

public class OracleEWTToggleButtonUI extends OracleComponentUI
                                    implements ToggleButtonUI
{
  public OracleEWTToggleButtonUI (LWComponent component)
  {
    super(component);
  }

  /**
   * Gets the Painter to use when drawing the component's contents.
   * @param component The component to paint
   * @return The Painter
   */
  public Painter getPainter(LWComponent component)
  {
    ToggleButton button = (ToggleButton)component;
    
    // Buttons with an image set in their paint data get text and image joined with a 3 pixel gap;
    // the rest get text only.
    if (_hasImageSet(button))
    {
      Painter painter = _sImageSetAndTextPainter;
      if (painter == null)
      {
        painter = new AlignmentPainter(
                       new PainterJoiner(
                                OracleUIUtils.getSingleLineTextPainter(),
                                OracleUIUtils.getImageSetPainter(),
                                3));
        // The joined painter is cached in a static field and shared by all toggle buttons.
        _sImageSetAndTextPainter = painter;
      }
      
      return painter;
    }
    
    return OracleUIUtils.getSingleLineTextPainter();
  }
  
  /**
   * Gets the BorderPainter to use when drawing the 
   * default border of this component.
   * @param component The component to paint
   * @return The BorderPainter
   */
  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    if (_sBorderPainter == null)
    {
      // The focus painter is inset 2 pixels left and right, then wrapped in the toggle button
      // border; built once and shared.
      _sBorderPainter = new OracleToggleButtonPainter(
        new FixedBorderPainter(new OracleFocusPainter(null), 0, 2, 0, 2));
    }
   
    return _sBorderPainter; 
    
  }
  
  
  private boolean _hasImageSet(ToggleButton button)
  {
    return (button.getPaintContext().getPaintData(PaintContext.IMAGESET_KEY) != null);
  }
  
  private static Painter _sImageSetAndTextPainter;

  private static BorderPainter _sBorderPainter; 
  
 
}
