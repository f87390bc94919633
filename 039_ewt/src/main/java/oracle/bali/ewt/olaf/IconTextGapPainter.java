package oracle.bali.ewt.olaf;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

import oracle.bali.ewt.painter.AbstractBorderPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.util.FocusUtils;
import oracle.bali.ewt.util.ImmInsets;

class IconTextGapPainter extends AbstractBorderPainter
{
  /**
   * Constructs a Painter that adds the icon-text gap around the
   * specified Painter.  
   *
   * @param wrappedPainter Wrapped Painter.
   */
  public IconTextGapPainter(Painter wrappedPainter)
  {
    // The false argument is passed unchanged to AbstractBorderPainter, whose handling of it is
    // defined there.
    super(wrappedPainter, false);
  }


  /**
   * Returns the insets for filling if any.
   */
  protected ImmInsets getOwnFillInsets(PaintContext context)
  {
    return ImmInsets.getEmptyInsets();
  }
  
  /**
   * Returns the insets for painting if any.
   */
  protected ImmInsets getOwnInsets(PaintContext context)
  {
    int bottom = 0;
    int left = 0;
    int right = 0;
    int top = 0;
    
    int gap = 0;
    int horTextPosition = 0;
    int verTextPosition = 0;

    Component component = context.getComponent();
    
    if (component instanceof JLabel)
    {
      JLabel label = (JLabel)component;
      
      gap = label.getIconTextGap();
      horTextPosition = label.getHorizontalTextPosition();
      verTextPosition = label.getVerticalTextPosition();
    }
    else if ((component instanceof JButton)
             || (component instanceof JToggleButton))
    {
      AbstractButton button = (AbstractButton)component;
      
      gap = _getIconTextGap (button);
      horTextPosition = button.getHorizontalTextPosition();
      verTextPosition = button.getVerticalTextPosition();
    }
    
    // No gap, or a component that is neither a label nor a button, adds no insets.
    if (gap == 0)
      return ImmInsets.getEmptyInsets();

    // The gap goes on the side of the icon that faces the text.
    switch (verTextPosition)
    {
    case SwingConstants.TOP:
      bottom = gap;
      break;

    case SwingConstants.BOTTOM:
      top = gap;
      break;

    // Center just uses what the internal icon wants.
    }

    // The horizontal position is resolved through OracleUIUtils, which takes the context into
    // account, so the gap lands on the side that actually faces the text.
    switch (OracleUIUtils.getActualHorizontalAlignment (context, horTextPosition))
    {
    case SwingConstants.LEFT:
      right = gap;
      break;
        
    case SwingConstants.RIGHT:
      left = gap;
      break;

    // Center just uses what the internal icon wants.
    } 
              
    // Example: text on the left with a gap of 4 gives insets (0, 0, 0, 4), which puts the gap to
    // the right of the icon.
    return new ImmInsets(top, left, bottom, right);
  }


  /**
   * The gap is always transparent.
   */
  protected boolean isBorderTransparent(PaintContext context)
  {
    return true;
  }

  /*
   * Uses AbstractButton.getIconTextGap through reflection when the
   * newer APIs are available, and falls back to the BasicButtonUI
   * default gap otherwise.
   */
  private static final int _getIconTextGap (AbstractButton b)
  {
    // Without the newer APIs the look-and-feel default gap is used and the button's own setting is
    // ignored.
    if (!FocusUtils.areNewFocusAPIsAvailable())
    {
      BasicButtonUI ui = (BasicButtonUI)b.getUI();
      return ui.getDefaultTextIconGap (b);
    }
    
    // The reflective lookup is cached; if it fails the field stays null and the lookup is retried
    // on the next call.
    if (_sIconGapMethod == null)
    {
      try
      {
        _sIconGapMethod =
          AbstractButton.class.getMethod("getIconTextGap", (Class[])null);
      }
      catch (Exception e) 
      { 
        // Do nothing 
      }
    }
    
    if (_sIconGapMethod != null)
    {
      try
      {
        Integer i = (Integer)_sIconGapMethod.invoke(b, (Object[])null);
        return i.intValue();
      }
      catch (Exception e)
      {
        // Do nothing
      }
    }

    // Fallback when reflection fails; the cast assumes the button's UI extends BasicButtonUI.
    BasicButtonUI ui = (BasicButtonUI)b.getUI();
    return ui.getDefaultTextIconGap (b);
  }
  


  /*
   * Cached Method object for AbstractButton.getIconTextGap.
   */
  private static Method _sIconGapMethod;

}
