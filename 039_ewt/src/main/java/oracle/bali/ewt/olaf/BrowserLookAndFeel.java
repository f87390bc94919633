package oracle.bali.ewt.olaf;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import oracle.bali.ewt.LookAndFeel;
import oracle.bali.ewt.plaf.StringInstantiator;

/** 
 * <p/>
 * The appearance and behavior for the Oracle Browser Look and Feel.
 */
public class BrowserLookAndFeel extends OracleLookAndFeel
{
  public BrowserLookAndFeel()
  {
    super();
  }

  /**
   * Gets the name of this look and feel.
   *
   * @return The name of this look and feel.
   */
  public String getName()
  {
    return s_LAF_NAME;
  }
  
  /**
   * Gets the identifier of this look and feel.
   *
   * @return The identifier of this look and feel.
   */
  public String getID()
  {
    return s_LAF_ID;
  }


  /**
   * For just a basic different set of colors, most of the
   * Browser look is like the Oracle Look.
   *
   */
  public String getDescription()
  {
    return s_LAF_DESCR;
  }
  
  /**
   * Returns <tt>false</tt>, since this is not a look and feel supported
   * by the native platform.
   *
   * @return <tt>false</tt>
   */
  public boolean isNativeLookAndFeel()
  {
    return false;
  }


  /**
   * Returns <tt>true</tt>, since this look and feel can run.
   *
   * @return <tt>true</tt>
   */
  public boolean isSupportedLookAndFeel()
  {
    return true;
  }


  /**
   * Returns the <b>current</b> color scheme for this PLAF.
   */
  public static ColorScheme getColorScheme()
  {
    return _sCurrentScheme;
  }

  /**
   * Set the current color scheme by passing in 
   * an element of the scheme.  The scheme containing 
   * the specified color is made the current scheme.
   * If no scheme contains that color the default 
   * scheme retains it's position as being current.
   *
   */
  public static void setColorScheme (Color c)
  {
    // The result is cast to BrowserColorScheme, so a match in the list must be one; what happens
    // when no scheme contains the color depends on __getColorScheme.
    _sCurrentScheme = (BrowserColorScheme) __getColorScheme (_sAvailableSchemes, c);
  }  


  /**
   * Set the current color scheme by passing in the name
   * of the scheme you want.  If the name specified in 
   * valid, that scheme is made the current scheme.  If not,
   * the default scheme is retained as the current scheme.
   *
   */
  public static void setColorScheme (String name)
  {
    ColorScheme tmp = null;

    tmp = BrowserLookAndFeel.__getColorScheme (_sAvailableSchemes, name);
    // An unknown name falls back to the default scheme rather than keeping whatever scheme is
    // current.
    if (tmp == null)
    {
      tmp = BrowserLookAndFeel._sDefaultScheme;
    }
    
    _sCurrentScheme = (BrowserColorScheme)tmp;
  }  

  /**
   * Returns all the available color schemes as a ColorScheme array.
   * A <b>copy</b> of the array is returned. so the caller can 
   * muck with the values if he wants.
   */
  public static ColorScheme[] getAvailableColorSchemes()
  {
    // Clones only the array; the scheme objects inside are still the shared instances.
    return (ColorScheme[])_sAvailableSchemes.clone();
  }


  /**
   * Adds properties to the set of class defaults.
   *
   * @param table The <tt>UIDefaults</tt> for the class defaults.
   */
  protected void initClassDefaults(UIDefaults table)
  {
    super.initClassDefaults (table);

    // Clobber any existing defs with mine.
    String classNames[] = 
    {
      "PanelUI", "oracle.bali.ewt.olaf.BrowserPanelUI"
    };
    
    // This runs after the superclass defaults, so the PanelUI entry here replaces the inherited
    // one.
    table.putDefaults(classNames);
    
    // Setup the default class instantiators.
    ClassInstantiator.putInstantiators(table, classNames);
    
    // turn off UIDefaults.light
    table.put("UIDefaults.light", null);

    
  }


  /**
   * Adds properties to the set of component defaults.
   *
   * @param table The <tt>UIDefaults</tt> for the component defaults.
   */
  protected void initComponentDefaults(UIDefaults table)
  {
    super.initComponentDefaults (table);


    // Prefix for StringInstantiator specs; the image file name is appended after the "|"
    // separator.
    String base = "oracle.bali.ewt.olaf.OracleUIUtils#imageInst|";

    // Override checkbox and radiobutton strips,
    // with browser-specific ones.
    table.put("checkboxStrip", new StringInstantiator(
      base + "browserCheckboxStrip.gif"));
    table.put("radioButtonStrip", new StringInstantiator(
      base + "browserRadioButtonStrip.gif"));
  }
  
  

