package oracle.ewt.laf.oracle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Enumeration;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.layout.EqualLayout;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.plaf.ShuttleUI;
import oracle.ewt.shuttle.Shuttle;

/**
 * Shuttle look and feel: supplies the arrow button painters and a button layout whose buttons
 * overlap their borders by two pixels.
 */
public class OracleShuttleUI extends OracleComponentUI
                             implements ShuttleUI
{
  public OracleShuttleUI(LWComponent component)
  {
    super(component);
  }

  public Painter getButtonPainter(LWComponent lwComp, int directionID)
  {
    // The painter cache is static and shared by every shuttle, so each direction's painter is
    // built only once, using the defaults of whichever component asks first.
    if (_sPainters == null)
      _sPainters = new Painter[12];
    
    if (_sPainters[directionID] != null)
      return _sPainters[directionID];

    // directionID indexes both _sImages and _sPainters, so it must be 0 to 11; any other value
    // throws ArrayIndexOutOfBoundsException.
    ImageStrip stateImages = new ImageStrip(createButtonImage(lwComp, directionID),1);

    // The reorder buttons (index 8 and up) get a button background.
    if (directionID >= 8)
      _sPainters[directionID] = _createReorderPainter(new ImageSetPainter(stateImages));
    else
      _sPainters[directionID] = _createPainter(new ImageSetPainter(stateImages));

    return _sPainters[directionID];
  }

  public Image createButtonImage(LWComponent lwComp, int directionID)
  {
    UIDefaults uiDefaults = getUIDefaults(lwComp);
    
    return uiDefaults.getImage(_sImages[directionID]);
  }

  /**
   * A fixed five pixel gap, whatever the component.
   */
  public int getComponentGap(LWComponent lwComp)
  {
    return 5;
  }

  public LayoutManager getHorizontalButtonLayout(LWComponent lwComp)
  {
    // The cast requires lwComp to be a Shuttle; any other component throws ClassCastException.
    return new ButtonLayout(getComponentGap(lwComp), (Shuttle)lwComp, true);
  }

  public LayoutManager getVerticalButtonLayout(LWComponent lwComp)
  {
    return new ButtonLayout(getComponentGap(lwComp), (Shuttle)lwComp, false);
  }
  
  private Painter _createPainter(Painter buttonPainter)
  {
    return new AlignmentPainter(new FixedBorderPainter(
                       new OracleFocusPainter(
                           buttonPainter),0,2,0,2));
  }

  private Painter _createReorderPainter(Painter buttonPainter)
  {
    return new OracleButtonPainter(
                       new PainterStacker(
                         OracleUIUtils.getBackgroundPainter(),
                         _createPainter(buttonPainter)),
                                  false, false);
  }
    
  /**
   * Stacks the visible children along one axis at equal cell size, each button overlapping the
   * next by two pixels. When move-all is allowed, no gap is added after the first button or after
   * the second to last one.
   */
  private class ButtonLayout extends EqualLayout 
  {
    ButtonLayout (int interiorGap, Shuttle shuttle, boolean horizontal)
    {
      super(interiorGap);
      _shuttle = shuttle;
      _horizontal = horizontal;
    }

    protected Dimension getInsetLayoutSize(Container parent, boolean minimumSize)
    {
      if (_horizontal)
        return _getHorizontalLayoutSize(parent, minimumSize);
      else
        return _getVerticalLayoutSize(parent, minimumSize);
    }

    public void layoutContainer(Container parent)
    {      
      if (_horizontal)
        _layoutHorizontal(parent);
      else
        _layoutVertical(parent);      
    }


    private Dimension _getHorizontalLayoutSize(Container parent,
                                               boolean minimumSize)
    {
      // Example, horizontal, 4 visible buttons of height 20 with move-all allowed: height is 18*4
      // = 72, gapCount is 3-2 = 1, giving 72+5+2 = 79.
      int       visibleCount = getNumberVisibleChildren(parent);
      Dimension cellSize     = getCellSize(parent, minimumSize);
      
      // HACK ALERT!  HACK ALERT!  HACK ALERT!  HACK ALERT!
    
      // Remove the top and bottom inset areas (border painter insets) of
      // +1, -1 from cell size height  
      cellSize.height -= 2;


      // compute the total size
      int height = cellSize.height * visibleCount;
      // The gap count is clamped at zero below, so with one or no visible child no gap is added.
      int gapCount = visibleCount - 1;
        
      // Subtract out the gaps count that will occur from the split pane
      // border.    
      if (_shuttle.isMoveAllAllowed())
        gapCount -= 2;
      
      if (gapCount < 0)
        gapCount = 0;
      // add in the interior gap
      if (gapCount > 0)
        height += (getInteriorGap() * gapCount);
    
      // HACK ALERT!  HACK ALERT!  HACK ALERT!  HACK ALERT!
    
      // Add in the top/bottom insets (border painter insets) of +1,-1 to
      // the vertical height
      height += 2;
      
      return new Dimension(cellSize.width, height);
    }


    private Dimension _getVerticalLayoutSize(Container parent, 
                                               boolean minimumSize)
    {
      // Mirrors _getHorizontalLayoutSize with width and height swapped.
      int       visibleCount = getNumberVisibleChildren(parent);
      Dimension cellSize     = getCellSize(parent, minimumSize);
      
      // HACK ALERT!  HACK ALERT!  HACK ALERT!  HACK ALERT!
      
      // Remove the left and right inset areas (border painter insets) of
      // +1, -1 from cell size width
      cellSize.width -= 2;

      //compute the total size
      int width = cellSize.width * visibleCount;
      int gapCount = visibleCount - 1;

      // Subtract out the gaps count that will occur from the split pane
      // border.    
      if (_shuttle.isMoveAllAllowed())
        gapCount -= 2;
      
      if (gapCount < 0)
        gapCount = 0;
      // add in the interior gap
      if (gapCount > 0)
        width += (getInteriorGap() * gapCount);
    
      // HACK ALERT!  HACK ALERT!  HACK ALERT!  HACK ALERT!
    
      // Add in the left/right insets (border painter insets) of +1,-1 to
      // the vertical width
      width += 2;
      
      return new Dimension(width, cellSize.height);
    }

     private void _layoutHorizontal(Container parent)
     {
      // visibleCount sets where the move-all gaps are skipped; it equals numberVisibleChildren.
      int visibleCount = getNumberVisibleChildren(parent);
      Insets insets = parent.getInsets();
      Dimension d = parent.getSize();
      int width = d.width;
      int height = d.height;

      int numberVisibleChildren = getNumberVisibleChildren(parent);
      
      // Get the default size of the children.
      // If the children are smaller in some dimension, use that size.
      int        childHeight = getCellSize(parent, true).height;
      int        childHeightGapCount = numberVisibleChildren - 1;

      // Subtract out the gaps count that will occur from the split pane
      // border.    
      if (_shuttle.isMoveAllAllowed())
        childHeightGapCount -= 2;

      if (childHeightGapCount < 0)
        childHeightGapCount = 0;

      Dimension childSize = getCellSize(parent, true);
      if (childHeight > childSize.height)
        childHeight = childSize.height;
        
      // Child width is the parent's inner width, capped at the cell width.
      int childWidth = width - insets.left - insets.right;
      if (childWidth > childSize.width)
        childWidth = childSize.width;

      // start at the top
      int y = insets.top;

      // The buttons overlap by two pixels.
      int totalHeight = (childHeight - 2) * numberVisibleChildren;
      // gappedHeight is local to this block and affects nothing.
      if (numberVisibleChildren > 1)
        {
          int gappedHeight = totalHeight + (getInteriorGap() * childHeightGapCount);
        }

      int alignment = getPerpendicularAlignment();
      Enumeration children = getComponentEnumeration(parent);
      // i counts every child, hidden ones included, so the gap test below compares against
      // positions among all children.
      int i = 0;

      while (children.hasMoreElements())
        {
          Component child = (Component)children.nextElement();
          if (child.isVisible())
            {
              // align based on the requested alignment.
              int x = insets.left;

              // 0 keeps the left edge, 2 aligns right, anything else centers
              if (alignment != 0)
                {
                  if (alignment == 2)
                    x = width - insets.right - childWidth;
                  else
                    x += ((width - insets.left - insets.right) - childWidth) >> 1;
                }

              child.setBounds(x, y, childWidth, childHeight);

              // move to the next location
              y += childHeight - 2;
              // Without move-all, every button is followed by a gap; with it, no gap follows index
              // 0 or index visibleCount - 2.
              if (!_shuttle.isMoveAllAllowed() || 
                  ((i != 0) && (i != visibleCount - 2)))
                y += getInteriorGap();
            }
          i++;
        }
    }

    
     /**
      * Mirrors _layoutHorizontal with the axes swapped: buttons run left to right and are aligned
      * vertically.
      */
     private void _layoutVertical(Container parent)
    {
      int visibleCount = getNumberVisibleChildren(parent);
      Insets insets = parent.getInsets();

      Dimension d = parent.getSize();
      int width = d.width;
      int height = d.height;

      int numberVisibleChildren = getNumberVisibleChildren(parent);
      
      // Get the default size of the children.
      // If the children are smaller in some dimension, use that size.
      int        childWidth = getCellSize(parent, true).width;
      int        childWidthGapCount = numberVisibleChildren - 1;

      // Subtract out the gaps count that will occur from the split pane
      // border.    
      if (_shuttle.isMoveAllAllowed())
        childWidthGapCount -= 2;
      
      if (childWidthGapCount < 0)
        childWidthGapCount = 0;
      
      Dimension childSize = getCellSize(parent, true);
      if (childWidth > childSize.width)
        childWidth = childSize.width;
        
      int childHeight = height - insets.top - insets.bottom;
      if (childHeight > childSize.height)
        childHeight = childSize.height;
      
      // start at the left
      int x = insets.left;

      // The buttons overlap by two pixels.
      int totalWidth = (childWidth - 2) * numberVisibleChildren;
      // gappedWidth is local to this block and affects nothing.
      if (numberVisibleChildren > 1)
        {
          int gappedWidth = totalWidth + (getInteriorGap() * childWidthGapCount);
        }

      int alignment = getPerpendicularAlignment();
      Enumeration children = getComponentEnumeration(parent);
      int i = 0;

      while (children.hasMoreElements())
        {
          Component child = (Component)children.nextElement();
          if (child.isVisible())
            {
              // align based on the requested alignment.
              int y = insets.top;

              // 0 keeps the top edge, 2 aligns bottom, anything else centers
              if (alignment != 0)
                {
                  if (alignment == 2)
                    y = height - insets.bottom - childHeight;
                  else
                    y += ((height - insets.top - insets.bottom) - childHeight) >> 1;
                }

              child.setBounds(x, y, childWidth, childHeight);

              // move to the next location
              x += childWidth - 2;
              if (!_shuttle.isMoveAllAllowed() || 
                  ((i != 0) && (i != visibleCount - 2)))
                x += getInteriorGap();
            }
          i++;
        }
    }
    
    private Shuttle  _shuttle;
    private boolean  _horizontal;
  }
  
  /**
   * Order matches directionID: 0 to 7 are the arrow images, 8 to 11 the reorder images that get
   * the button background.
   */
  private static final String _sImages[] = 
    { 
      "Shuttle.rightArrow",
      "Shuttle.rightAllArrow",
      "Shuttle.leftArrow",
      "Shuttle.leftAllArrow",
      "Shuttle.downArrow", 
      "Shuttle.downAllArrow",
      "Shuttle.upArrow", 
      "Shuttle.upAllArrow",
      "Shuttle.reorderUpRight",
      "Shuttle.reorderDownRight",
      "Shuttle.reorderUpLeft",
      "Shuttle.reorderDownLeft"
    };


  /**
   * Lazily filled, shared by all instances, with no synchronization.
   */
  private static Painter[] _sPainters = null;
  
}
