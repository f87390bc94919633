package oracle.ewt.laf.basic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import oracle.ewt.meter.BoundedRangeModel;
import oracle.ewt.painter.AbstractWrappingPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.slider.Slider;
import oracle.ewt.slider.SliderInputHandler;
import oracle.ewt.util.InputEventUtils;

/**
 * Painter which positions a wrapped handle painter along a track, and will
 * track mouse clicks/drags and keyboard activity within the slider.
 */
public class BasicSliderTrackerPainter
  extends AbstractWrappingPainter
  implements SliderInputHandler
{
  public BasicSliderTrackerPainter(Painter wrappedPainter)
  {
    super(wrappedPainter);
  }

  public Dimension getSize(PaintContext context,
                           int width,
                           int height)
  {
    Dimension size = super.getSize(context, width, height);
    // The tracker takes the full offered width, while the height comes from the wrapped painter.
    size.width = width;
    return size;
  }
  public Dimension getPreferredSize(PaintContext context)
  {
    Dimension size =  super.getPreferredSize(context);
    // The preferred and minimum widths are a fixed 100-pixel track, regardless of the handle.
    size.width = _TRACK_SIZE;
    return size;
  }
  public Dimension getMinimumSize(PaintContext context)
  {
    Dimension size =  super.getMinimumSize(context);
    size.width = _TRACK_SIZE;
    return size;
  }

  /**
   * Returns the wrapped handle painter when (x, y) lies over the handle
   * and the caller is not this painter, this painter elsewhere within
   * the bounds, and null outside them.
   */ 
  public Painter getPainterAt(PaintContext context,
                              int width,
                              int height,
                              int x,
                              int y,
                              Painter caller)
  {
    // Points outside the painted bounds return null.
    if (x >= 0 &&
        y >= 0 &&
        x < width &&
        y < height)
    {
      // Check to see if mouse is over slider
      Painter painter;
      int sliderPos = _getSliderPosition(context, width);
      // A point exactly at the handle's left edge counts as the track. When the caller is this
      // painter, it always gets itself back rather than the handle.
      if (x <= sliderPos ||
          x >= sliderPos + getWrappedPainter(context).getPreferredSize(context).width ||
          caller == this)
      {
        painter = this;
      }
      else
      {
        painter = getWrappedPainter(context);
      }
      return painter;
    }
    return null;
  }

  public void paint(PaintContext context,
                    Graphics g,
                    int x,
                    int y,
                    int width,
                    int height)
  {
    // Remembers the bounds of the last paint so that mouse coordinates can be mapped. Events
    // before the first paint see zeros.
    _xOffset = x;
    _yOffset = y;
    _width = width;
    _height = height;

    Painter painter = getWrappedPainter(context);
    Dimension size = painter.getPreferredSize(context);

    // The handle is drawn at its preferred size, offset along the track by the value's position.
    super.paint(context,
                g,
                x + _getSliderPosition(context, width),
                y,
                size.width,
                size.height);
  }

  public boolean isTransparent(PaintContext context)
  {
    // This claims to be transparent since the slider handle does not
    // cover all of the available area.
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////
  // SliderInputHandler implementation

  /**
   * Check to see if the specified slider is currently armed.
   */
  public boolean isArmed(Slider slider)
  {
    return _armedSlider == slider;
  }

  /**
   * Process mouse button events and update any sliders which are touched.
   * Pressing on the handle arms the slider; clicking on either side of the
   * handle moves the value by one.
   */
  public void processMouseEvent(MouseEvent event,
                                Slider slider)
  {
    // Any event other than a left press over the handle leaves this null. A release, click or
    // drag-less event therefore disarms the slider.
    Slider armedSlider = null;
    if (InputEventUtils.isLeftMouseButton(event))
    {
      PaintContext pc = slider.getPaintContext();
      int x = event.getX() - _xOffset;
      int y = event.getY() - _yOffset;
      Painter wrappedPainter = getWrappedPainter(pc);

      int id = event.getID();
      if (id == MouseEvent.MOUSE_PRESSED)
      {
        // Check to see which painter we've got at (x,y)
        armedSlider = (getPainterAt(pc,
                                    _width,
                                    _height,
                                    x,
                                    y,
                                    wrappedPainter) == wrappedPainter)
                       ? slider
                       : null;
      }
      else if (id == MouseEvent.MOUSE_CLICKED &&
               x >= 0 &&
               x < _width)
      {
        if (y >= 0 &&
            y < _height)
        {
          int sliderPos = _getSliderPosition(pc, _width);
          // A click left of the handle steps down by one and a click right of it steps up by one.
          // A click on the handle changes nothing.
          if (x < sliderPos)
          {
            // Click on the left of the slider
            _incrementValue(slider, -1);
          }
          else if (x > sliderPos + wrappedPainter.getPreferredSize(pc).width)
          {
            // Click on right of the slider
            _incrementValue(slider, 1);
          }
        }
      }
    }

    // Repaints only when the armed slider changes, and a newly armed slider takes the focus.
    if (_armedSlider != armedSlider)
    {
      Slider oldSlider = _armedSlider;
      _armedSlider = armedSlider;

      if (oldSlider != null)
      {
        oldSlider.repaint();
      }

      if (armedSlider != null)
      {
        armedSlider.requestFocus();
        armedSlider.repaint();
      }
    }
  }

  /**
   * Detect mouse motion events for dragging the box around.
   */
  public void processMouseMotionEvent(MouseEvent event,
                                      Slider slider)
  {
    if (event.getID() == MouseEvent.MOUSE_DRAGGED)
    {
      PaintContext pc = slider.getPaintContext();
      int state = pc.getPaintState();
      // Only drag while the slider is armed
      if ((state & 2) != 0)
      {
        // Only x is used, so dragging maps horizontal movement alone.
        int x = event.getX() - _xOffset;

        // Change the value of the slider and everything should update.
        _setSliderValue(pc, x);
      }
    }
  }

  /**
   * Detect arrow key presses, and update the slider.
   */
  public void processKeyEvent(KeyEvent event,
                              Slider slider)
  {
    if (event.getID() == KeyEvent.KEY_PRESSED)
    {
      slider.getModel().getValue();
      // Left and Down step down by one; Up and Right step up by one. Other keys are ignored.
      switch (event.getKeyCode())
      {
       case KeyEvent.VK_LEFT:
       case KeyEvent.VK_DOWN:
         _incrementValue(slider, -1);
         break;

       case KeyEvent.VK_UP:
       case KeyEvent.VK_RIGHT:
         _incrementValue(slider, 1);
         break;
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private methods

  /**
   * Set the model's value from the horizontal position <i>x</i>.
   */
  private void _setSliderValue(PaintContext context,
                               int x)
  {
    BoundedRangeModel model = (BoundedRangeModel)
                               context.getPaintData("Model");

    int range = model.getMaximum() - model.getMinimum();

    // Interpolated position on slider
    Dimension pref = getWrappedPainter(context).getPreferredSize(context);
    // Centers the handle on the mouse. For example, with a 10-pixel handle, a width of 110, a
    // range of 100 and x=60: (60-5)/100*100+0.5 = 55.5, which truncates to 55.
    x = (int) (((double)(x - pref.width / 2))/
               (_width - pref.width) * range +
               0.5);
    model.setValue(model.getMinimum() + x);
  }
          
  private int _getSliderPosition(PaintContext context,
                                 int width)
  {
    BoundedRangeModel model = (BoundedRangeModel)
                               context.getPaintData("Model");

    int sliderPos;
    int sliderOffset;
    int minimum = model.getMinimum();
    int range = model.getMaximum() - minimum;

    // Determine new position (in pixels)
    sliderPos = model.getValue() - minimum;
    // Scales the value across the track minus the handle width. For example, min 0, max 100, value
    // 50, width 110 and handle 10 give 50.
    sliderOffset = (int) (((double) sliderPos / range) *
                          (width - getWrappedPainter(context).getPreferredSize(context).width));
    return sliderOffset;
  }

  private void _incrementValue(Slider slider,
                               int delta)
  {
    if (delta != 0)
    {
      BoundedRangeModel model = slider.getModel();
      int value = model.getValue();

      model.setValue(value + delta);
    }
  }

  /**
   * Only one slider at a time is tracked as armed by this painter.
   */
  private Slider _armedSlider;

  // Bounds from the last paint, used to map mouse positions
  private int _xOffset;
  private int _yOffset;
  private int _width;
  private int _height;

  private static final int _TRACK_SIZE = 100;
}
