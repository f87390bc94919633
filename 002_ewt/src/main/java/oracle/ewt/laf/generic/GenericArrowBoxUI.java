package oracle.ewt.laf.generic;

import java.awt.Graphics;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AbstractWrappingPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FGBGColorChange;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.FixedAlignmentPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.SpinButtonUI;
import oracle.ewt.scrolling.arrowBox.ArrowBox;
import oracle.ewt.util.ImmInsets;

/**
 * ArrowBoxUI implementation for the "generic" LAF.
 * 
 */
public class GenericArrowBoxUI extends BasicComponentUI
                               implements SpinButtonUI
{
  public GenericArrowBoxUI(LWComponent component)
  {
    super(component);
  }

  public Painter getIncrementPainter(LWComponent list)
  {
    return _getCachedPainter(list, true);
  }

  public Painter getDecrementPainter(LWComponent list)
  {
    return _getCachedPainter(list, false);
  }

  /**
   * Helper method for getting increment/decrement buttons painter.  It will
   * either return a cached one (previously generated for this type of
   * direction and increment/decrement) or generate a new one (caching it
   * for later use).
   */
  private Painter _getCachedPainter(LWComponent box, boolean isIncrement)
  {
                 
    //Check the orientation (1 is vertical)
    boolean vertical = (((ArrowBox)box).getOrientation() == 1);  

    // Figure out the image index
    int index = 0;
    if (isIncrement) 
      index++; // Increment arrows point right or up
    if (vertical)
      index += 2; // Vertical arrows follow the horizontal ones
    
    // Painters are cached statically by index, so the first component's UIDefaults images serve
    // all later boxes.
    Painter painter = _sArrowPainters[index];  
    
     //If painter is null, build one
    if (painter == null)
    {
      UIDefaults defs = getUIDefaults(box);

       // Construct a painter which aligns the image and adds
       // 2 pixel insets.
       
       int horizAlignment = 1;
       // Vertical arrows swap the alignments so the image sits on the other axis.
       int vertAlignment  = 2;
       
       //If vertical set the alignments
       if (vertical)
       {
         horizAlignment = 2;
         vertAlignment  = 1;
       }  
       
       FixedBorderPainter arrowPainter = new FixedBorderPainter(
                        new ImageSetPainter(
                                            new SynthesizingImageSet(defs.getImage(_IMAGE_NAMES[index]),
                                                                     1)),
                                         horizAlignment, vertAlignment, 2, 2);        

      // Wrap in a BorderFill to paint over the navigation buttons with
      // the background color.
      painter = new BorderFill(
                               // Paint a button-style border...
                               new GenericButtonPainter(
                                    new FixedAlignmentPainter(arrowPainter)),                             
                               // ...with a rectangular background color fill
                               _FILLED_PAINTER);
      // Unsynchronized; concurrent first calls may each build a painter, and the last one stored
      // wins.
      _sArrowPainters[index] = painter;
    }

    return painter;
  }      

  /**
   * Painter which paints the filled rectangle on the inside
   * of a BorderPainter to get the background color under
   * the navigation buttons.
   */
  private static class BorderFill extends AbstractWrappingPainter
  {
    public BorderFill(
      BorderPainter border,
      Painter fill)
    {
      super(border);
      _border = border;
      _fill = fill;
    }

    public void paint(
      PaintContext context,
      Graphics g,
      int x1,
      int y1,
      int x2,
      int y2)
    {
      ImmInsets fillInsets = _border.getFillInsets(context);
      // The fill is painted first inside the border's fill insets so the border draws over its
      // edge.
      _fill.paint( 
        context, g,
        x1 + fillInsets.left,
        y1 + fillInsets.top,
        x2 - (fillInsets.left + fillInsets.right),
        y2 - (fillInsets.top + fillInsets.bottom));
      _border.paint(context, g, x1, y1, x2, y2);
    }
    
    public Painter getPainterAt(PaintContext context, 
                                int width,
                                int height,
                                int x, int y,
                                Painter painter)
    {
      // points outside the bounds do not fall into the painter
      if (x < 0 || y < 0 || x >= width || y >= height)
        painter = null;
      else
        painter = this;
      
      return painter;
    }      
    
    private BorderPainter _border;
    private Painter _fill;
  }          
  
  // Array of decorated arrows; store up to
  // four because we have two buttons (inc/dec) by two directions
  private static Painter[] _sArrowPainters = new Painter[4];
   
  // Names of decorated arrow images; painters use index into _IMAGE_NAMES
  // for look-up
  private static final String[] _IMAGE_NAMES = 
  {"SpinButton.leftArrow",  "SpinButton.rightArrow",
   "SpinButton.downArrow", "SpinButton.upArrow"  };
  
  // The filled painter for decorated navigation buttons
  private static final Painter _FILLED_PAINTER =
    new FGBGColorChange(FilledRectPainter.getPainter());
    
}
