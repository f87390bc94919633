package oracle.ewt.scrolling.arrowBox;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Enumeration;

import oracle.bali.share.Assert;
import oracle.ewt.EwtComponent;
import oracle.ewt.LookAndFeel;
import oracle.ewt.button.ContinuousButton;
import oracle.ewt.button.PulsingButtonEvent;
import oracle.ewt.button.PulsingButtonListener;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.plaf.SpinButtonUI;
import oracle.ewt.scrolling.Scrollable;
import oracle.ewt.util.ImmInsets;

/**
 * Arrowboxes implement the standard Java interface Adjustable. Each 
 * has a content component, which must implement Scrollable. The
 * arrowbox attaches itself to the content component as its horizontal
 * or vertical Adjustable and tells it when to scroll.
 */

public class ArrowBox 
  extends EwtComponent 
  implements Adjustable
{
  public final static int HORIZONTAL = 0;
  public final static int VERTICAL = 1;

  /**
   * Create an ArrowBox with no contents and a horizontal orientation.
   */
  public ArrowBox()
  {
    this(null, HORIZONTAL, DISPLAY_AS_NEEDED);
  }

  /**
   * Create an ArrowBox with the given content, orientation and
   * display policy.
   */
  public ArrowBox(Component content,
                  int orientation,
                  int displayPolicy)
  {
    // Children are placed by doLayout below, not by a layout manager.
    setLayout(null);
    // Check orientation.
    if ((orientation != HORIZONTAL) && (orientation != VERTICAL))
      throw new IllegalArgumentException();

    _orientation = orientation;

    // The default margin.
    _buttonInsets = ImmInsets.getEmptyInsets();
    // One Pulser serves both buttons; it tells them apart by the button that started pulsing.
    Pulser pulser = new Pulser();

    // Set up the characteristics.
    _value = 0; 
    _min = 0;
    _max = 100;
    _unit = 1;
    _block = 10;
    // Defaults give a range of 0 to 100 with 10 visible, so the value can reach 90.
    _visible = 10;

    // Set up the buttons.
    _upButton = new ContinuousButton(pulser);
    _downButton = new ContinuousButton(pulser);
    _upButton.setFocusable(false);
    _downButton.setFocusable(false);
    _upButton.addPulsingButtonListener(pulser);
    _downButton.addPulsingButtonListener(pulser);
    
    // Reverse content if necessary.
    // setReadingDirection comes after this constructor.
    _setButtonContents();

    // Set the contents
    setContent(content);

    // Set the default display policy.
    setDisplayPolicy(displayPolicy);

    // Add the buttons.
    add(_upButton);
    add(_downButton);
  }

  public Object getUIClassID()
  {
    return "ArrowBoxUI";
  }

  /** 
   * Always show this scrollbar's buttons even if setValue can 
   * scroll the entire content into view.
   */

  public static final int DISPLAY_ALWAYS = 1;

  /**
   * Show this scrollbar's buttons when there's more
   * content than is visible by min and max and visible amounts.
   */

  public static final int DISPLAY_AS_NEEDED = 0;

  /**
   * Should the scrollbar button be displayed even when the scrollbar
   * covers the entire virtual view.
   **/

  public int getDisplayPolicy()
  {
    return _displayPolicy;
  }

  /**
   * Set a display policy.
   */
  public void setDisplayPolicy(int displayPolicy)
  {
    if ((displayPolicy != DISPLAY_AS_NEEDED) &&
        (displayPolicy != DISPLAY_ALWAYS))
      throw new IllegalArgumentException();
    _displayPolicy = displayPolicy;
    
    // If the display policy has changed, we may need to show
    // or hide the buttons.
    _setButtonsVisible();
  }

  /**
   * Should this arrow box be drawn vertically or horizontally.
   */

  public int getOrientation()
  {
    return _orientation;
  }

  /**
   * Set the orientation value.
   */
  public void setOrientation(int orientation)
  {
    if ((orientation != VERTICAL ) &&
        (orientation != HORIZONTAL))
      throw new IllegalArgumentException();
    // Detach runs before the orientation changes because the content is registered under the old
    // direction; attach runs after so it is registered under the new one.
    if (_orientation != orientation)
    {
      // Switch content over.
      _detachAdjustable();
      _orientation = orientation;
      _attachAdjustable();

      // Switch around reverse scrolling.
      _setButtonContents();

      // Layout.
      invalidateCanvas();
    }
  }

  /**
   * Get the scrollbar's visible content.
   * This may return null.
   */
  public Component getContent()
  {
    return _content;
  }

  /**
   * Set the content of this scrollbar.
   */
  public void setContent(Component content)
  {
    // Setting the same content again does nothing, so it is not detached and added twice.
    if (content == _content)
      return;
    if (_content != null)
    {
      _detachAdjustable();
      this.remove(_content);
    }

    // Set instance variables and update visible flags.
    if (content != null)
    {
      this.add(content);
    }
    _content = content;
    // Content that is not Scrollable throws ClassCastException here; null content leaves no
    // Scrollable, and attach and detach then do nothing.
    _scrollable = (Scrollable)content;

    // Attach this newly set content.
    _attachAdjustable();

    invalidateCanvas();
  }

  /** 
   * Get the margin between the content and buttons.
   */
  public ImmInsets getButtonInsets()
  {
    return _buttonInsets;
  }

  /**
   * Set the margins on the buttons.
   */
  public void setButtonInsets(ImmInsets insets)
  {
    // Throws NullPointerException if insets is null; the current insets are never null because the
    // constructor sets empty insets.
    if (!_buttonInsets.equals(insets))
    {
      _buttonInsets = insets;
      invalidateCanvas();
    }
  }

  /**
   * Whether the up and down arrows are alongside one another or
   * at either end of the arrowbox.
   */
  public boolean getArrowsTogether()
  {
    return _together;
  }

  /**
   * Set whether arrowbox buttons should be on the same side (together)
   * or on opposite sides (!together) of the scroller.
   */
  public void setArrowsTogether(boolean together)
  {
    if (_together != together)
    {
      _together = together;
      invalidateCanvas();
    }
  }
  
  // implements Adjustable
  public void setMinimum(int min)
  {
    // Changing min, max or the visible amount can change both which buttons are enabled and
    // whether they show at all.
    if (_min != min)
    {
      _min = min;
      _configureButtons();
      _setButtonsVisible();
    }
  }
  
  // implements Adjustable
  public int getMinimum()
  {
    return _min;
  }
  
  // implements Adjustable
  public void setMaximum(int max)
  {
    if (_max != max)
    {
      _max = max;
      _configureButtons();
      _setButtonsVisible();
    }
  }
  
  // implements Adjustable
  public int getMaximum()
  {
    return _max;
  }
  
  // implements Adjustable
  public void setUnitIncrement(int u)
  {
    // Unit and block increments only affect later steps, so nothing is recomputed.
    _unit = u;
  }
  
  // implements Adjustable
  public int getUnitIncrement()
  {
    return _unit;
  }
  
  // implements Adjustable
  public void setBlockIncrement(int b)
  {
    _block = b;
  }
  
  // implements Adjustable
  public int getBlockIncrement()
  {
    return _block;
  }
  
  // implements Adjustable
  public void setVisibleAmount(int v)
  {
    if (_visible != v)
    {
      _visible = v;
      _configureButtons();
      
      // May not be visible now.
      _setButtonsVisible();
    }
  }
  
  // implements Adjustable
  public int getVisibleAmount()
  {
    return _visible;
  }
  
  // implements Adjustable
  public void setValue(int value)
  {
    // 4 is the track value type
    setValue(value, 4);
  }
  
  // implements Adjustable
  public int getValue()
  {
    return _value;
  }
  
  // implements Adjustable
  public void addAdjustmentListener(AdjustmentListener l)
  {
    // The listener manager is made lazily; with no listeners, adjustment events are dropped.
    if (_listeners == null)
    {
      _listeners = new ListenerManager();
    }
    _listeners.addListener(l);

  }
  
  // implements Adjustable
  public void removeAdjustmentListener(AdjustmentListener l)
  {
    if (_listeners != null)
      _listeners.removeListener(l);
  }

  /**
   * Get the preferred size of this scrollbar from the content and what
   * adorns it.
   */
  public Dimension getPreferredSize()
  {
    // First determine the preferred size of the content.
    Dimension content;
    if (_content == null)
      content = new Dimension();
    else
      content = _content.getPreferredSize();
    // Determine the preffered size of this scrollbar based upon contents
    // and decorations.
    return _preferredSize(content);
  }
  
  /**
   * Get the minimum size of this scrollbar from the content and what
   * adorns it.
   */
  public Dimension getMinimumSize()
  {
    // First determine the minimum size of the content.
    Dimension content;
    if (_content == null)
      content = new Dimension();
    else
      content = _content.getMinimumSize();
    // Determine the preffered size of this scrollbar based upon contents
    // and decorations.
    return _preferredSize(content);
  }
  
  /**
   * Layout
   */
  public void doLayout()
  {
    // Nothing to lay out without content.
    if (_content == null)
      return;
    // What is our size?
    Dimension size = getSize();

    // Generate some rectangles for the _up and down arrows
    // and the content.
    int upWidth, upHeight;
    int downWidth, downHeight;
    int upX, upY;
    int downX, downY;
    int contentWidth, contentHeight;
    int contentX, contentY;

    // Are we showing the buttons or not.
    boolean visible = _upButton.isVisible();
    // Determine the position of the _up and down button.
 
    if (!visible)
    {
      // With buttons hidden the content fills the whole box.
      _content.setBounds(0, 0, size.width, size.height);
    }
    else
    {
      ImmInsets buttonInsets = _buttonInsets;
      // Get the preferred size of the buttons.
      Dimension preferredButton = _upButton.getPreferredSize();
      if (getOrientation() == HORIZONTAL)
      {
        upWidth = preferredButton.width;
        upHeight = size.height - buttonInsets.top - buttonInsets.bottom;

        downWidth = preferredButton.width;
        downHeight = size.height - buttonInsets.top - buttonInsets.bottom;

        // Room is taken for two buttons and their side insets, e.g. width 200, buttons 16 and
        // insets 2 each side: 200 - 2*(16+2+2) = 160.
        contentWidth = size.width - 
          2 * (upWidth + buttonInsets.left + buttonInsets.right);
        contentHeight = size.height;

        downY = upY = buttonInsets.top;
        contentX = contentY = 0;

        if (_together)
        {
          // _up and down together
          if (getActualReadingDirection() == 1)
          {
            upX = contentWidth + buttonInsets.left;
            downX = upX + upWidth + 2 * buttonInsets.right;
          }
          else
          {
            downX = contentWidth + buttonInsets.left;
            upX = downX + upWidth + 2 * buttonInsets.right;
          }
        }
        else
        {
          // _up and down together only at ends.
          if (getActualReadingDirection() == 1)
          {
            upX = buttonInsets.left;
            contentX = upX + upWidth + buttonInsets.right;
            // Buttons at the ends put the down button against the far edge, offset by the left
            // inset.
            downX = size.width - buttonInsets.left - downWidth;
          }
          else
          {
            downX = buttonInsets.left;
            contentX = downX + upWidth + buttonInsets.right;
            upX = size.width - buttonInsets.left - upWidth;
          }
        }
      }
      else
      {
        upWidth = size.width - buttonInsets.left - buttonInsets.right;
        upHeight = preferredButton.height;
 
        downWidth = size.width - buttonInsets.left - buttonInsets.right;
        downHeight = preferredButton.height;
        
        contentWidth = size.width;
        contentHeight = size.height - 
          2 * (upHeight + buttonInsets.top + buttonInsets.bottom);

        downX = upX = 
          buttonInsets.left;
        contentX = contentY = 0;

        if (_together)
        {
          // _up and down together
          upY = contentHeight + buttonInsets.top;
          downY = upY + upHeight + 2 * buttonInsets.bottom;
          contentY = 0;
        }
        else
        {
          // _up and down together only at ends.
          upY = buttonInsets.top;
          contentY = upY + upHeight + buttonInsets.bottom;
          downY = size.height - buttonInsets.top - downHeight;
        }
      }
      _upButton.setBounds(upX, upY, upWidth, upHeight);
      _downButton.setBounds(downX, downY, downWidth, downHeight);
      _content.setBounds(contentX, contentY, contentWidth, contentHeight);
    }

    // Layout the contents.
    if (!_content.isValid())
      _content.doLayout();
    // Layout can change button visibility through listeners, so it is run again once with the new
    // state.
    if (visible != _upButton.isVisible())
      // The easy thing to do is perform a complete layout.
      doLayout();
  }
  
  public boolean isChildClipped(Component c)
  {
    return isClippedBySibling();
  }
  
  /**
   * Set the enabled props of _up and down.
   */
  private void _configureButtons()
  {
    int value = getValue();
    _upButton.setEnabled(value > getMinimum());
    // The down button stops at max minus visible, the same upper bound setValue clamps to.
    _downButton.setEnabled(value < (getMaximum() - getVisibleAmount()));
  }
  
  /**
   * Set the _up and down buttons to be visible or not.
   */
  private void _setButtonsVisible()
  {
    boolean visible;

    if (_displayPolicy == DISPLAY_ALWAYS)
      visible = true;
    else
      visible = (getMinimum() + getVisibleAmount() < getMaximum());
    
    // Set visiblity.
    if (visible != _upButton.isVisible())
    {
      _upButton.setVisible(visible);
      _downButton.setVisible(visible);
      invalidateCanvas();
    }
  }
  
  // Allow AdjustmentEvents
  protected void processEventImpl(AWTEvent event)
  {
    // Adjustment events go to adjustment listeners; all others go to the normal handling.
    if (event instanceof AdjustmentEvent)
      processAdjustmentEvent((AdjustmentEvent)event);
    else
      super.processEventImpl(event);
  }
  
  /**
   * Handle our AdjustmentListeners.
   * @see #addAdjustmentListener
   */
  protected void processAdjustmentEvent(AdjustmentEvent event)
  {
    ListenerManager listeners = _listeners;
    if (listeners != null)
    {
      Enumeration actionListeners = listeners.getListeners();
      
      if (actionListeners != null)
      {
        while (actionListeners.hasMoreElements())
        {
          AdjustmentListener actionListener = 
            (AdjustmentListener)actionListeners.nextElement();
          actionListener.adjustmentValueChanged(event);
        }
      }
    }
  }
  
  /**
   * We need to know when reading direction has been set because
   * we need to set the _up and down arrows in the correct order.
   * @see oracle.ewt.EwtComponent#setReadingDirection
   */
  protected void updateReadingDirection(int dir)
  {
    super.updateReadingDirection(dir);
    // Only horizontal arrows depend on reading direction, so vertical boxes need no update.
    if (getOrientation() == HORIZONTAL)
    {
      _setButtonContents();
    }
  }
  
  /**
   * Send an AdjustmentEvent to listeners.
   */
  private void _sendAdjustmentEvent(
    int value, int valueType)
  {
    // Map the internal value type to an AdjustmentEvent type.
    int direction;
    // Value types 0 to 4 match the list documented on setValue(int, int).
    switch (valueType)
    {
    case 0:
      direction = AdjustmentEvent.UNIT_DECREMENT;
      break;
    case 1:
      direction = AdjustmentEvent.UNIT_INCREMENT;
      break;
    case 2:
      direction = AdjustmentEvent.BLOCK_DECREMENT;
      break;
    case 3:
      direction = AdjustmentEvent.BLOCK_INCREMENT;
      break;
    case 4:
      direction = AdjustmentEvent.TRACK;
      break;
    default:
      Assert.assertion(false);
      direction = valueType;
      break;
    }
    AdjustmentEvent a = new AdjustmentEvent(this,
                                            AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                            direction, value);
    processEvent(a);
  }
  
  /**
   * Set value using the following value type
   * (0 unit decrement, 1 unit increment, 2 block decrement,
   * 3 block increment, 4 track).
   */
  void setValue(int value, int valueType)
  {  
    // Check for min and max.
    if (value < _min)
      value = _min;
    if (value > (_max - _visible))
      value = _max - _visible;

    // An unchanged value sends no event and does not scroll the content.
    if (_value != value)
    {
      _value = value;

      // If not using the default, then this event should be because the
      // content changed.
      if (valueType != 4 && _scrollable != null)
      {
        // With no content set, a button step scrolls nothing.
        if (getOrientation() == HORIZONTAL)
          _scrollable.handleHScroll(value, valueType);
        else
          _scrollable.handleVScroll(value, valueType);
      }
      _configureButtons();

      // Listeners are told after the buttons are updated, so they see the new enabled state.
      _sendAdjustmentEvent(value, valueType);
    }
  }
  
  private Dimension _preferredSize(Dimension content)
  {
    // Init return value.
    Dimension d = new Dimension();
    
    // Get a preferred up arrow.
    Dimension preferredArrow = _upButton.getPreferredSize();
    
    // Get the margins.
    ImmInsets margin = _buttonInsets;
    // Each arrow is padded by its insets before doubling, so both buttons count their margins.
    if (margin != null)
    {
      preferredArrow.width += margin.left + margin.right;
      preferredArrow.height += margin.top + margin.bottom;
    }
    
    if (getOrientation() == HORIZONTAL)
    {
      // E.g. arrow 16 plus insets 4 and content 100 wide gives 2*20 + 100 = 140.
      d.width = 2 * preferredArrow.width + content.width;
      d.height = Math.max(preferredArrow.height, content.height);
    }
    else
    {
      d.width = Math.max(preferredArrow.width, content.width);
      d.height = 2 * preferredArrow.height + content.height;
    }
    return d;
  }
  
  /**
   * Set the content of this arrowbox to be attached to the correct
   * orientation.
   */
  private void _attachAdjustable()
  {
    if (_scrollable != null)
    {
      if (getOrientation() == HORIZONTAL)
        _scrollable.attachHAdjustable(this);
      else
        _scrollable.attachVAdjustable(this);
    }
  }
  
  /**
   * Detach the content. If there is no content then this is
   * a nop.
   */
  private void _detachAdjustable()
  {
    if (_scrollable != null)
      _scrollable.detachAdjustable(this);
  }
  
  /**
   * Set the two arrows up with the correct content.
   */
  private void _setButtonContents()
  {
    // Called from the constructor before the buttons exist would otherwise fail, so it returns
    // early until both are made.
    if (_downButton == null || _upButton == null)
      return;
    // Get the current painters from the UI.
    SpinButtonUI spinUI = (SpinButtonUI)getUI();
    if (getOrientation() == HORIZONTAL &&
        getActualReadingDirection() == 1)
    {
      _downButton.setPainter(spinUI.getIncrementPainter(this));
      _upButton.setPainter(spinUI.getDecrementPainter(this));
    }
    else
    {
      _upButton.setPainter(spinUI.getIncrementPainter(this));
      _downButton.setPainter(spinUI.getDecrementPainter(this));
    }
    
    // Set the colors that the painter expects.
    Color color = getUIDefaults().getColor(LookAndFeel.CONTROL);
    _upButton.setBackground(color);
    // A null fill lets the painter use the control background color set here.
    _upButton.setFill(null);
    _downButton.setBackground(color);
    _downButton.setFill(null);
  }
  
  // The pulser class is responsible for handling mouse clicks on the 
  // _up and down arrows.
  private class Pulser
    implements Runnable, PulsingButtonListener
  {
    public void run()
    {
      if (_currentButton != null)
      {
        int value = ArrowBox.this.getValue();
        int unitIncrement =
          ArrowBox.this.getUnitIncrement();
        int newValue;
        int dirUnit;
        // The up button decreases the value and the down button increases it; setValue clamps the
        // result to the range.
        if (_currentButton == _upButton)
        {
          newValue = value - unitIncrement;
          // unit decrement
          dirUnit = 0;
        }
        else
        {
          newValue = value + unitIncrement;
          // unit increment
          dirUnit = 1;
        }
        ArrowBox.this.setValue(newValue, dirUnit);
      }
    }
    
    public void pulseStartPulsing(PulsingButtonEvent pe)
    {
      // The source is the button that started pulsing; run() steps only while one is held.
      _currentButton = (ContinuousButton)pe.getSource();
    }
    
    public void pulseEndPulsing(PulsingButtonEvent pe)
    {
      _currentButton = null;
    }
    
    // Variables
    private ContinuousButton _currentButton;
  }
  
  // Variables
  private Component                _content;
  private Scrollable               _scrollable;
  private int                   _orientation;
  private int                   _displayPolicy;
  private boolean               _together;
  private ImmInsets             _buttonInsets;
  ContinuousButton  _upButton;
  ContinuousButton  _downButton;
  
  // Characteristics
  private int                   _value;
  private int                   _min;
  private int                   _max;
  private int                   _unit;
  private int                   _block;
  private int                   _visible;
  
  private ListenerManager       _listeners;
}
