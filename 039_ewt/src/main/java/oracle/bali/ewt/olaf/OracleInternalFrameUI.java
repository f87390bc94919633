package oracle.bali.ewt.olaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import oracle.bali.ewt.graphics.ImageSet;
import oracle.bali.ewt.graphics.ImageSetIcon;
import oracle.bali.ewt.graphics.ImageStrip;
import oracle.bali.ewt.plaf.BorderAdapter;

/**
* Oracle JLF Support
*/
public class OracleInternalFrameUI extends BasicInternalFrameUI
{
  /**
   * A class for handling dragged events dispatched from the
   * desktop pane.  The target of the dragged mouse events is
   * computed dynamically and the event is re-targeted.
   */
  private class GlassPaneDragDispatcher extends GlassPaneDispatcher {

    private Component dragSource;
    private boolean   isDragging;


    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // The target found at the press receives every later drag and the release, even when the
        // pointer leaves it.
        dragSource = _findComponentAt(frame.getLayeredPane(),
                                               e.getX(), e.getY());

    }


    public void mouseReleased(MouseEvent e) {
        if (isDragging) {
            // dragSource is set only in mousePressed. A drag that arrives without a press fails
            // here.
            dragSource.dispatchEvent(SwingUtilities.convertMouseEvent(
                                                        frame.getLayeredPane(),
                                                        e, dragSource));
            isDragging = false;
        }
        else
            super.mouseReleased(e);
    }


    public void mouseDragged(MouseEvent e) {
        isDragging = true;

        dragSource.dispatchEvent(SwingUtilities.convertMouseEvent(
                                                        frame.getLayeredPane(),
                                                        e, dragSource));
    }


    /**
    * This finds the deepest visible lightweight Component at the
    * coordinates <code>x, y</code> inside the Container parent.
    * The search is recursive; if no child contains the point,
    * the parent itself is returned.
    */
    private Component _findComponentAt(Container parent, int x, int y) {
        if (!parent.contains(x, y))
            return parent;

        // Find the child whose we clicked in.
        int ncomponents = parent.getComponentCount();
        Component[] component = parent.getComponents();
        Component comp        = null;

        for (int i = 0; i < ncomponents; i++) {
            comp = component[i];
            Point loc = comp.getLocation();

            // loc is read before the null check, so a null child would fail on getLocation first.
            if (comp != null &&
                comp.contains(x - loc.x, y - loc.y) &&
                comp.isLightweight() &&
                comp.isVisible()) {

                if (!(comp instanceof Container))
                    return comp;

                Container container = (Container)comp;
                Point cLoc = container.getLocation();
                // The child's coordinates here are relative to the container, and the recursion
                // returns the container itself when nothing deeper matches, so the result is never
                // null.
                Component child = _findComponentAt(container, x - cLoc.x,
                                                                   y - cLoc.y);

                if (child != null)
                    return child;
            }
        }

        return parent;
    }

  } // End nested class


    /**
   * Create Painter UI
   */
  public static ComponentUI createUI(JComponent c)
  {
      return new OracleInternalFrameUI((JInternalFrame)c);
  }



  /**
   * Install UI
   */
  public void installUI(JComponent c)
  {
    super.installUI(c);

    // Make ourselves transparent
    c.setOpaque(false);

    // Install a background in the defaults
    Color bg = c.getBackground();

    // Only a background that is null or came from the UI defaults is replaced, so a color the
    // application set stays as it is.
    if (bg == null || bg instanceof UIResource)
        c.setBackground(UIManager.getColor("InternalFrame.background"));


    // Install a border, if needed
    Border oldBorder = c.getBorder();

    // The border is built on the title bar, so it relies on getNorthPane being set by
    // super.installUI before this point.
    if (oldBorder == null || oldBorder instanceof UIResource)
        c.setBorder(new BorderAdapter(
                new OracleWindowBorder(getNorthPane())));

    OracleUIUtils.putPaintContext(c);
  }

  /**
   * Uninstall UI
   */
  public void uninstallUI(JComponent c)
  {
    super.uninstallUI(c);

    // Get rid of the paint context on the frame.
    OracleUIUtils.removePaintContext(c);
  }

  /**
   * This creates the maximize/minimize/close/iconify icons from ImageSets
   */
  public static Object instantiate(final UIDefaults defaults,
                                   Object            obj,
                                   String            id)
  {
    if (obj.equals("InternalFrame.maximizeIcon"))
    {
      return new ImageSetIcon(_getImageSet(defaults, "Window.maximizeStrip"));
    }

    if (obj.equals("InternalFrame.minimizeIcon"))
    {
      return new ImageSetIcon(_getImageSet(defaults, "Window.minimizeStrip"));
    }

    if (obj.equals("InternalFrame.closeIcon"))
    {
      return new ImageSetIcon(_getImageSet(defaults, "Window.closeStrip"));
    }

    if (obj.equals("InternalFrame.iconifyIcon"))
    {
      return new ImageSetIcon(_getImageSet(defaults, "Window.iconifyStrip"));
    }

    return null;
  }

  /*
   * Returns an ImageSet from the defaults with the given key.
   */
  private static ImageSet _getImageSet(final UIDefaults defaults,
                                                        final Object key)
  {
    final Object data = defaults.get(key);

    return (data instanceof Image) ?
      new ImageStrip((Image)data, 5) : null;
  }

  //
  // Create the Titlebar
  //
  protected JComponent createNorthPane(JInternalFrame w)
  {
    return new TitleBar(w);
  }

  // On JDK 1.3, create our own dispatcher for
  // the glass pane dragging routine
  protected MouseInputListener createGlassPaneDispatcher()
  {
      // The custom drag dispatcher is used only when java.version starts with "1.3". The value is
      // read once when the class loads.
      return _sJDK1_3?
          new GlassPaneDragDispatcher() :
          super.createGlassPaneDispatcher();
  }

  // --------------------------------------------------------------------
  //                             Private methods
  // --------------------------------------------------------------------


  /*
   * Create an OracleInternalFrameUI for the given frame.
   */
  private OracleInternalFrameUI(JInternalFrame f)
  {
    super(f);
  }

  // --------------------------------------------------------------------
  //                             Private fields
  // --------------------------------------------------------------------

  private static final boolean _sJDK1_3;
  static
  {
    String su  = System.getProperty("java.version");
    _sJDK1_3   = su == null?
      false:su.startsWith("1.3");
  }

}
