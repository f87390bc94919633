package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Graphics;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwWindow.MDIRootPane;
import oracle.ewt.painter.AbstractBorderPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MDIRootPaneUI;
import oracle.ewt.util.ImmInsets;

/**
 * Oracle LookAndFeel class backing UI component <code>MDIRootPaneUI</code>.
 * <p>
 *
 *
 */
public class OracleMDIRootPaneUI extends OracleComponentUI
  implements MDIRootPaneUI
{
  /**
   * Constructs an instance of <code>OracleMDIRootPaneUI</code>.
   */
  public OracleMDIRootPaneUI(LWComponent c)
  {
    super(c);
  }

  /**
   * Get <code>BorderPainter</code> instance used to paint the border
   * of the status bar in the <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>BorderPainter</code> instance used for painting
   *                   border of status bar in <code>component</code>
   */
  public BorderPainter getStatusBarBorder(LWComponent component)
  {
    // Each border painter is created on first request and then shared by every MDI root pane using
    // this UI.
    if (_sStatusBarBorder == null)
      _sStatusBarBorder = new FixedBorderPainter(4, 4, 4, 4);

    return _sStatusBarBorder;
  }

  /**
   * Get <code>BorderPainter</code> instance used to paint the border
   * of the horizontal toolbar in the <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>BorderPainter</code> instance used for painting
   *                   border of horizontal toolbar in <code>component</code>
   */
  public BorderPainter getHorizontalToolBarBorder(LWComponent component)
  {
    if (_sHorzToolBarBorder == null)
      _sHorzToolBarBorder = new FixedBorderPainter(0, 4, 4, 4);

    return _sHorzToolBarBorder;
  }

  /**
   * Get <code>BorderPainter</code> instance used to paint the border
   * of the vertical toolbar in the <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>BorderPainter</code> instance used for painting
   *                   border of vertical toolbar in <code>component</code>
   */
  public BorderPainter getVerticalToolBarBorder(LWComponent component)
  {
    // Vertical toolbars get 4-pixel top and bottom insets but only 1 pixel on the sides, unlike
    // the horizontal toolbar's 0, 4, 4, 4.
    if (_sVertToolBarBorder == null)
      _sVertToolBarBorder = new FixedBorderPainter(4, 1, 4, 1);

    return _sVertToolBarBorder;
  }

  /**
   * Get <code>BorderPainter</code> instance used to paint the border
   * of the desktop in the <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>BorderPainter</code> instance used for painting
   *                   border of desktop in <code>component</code>
   */
  public BorderPainter getDesktopBorder(LWComponent component)
  {
    return DesktopBorder.getInstance();
  }

  /**
   * Get default logo painter to paint in desktop of the
   * <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           default logo <code>Painter</code> instance for
   *                   <code>component</code>
   */
  public Painter getDefaultLogoPainter(LWComponent component)
  {
    // Resolved through UIDefaults on each call; the painter itself is built by instantiate when
    // that key is first looked up.
    return getUIDefaults(component).getPainter(
             "MDIRootPane.LogoPainter");
  }

  /**
   * Installs the component for this UI.  The component's layout manager
   * and any other attributes required to make this UI class work are
   * set here.
   * <p>
   * @param component  <code>LWComponent</code> instance to install the UI for
   */
  public void installUI(LWComponent component)
  {
    // The scroll box border is cleared after the superclass install, and uninstallUI must put the
    // default border back, or the pane keeps a borderless scroll box after switching look and
    // feel.
    super.installUI(component);

    // Do NOT paint a border on the scroll box
    // Note that we must manually reset the border on uninstallUI()!
    ((MDIRootPane) component).getScrollBox().
      setBorderPainter(null);
  }

  /**
   * Uninstalls the component for this UI.
   * <p>
   * @param component  <code>LWComponent</code> instance to uninstall the UI
   *                   for
   */
  public void uninstallUI(LWComponent component)
  {
    super.uninstallUI(component);

    // Reset the scroll box to paint a border
    ((MDIRootPane) component).getScrollBox().
      setBorderPainter(LWComponent.DEFAULT_BORDERPAINTER);
  }

  /**
   * Factory for lazily built UIDefaults values; only the logo painter key is handled, every other
   * key yields null.
   */
  public static Object instantiate(UIDefaults defaults, Object key,
                                   String prefix)
  {
    if (key.equals("MDIRootPane.LogoPainter"))
    {
      // Wraps the logo image in a synthesizing image set with a 4-pixel margin on every side.
      return new FixedBorderPainter (new ImageSetPainter(
        new SynthesizingImageSet(
          defaults.getImage("MDIRootPane.Logo"))), 4, 4, 4, 4);
    }
 
    return null;
  }

  // MDIDesktop border painter
  private static final class DesktopBorder extends AbstractBorderPainter
  {
    public static DesktopBorder getInstance()
    {
      if (_sInstance == null)
        _sInstance = new DesktopBorder();

      return _sInstance;
    }

    /**
     * Reporting the border as opaque tells the framework this painter covers its inset area,
     * although only the top and bottom lines are drawn.
     */
    protected boolean isBorderTransparent(PaintContext context)
    {
      return false;
    }

    protected ImmInsets getOwnInsets(PaintContext context)
    {
      // One pixel top and bottom and none at the sides, matching the two horizontal lines that
      // paintBorder draws.
      return _BORDER_INSETS;
    }

    protected void paintBorder(PaintContext context, Graphics g,
                               int x, int y, int w, int h)
    {
      Color gColor = g.getColor();

      int x1 = x;
      // Inclusive right and bottom edges; for x = 0 and w = 10, x2 is 9.
      int x2 = x + w - 1;
      int y1 = y;
      int y2 = y + h - 1;

      UIDefaults uid = context.getPaintUIDefaults();

      g.setColor(uid.getColor("MDIRootPane.topBorder"));
      g.drawLine(x1, y1, x2, y1);

      g.setColor(uid.getColor("MDIRootPane.bottomBorder"));
      g.drawLine(x1, y2, x2, y2);

      // Restores the caller's colour so later painting on the same Graphics is unaffected.
      g.setColor(gColor);
    }

    private static DesktopBorder _sInstance;

    private static final ImmInsets _BORDER_INSETS = new ImmInsets(1, 0, 1, 0);
  }

  private static BorderPainter _sStatusBarBorder;
  private static BorderPainter _sHorzToolBarBorder;
  private static BorderPainter _sVertToolBarBorder;
}
