package oracle.bali.ewt.olaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

import oracle.bali.ewt.painter.AlignmentPainter;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.painter.MarginBorderPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.plaf.BorderAdapter;
import oracle.bali.ewt.plaf.UIUtils;
import oracle.bali.share.collection.StringKey;

/**
* Oracle JLF Support
*/
public class OracleButtonUI extends BasicButtonUI implements PainterUI
{
  // Create method required by Swing
  public static ComponentUI createUI(JComponent c)
  {
      // Every button shares this single instance, so any state kept in it, such as the painter
      // caches, is shared by all buttons.
      return _sInstance;
  }

  // ---------------------------------------------------------------
  //                        ComponentUI methods
  // ---------------------------------------------------------------

  public void installUI(JComponent c)
  {
    super.installUI(c);
    //ignore the parent border for ToggleButton
    if(c.getClass() == JToggleButton.class)
    {
        LookAndFeel.installBorder(c, "ToggleButton.border");
    }
    
    // Paint context, interior context and listener are added here and removed in uninstallUI; each
    // added item needs a matching removal there.
    OracleUIUtils.putPaintContext(c);
    c.putClientProperty(_INTERIOR_PAINT_CONTEXT_KEY,
                        createInteriorPaintContext(c));
    // The listener records an explicit text position change, so getPainter will not reset those
    // positions for tool bar buttons.
    c.addPropertyChangeListener(_TEXT_POSITION_LISTENER);
  }

  public void uninstallUI(JComponent c)
  {

    super.uninstallUI(c);
    // uninstall the paint context
    OracleUIUtils.removePaintContext(c);
    c.putClientProperty(_INTERIOR_PAINT_CONTEXT_KEY, null);
    c.removePropertyChangeListener(_TEXT_POSITION_LISTENER);
  }

  protected void installDefaults(AbstractButton b)
  {
	// If it's in a tool bar don't even install the defaults.
	if (b.getParent() instanceof JToolBar) return;

    super.installDefaults(b);
    // ensure that the button is transparent
    b.setOpaque(false);
  }

  protected void installKeyboardActions(AbstractButton b)
  {
	// If it's in a tool bar don't install the keyboard actions.
	if (b.getParent() instanceof JToolBar) return;
    super.installKeyboardActions(b);
  }

  // ---------------------------------------------------------------
  //                         PainterUI methods
  // ---------------------------------------------------------------


  public Painter getPainter(final JComponent c)
  {
    return getPainter(c, c.getParent() instanceof JToolBar);
  }

  // ---------------------------------------------------------------
  //                        ComponentUI methods
  // ---------------------------------------------------------------

  public Dimension getPreferredSize(JComponent c)
  {
    // Sizes come from the painter chain through OracleUIUtils, so they follow whatever getPainter
    // returns, including the tool bar painter.
    return OracleUIUtils.getPreferredSize(this, c);
  }

  public Dimension getMinimumSize(JComponent c)
  {
    return OracleUIUtils.getMinimumSize(this, c);
  }

  public Dimension getMaximumSize(JComponent c)
  {
    // The dimension returned by OracleUIUtils is changed in place below.
    Dimension dimension = OracleUIUtils.getMaximumSize(this, c);

    // Make sure that buttons in a flippable toolbar can stretch
    Component parent = c.getParent();

    if (parent instanceof JToolBar)
    {
      int orientation = ((JToolBar)parent).getOrientation();

      switch (orientation)
      {
        case JToolBar.HORIZONTAL:
          // A horizontal tool bar lays buttons out in a row, so only the height is made unlimited
          // and the button can fill the bar's thickness. The vertical case does the same for the
          // width.
          dimension.height = Integer.MAX_VALUE;
          break;
        case JToolBar.VERTICAL:
          dimension.width = Integer.MAX_VALUE;
          break;
      }
    }

    return dimension;
  }

  public void update(Graphics g, JComponent c)
  {
    // Paint the background in our way first
    fillBackground(g, c);

    // Now, paint the content
    paint(g, c);
  }

  public void paint(Graphics g, JComponent c)
  {
    PaintContext ctxt = (PaintContext)
      c.getClientProperty(_INTERIOR_PAINT_CONTEXT_KEY);

    // The interior context comes from installUI. Painting before installUI, or after uninstallUI,
    // passes a null context.
    UIUtils.paint(g, OracleUIUtils._getPainter(this, c), ctxt, c);
  }

  public boolean contains(JComponent comp, int x, int y)
  {
    // comp might be a glyph button in a toolbar, in which case
    // we pass comp to the helper method.
    return OracleUIUtils.contains(this, comp, x, y);
  }

  // ---------------------------------------------------------------
  //                         Border painters
  // ---------------------------------------------------------------

  public BorderPainter getBorderPainter(final JComponent c)
  {
    // Both flags are always true here, so arrayIndex is always 3 and only one of the four cache
    // slots is ever filled.
    boolean leftmost  = true;
    boolean rightmost = true;

    // Compute index into border painters array
    int arrayIndex = 0;

    if (leftmost)
    {
      arrayIndex += 2;
    }
    if (rightmost)
    {
      arrayIndex += 1;
    }

    BorderPainter painter = _borderPainters[arrayIndex];

    if (painter == null)
    {
      // The painter is created on first use and then reused. The cache lives in the shared
      // instance, so every button gets the same border painter.
      painter = new OracleButtonPainter(null, leftmost, rightmost);
      _borderPainters[arrayIndex] = painter;
    }

    return painter;
  }

