/*
 * Lays out a container's visible children in one horizontal row, each at its preferred width and
 * stretched to the container's inner height. Children run from the left inset, or from the right
 * inset when the container is a VirtualComponent reading right to left. One shared instance comes
 * from getInstance and keeps no per-container state. Preferred and minimum sizes are the same: the
 * sum of visible widths and the tallest visible height, plus insets.
 */
package oracle.ewt.lwAWT.lwMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import oracle.ewt.lwAWT.VirtualComponent;

/**
 * Internal class, determines how a menu's items are laid out horizontally
 */

class PreferredRowLayout implements LayoutManager
{
  /**
   * The private constructor makes getInstance the only way to obtain the layout.
   */
  private PreferredRowLayout()
  {
  }

  public static LayoutManager getInstance()
  {
    // The instance is created on the first request and reused after that.
    if (_sInstance == null)
    {
      _sInstance = new PreferredRowLayout();
    }

    return _sInstance;
  }

  /**
   * Children are read from the container on every pass, so adding and removing needs no
   * bookkeeping here.
   */
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    int ncomponents = parent.getComponentCount();

    Dimension dim = new Dimension(0, 0);

    for (int i = 0 ; i < ncomponents ; i++)
    {
      Component comp = parent.getComponent(i);

      // Hidden children add neither width nor height, matching layoutContainer, which also skips
      // them.
      if (comp.isVisible())
      {
        Dimension compDim = comp.getPreferredSize();
        dim.width += compDim.width;
        // For example, children of 40x20 and 60x25 with insets of 2 on every side give 104 x 29.
        dim.height = Math.max(compDim.height, dim.height);
      }
    }

    Insets insets = parent.getInsets();
    dim.width += insets.left + insets.right;
    dim.height += insets.top + insets.bottom;

    return dim;
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    // The minimum equals the preferred size, so the row is never reported as able to shrink.
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent)
  {
    Dimension parentDim = parent.getSize();
    Insets insets = parent.getInsets();

    int ncomponents = parent.getComponentCount();
    // Every child gets this full inner height, whatever its own preferred height.
    int height = parentDim.height - (insets.top + insets.bottom);

    if (_isLeftToRight(parent))
    {
      int offset = insets.left;

      for (int i=0 ; i < ncomponents ; i++)
      {
        Component comp = parent.getComponent(i);

        if (comp.isVisible())
        {
          Dimension prefDim = comp.getPreferredSize();
          // Children are not clipped to the parent's width, so a row wider than the container runs
          // past its right inset.
          comp.setBounds(offset, insets.top, prefDim.width, height);
          offset += prefDim.width;
        }
      }
    }
    else
    {
      // The first child is placed rightmost; with width 200, right inset 5 and children 40 and 60
      // wide, they span 155..195 and 95..155.
      int xBase = parentDim.width - insets.right;

      for (int i=0 ; i < ncomponents ; i++)
      {
        Component comp = parent.getComponent(i);

        if (comp.isVisible())
        {
          Dimension prefDim = comp.getPreferredSize();
          xBase -= prefDim.width;
          comp.setBounds(xBase, insets.top, prefDim.width, height);
        }
      }
    }
  }

  /**
   * Only a VirtualComponent can report right-to-left; any other container is laid out left to
   * right.
   */
  private boolean _isLeftToRight(Component c)
  {
    // reading direction 2 is right-to-left
    if (c instanceof VirtualComponent &&
        ((VirtualComponent)c).getActualReadingDirection() == 2)
    {
      return false;
    }

    return true;
  }

  private static LayoutManager _sInstance;
}
