package oracle.ewt.laf.generic;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.grid.Grid;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.BasicGridSeparator;
import oracle.ewt.laf.basic.GridDisablingPainter;
import oracle.ewt.laf.basic.GridFocusPainter;
import oracle.ewt.laf.basic.GridImageSetPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TruncatingTextPainter;
import oracle.ewt.plaf.GridUI;
import oracle.ewt.util.ImmInsets;

/**
 * Generic grid-specific LAF
 */
public class GenericGridUI extends BasicComponentUI
                           implements GridUI
{

  public GenericGridUI(LWComponent comp)
  {
    super(comp);
  }

  // install our grid UI
  public void installUI(LWComponent comp)
  {
    // comp must be a Grid, or the cast throws ClassCastException.
    Grid grid = (Grid)comp;

    // do not draw our overlay border
    grid.setOverlayBorderVisible(false);

    // separators
    grid.setVerticalSeparatorPainter(BasicGridSeparator.getVerticalSeparator());
    // The same shared separators the getters below return.
    grid.setHorizontalSeparatorPainter(BasicGridSeparator.getHorizontalSeparator());

  }

  //=============================================================
  // operationals
  //=============================================================
  // get the default text painter
  public Painter getDefaultPainter(LWComponent comp)
  {
    return(_getDefaultPainter());
  }

  public BorderPainter getFocusCellPainter(LWComponent comp)
  {
    return(GridFocusPainter.getBorderPainter());
  }

  public Painter getHorizontalSeparator(LWComponent comp)
  {
    return(BasicGridSeparator.getHorizontalSeparator());
  }

  public Painter getVerticalSeparator(LWComponent comp)
  {
    return(BasicGridSeparator.getVerticalSeparator());
  }

  // get an overlay border
  public BorderPainter getOverlayBorderPainter(LWComponent comp)
  {
    return(null);
  }

  // get the preferred row height
  public int getDefaultRowHeight(LWComponent comp)
  {
    Font f = comp.getFont();
    int height = 0;
    // 3 px above and 3 px below the text: a 15 px font height gives a 21 px row. With no font the
    // result is 0.
    int defaultInset = 3;  // top and bottom
    if (f != null)
    {
      // ok get the fonts's metric, and return the height of
      // that and bottom and top insets
      height = comp.getFontMetrics(f).getHeight()+defaultInset+defaultInset;
    }
    return(height);
  }
  
  // get the preferred column width
  public int getDefaultColumnWidth(LWComponent comp)
  {
    Font f = comp.getFont();
    int avgWidth = 0;
    if (f != null)
    {
      // ok get the fonts's metric, and return the width based upon
      // that and the font width of an immutable string
      FontMetrics metric = comp.getFontMetrics(f);
      // The column is sized to fit eight digits in the current font. With no font the width is 0.
      String probeStr = "12345678";
      avgWidth = (metric.stringWidth(probeStr));
    }
    return(avgWidth);
  }
  
  // get the default cell appearance
  public Appearance getDefaultAppearance(LWComponent comp)
  {
    Appearance appearance;
    UIDefaults defaults = getUIDefaults(comp);
    appearance = new Appearance();
    appearance.setForeground(defaults.getColor(LookAndFeel.TEXT_TEXT));    
    appearance.setBackground(defaults.getColor(LookAndFeel.TEXT));    
    appearance.setSelectForeground(
      defaults.getColor(LookAndFeel.TEXT_HIGHLIGHT_TEXT));    
    appearance.setSelectBackground(defaults.getColor(LookAndFeel.TEXT_HIGHLIGHT));
    appearance.setInsets(_DEFAULT_INSETS);
    return(appearance);
  }
  
  // get the selection color
  public Color getSelectionBackgroundColor(LWComponent comp, Color bg)
  {
    // An inactive or disabled grid always uses DARK_INTENSITY, whatever bg is passed.
    Color selectionColor;
    // if we're not active or not enabled, use dark intensity
    if (comp.isActive() && comp.isEnabled())
      selectionColor = bg;
    else 
    {
      UIDefaults defaults = getUIDefaults(comp);
      selectionColor = defaults.getColor(LookAndFeel.DARK_INTENSITY);
    }
    return(selectionColor);
  }

  // disabled background painter
  public Color getDisabledBackgroundColor(LWComponent comp)
  {
    Color backgroundColor = null;
    // Disabled grids use the CONTROL color; enabled ones keep their own background.
    if(comp.isEnabled()==false)
    {
      UIDefaults defaults = getUIDefaults(comp);
      backgroundColor = defaults.getColor(LookAndFeel.CONTROL);
    }
    else
    {
      backgroundColor = comp.getBackground();
      
    }
    return(backgroundColor);
  }
  
  
  /**
   * Instantiate the object
   *
   * @param defaults UIDefaults
   * @param key Key used for instantiation
   * @param type The mechanism for paint handling
   * @return Object the instantiated painter
   */
  public static Object instantiate(UIDefaults defaults, Object key, String type)
  {
    // The key must be a String equal to one of these names; any other key yields null. The default
    // cell painter is the shared cached instance, while the check and radio painters are new on
    // every call.
    if ("DefaultCellPainter".equals(key))
    {
      return(_getDefaultPainter());
    }
    else
    if ("Grid.checkPainter".equals(key))
    {
      return(new GridImageSetPainter("checkboxSet"));
    }
    else
    if ("Grid.radioPainter".equals(key))
    {
      return(new GridImageSetPainter("radioButtonSet"));
    }
    return(null);
  }

  //=============================================================
  // Private Methods
  //=============================================================
  // get the border painter
  private static BorderPainter _getBorderPainter(boolean north, boolean west,
                                                 boolean south, boolean east)
  {
    BorderPainter borderPainter = null;
    return(borderPainter);
    
  }
  
  // get/create the default text painter
  private static Painter _getDefaultPainter()
  {
    // Created on first use and then shared by every grid and by instantiate.
    if(_sDefaultPainter == null)
    {
      Painter textPainter =
        new TruncatingTextPainter(PaintContext.LABEL_KEY, false);

      // if we're not enabled, do not paint the color change...
      
      _sDefaultPainter = new GridDisablingPainter(textPainter);
    }

    return(_sDefaultPainter);
  }

  
  //=============================================================
  // State
  //=============================================================
  private static Painter _sDefaultPainter;

  // inset/insets...
  private final static ImmInsets _DEFAULT_INSETS = 
    new ImmInsets(3, 3, 3, 1);
}