  /**
   * Creates the borders for buttons and toggle buttons.
   */
  public static Object instantiate(UIDefaults table,
                                         Object obj,String id)
  {
      // obj must not be null; this call fails on null, while the ToggleButton check below does
      // not.
      if(obj.equals("Button.border"))
        return new BorderAdapter(new OracleButtonPainter(null, false, false));

      if("ToggleButton.border".equals(obj))
          return new BorderAdapter(
          new OracleButtonPainter(null, false, false, Boolean.TRUE));

      return null;
  }

  // ---------------------------------------------------------------
  //                         Method overrides
  // ---------------------------------------------------------------


  // Use our own button listener
  protected BasicButtonListener createButtonListener(AbstractButton b)
  {
      return new OracleButtonListener(b);
  }

  protected OracleButtonUI(){}

  // fill our own background
  protected void fillBackground(Graphics g, JComponent c)
  {
    // This will get a Glyph button, don't fill its background
    if (c.getParent() instanceof JToolBar)
    {
      return;
    }

    AbstractButton b = (AbstractButton)c;

    if (!b.isContentAreaFilled())
    {
      return;
    }

    if (b.isBorderPainted())
    {
      // With a border, OracleUIUtils fills the background. Without one, the whole bounds are
      // filled with the background color and the previous Graphics color is restored afterwards.
      OracleUIUtils.fillBackground(g, c);
    }
    else
    {
      Color savedColor = g.getColor();
      g.setColor(c.getBackground());
      g.fillRect(0, 0, c.getWidth(), c.getHeight());
      g.setColor(savedColor);
    }
  }

  //
  // Create the interior paint context
  //
  protected PaintContext createInteriorPaintContext(JComponent c)
  {
    return new AbstractButtonPaintContext((AbstractButton)c, true);
  }

  // for property changes to our text position
  private static class TextPositionListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent pe)
    {
      Object component = pe.getSource();

      if (component instanceof AbstractButton)
      {
        AbstractButton ab = (AbstractButton)component;
        String name = pe.getPropertyName();

        if ("horizontalTextPosition".equals(name) ||
            "verticalTextPosition".equals(name))
        {
          // This is set once and never cleared, so after any position change getPainter leaves the
          // text positions as the user set them.
          ab.putClientProperty(_TEXT_POSITION_CHANGED, Boolean.TRUE);
        }
      }
    }
  }

  /**
   * Returns the painter to use for the button.
   *
   * The painter will use an icon, if one exists,
   * and the specified alignment within the content
   * area.
   *
   * If in a tool bar, the painter will be the one for the tool bar.
   */
  protected Painter getPainter(JComponent c, boolean inToolBar)
  {
    if (inToolBar)
    {
      AbstractButton ab = (AbstractButton)c;
      Object value      = ab.getClientProperty(_TEXT_POSITION_CHANGED);

      // Tool bar defaults apply only until a position has been set. The flag is also set here, so
      // the defaults are applied just once.
      if (!Boolean.TRUE.equals(value))
      {
        // Setting these fires property changes. The listener sees them and sets the same flag
        // again, which does no harm.
        ab.setHorizontalTextPosition(SwingConstants.CENTER);
        ab.setVerticalTextPosition(SwingConstants.BOTTOM);
        ab.putClientProperty(_TEXT_POSITION_CHANGED, Boolean.TRUE);
      }

      return OracleToolBarUI.getButtonPainter((JToolBar)c.getParent(), ab);
    }

    // Slot 1 holds the icon painter chain and slot 0 the text-only chain. Each is built once and
    // shared by every non-toolbar button.
    int index        = (_hasIcon((AbstractButton)c)) ? 1 : 0;
    Painter painter = _painters[index];

    if (painter == null)
    {
      if (index == 1)
      {
        painter =
        new OracleFocusPainter(
          new MarginBorderPainter(
          new AlignmentPainter(
          new AlignedPainterJoiner(
            OracleUIUtils.getIconPainter(),
            new IconTextGapPainter(
            OracleUIUtils.getHTMLTextPainter())))));
      }
      else
      {
        painter =
        new OracleFocusPainter(
          new MarginBorderPainter(
          OracleUIUtils.getHTMLTextPainter()));
      }

      _painters[index] = painter;
    }

    return painter;
  }

  private boolean _hasIcon(AbstractButton button)
  {
    return button.getIcon() != null;
  }

  private Painter[] _painters = new Painter[2];
  private BorderPainter[] _borderPainters = new BorderPainter[4];

  private static final OracleButtonUI _sInstance = new OracleButtonUI();

  static final Object _INTERIOR_PAINT_CONTEXT_KEY =
    new StringKey("_EWTInteriorPaintContext");

  private static final boolean _DEFAULT_BUTTON_ROUNDING = false;
  private static final Object _TEXT_POSITION_CHANGED =
    new StringKey("TextPositionChanged");
  private static final TextPositionListener _TEXT_POSITION_LISTENER =
    new TextPositionListener ();
}