  /**
   * Install the colors used for this LookAndFeel.
   *
   * @param defaults The <tt>UIDefaults</tt> to load the properties into.
   */
  protected void installColors(UIDefaults defaults)
  {
    // this is our color scheme for the current laf instance
    Color SAND       = _sCurrentScheme.getDefiningColor();
    // Wrapped as ColorUIResource so installed UI delegates can tell these defaults apart from
    // colors set by the application.
    Color BLACK      = new ColorUIResource (Color.black);
    Color WHITE      = new ColorUIResource (Color.white);

    // Stored under its own key so getColorComponentDefaults can read the scheme color back from
    // the same table.
    defaults.put ("BrowserLookAndFeel.SAND", SAND);

    defaults.put (LookAndFeel.ACTIVE_CAPTION, _sDarkBlue);
    defaults.put (LookAndFeel.ACTIVE_CAPTION_TEXT, WHITE);
    defaults.put (LookAndFeel.INACTIVE_CAPTION_BORDER, BLACK);
    // A plain Color, not a ColorUIResource, unlike the other entries in this method.
    defaults.put (LookAndFeel.INFO, new Color (255, 255, 225));
    defaults.put (LookAndFeel.ACTIVE_CAPTION_BORDER, _sDarkestBeige);
    defaults.put (LookAndFeel.INACTIVE_CAPTION, _sLightBlue);
    defaults.put (LookAndFeel.INACTIVE_CAPTION_TEXT, SAND);
    defaults.put (LookAndFeel.WINDOW_TEXT, BLACK);
    defaults.put (LookAndFeel.MENU, SAND);
    defaults.put (LookAndFeel.MENU_TEXT, BLACK);
    defaults.put (LookAndFeel.TEXT, WHITE);
    defaults.put (LookAndFeel.TEXT_TEXT, BLACK);
    defaults.put (LookAndFeel.TEXT_HIGHLIGHT_TEXT,   WHITE);
    defaults.put (LookAndFeel.TEXT_INACTIVE_TEXT,    _sDarkestBeige);
    defaults.put (LookAndFeel.CONTROL,               SAND);
    defaults.put (LookAndFeel.CONTROL_TEXT,          BLACK);
    defaults.put (LookAndFeel.CONTROL_LT_HIGHLIGHT,  SAND);
    defaults.put (LookAndFeel.NORMAL_INTENSITY,      _sDarkBeige);
    defaults.put (LookAndFeel.CONTROL_SHADOW,        _sDarkBeige);
    defaults.put (LookAndFeel.CONTROL_DK_SHADOW,     _sDarkestBeige);
    defaults.put (ColorScheme.CONTROL_SHADOW_DARK,   _sDarkestBeige);
    defaults.put (LookAndFeel.DARK_INTENSITY,        _sTextFieldChoiceHighlightColor);

    defaults.put (LookAndFeel.CONTROL_HIGHLIGHT,     _sDarkBeige);
    defaults.put (LookAndFeel.SCROLLBAR,             _sDarkBeige);

    defaults.put (LookAndFeel.INFO_TEXT,             BLACK);
    defaults.put (LookAndFeel.CONTROL_INACTIVE_TEXT, _sDarkestBeige);
    defaults.put (LookAndFeel.SECONDARY_TEXT_HIGHLIGHT, _sDarkBeige);
    defaults.put (LookAndFeel.LIGHT_INTENSITY,       _sLightBeige);
    defaults.put (LookAndFeel.VERY_DARK_INTENSITY,   _sDarkestBeige);

    // Light and dark looks both use the scheme color, so only VERY_DARK_LOOK gives a contrast.
    defaults.put (LookAndFeel.LIGHT_LOOK,            SAND);
    defaults.put (LookAndFeel.DARK_LOOK,             SAND);
    defaults.put (LookAndFeel.VERY_DARK_LOOK,        _sDarkestBeige);
                      
    defaults.put (LookAndFeel.DESKTOP,               WHITE); 

  }


