package oracle.ewt.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import oracle.ewt.layout.DirectionalLayout;

//
// TableScrollBoxLayout
//
//   Lays out the center component of a TableScrollBox together with
//   its horizontal and vertical scroll bars.
//
//   The order of component allocation is:
//
//   1) Center, sized to what the visible scroll bars leave over.
//
//   2) Horizontal scroll bar below the center.
//
//   3) Vertical scroll bar beside the center, on the side that
//      depends on the reading direction.
//
final class TableScrollBoxLayout
  implements LayoutManager,
             DirectionalLayout
{
  public TableScrollBoxLayout()
  {
  }

  public void addLayoutComponent(String name, Component comp)
  {
    // Components are matched to roles by the constraint names "Hscroll", "Vscroll" and "Center";
    // other names are ignored.
    if("Hscroll".equals(name))
      _hscroll = comp;
    else if("Vscroll".equals(name))
      _vscroll = comp;
    else if("Center".equals(name))
      _center = comp;
  }

  public final void removeLayoutComponent(Component comp)
  {
    if(comp == _hscroll)
      _hscroll = null;
    else if(comp == _vscroll)
      _vscroll = null;
    else if(comp == _center)
      _center = null;
  }

  public final Dimension preferredLayoutSize(Container parent)
  {
    Dimension size = new Dimension(0,0);
    Dimension d;

    // Sizes are summed along each scroll bar's thickness and maxed across its length, then the
    // insets are added. For example a 200x100 center, a 16-high horizontal bar and a 16-wide
    // vertical bar give 216x116 before insets.
    if(_center != null)
    {
      d = _center.getPreferredSize();
      size.width = d.width;
      size.height = d.height;
    }

    if(_hscroll != null)
    {
      d = _hscroll.getPreferredSize();

      size.height += d.height;
      size.width = Math.max(d.width, size.width);
    }

    if(_vscroll != null)
    {
      d = _vscroll.getPreferredSize();

      size.width += d.width;
      size.height = Math.max(d.height, size.height);
    }

    Insets insets = parent.getInsets();

    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;

    return size;
  }

  public final Dimension minimumLayoutSize(Container parent)
  {
    Dimension size = new Dimension(0,0);
    Dimension d;

    if(_center != null)
    {
      d = _center.getMinimumSize();
      size.width = d.width;
      size.height = d.height;
    }

    if(_hscroll != null)
    {
      d = _hscroll.getMinimumSize();

      size.height += d.height;
      size.width = Math.max(d.width, size.width);
    }

    if(_vscroll != null)
    {
      d = _vscroll.getMinimumSize();

      size.width += d.width;
      size.height = Math.max(d.height, size.height);
    }

    Insets insets = parent.getInsets();

    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;

    return size;
  }

  public final void layoutContainer(Container parent)
  {
    Dimension parentBnds = parent.getSize();
    TableScrollBox tsb = (TableScrollBox)parent;

    // OK, let's set the scrollbars the scrollBox will use.
    tsb.setScrollBars(_hscroll, _vscroll);

    Dimension hsize = new Dimension(0,0);
    Dimension vsize = new Dimension(0,0);
    Insets insets = parent.getInsets();
    parentBnds.width -= (insets.left + insets.right);
    parentBnds.height -= (insets.top + insets.bottom);

    // Query for visibility of the scroll bars.
    // Get the height and width of the various components.
    if(tsb.isHScrollbarVisible()) hsize = _hscroll.getPreferredSize();
    // A hidden bar keeps a 0x0 size, so it reserves no space.
    if(tsb.isVScrollbarVisible()) vsize = _vscroll.getPreferredSize();

    // Reading direction 1 places the vertical bar on the right and the center flush left;
    // otherwise the bar is on the left and the center shifts right by its width.
    final boolean leftToRight = (tsb.getActualReadingDirection()
                                   == 1);

    int remWidth = 0;
    int remHeight = 0;

    // Must work from top-left -> bottom-right
    if(_center != null)
    {
      remWidth = parentBnds.width - vsize.width;
      remHeight = parentBnds.height - hsize.height;

      if(leftToRight)
        _center.setBounds(insets.left, insets.top, remWidth, remHeight);
      else
        _center.setBounds(insets.left + vsize.width,
                          insets.top, remWidth, remHeight);
    }

    if(tsb.isHScrollbarVisible())
    {
      // Offset reserved by the scroll box for the horizontal scroll bar.
      int offset = tsb.getHScrollbarOffset() + 1;

      // The right-to-left branch starts at the vertical bar's width, not at the offset, but still
      // shortens the width by the offset.
      if(leftToRight)
        _hscroll.setBounds(insets.left + offset, insets.top + remHeight,
                           remWidth - offset, hsize.height);
      else
        _hscroll.setBounds(insets.left + vsize.width, insets.top + remHeight,
                           remWidth - offset, hsize.height);
    }

    if(tsb.isVScrollbarVisible())
    {
      // Offset reserved by the scroll box for the vertical scroll bar.
      int offset = tsb.getVScrollbarOffset() + 1;

      if(leftToRight)
        _vscroll.setBounds(insets.left + remWidth, insets.top + offset,
                           vsize.width, remHeight - offset);
      else
        _vscroll.setBounds(insets.left, insets.top + offset,
                           vsize.width, remHeight - offset);
    }
  }

  private Component _hscroll;
  private Component _vscroll;
  private Component _center;
}
