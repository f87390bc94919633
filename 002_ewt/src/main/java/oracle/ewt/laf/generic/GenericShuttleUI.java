package oracle.ewt.laf.generic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Enumeration;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.layout.EqualLayout;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ShuttleUI;
import oracle.ewt.shuttle.Shuttle;

/**
 * Shuttle look: button painters are cached per id, and buttons are laid out so neighbors overlap
 * and move-all pairs touch.
 */
public class GenericShuttleUI extends BasicComponentUI
  implements ShuttleUI
{
  public GenericShuttleUI(LWComponent comp)
  {
    super(comp);
  }

  /////////////////////////////////////////////////////////////////////////////
  // IMPLEMENTATION
  /////////////////////////////////////////////////////////////////////////////

  public Painter getButtonPainter(LWComponent comp, int id)
  {
    // Ids must be 0 to 11, matching the image names; ids 8 and up are the reorder buttons.
    if (_sPainters == null)
      _sPainters = new Painter[12];

    if (_sPainters[id] != null)
      return _sPainters[id];

    Image image = createButtonImage(comp, id);
    ImageStrip strip = new ImageStrip(image, 1);

    // Reorder buttons get a button frame and a focus ring; the move buttons get only the image
    // with 2-pixel side borders.
    if (id >= 8)
    {
      _sPainters[id] = _createReorderPainter(new ImageSetPainter(strip));
    }
    else
    {
      _sPainters[id] = _createPainter(new ImageSetPainter(strip));
    }
    return _sPainters[id];
  }

  /**
   * Returns the Image to be used for the button with
   * the specified identifier.
   */
  public Image createButtonImage(LWComponent comp, int id)
  {
    UIDefaults defaults = getUIDefaults(comp);
    return defaults.getImage(_sImages[id]);
  }

  /**
   * Returns the gap.
   */
  public int getComponentGap(LWComponent comp)
  {
    return 5;
  }

  /**
   * Returns the layout for the child components
   */
  public LayoutManager getHorizontalButtonLayout(LWComponent comp)
  {
    // A new layout is built on each call; the cast requires comp to be a Shuttle.
    return new ButtonLayout(getComponentGap(comp), (Shuttle) comp, true);
  }

  public LayoutManager getVerticalButtonLayout(LWComponent comp)
  {
    return new ButtonLayout(getComponentGap(comp), (Shuttle) comp, false);
  }

  private Painter _createPainter(Painter basePainter)
  {
    basePainter =
        new AlignmentPainter(
            new FixedBorderPainter(basePainter, 0, 2, 0, 2));
    return basePainter;
  }

  private Painter _createReorderPainter(Painter basePainter)
  {
    return new GenericButtonPainter(
                                new GenericFocusPainter(
                                      _createPainter(basePainter), true));
  }

  private static Painter[] _sPainters;

  private class ButtonLayout extends EqualLayout
  {
    ButtonLayout(int margin, Shuttle shuttle, boolean proceed)
    {
      super(margin);
      _shuttle = shuttle;
      _horizontal  = proceed;
    }

    protected Dimension getInsetLayoutSize(Container parent,
                                           boolean preferred)
    {
      return _horizontal ?
        _getHorizontalLayoutSize(parent, preferred) :
        _getVerticalLayoutSize(parent, preferred);
    }

    public void layoutContainer(Container container)
    {
      if (_horizontal)
      {
        _layoutHorizontal(container);
      }
      else if (!_horizontal)
      {
        _layoutVertical(container);
      }
    }

    private Dimension _getHorizontalLayoutSize(Container container,
                                               boolean preferredSize)
    {
      int nc = getNumberVisibleChildren(container);
      Dimension childDim = getCellSize(container, preferredSize);

      // Each visible button counts 2 pixels short because neighbors overlap by 2; 2 is added back
      // below for the outer edge.
      int reported = (nc > 0 ? (childDim.height-2) * nc : 0);
      // Gaps are based on the visible count; e.g. 4 buttons with move-all allowed give 4-1-2 = 1
      // gap.
      int numGaps = nc - 1;  // Start off assuming gap around this component
      if (_shuttle.isMoveAllAllowed())
      {
        // The move-all buttons sit without a gap, so report two fewer gaps.
        numGaps -= 2;
      }
      // Clamp, since move-all with fewer than three buttons would give a negative count.
      if (numGaps < 0)
        numGaps = 0;

      if (numGaps > 0)
        reported += getInteriorGap() * numGaps;

      // Add 2 for the top and bottom

      reported += 2;

      return new Dimension(childDim.width, reported);
    }

    private Dimension _getVerticalLayoutSize(Container container,
                                             boolean preferredSize)
    {
      int nc = getNumberVisibleChildren(container);

      Dimension childDim = getCellSize(container, preferredSize);

      int reported = (nc > 0 ? (childDim.width-2) * nc : 0);
      int numGaps = nc - 1;  // Start off assuming gap around this component
      if (_shuttle.isMoveAllAllowed())
      {
        // The move-all buttons sit without a gap, so report two fewer gaps.
        numGaps -= 2;
      }
      if (numGaps < 0)
        numGaps = 0;

      if (numGaps > 0)
        reported += getInteriorGap() * numGaps;

      // Add 2 for the left and right
      reported += 2;

      return new Dimension(reported, childDim.height);
    }

    private void _layoutHorizontal(Container container)
    {
      int nc = getNumberVisibleChildren(container);
      Insets ins = container.getInsets();
      Dimension dim = container.getSize();

      int cw = dim.width;
      int ch = dim.height;

      // Count the children which are actually visible
      int nv = getNumberVisibleChildren(container);

      // We're going to make all the components the same height;  go ahead and
      // compute that.
      int priorh = getCellSize(container, true).height;
      int numGaps = nc - 1;  // Start off assuming gap around this component
      if (_shuttle.isMoveAllAllowed())
      {
        // Two fewer gaps when the move-all buttons are shown
        numGaps -= 2;
      }
      if (numGaps < 0)
        numGaps = 0;

      Dimension childDim = getCellSize(container, true);
      if (priorh > childDim.height)
        priorh = childDim.height;

      // Now we (probably) have a giant container to work with.  But,
      // we only want to be as big as "preferred sized"
      int prw = cw - ins.left - ins.right;
      // Buttons never grow wider than the preferred cell, even when the container is larger.
      if (prw > childDim.width)
        prw = childDim.width;

      // Now we know the size of each component.  Start at the border and go
      // from there.
      int y = ins.top;

      // Remaining space after the components (not used further)
      int rh = ch - ins.top - ins.bottom - ((priorh-2) * nc);
      if (nc > 1)
      {
        rh -= getInteriorGap() * numGaps;
      }

      // Index of the child, counting hidden ones too
      int index = 0;
      // Retrieve the perpendicular alignment
      int align = getPerpendicularAlignment();

      Enumeration comps = getComponentEnumeration(container);
      while (comps.hasMoreElements())
      {
        Component comp = (Component)comps.nextElement();
        if (comp.isVisible())
        {
          // Compute the x-position, having a constant y
          int xl = ins.left;
          if (align != 0)
          {
            if (align == 2)
            {
              xl = cw - ins.right - prw;
            }
            else // centered
            {
              // Center within the space between the insets; the shift halves the spare width.
              xl = xl + ((cw - ins.left - ins.right - prw) >> 1);
            }
          }
          // Every button gets the same preferred cell height, so the overlap and gap steps below
          // stay uniform.
          comp.setBounds(xl, y, prw, priorh);

          // Adjacent buttons overlap by 2 pixels
          y += priorh-2;

          /* Skip Shuttle margin gap if up/down arrows */
          if (_shuttle.isMoveAllAllowed() &&
              (index == 0 || index == nc-2))
          {
          }
          else
          {
            y += getInteriorGap();
          }
        }
        ++index;
      }
    }

    private void _layoutVertical(Container container)
    {
      int nc = getNumberVisibleChildren(container);
      Insets ins = container.getInsets();
      Dimension dim = container.getSize();

      int cw = dim.width;
      int ch = dim.height;

      // Count the children which are actually visible
      int nv = getNumberVisibleChildren(container);

      // We're going to make all the components the
      // same width;  go ahead and compute that.
      int priorw = getCellSize(container, true).width;
      int numGaps = nc - 1;  // Start off assuming gap around this component
      if (_shuttle.isMoveAllAllowed())
      {
        // Two fewer gaps when the move-all buttons are shown
        numGaps -= 2;
      }
      if (numGaps < 0)
        numGaps = 0;

      Dimension childDim = getCellSize(container, true);
      if (priorw > childDim.width)
        priorw = childDim.width;

      // Now we (probably) have a giant container to work with.  But,
      // we only want to be as big as "preferred sized"
      int phh = ch - ins.top - ins.bottom;
      if (phh > childDim.height)
        phh = childDim.height;

      // Now we know the size of each component.
      // Start at the border and go from there.
      int x = ins.left;

      // Remaining space after the components (not used further)
      int rw = cw - ins.left - ins.right - ((priorw-2) * nc);
      if (nc > 1)
        rw -= getInteriorGap() * numGaps;

      // Index of the child, counting hidden ones too
      int index = 0;
      // Retrieve the perpendicular alignment
      int align = getPerpendicularAlignment();

      Enumeration comps = getComponentEnumeration(container);
      while (comps.hasMoreElements())
      {
        Component comp = (Component)comps.nextElement();
        if (comp.isVisible())
        {
          // Compute the y-position, having a constant x
          int yl = ins.top;
          if (align != 0)
          {
            if (align == 2)
            {
              // Alignment value 2 puts the button against the bottom inset; 0 puts it against the
              // top, and any other value centers it.
              yl = ch - ins.bottom - phh;
            }
            else // centered
            {
              yl = yl + ((ch - ins.top - ins.bottom - phh) >> 1);
            }
          }

          // Row layout, mirroring the horizontal case with the width and height axes swapped.
          comp.setBounds(x, yl, priorw, phh);

          // Adjacent buttons overlap by 2 pixels
          x += priorw-2;
          /* Skip Shuttle margin gap if up/down arrows */
          if (_shuttle.isMoveAllAllowed() &&
              (index == 0 || index == nc-2))
          {
          }
          else
          {
            x += getInteriorGap();
          }
        }
        ++index;
      }
    }

    private Shuttle _shuttle;
    private boolean _horizontal;
  };

  private static final String[] _sImages =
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
}
