package oracle.ewt.scrolling.scrollBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import oracle.ewt.layout.DirectionalLayout;
import oracle.ewt.lwAWT.LWComponent;

/**
 * Lays out a center body with a horizontal scrollbar below it and a vertical scrollbar beside it,
 * on the right for direction 1 and on the left for direction 2.
 */
final class ScrollBoxLayout
    implements LayoutManager, DirectionalLayout
{
    public ScrollBoxLayout()
    {
    }

    public void addLayoutComponent(String str,
                                   Component      component)
    {
        // Constraint strings are matched exactly, so any other string, including null, leaves the
        // component unmanaged.
        if ("Hscroll".equals(str))
        {
            _hScroll = component;
        }
        else if ("Vscroll".equals(str))
        {
            _vScroll = component;
        }
        else if ("Center".equals(str))
        {
            _center = component;
        }
    }

    public final void removeLayoutComponent(Component comp)
    {
        if (comp == _hScroll)
        {
            _hScroll = null;
        }
        else if (comp == _vScroll)
        {
            _vScroll = null;
        }
        else if (comp == _center)
        {
            _center = null;
        }
    }

    public final Dimension preferredLayoutSize(Container parent)
    {
        return _getLayoutSize(parent, true);
    }

    public final Dimension minimumLayoutSize(Container parent)
    {
        return _getLayoutSize(parent, false);
    }

    public final void layoutContainer(Container parent)
    {
        Dimension size = parent.getSize();
        Insets    insets = parent.getInsets();

        size.width -= (insets.left + insets.right);
        size.height -= (insets.top + insets.bottom);

        // 1 is left-to-right, 2 is right-to-left
        int direction = 1;

        if (parent instanceof LWComponent)
          direction = ((LWComponent)parent).getActualReadingDirection();

        Dimension hScrollSize =
            _getComponentSize(_hScroll, true, false);
        Dimension vScrollSize =
            _getComponentSize(_vScroll, true, false);

        // Set the default bounds of the central area and the
        // adjacent scrollbars
        int centerWidth = 0, centerHeight = 0;
        if (_center != null)
        {
          // Center takes whatever the scrollbars leave; with a 200x100 interior and a 16-wide,
          // 16-high pair of bars it gets 184x84.
          centerWidth = size.width - vScrollSize.width;
          centerHeight = size.height - hScrollSize.height;

          // In right-to-left order the vertical bar sits at the left, so the center and horizontal
          // bar shift right by its width.
          if (direction == 2)
            _center.setBounds(insets.left + vScrollSize.width,
                              insets.top, centerWidth, centerHeight);
          else
            _center.setBounds(insets.left,
                              insets.top, centerWidth, centerHeight);
        }

        // Identity test against the shared zero size: it means the scrollbar is absent or hidden,
        // so it is given no bounds at all.
        if (hScrollSize != _ZERO_SIZE)
        {
          if (direction == 2)
            _hScroll.setBounds(insets.left + vScrollSize.width,
                               insets.top + centerHeight,
                               centerWidth, hScrollSize.height);
          else
            _hScroll.setBounds(insets.left,
                               insets.top + centerHeight,
                               centerWidth, hScrollSize.height);
        }

        if (vScrollSize != _ZERO_SIZE)
        {
          if (direction == 2)
            _vScroll.setBounds(insets.left, insets.top,
                               vScrollSize.width, centerHeight);
          else
            _vScroll.setBounds(insets.left + centerWidth,
                               insets.top, vScrollSize.width, centerHeight);
        }
    }

    private Dimension _getLayoutSize(Container container,
                                     boolean   preferred)
    {
        Dimension result = new Dimension();

        // The height is equal to the host body's height plus the
        // horizontal scrollbar's height.
        Dimension bodySize = _getComponentSize(_center, preferred, true);
        result.width = bodySize.width;
        result.height = bodySize.height;

        Dimension hScrollSize = _getComponentSize(_hScroll, preferred, true);
        result.height += hScrollSize.height;

        // The horizontal bar only needs to fit its minimum width, so the preferred layout does not
        // grow to its full preferred width.
        if (preferred)
          hScrollSize = _getComponentSize(_hScroll, false, true);
        if (result.width < hScrollSize.width)
          result.width = hScrollSize.width;

        // The width is equal to the host body's width plus the vertical
        // scrollbars width.
        Dimension vScrollSize = _getComponentSize(_vScroll, preferred, true);
        result.width += vScrollSize.width;

        if (preferred)
          vScrollSize = _getComponentSize(_vScroll, false, true);
        if (result.height < vScrollSize.height)
          result.height = vScrollSize.height;

        // Add Insets.
        Insets insets = container.getInsets();
        result.width += insets.left + insets.right;
        result.height += insets.top + insets.bottom;

        return result;
    }

   /**
    * Helper method for obtaining the size of a component.
    * @param component The component.
    * @param preferred Query for the preferred size if true, otherwise
    *        return the minimum size.
    * @param visibleOnly Return the dimensions for invisible components if
    *        true, otherwise return the dimensions of the specified component
    *        if and only if it is currently visible.
    */
    private Dimension _getComponentSize(Component component,
                                        boolean   preferred,
                                        boolean   visibleOnly)
    {
      // The parameter works opposite to its javadoc: true counts the component even when hidden,
      // while false yields zero for a hidden one. Sizing therefore reserves space for hidden bars,
      // and layout leaves it empty.
      return ((component != null) &&
              (visibleOnly || component.isVisible())) ?
        (preferred ? component.getPreferredSize() : component.getMinimumSize())
          : _ZERO_SIZE;
    }


    /**
     * Shared instance returned for absent components; callers must never modify it, and
     * layoutContainer compares against it by identity.
     */
    private static final Dimension _ZERO_SIZE = new Dimension();

    // The scrollbars and the host body
    private Component _hScroll;
    private Component _vScroll;
    private Component _center;
}