  /**
   * Gets component defaults for colors.  This is broken out so that
   * look and feels like the metal look can override it.
   *
   * @param table The <tt>UIDefaults</tt> to load the properties into.
   */
  protected Object[] getColorComponentDefaults (UIDefaults table)
  {
    Color WHITE           = new ColorUIResource (Color.white);
    Color BLACK           = new ColorUIResource (Color.black);
    // Needs installColors to have run on this table first; otherwise this is null and the SAND
    // entries below become null.
    Color SAND       = table.getColor ("BrowserLookAndFeel.SAND"); 

    // Alternating key, value pairs; the table.get lookups read colors that earlier installation
    // steps must already have put.
    Object compDefaults[] =
    {          
        // Color Properties (note: many of these are obtained
        // automagically from LAF.getDefaults()
        "Panel.background", null,
        "Button.background", new ColorUIResource (new Color (0xCCE3E3CC)),
        "Button.foreground", table.get("controlText"),
        "Button.lightBorder", _sTextFieldChoiceHighlightColor,
        "Button.darkBorder", new Color (0xFF663300),
        "ToggleButton.background", new ColorUIResource (new Color (0xCCE3E3CC)),
        "ToggleButton.foreground", table.get("controlText"),
        "ToggleButton.darkBorder", BLACK,
        "ToggleButton.lightBorder", WHITE,
        "RadioButton.background", null,
        "CheckBox.background", null,
        "MenuBar.background", WHITE,
        "Menu.foreground", table.get("controlText"),
        "Menu.background", WHITE,
        "MenuItem.background", WHITE,
        "RadioButtonMenuItem.background", WHITE,
        "CheckBoxMenuItem.background", WHITE,
        "Label.background", null,
        "Label.foreground", table.get("controlText"),
        "List.selectionBackground", table.get("textHighlight"),
        "List.selectionForeground", table.get("textHighlightText"),
        "List.background", table.get("text"),
        "List.foreground", table.get("textText"),
        "ComboBox.background", table.get("control"),
        "ComboBox.foreground", table.get("controlText"),
        "ComboBox.selectedBackground", table.get("textHighlight"),
        "ComboBox.selectedForeground", table.get("textHighlightText"),
        "ComboBox.disabledBackground", table.get("control"),
        "ComboBox.disabledForeground", table.get("textInactiveText"),
        "InternalFrame.background", SAND,
        "FileChooser.background", SAND,
        "DesktopIcon.background", table.get("control"),
        "TextField.caretForeground", table.get("textText"),
        "TextField.inactiveForeground", table.get("textInactiveText"),
        "TextField.selectionBackground", table.get("textHighlight"),
        "TextField.selectionForeground", table.get("textHighlightText"),
        "TextField.background", table.get("text"),
        "TextField.foreground", table.get("textText"),
        "PasswordField.caretForeground", table.get("textText"),
        "PasswordField.inactiveForeground", table.get("textInactiveText"),
        "PasswordField.selectionBackground", table.get("textHighlight"),
        "PasswordField.selectionForeground", table.get("textHighlightText"),
        "PasswordField.background", table.get("text"),
        "PasswordField.foreground", table.get("textText"),
        "TextArea.caretForeground", table.get("textText"),
        "TextArea.inactiveForeground", table.get("textInactiveText"),
        "TextArea.selectionBackground", table.get("textHighlight"),
        "TextArea.selectionForeground", table.get("textHighlightText"),
        "TextArea.background", table.get("text"),
        "TextArea.foreground", table.get("textText"),
        "TextPane.caretForeground", table.get("textText"),
        "TextPane.inactiveForeground", table.get("textInactiveText"),
        "TextPane.selectionBackground", table.get("textHighlight"),
        "TextPane.selectionForeground", table.get("textHighlightText"),
        "TextPane.background", table.get("text"),
        "TextPane.foreground", table.get("textText"),
        "EditorPane.caretForeground", table.get("textText"),
        "EditorPane.inactiveForeground", table.get("textInactiveText"),
        "EditorPane.selectionBackground", table.get("textHighlight"),
        "EditorPane.selectionForeground", table.get("textHighlightText"),
        "EditorPane.background", table.get("text"),
        "EditorPane.foreground", table.get("textText"),
        "ScrollBar.background", table.get("scrollbar"),
        "ScrollBar.foreground", table.get("controlDkShadow"),
        "ScrollBar.track", table.get("scrollbar"),
        "ScrollBar.trackHighlight", table.get("controlDkShadow"),
        "ScrollBar.thumb", table.get("control"),
        "ScrollBar.thumbHighlight", table.get("controlHighlight"),
        "ScrollBar.thumbDarkShadow", table.get("controlDkShadow"),
        "ScrollBar.thumbLightShadow", table.get("controlShadow"),
        "TitledBorder.titleColor", BLACK,
        "TitledBorder.lineColor", _sDarkBlue,
        "ToolBar.background", SAND,
        "ToolBar.foreground", table.get("controlText"),
        "ToolBar.dockingColor", table.get("control"),
        "ToolBar.floatingColor", table.get("control"),
        "ToolBar.lightBorder", _sDarkBeige,
        "ToolTip.background", table.get("info"),
        "ToolTip.foreground", table.get("infoText"),
        "ScrollPane.background", null,
        "SplitPane.background", null,
        "SplitPane.border", null,
        "Slider.foreground", table.get("controlText"),
        "Slider.background", null,
        "Slider.sliderColor", SAND,
        "Tree.background", table.get("text"),
        "Tree.hash", table.get("controlShadow"),
        "Tree.textSelectionColor", table.get("textHighlightText"),
        "Tree.textNonSelectionColor", table.get("textText"),
        "Tree.borderSelectionColor", table.get("textText"),
        "Tree.backgroundSelectionColor", table.get("textHighlight"),
        "Tree.backgroundNonSelectionColor", null,
        "ProgressBar.foreground", table.get("textHighlight"), 
        "ProgressBar.background", table.get("text"),
        "ProgressBar.textSelectionColor", table.get("textHighlightText"),
        "ProgressBar.textNonSelectionColor", table.get("textText"),
        "TabbedPane.background", SAND,
        "TabbedPane.lightHighlight", _sDarkBlue,
        "TabbedPane.shadow", _sDarkBlue,
        "TabbedPane.darkShadow", _sDarkBlue,
        "TabbedPane.notSelectedColor", _sDarkBeige, 
        "TabbedPane.selectedColor", _sDarkBlue,
        "TabbedPane.inactiveSelectedColor", _sLightBlue,
        "TabbedPane.lightBorder", _sDarkBlue,
        "TabbedPane.normalColor", _sDarkBlue, 
        "TabbedPane.selectedTextColor", WHITE, 
        "TabbedPane.changeCornerColor", Boolean.FALSE,
        "TabbedPane.cornerPixel", WHITE,
        "OptionPane.background", SAND,
        "Table.background", table.get("text"),
        "Table.gridColor", table.get("controlShadow"), 
        "Table.focusCellBackground", table.get("text"), 
        "Table.focusCellForeground", table.get("controlText"), 
        "TableHeader.foreground", _sDarkBlue,
        "TableHeader.background", _sDarkBeige,

        "Separator.background",  null,
        "Separator.foreground", table.get("controlShadowDark"), 
        "PopupMenuSeparator.background", WHITE,
        "PopupMenuSeparator.foreground", table.get (ColorScheme.NORMAL_INTENSITY),

        "Window.lightBorder", _sDarkBeige,

        // EWT
        "EWTGrayPane.background",  SAND,
        "EWTGrayPane.lightBorder", _sDarkBeige,
        "EWTDialog.background",    SAND,
    
    };

    return compDefaults;
  }


