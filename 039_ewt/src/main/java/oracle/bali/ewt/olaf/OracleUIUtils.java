package oracle.bali.ewt.olaf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import oracle.bali.ewt.graphics.ImageUtils;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.painter.FGBGColorChange;
import oracle.bali.ewt.painter.FilledRectPainter;
import oracle.bali.ewt.painter.IconPainter;
import oracle.bali.ewt.painter.JPaintContext;
import oracle.bali.ewt.painter.NullPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;
import oracle.bali.ewt.plaf.BorderAdapter;
import oracle.bali.ewt.plaf.DisablingPainter;
import oracle.bali.ewt.plaf.UIUtils;
import oracle.bali.ewt.util.ImmInsets;

/**
  * Utility class for the Oracle L&F.  This class is not intended to be used by
  * applications -- rather it provides utility methods that are used by the
  * ComponentUI classes.
  * <p>
  *
  * This class contains utlity methods to get and put a PaintContext on a
  * component, as well as helper methods for ComponentUI's implementation of
  * methods such as getMinimumSize and getPreferredSize.
  * <p>
  *
  * A number of convenience methods for obtaining commonly used Painters and
  * Borders are also provided.  These methods should help in building
  * Painter-based ComponentUI classes.
  * <p>
  *
  * @see PaintContext
  * @see oracle.bali.ewt.painter
  */
public class OracleUIUtils
{
    ///////////////////////////////////////////////////////////////////////////
    //                    UI Utilities
    ///////////////////////////////////////////////////////////////////////////

    public static int getPaintState(Component component)
    {
        // A component that is not a JComponent cannot hold a paint context, so its base paint
        // state is used.
        if (component instanceof JComponent)
            return getPaintContext((JComponent) component).getPaintState();
        else
            return JPaintContext.getBasePaintState(component);
    }

    public static boolean isLeftToRight(PaintContext context)
    {
      // 1 is the left-to-right reading direction
      return context.getReadingDirection() == 1;
    }

