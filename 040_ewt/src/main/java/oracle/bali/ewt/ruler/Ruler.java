package oracle.bali.ewt.ruler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

import oracle.bali.ewt.elaf.EWTRulerUI;
import oracle.bali.ewt.graphics.GraphicUtils;
import oracle.bali.ewt.scrolling.ScrollableComponent;

//-------------------------------------------------------------------------------
// Ruler
//-------------------------------------------------------------------------------
/**
 * Rulers count and measure the number of screen pixels.  Rulers are
 * scrollable components.
 *
 * @see oracle.bali.ewt.ruler.RulerStyle 
 */
public class Ruler 
  extends ScrollableComponent
  implements Accessible
{    
  /**
   * Represents an position that is outside the visible marker range.
   * Setting the marker position to this constant causes the marker to
   * be hidden in the <code>Ruler</code>.
   * @see #setMarkerPosition
   */
  static public final int MARKER_NOT_VISIBLE = -1;

  /**
   * Creates a new horizontal <code>Ruler</code>.
   */
  public Ruler()
  {
    // orientation 0 is horizontal
    this(0);
  }

  /**
   * Creates a new <code>Ruler</code>.
   * @param orientation whether this ruler is horizontal or vertical
   */
  public Ruler(
    int orientation)
  {
    // Setup orientation
    _orientation = orientation;

    // turn off the marker
    _markerPosition = -1;
    
    // Starts unscrolled so the zero tick lines up with the leading edge of the canvas.
    _scrollPosition = 0;
    
    // set the default values
    _showNumbers = true;
    
    // Each numbered tick shows its tick index times this value, divided by the smallest tick
    // frequency; 1 labels ticks 1, 2, 3.
    _increment = 1;

    // Must run after the fields are set, since installing the UI may query orientation and other
    // properties.
    updateUI();
  }

  //-------------------------------------------------------------------------------
  // getScrollPosition
  //-------------------------------------------------------------------------------
  /**
   * Retrieves the scroll position.  The scroll position is the pixel value that the
   * visible ruler is scrolled from the zero point.
   * @return int
   */
  public int getScrollPosition()
  {
    return _scrollPosition;
  }


  //-------------------------------------------------------------------------------
  // getMarkerPosition
  //-------------------------------------------------------------------------------
  /**
   * Retrieves the marker position. The marker is a vertical line on
   * the Ruler used to display the position of something.
   * The position is the number of pixels
   * from the first scaled tick the marker is drawn. Value is
   * only relevant when the ruler is scaled.   Note that the default
   * return of this API is the special value <code>MARKER_NOT_VISIBLE</code>, which causes
   * the marker to not be drawn on screen.
   *
   * @return int
   */
  public int getMarkerPosition()
  {
    return _markerPosition;
  }

  //-------------------------------------------------------------------------------
  // getRulerStyle
  //-------------------------------------------------------------------------------
  /**
   * Retrieve the style used to draw ticks.
   *
   * @return the <code>RulerStyle</code> used to control how tick marks are drawn
   */
  public RulerStyle getRulerStyle()
  {
    // Return inches if the user has not specified a measurement scheme
    if (_rulerStyle == null)
      _rulerStyle = RulerStyle.getInches();
    
    return _rulerStyle;
  }


  //-------------------------------------------------------------------------------
  // getOrientation
  //-------------------------------------------------------------------------------
  /**
   * Determine if this is a horizontal or vertical ruler. 
   * Returns whether ruler is horizontal or vertical ruler.
   * @return the orientation, 0 for horizontal
   */
  public int getOrientation()
  {
    return _orientation;
  }


  //-------------------------------------------------------------------------------
  // getShowNumbers
  //-------------------------------------------------------------------------------
  /**
   * Determine if the numbers are painted on the ruler.
   *
   * @return boolean
   */
  public boolean getShowNumbers()
  {
    return _showNumbers;
  }

  //-------------------------------------------------------------------------------
  // setMeasurementScheme
  //-------------------------------------------------------------------------------
  /**
   * Sets the measurement scheme used by the ruler to display tick marks.
   * A ruler style defines how a component draws tick marks for a given
   * measurement scheme such as inches or centimeters. More than one
   * ruler can use the same ruler style.
   * @param rulerStyle
   * @see #setShowNumbers(boolean)
   */
  public void setRulerStyle(
    RulerStyle rulerStyle)
  {
    // Identity comparison, so passing an equal but distinct style still fires the change and
    // repaints.
    if (rulerStyle == _rulerStyle)
      return;
    
    Object oldValue = _rulerStyle;

    // Change the reference to our new style
    _rulerStyle = rulerStyle;
    
    // fire a property change for accessibility support
    AccessibleContext accessibleContext = this.accessibleContext;
    // The accessible context is created lazily; no event is fired until a client has asked for it.
    if(accessibleContext != null)
      accessibleContext.firePropertyChange(
          AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, 
          oldValue, _rulerStyle);
    
    // Redraw the ruler
    repaintInterior();
  }


  //-------------------------------------------------------------------------------
  // setOrientation
  //-------------------------------------------------------------------------------
  /**
   * Specifies whether the Ruler is a horizontal or vertical ruler.
   * This property is initialized when the contstructor is called.
   * Default is horizontal Ruler.
   *
   * @param   newOrientation  the new orientation, 0 for horizontal
   * @see #getOrientation
   */
  public void setOrientation(
    int   newOrientation)
  {
    if (newOrientation == _orientation)
      return;

    // Saved before the assignment so listeners receive both the old and new orientation.
    final int oldOrientation = _orientation;
    _orientation = newOrientation;

    firePropertyChange("orientation", oldOrientation, newOrientation);

    repaintInterior();
  }


  //-------------------------------------------------------------------------------
  // setMarkerPosition
  //-------------------------------------------------------------------------------
  /**
   * Specifies location on ruler to draw the marker.
   * The marker is a vertical line on the Ruler used to display the position of something. 
   * This usually used to show the current mouse position,
   * table selection range, etc.<br>
   * It is relative to the first scaled tick of the ruler.<br>
   * The legal values for position must be -1 or greater.
   * Setting position to -1 will turn the marker off.<br>
   * Default is -1 off.

   * @param position
   * @see #getMarkerPosition
   */
  public void setMarkerPosition(
    int   position)
  {
    if (_markerPosition == position)
     return;

     // Saved so the event carries the prior value after the field changes.
     final int oldPosition = _markerPosition;

        // repaint the old marker area and the new one together
        freezeRepaints();
         try{
      // Repaints a strip two pixels wide around the old marker, from position - 1 to position + 1,
      // before the field moves; the same strip is repainted later around the new position.
      if (_isHorizontal())
        repaintCanvas(_markerPosition - 1, 0, 2 ,getInnerSize().height);
      else
        repaintCanvas(0, _markerPosition, getInnerSize().width, 2);
          // Assignment sits between the two repaints so each targets its own marker location;
          // freezing lets both regions merge into one repaint.
          _markerPosition = position;

          firePropertyChange("markerPosition", oldPosition, position);

          if (_isHorizontal())
            repaintCanvas(_markerPosition - 1, 0, 2 ,getInnerSize().height);
          else
            repaintCanvas(0, _markerPosition, getInnerSize().width, 2);
         } finally{ unfreezeRepaints();}
  }



  //-------------------------------------------------------------------------------
  // setShowNumbers
  //-------------------------------------------------------------------------------
  /**
   * Specify whether the numbers are drawn on the ruler.<br>
   * Default is draw the number.
   *
   * @param show
   * @see #getShowNumbers
   * @see #setRulerStyle(RulerStyle)
   */
  public void setShowNumbers(
    boolean   show)
  {
    if (show == getShowNumbers())
      return;
      
    // Holds the prior value; the event below computes it again as !show.
    final Boolean oldShow = _showNumbers;

     _showNumbers = show;

          firePropertyChange("showNumbers", !show, show);

          repaintInterior();
  }


  //-------------------------------------------------------------------------------
  // setScrollPosition
  //-------------------------------------------------------------------------------
  /**
   * Specifies an offset to the zero point drawing of the ruler
   * so that it is shifted by the amount specified by an editor
   * that is being scrolled.
   * The legal values are equal to or greater than zero that must be
   * less than the scrollable distance.<br>
   *
   * @param position relative to the first tick on the ruler
   * @see #getScrollPosition
   */
  public void setScrollPosition(
    int   position)
  {
    // Skips the event and origin change when nothing moves.
    if (position == getScrollPosition())
      return;


               // Fire the event, let the observers do their calculations first
               // and also while the canvas origin hasn't been updated yet
          final int oldPosition = _scrollPosition;
          // The field is updated and listeners notified before the canvas origin shifts, so
          // observers still see the old origin.
          _scrollPosition = position;
          firePropertyChange("scrollPosition", oldPosition, _scrollPosition);
    // The canvas origin moves opposite to the scroll; scrolling 50 pixels puts canvas x = 50 at
    // the left edge of a horizontal ruler.
    if (_isHorizontal())
      setCanvasOrigin(-_scrollPosition,0);
    else setCanvasOrigin(0, -_scrollPosition);
  }


  //-------------------------------------------------------------------------------
  // setNumberIncrement
  //-------------------------------------------------------------------------------
  /**
   * Specify the multiples by which the numbers drawn on a ruler will increment.  
   * The default is 1.
   * 
   * @param increment
   * @see #getNumberIncrement
   * @see #setRulerStyle(RulerStyle)
   */
  public void setNumberIncrement(
    int increment)
  {
    if (_increment == increment)
      return;
      
    final int oldIncrement = _increment;
     _increment = increment;

     firePropertyChange("numberIncrement", oldIncrement, increment);

     repaintInterior();
  }

  //-------------------------------------------------------------------------------
  // getNumberIncrement
  //-------------------------------------------------------------------------------
  /**
   * Retrieve the multiples by which the numbers drawn on the ruler increment.
   *
   * @return int
   */
  public int getNumberIncrement()
  {
    return _increment;
  }
  
  //-------------------------------------------------------------------------------
  // getRulerUI
  //-------------------------------------------------------------------------------
  /**
   * Retrieve the L&F-specific implementation for this ruler.
   *
   * @return a RulerUI
   */
  public EWTRulerUI getRulerUI() 
  { 
    return (EWTRulerUI) ui; 
  }

    
  //-------------------------------------------------------------------------------
  // Ruler:getAccessibleContext
  //-------------------------------------------------------------------------------
  /**
   * Returns the AccessibleContext associated with this Ruler.
   * The purpose of this method is to provide accessibility support for this 
   * component.
   * @return AccessibleContext representing this Ruler component
   */
  @Override
  public AccessibleContext getAccessibleContext()
  {
    if (accessibleContext == null)
      accessibleContext = new AccessibleRuler();
      
    return accessibleContext;
  }
    
    
  //-------------------------------------------------------------------------------
  // isHScrollable
  //-------------------------------------------------------------------------------
  @Override
  public boolean isHScrollable()
  {
    return _isHorizontal();
  }


  //-------------------------------------------------------------------------------
  // isVScrollable
  //-------------------------------------------------------------------------------
  @Override
  public boolean isVScrollable()
  {
    return !_isHorizontal();
  }

  //-------------------------------------------------------------------------------
  // updateUI
  //-------------------------------------------------------------------------------
  @Override
  public void updateUI()
  {
    // The UIManager must return an EWTRulerUI for the "EWTRulerUI" class ID, or this cast throws.
    setUI((EWTRulerUI) UIManager.getUI((ScrollableComponent)this));
  }


  //-------------------------------------------------------------------------------
  // getUIClassID
  //-------------------------------------------------------------------------------
  @Override
  public String getUIClassID()
  {
    return "EWTRulerUI";
  }


  //-------------------------------------------------------------------------------
  // getPaintData
  //-------------------------------------------------------------------------------
  @Override
  protected Object getPaintData(
    Object key)
  {
    // Lets the UI delegate read the orientation as a Boolean without knowing the int encoding.
    if ("ruler.horizontal".equals(key))
      return _isHorizontal()? Boolean.TRUE : Boolean.FALSE;

    return super.getPaintData(key);
  }

  //-------------------------------------------------------------------------------
  // paintCanvasInterior
  //-------------------------------------------------------------------------------
  /**
   * Renders the ticks, the numbers and the marker.
   */
  @Override
  protected void paintCanvasInterior(
    Graphics g)
  {
    // A null clip means the whole interior is painted.
    Rectangle  clip = g.getClipBounds();
    if (clip == null)
      clip = getInnerBounds();
    boolean isHorizontal = _isHorizontal();
    int        size = isHorizontal? getInnerHeight() : getInnerWidth();

    FontMetrics fm = g.getFontMetrics();
    Color tickColor = g.getColor();
    Color textColor = getUIDefaults().getColor("EWTRuler.numberColor");

    // Baseline offset for numbers drawn at the top or left edge of the ruler.
    int        fontHeight = fm.getAscent() + fm.getLeading();
    int        end;
    int        extent;

                          // paint the background
    g.setColor(getBackground());
    g.fillRect(clip.x, clip.y, clip.width, clip.height);

    if(isHorizontal)    {
      end = clip.x + clip.width;
      extent = size;
    }
                          // vertical ruler
    else    {
      extent = size;
      end = clip.y + clip.height;
    }

    // give a buffer so as not to draw numbers off the display
    int maxWidth = fm.stringWidth("888");
    // Extends the paint range past the clip by the width of "888" plus the gap, so numbers that
    // start before the clip edge but extend into it are still drawn.
    end   += maxWidth + _NUMBERGAP;

    // Fetch the style.  We might have just allocated it, so we need to
    // sanitize it
    RulerStyle style = getRulerStyle();
    // A style with no ticks, or with zero pixels per tick, draws only the background and the
    // marker.
    if ((style.getTickCount() == 0))   {
      _paintMarker(g, size);
      return;
    }

    // nothing to scale the ticks with
    double floatTicksPerPixel = style.getPixelsPerTick();
    if (floatTicksPerPixel == 0.0)   {
      _paintMarker(g, size);
      return;
    }

    // Smallest tick frequency tells us how large the pixels-per-tick value is going to be
    int frequency = style.getTick(0).getFrequency();
    // Divides by the smallest tick's frequency so each loop index is one of the smallest ticks;
    // for example, 72 pixels per tick with frequency 8 gives 9 pixels per index.
    if (frequency != 0)
      floatTicksPerPixel /= (frequency);

    int start = isHorizontal? clip.x: clip.y;  

    // start early enough that partly visible numbers are drawn too
    start -= maxWidth + _NUMBERGAP;


    // handle case where input is fractional
    int firstTickNumber = (int) Math.round(start / floatTicksPerPixel);

    // Iterate through ticks.  The ruler style is specified such that the smallest ticks
    // are at the beginning and an increase in the tick's size must begin with
    // the smallest ticks
    int tickCount = style.getTickCount();

    // Ends only on the pixel test below; the loop index keeps increasing until a tick lies beyond
    // the end.
    for (int i = firstTickNumber; ; i++)    {
    // handle case where input is fractional
      int x = (int) Math.round(floatTicksPerPixel * i);

      // quit if beyond end of clip
      if (x > end)
        break;

      // determine tick length      
      int tickFrequency, tickLength;
      tickLength = 0;
      // Uses the first tick level, in style order, whose frequency divides i and whose spacing is
      // at least _MINIMUMTICKGAP pixels; a zero frequency ends the list.
      for (int j = 0; j < tickCount; j++)      {
        tickFrequency = style.getTick(j).getFrequency();

        // stop when a frequency of zero is encountered
        if (tickFrequency == 0)
          break;

        // ignore tick if there is not room on the ruler for it
        double ticksPerPixel = floatTicksPerPixel *tickFrequency;
        if ((i % tickFrequency) == 0 && ticksPerPixel >= _MINIMUMTICKGAP)
        {
          // Tick size is a percentage of the ruler's thickness; a size of 50 on a 20-pixel ruler
          // gives a 10-pixel tick.
          tickLength = style.getTick(j).getSize()*extent/100;
          break;
        }
      }

      // draw tick
      if (tickLength > 0)     {
        g.setColor(tickColor);
        if (isHorizontal)
          g.drawLine(x, size - tickLength - 1, x, size - 1);
        else
          g.drawLine(size - tickLength - 1, x, size - 1, x);
      }

      int freq = style.getTick(0).getFrequency();

      // draw number
      if(getShowNumbers()&& !(freq == 0) && (i % freq) == 0
         && ((floatTicksPerPixel*freq)>= _MINIMUMTICKGAP))
      {
         // Uses long to avoid int overflow when multiplying the index by the increment.
         long numberToDraw = ((long)i*getNumberIncrement());
         // Divides by freq so labels count scale units, not index steps; with freq 8 and increment
         // 1, index 16 is labeled "2".
         String numberString = Long.toString(numberToDraw / freq);
         int textX;
         int textY;
         if (isHorizontal)
         {
           textX = x + _NUMBERGAP;
           textY = fontHeight;
         }
         else
         {
           textX = _NUMBERGAP;
           textY = x + fontHeight;
         }
         g.setColor(textColor);
         GraphicUtils.drawString(g, numberString, textX, textY);
      }
    }

    // The marker is painted last so it sits on top of ticks and numbers.
    _paintMarker(g, size);
  }

  

  //-------------------------------------------------------------------------------
  // layoutCanvas
  //-------------------------------------------------------------------------------
  /**
   * Recalculates the canvas's inner size to include room for all the children in 
   * their desired sizes and positions within the canvas, which means the canvas's 
   * size may be larger than the viewport if it contains children that are positioned 
   * such that they straddle the inner size boundaries or are positioned outside 
   * the inner size boundaries.
   *
   * @see ScrollableComponent#layoutCanvas
   */
  @Override
  protected Dimension layoutCanvas()
  {
    int width = 0;
    int height = 0;
      
    Font font = getFont();   
    // Thickness fits the text "111" plus padding, falling back to 20 pixels when no font is set.
    int size = font ==null? _DEFAULT_SIZE: getFontMetrics(font).stringWidth(_TEST_STRING) + _EXTRA_SIZE;
    
    // Request to be as large as the scroll pane's viewport wants
    Dimension d = _getScrollPaneContentPreferredSize();


    if (_isHorizontal())   {
      // Never request to be larger than we need to be
      width = (d == null)? Integer.MAX_VALUE >> 2 : d.width;
      height = size;
    }
    else   {
      // Never request to be larger than we need to be
      height = (d == null)? Integer.MAX_VALUE >> 2 : d.height;
      width = size;
    }
    
    return new Dimension(width, height);
  }

    //-------------------------------------------------------------------------------
    // _getScrollPaneContentPreferredSize
    //-------------------------------------------------------------------------------
  private Dimension _getScrollPaneContentPreferredSize()
  {
    JScrollPane scrollPane = null;
  
    // only a ruler inside a viewport of a scroll pane follows the view size
    Component parent = getParent();
    // Only a ruler whose parent is a viewport inside a JScrollPane tracks the scroll pane's view
    // size; any other arrangement returns null.
    if (parent instanceof JViewport)
    {
      parent = parent.getParent();

      if (parent instanceof JScrollPane)
        scrollPane = (JScrollPane) parent;
    }

    JViewport viewport = (scrollPane == null)? null : scrollPane.getViewport();
    if (viewport == null)
      return null;

    return viewport.getViewSize();
  }


  //-------------------------------------------------------------------------------
  // _paintMarker
  //-------------------------------------------------------------------------------
  /**
   * Paints the marker if it is in a position to be drawn.
   */
  private void _paintMarker(
    Graphics g, 
    int      extent)
  {
    int position = getMarkerPosition();
    // Only the value -1 hides the marker; any other value is drawn even if it falls outside the
    // visible area.
    if (position != MARKER_NOT_VISIBLE) {
      g.setColor(getUIDefaults().getColor("EWTRuler.numberColor"));
      if (_isHorizontal())
        g.drawLine(position, 0, position, extent);
      else 
        g.drawLine(0, position, extent, position);
    }
  }

  //-------------------------------------------------------------------------------
  // _isHorizontal
  //-------------------------------------------------------------------------------
  private boolean _isHorizontal()
  {
    return (getOrientation() == 0);
  }



  //-------------------------------------------------------------------------------
  // AccessibleRuler
  //-------------------------------------------------------------------------------
  /**
   * Inner class of Ruler used to provide default support for
   * accessibility.  This class is not meant to be used directly by
   * application developers, but is instead meant only to be
   * subclassed by Ruler to fulfill the accessibility requirement
   * of Ruler.
   */
  protected class AccessibleRuler extends AccessibleJComponent   {    
    /**
     * Creates a new AccessibleRuler instance.
     */
    protected AccessibleRuler()
    {
      // Nothing special to do
    }
  }

  //-------------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------------

  // Dimensions
  private static final int _DEFAULT_SIZE          = 20;
  /**
   * Sample text used to size the ruler's thickness to a three-digit label.
   */
  private static final String _TEST_STRING        = "111";
  private static final int _NUMBERGAP             = 2;
  /**
   * Minimum pixel spacing for a tick level, or for numbers, to be drawn.
   */
  private static final int _MINIMUMTICKGAP        = 3;
  private static final int _EXTRA_SIZE            = 7;
  
  //-------------------------------------------------------------------------------
  // Members
  //-------------------------------------------------------------------------------
  //-----------------
  // Orientation
  //-----------------
  // Can be horizontal or vertical
  private int   _orientation;

  //-----------------
  // Show Numbers
  //-----------------
  // true if numbers are drawn
  private boolean   _showNumbers;

  //-----------------
  // Ruler Style
  //-----------------
  private RulerStyle   _rulerStyle;

  //-----------------
  // Marker Position
  //-----------------
  private int   _markerPosition;

  //-----------------
  // Scroll Position
  //-----------------
  private int   _scrollPosition;

  //-----------------
  // Number Increment
  //-----------------
  private int   _increment;
}