  /**
   * Returns a list of keys for the system color properties.
   * @return An array of keys.
   */
  protected String[] getSystemColors()
  {
    // A copy, so subclasses and callers cannot change the shared key and value list.
    return s_systemColors.clone();
  }
 
  /**
   * Private data
   */
  private static       Color      _sLightBeige; 
  private static       Color      _sDarkBeige;  
  private static       Color      _sDarkestBeige; 
  private static       Color      _sDarkestBlue;
  private static       Color      _sDarkBlue;
  private static       Color      _sLightBlue;
  private static       Color      _sLightestBlue;
  private static       Color      _sTextFieldChoiceHighlightColor;
                       
                       
                       
  /**
   * Alternating key, value pairs of system color name and hex color string.
   */
  private static final String[]   s_systemColors =
  {
      "textHighlight", "#0000FF",
      "selectedFocus", "#FFFFFF",
      "windowBorder", "#000000",
      "info", "#FFFFCC",
      "desktop", "#f7f7e7",
  };


  private static final String s_LAF_NAME    = "Oracle Browser Look and Feel";
  private static final String s_LAF_ID      = "Browser";
  private static final String s_LAF_DESCR   = "The Oracle Browser Look and " +
                                              "Feel";

  /*
   * My colors
   */
  static 
  {
    // The top byte of each literal is alpha, but the single-int Color constructor ignores it, so
    // these colors are opaque.
    _sLightBeige                    = new ColorUIResource (new Color (0xFFFFFFCC));
    _sDarkBeige                     = new ColorUIResource (new Color (0xFFD2D8B0));
    _sDarkestBeige                  = new ColorUIResource (new Color (0xFF999966));
  
    _sDarkestBlue                   = new ColorUIResource (new Color (0xFF003366));
    _sDarkBlue                      = new ColorUIResource (new Color (0xFF336699));
    _sLightBlue                     = new ColorUIResource (new Color (0xFF6699CC));
    _sLightestBlue                  = new ColorUIResource (new Color (0xFF99CCFF));
   
    _sTextFieldChoiceHighlightColor = new ColorUIResource (new Color (0xCC808080));
  }



  /* ---------------------------------------------------------------------
   * Variables for this particular color scheme
   * -------------------------------------------------------------------*/

  private static BrowserColorScheme _sDefaultScheme = 
    new BrowserColorScheme();

  /**
   * The static initializer order matters: _sDefaultScheme must be created before these two fields
   * read it.
   */
  private static BrowserColorScheme _sCurrentScheme = _sDefaultScheme;  

  private static BrowserColorScheme[] _sAvailableSchemes =
  {
    _sDefaultScheme,
  };

}