    public static int getActualHorizontalAlignment(PaintContext context, int baseAlignment)
    {
      // LEADING and TRAILING are mapped to LEFT or RIGHT by reading direction; any other value is
      // returned unchanged.
      if (baseAlignment  == SwingConstants.LEADING)
      {
          baseAlignment = isLeftToRight(context) ? SwingConstants.LEFT : SwingConstants.RIGHT;
      }
      else if (baseAlignment  == SwingConstants.TRAILING)
      {
          baseAlignment = isLeftToRight(context) ? SwingConstants.RIGHT : SwingConstants.LEFT;
      }
      return baseAlignment;
    }
   /**
     * Determine if the point (<i>x</i>, <i>y</i>) is inside one of the
     * children of the specified container.
     */
    public static boolean pointIsInChild(Container container, int x, int y)
    {
        int  numComponents = container.getComponentCount();

        // Scans from the last child to the first and stops at the first hit; the point is
        // converted to each child's own coordinates before contains is called.
        for (int i = numComponents - 1 ; i >= 0 ; --i)
        {
            Component  currComponent = container.getComponent(i);

            if ( currComponent != null )
            {
                int  compX;
                int  compY;

                if (currComponent instanceof JComponent)
                {
                    JComponent  jc = (JComponent)currComponent;
                    compX = jc.getX();
                    compY = jc.getY();
                }
                else
                {
                    Point  location = currComponent.getLocation();
                    compX = location.x;
                    compY = location.y;
                }

                if (currComponent.contains(x - compX, y - compY))
                    return true;
            }
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                  Context-handling convenience methods
    ///////////////////////////////////////////////////////////////////////////

    /**
      * Registers a default paint context with the given component.
      * <p>
      * The default paint context can be retrieved using the 'getPaintContext'
      * method.  If there is already a paint context registered with the
      * component, it will be replaced.
      *
      * @param component The component to register a paint context with.
      *
      * @see getPaintContext
      */
    public static void putPaintContext(JComponent component)
    {
        // A new default context is built on every call and replaces any context already
        // registered.
        putPaintContext(component, _createDefaultContext(component));
    }

    /**
      * Registers the given paint context with the given component.
      * <p>
      * The paint context can be retrieved using the 'getPaintContext' method.
      * If there is already a paint context registered with the component, it
      * will be replaced.
      *
      * @param component The component to register a paint context with.
      * @param context The paint context to register.
      *
      * @see getPaintContext
      */
    public static void putPaintContext(
                        JComponent   component,
                        PaintContext context)
    {
        JPaintContext.putPaintContext(component, context);
    }

    /**
      * Unregisters the paint context associated with the given component.
      *
      * @see getPaintContext
      */
    public static void removePaintContext(JComponent component)
    {
        JPaintContext.removePaintContext(component);
    }

    /**
      * Returns the UI defaults which are currently in effect for the given
      * component.
      *
      * @param component The component to get UI defaults for.
      * @return A definitive set of UI defaults for the component.
      */
    public static UIDefaults getUIDefaults(JComponent component)
    {
        return getPaintContext(component).getPaintUIDefaults();
    }

    /**
      * Returns the paint context for the given component.
      * <p>
      * If a prior paint context has been put in place using the
      * 'putPaintContext' methods, the same paint context will be returned.
      * <p>
      * If no paint context was created using 'putPaintContext', a default
      * implementaion will be returned.

      * @param component The component to return a PaintConteext for.
      * @return A paint context for the component.
      *
      * @see putPaintContext
      */
    public static PaintContext getPaintContext(JComponent component)
    {
        // If none is registered, a fresh default context is built on each call and is not stored,
        // so changes made to it are lost.
        PaintContext  context = JPaintContext.getPaintContext(component);

        if ( context != null )
            return context;
        else
            return _createDefaultContext(component);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                  ComponentUI method helpers
    ///////////////////////////////////////////////////////////////////////////

    public static Dimension getMinimumSize(PainterUI ui, JComponent c)
    {
        // A painter supplied by a PainterComponent takes precedence over the UI's painter; see
        // _getPainter.
        return UIUtils.getMinimumSize(_getPainter(ui, c),
                                      getPaintContext(c),
                                      c);
    }

    public static Dimension getPreferredSize(PainterUI ui, JComponent c)
    {
        return UIUtils.getPreferredSize(_getPainter(ui, c),
                                        getPaintContext(c),
                                        c);
    }

    public static Dimension getMaximumSize(PainterUI ui, JComponent c)
    {
        return UIUtils.getMaximumSize(_getPainter(ui, c),
                                      getPaintContext(c),
                                      c);
    }

    public static void paint(PainterUI ui, Graphics g, JComponent c)
    {
        UIUtils.paint(g,
                      _getPainter(ui, c),
                      getPaintContext(c),
                      c);
    }

    public static boolean contains(PainterUI ui,
                                   JComponent c,
                                   int x,
                                   int y)
    {
        return UIUtils.contains(_getPainter(ui, c),
                                getPaintContext(c),
                                c,
                                x,
                                y);
    }

    public static ImmInsets getInsets(JComponent c)
    {
        return UIUtils.getInsets(c);
    }

    public static void fillBackground(Graphics g, JComponent c)
    {
        UIUtils.fillBackground(g, c);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    Painter convenience methods
    ///////////////////////////////////////////////////////////////////////////

    /**
      * Returns the Painter associated with the given string key.  If a
      * Painter is not availabled, the method returns null.
      * <p>
      * This is the same as writing:
      * <pre>
      *   Painter painter = (Painter) getUIDefaults(component).get(key);
      * </pre>
      * <p>
      * The two other ways of performing the painter lookup are:
      * <pre>
      *   Painter painter = PainterUI.getPainter(component);
      * </pre>
      * or:
      * <pre>
      *   Painter painter = ((PainterComponent) component).getPainter();
      * </pre>
      *
      * @param component The component context to get the painter for.
      * @param key The string key with which the painter is associated
      *            in the ui defaults.
      * @return The associated painter, or null if no painter is currently
      *         associated with the given component/key pair.
      *
      * @see putPaintContext
      * @see getUIDefaults
      */
    public static Painter getPainter(JComponent component, Object key)
    {
        Object  o = getUIDefaults(component).get(key);
        // Any value that is not a Painter, including a missing key, yields null.
        if (o instanceof Painter)
        {
            return (Painter) o;
        }
        else
            return null;
    }

    /**
     * Lazy static singletons, created without synchronization; each painter returned here is
     * shared by every caller.
     */
    public static Painter getIconPainter()
    {
        if ( _sIconPainter == null )
        {
            _sIconPainter = new IconPainter();
        }

        return _sIconPainter;
    }

    public static Painter getHTMLTextPainter()
    {
        if ( _sHTMLTextPainter == null)
                _sHTMLTextPainter = new ViewPainter(
                    new DisablingPainter(new TruncatingTextPainter()));
        return _sHTMLTextPainter;
    }

    public static Painter getLabelTextPainter()
    {
        if ( _sLabelTextPainter == null)
                _sLabelTextPainter = new LabelFGChange(getHTMLTextPainter());
        return _sLabelTextPainter;
    }

    public static Painter getBackgroundPainter()
    {
       if (_sBackgroundPainter == null)
       {
           _sBackgroundPainter =
               new FGBGColorChange(FilledRectPainter.getPainter(), false);
       }
       return _sBackgroundPainter;
    }

    public static Painter getFocusPainter()
    {
       if (_sFocusPainter == null)
       {
           _sFocusPainter =
               new OracleFocusPainter(NullPainter.getPainter());
       }
       return _sFocusPainter;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    Border convenience methods
    ///////////////////////////////////////////////////////////////////////////

    public static Border getNarrowInsetBorder()
    {
        return _sNarrowInsetBorder;
    }

    public static Border getWideInsetBorder()
    {
        return _sWideInsetBorder;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    Image utilities
    ///////////////////////////////////////////////////////////////////////////

    public static Image getImage(String name)
    {
        // The name is resolved relative to the "icons/" resource folder next to this class.
        return ImageUtils.getImageResource(OracleUIUtils.class,
                                           "icons/" + name);
    }

    public static ColorScheme getColorScheme()
    {
        if ( UIManager.getLookAndFeel() instanceof BrowserLookAndFeel)
            return BrowserLookAndFeel.getColorScheme();
        else
            return OracleLookAndFeel.getColorScheme();
    }

    public static Image getColorizedImage(String name, ColorScheme scheme)
    {
        return ImageUtils.createFilteredImage(
            getImage(name),
            scheme.createColorizingFilter() );
    }

   ///////////////////////////////////////////////////////////////////////////
    //                         Instantiations
    ///////////////////////////////////////////////////////////////////////////

    public static Object cImageInst(UIDefaults defaults,
                                    Object     key,
                                    String     discriminant)
    {
        // Anything after the last "%" is dropped; the current color scheme is used either way.
        int  schemeIndex = discriminant.lastIndexOf("%");
        if (schemeIndex < 0)
        {
            return getColorizedImage(discriminant, getColorScheme());
        }
        else
        {
            String  imageName = discriminant.substring(0, schemeIndex);
            ColorScheme scheme = getColorScheme();
            return getColorizedImage(imageName, scheme);
        }
    }

    public static Object cIconInst(UIDefaults defaults,
                                Object     key,
                                String     discriminant)
    {
        // The discriminant must name an image that loads; the cast assumes cImageInst returns an
        // Image.
        return new ImageIcon((Image) cImageInst(defaults,key,discriminant));
    }

    public static Object imageInst(UIDefaults defaults,
                                Object     key,
                                String     discriminant)
    {
        return getImage(discriminant);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    Package private implementation utilities
    ///////////////////////////////////////////////////////////////////////////

    private static ImmInsets _getInsets(JComponent c, boolean fill)
    {
        // Fill insets are used only when the border is a bali border adapter; other borders report
        // their plain insets. A null border gives empty insets.
        ImmInsets insets = ImmInsets.getEmptyInsets();

        Border  border = c.getBorder();

        if (border != null)
        {
            if ( border instanceof oracle.bali.ewt.border.BorderAdapter )
            {

                BorderPainter  painter =
                    ((oracle.bali.ewt.border.BorderAdapter)border).getBorderPainter();
                if (fill)
                    insets = painter.getFillInsets(getPaintContext(c));
                else
                    insets = painter.getInsets(getPaintContext(c));
            }
            else
            {
                insets = new ImmInsets(border.getBorderInsets(c));
            }
        }

        return insets;
    }

    private static PaintContext _createDefaultContext(
                        JComponent  component)
    {
        // Buttons get a context that reflects button state; all other components get the generic
        // one.
        if ( component instanceof AbstractButton )
            return new AbstractButtonPaintContext((AbstractButton)component);
        else
            return new JPaintContext(component);
    }

    private static void _addInsets(JComponent component,
                                   Dimension  d)
    {
        // This calls the public getInsets, not _getInsets, so it uses the same insets as the
        // ComponentUI helpers.
        ImmInsets  i = getInsets(component);

        d.width  += i.left + i.right;
        d.height += i.top + i.bottom;
    }

    static Painter _getPainter(PainterUI ui, JComponent c)
    {
        if (c instanceof PainterComponent)
            return ((PainterComponent)c).getPainter();
        else
            return ui.getPainter(c);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                             Constructor
    ///////////////////////////////////////////////////////////////////////////

    private OracleUIUtils()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    //                            Data members
    ///////////////////////////////////////////////////////////////////////////

    private static final Border  _sWideInsetBorder   =
        new BorderAdapter(new OracleInsetBorderPainter(false));
    private static final Border  _sNarrowInsetBorder =
        new BorderAdapter(new OracleInsetBorderPainter(true));

    private static BorderPainter  _sFocusPainter;
    private static Painter _sIconPainter;
    private static Painter _sBackgroundPainter;
    private static Painter _sHTMLTextPainter;
    private static Painter _sLabelTextPainter;
}
