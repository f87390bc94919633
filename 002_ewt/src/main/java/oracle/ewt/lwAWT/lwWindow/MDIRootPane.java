/*
 * Builds a multi-document frame as a fixed tree of BorderLayout containers: a menu row with menu
 * bar and logo at the top, a horizontal tool bar above the desktop area, a vertical tool bar left
 * of the scroll box that shows the desktop, and a status bar at the bottom. Each optional pane
 * starts hidden, and each setter swaps the child inside its pane, showing the pane only while a
 * child is set. setDesktop puts the desktop into the scroll box and attaches a validater; border
 * painters and the default logo painter come from the installed MDIRootPaneUI.
 */
package oracle.ewt.lwAWT.lwWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import oracle.ewt.lwAWT.AbstractPainterComponent;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWContainer;
import oracle.ewt.lwAWT.VirtualComponent;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ComponentUI;
import oracle.ewt.plaf.MDIRootPaneUI;
import oracle.ewt.scrolling.scrollBox.ScrollBox;

/**
 * The root pane of a Multi-Document Interface.  It holds a scrolling
 * desktop together with an optional menu bar, logo, horizontal and
 * vertical tool bars and status bar, which are installed using the
 * setter methods of this class.
 */
public class MDIRootPane 
  extends LWComponent
{
  /**
   * Sentinel compared by identity: while the logo painter field still holds this object,
   * getLogoPainter asks the UI for its default, so passing it to setLogoPainter restores the UI
   * default.
   */
  public static final Painter DEFAULT_LOGO_PAINTER = new NullPainter();

  /**
   * The UI is installed last because setUI sets border painters on the panes, which must exist by
   * then.
   */
  public MDIRootPane()
  {
    // create the scroll box //
    _scrollBox = new ScrollBox(null, 0, 0);

    // create the logo component //
    _logoComp = new LogoComponent();

    // create the menu bar container pane //
    _menuPane = new LWComponent();
    // The logo is a permanent child of the menu pane; setMenuBar adds and removes only the menu
    // bar beside it.
    _menuPane.setLayout(new MenuLayout());
    _menuPane.add(_logoComp);

    // create optional containers //
    _statusBarPane = new LWContainer();
    _statusBarPane.setLayout(new BorderLayout());

    _horzToolBarPane = new LWContainer();
    _horzToolBarPane.setLayout(new BorderLayout());

    _vertToolBarPane = new LWContainer();
    _vertToolBarPane.setLayout(new BorderLayout());

    // Hidden panes take no space in their BorderLayout parents until a setter gives them a child.
    _statusBarPane.setVisible(false);
    _horzToolBarPane.setVisible(false);
    _vertToolBarPane.setVisible(false);
    _menuPane.setVisible(false);

    // assemble the desktop pane //
    _desktopPane = new LWContainer();
    _desktopPane.setLayout(new BorderLayout());
    // The vertical tool bar sits inside the desktop pane, so it spans only the height below the
    // horizontal tool bar.
    _desktopPane.add("West", _vertToolBarPane);
    _desktopPane.add("Center", _scrollBox);

    // assemble the content pane //
    LWComponent contentPane = new LWComponent();
    contentPane.setLayout(new BorderLayout());
    contentPane.add("North", _horzToolBarPane);
    contentPane.add("Center", _desktopPane);

    // assemble this thing to this component //
    setLayout(new BorderLayout());
    add("North", _menuPane);
    add("Center", contentPane);
    add("South", _statusBarPane);

    // set ui
    updateUI(MDIRootPane.class);
  }


  public Desktop getDesktop()
  {
    return _desktop;
  }

  /**
   * A painter set explicitly is returned as is, even null; LogoComponent replaces null with
   * NullPainter.getPainter().
   */
  public Painter getLogoPainter()
  {
    return (_logoPainter == DEFAULT_LOGO_PAINTER) 
      ? ((MDIRootPaneUI) getUI()).getDefaultLogoPainter(this)
      : _logoPainter;
  }

  public Component getMenuBar()
  {
    return _menuBar;
  }

  public ScrollBox getScrollBox()
  {
    return _scrollBox;
  }

  public Component getStatusBar()
  {
    return _statusBar;
  }

  public Component getHorizontalToolBar()
  {
    return _horzToolBar;
  }

  public Component getVerticalToolBar()
  {
    return _vertToolBar;
  }

  /**
   * Replaces the scroll box content with the desktop's component. The validater registers itself
   * with the desktop in its constructor, so it keeps revalidating the scroll box as windows are
   * added, removed, moved, resized, shown or hidden, without a field holding it.
   */
  public void setDesktop(
    Desktop desktop)
  {
    if (_desktop != desktop)
    {
      _desktop = desktop;
      _scrollBox.setContent(_desktop.getDesktopComponent());
      DesktopValidater validater = new DesktopValidater(
        _desktop, getScrollBox());
    }
  }

  public void setLogoPainter(
    Painter painter)
  {
    if (_logoPainter != painter)
    {
      _logoPainter = painter;
      // Invalidating lets the logo's preferred size be recomputed for the new painter before the
      // repaint.
      _logoComp.invalidate();
      _logoComp.repaint();
    }
  }

  /**
   * The pane is hidden before the old bar is removed and shown only after the new one is added;
   * passing null removes the bar and leaves the pane hidden. The status bar and tool bar setters
   * follow the same pattern.
   */
  public void setMenuBar(
    Component child)
  {
    if (_menuBar != child)
    {
      if (_menuBar != null)
      {
        _menuPane.setVisible(false);
        _menuPane.remove(_menuBar);
      }

      _menuBar = child;

      if (_menuBar != null)
      {
        _menuPane.add(_menuBar);
        _menuPane.setVisible(true);
      }
    }
  }

  public void setStatusBar(
    Component child)
  {
    if (_statusBar != child)
    {
      if (_statusBar != null)
      {
        _statusBarPane.setVisible(false);
        _statusBarPane.remove(_statusBar);
      }

      _statusBar = child;

      if (_statusBar != null)
      {
        // Center makes the bar fill its pane.
        _statusBarPane.add("Center", _statusBar);
        _statusBarPane.setVisible(true);
      }
    }
  }

  public void setHorizontalToolBar(
    Component child)
  {
    if (_horzToolBar != child)
    {
      if (_horzToolBar != null)
      {
        _horzToolBarPane.setVisible(false);
        _horzToolBarPane.remove(_horzToolBar);
      }

      _horzToolBar = child;

      if (_horzToolBar != null)
      {
        _horzToolBarPane.add("Center", _horzToolBar);
        _horzToolBarPane.setVisible(true);
      }
    }
  }

  public void setVerticalToolBar(
    Component child)
  {
    if (_vertToolBar != child)
    {
      if (_vertToolBar != null)
      {
        _vertToolBarPane.setVisible(false);
        _vertToolBarPane.remove(_vertToolBar);
      }

      _vertToolBar = child;

      if (_vertToolBar != null)
      {
        _vertToolBarPane.add("Center", _vertToolBar);
        _vertToolBarPane.setVisible(true);
      }
    }
  }

  public Object getUIClassID()
  {
    return "MDIRootPaneUI";
  }

  protected void updateUI(
    Class ckls)
  {
    // Only this class triggers updateUI, and it is the argument the constructor passes.
    if (ckls == MDIRootPane.class)
      updateUI();
  }

  protected void setUI(
    ComponentUI ui)
  {
    super.setUI(ui);

    // The installed UI must be an MDIRootPaneUI or the cast fails; each UI change refreshes the
    // borders of the four panes, while the menu pane gets none here.
    MDIRootPaneUI rootUI = (MDIRootPaneUI) ui;

    // update border painters //
    _statusBarPane.setBorderPainter(rootUI.getStatusBarBorder(this));
    _horzToolBarPane.setBorderPainter(rootUI.getHorizontalToolBarBorder(this));
    _vertToolBarPane.setBorderPainter(rootUI.getVerticalToolBarBorder(this));
    _desktopPane.setBorderPainter(rootUI.getDesktopBorder(this));
  }

// Package
// ////////////////////////////////////////////////////////////////////////////

  Component __getLogoComponent()
  {
    return _logoComp;
  }

  Component __getStatusBarPane()
  {
    return _statusBarPane;
  }

  Component __getHorizontalToolBarPane()
  {
    return _horzToolBarPane;
  }

  Component __getVerticalalToolBarPane()
  {
    return _vertToolBarPane;
  }

// Private
// ////////////////////////////////////////////////////////////////////////////

  //
  // Members
  //
  private Desktop           _desktop;
  private Component         _menuBar;
  private Component         _horzToolBar;
  private Component         _vertToolBar;
  private Component         _statusBar;
  private ScrollBox         _scrollBox;
  private Component         _logoComp;
  private LWContainer       _statusBarPane;
  private LWContainer       _horzToolBarPane;
  private LWContainer       _vertToolBarPane;
  private LWContainer       _desktopPane;
  private LWComponent       _menuPane;
  private Painter            _logoPainter = DEFAULT_LOGO_PAINTER;

  //
  // Private Classes
  //

  private class MenuLayout
    implements LayoutManager
  {
    public void addLayoutComponent(
      String    name,
      Component child)
    {
    }

    public void removeLayoutComponent(
      Component child)
    {
    }

    public Dimension preferredLayoutSize(
      Container target)
    {
      // Width is menu bar plus logo, height the taller of the two, plus insets; a 300 by 20 menu
      // bar, a 40 by 24 logo and insets of 2 give 344 by 28. With no visible menu bar only the
      // insets remain.
      Dimension retVal = new Dimension(0, 0);
      Component menuBar = MDIRootPane.this.getMenuBar();
      if ((menuBar != null) && menuBar.isVisible())
      {
        Component logoComp = __getLogoComponent();
        Dimension menuBarDim = menuBar.getPreferredSize();
        Dimension logoCompDim = logoComp.getPreferredSize();

        retVal.width = Math.max(menuBarDim.width + logoCompDim.width, retVal.width);
        retVal.height += Math.max(menuBarDim.height, logoCompDim.height);
      }
      _addInsets(retVal, target);
      return retVal;
    }

    public Dimension minimumLayoutSize(
      Container target)
    {
      // Same rule as the preferred size, built from the minimum sizes.
      Dimension retVal = new Dimension(0, 0);
      Component menuBar = MDIRootPane.this.getMenuBar();
      if ((menuBar != null) && menuBar.isVisible())
      {
        Component logoComp = __getLogoComponent();
        Dimension menuBarDim = menuBar.getMinimumSize();
        Dimension logoCompDim = logoComp.getMinimumSize();

        retVal.width = Math.max(menuBarDim.width + logoCompDim.width, retVal.width);
        retVal.height += Math.max(menuBarDim.height, logoCompDim.height);
      }

      _addInsets(retVal, target);
      return retVal;
    }

    public void layoutContainer(
      Container target)
    {
      Dimension dim = target.getSize();
      Insets insets = target.getInsets();

      int top = insets.top;
      int bottom = dim.height - insets.bottom;
      int left = insets.left;
      int right = dim.width - insets.right;
      int width = right - left;

      // get children //
      Component menuBar = MDIRootPane.this.getMenuBar();
      Component logoComp = __getLogoComponent();
      // Without a visible menu bar the logo is hidden and nothing is placed.
      if ((menuBar != null) && menuBar.isVisible())
      {
        // lay out menu bar and logo component //
        Dimension menuBarDim = menuBar.getPreferredSize();
        Dimension logoCompDim = logoComp.getPreferredSize();

        // When both do not fit, the logo is hidden and the menu bar stretched to the full inner
        // width; a 320 wide interior with a 300 wide bar and a 40 wide logo drops the logo.
        if (menuBarDim.width + logoCompDim.width > width)
        {
          logoComp.setVisible(false);
          menuBar.setBounds(left, top, width, menuBarDim.height);
          top += menuBarDim.height;
        }
        else
        {
          logoComp.setVisible(true);

          int menuBarOffset;
          int compOffset;

          // Both sit in a row as tall as the taller one; a 20 high bar in a 24 high row is offset
          // 2 from the top.
          int height = Math.max(menuBarDim.height, logoCompDim.height);

          // vertically center components //
          menuBarOffset = top + (height - menuBarDim.height) / 2;
          compOffset = top + (height - logoCompDim.height) / 2;

          int mbarxx = left;
          int logoxx = right - logoCompDim.width;

          // Right to left puts the menu bar on the right and the logo on the left.
          if (_isRightToLeft(target))
          {
            mbarxx = right - menuBarDim.width;
            logoxx = left;
          }

          // set the menu bar visible //
          menuBar.setBounds(
            mbarxx,
            menuBarOffset,
            menuBarDim.width,
            menuBarDim.height);

          logoComp.setBounds(
            logoxx,
            compOffset,
            logoCompDim.width,
            logoCompDim.height);

          top += height;
        }
      }
      else
      {
        // no menu bar; make sure logo component is invisible //
        logoComp.setVisible(false);
      }
    }

    private void _addInsets(
      Dimension dim,
      Container target)
    {
      // Adds the target's insets to the given size in place.
      Insets insets = target.getInsets();
      dim.width += insets.left + insets.right;
      dim.height += insets.top + insets.bottom;
    }

    /**
     * Any target that is not a VirtualComponent is treated as left to right.
     */
    private boolean _isRightToLeft(
      Component target)
    {
      // reading direction 2 is right-to-left
      if ((target instanceof VirtualComponent)
        && (((VirtualComponent) target).getActualReadingDirection() == 2))
        return true;
      return false;
    }
  }

  private class LogoComponent
    extends AbstractPainterComponent
  {
    public Painter getPainter()
    {
      // The painter is read from the root pane on every call, so setLogoPainter takes effect
      // without touching this component.
      Painter painter = MDIRootPane.this.getLogoPainter();
      if (painter == null)
        painter = NullPainter.getPainter();
      return painter;
    }
  }
}
