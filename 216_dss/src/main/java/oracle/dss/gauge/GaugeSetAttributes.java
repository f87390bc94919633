package oracle.dss.gauge;

import oracle.javatools.annotations.Concealed;

/**
 * This interface defines the names of GaugeSet attributes that control the behavior of a GaugeSet.
 */

public interface GaugeSetAttributes extends GaugeAttributes
{
  /**
   * The Alignment of the GaugeSet
   */
  @Concealed
  public static final String GAUGESET_ALIGNMENT = "GaugeSetAlignment";

  /**
   * The Column Count of the GaugeSet
   */
  @Concealed
  public static final String GAUGESET_COLUMNCOUNT = "GaugeSetColumnCount";

  /**
   * The Direction of the GaugeSet
   */
  @Concealed
  public static final String GAUGESET_DIRECTION = "GaugeSetDirection";

  /**
   * The GaugeSet fill color
   */
  @Concealed
  public static final String GSBACKGROUND_FILLCOLOR = "GaugeSetBackgroundFillColor";
  
  /**
   * The GaugeSet border color
   */
  @Concealed
  public static final String GSBACKGROUND_BORDERCOLOR = "GaugeSetBackgroundBorderColor";

  /**
   * The visual appearance of the background of the GaugeSet object
   */
  @Concealed
  public static final String GSBACKGROUND_SFX = "GaugeSetBackgroundSFX";

  /**
   * The font of the text of the title of the GaugeSet
   */
  @Concealed
  public static final String GAUGESET_TITLE_FONT = "GaugeSetTitleFont";

  /**
   * The color of the text of the title of the GaugeSet
   */
  @Concealed
  public static final String GAUGESET_TITLE_FONT_COLOR = "GaugeSetTitleFontColor";

  /**
   * The text of the title of the GaugeSet
   */
  @Concealed
  public static final String GAUGESET_TITLE_TEXT = "GaugeSetTitleText";
  
  /**
   * Displays or hides the GaugeSet LegendArea
   */
  @Concealed
  public static final String LEGEND_AREA_VISIBLE = "LegendAreaVisible";

  /**
   * The GaugeSet legend area fill color
   */
  @Concealed
  public static final String LEGEND_AREA_FILLCOLOR = "LegendAreaFillColor";
  
  /**
   * The GaugeSet legend area border color
   */
  @Concealed
  public static final String LEGEND_AREA_BORDERCOLOR = "LegendAreaBorderColor";

  /**
   * The visual appearance of the background of the GaugeSet LegendArea object
   */
  @Concealed
  public static final String LEGEND_AREA_SFX = "LegendAreaSFX";

  /**
   * The LegendArea position
   */
  @Concealed
  public static final String LEGEND_AREA_POSITION = "LegendAreaPosition";

  /**
   * The font of the text of the GaugeSet LegendArea
   */
  @Concealed
  public static final String LEGEND_TEXT_FONT = "LegendTextFont";

  /**
   * The color of the text of the GaugeSet LegendArea
   */
  @Concealed
  public static final String LEGEND_TEXT_FONT_COLOR = "LegendTextFontColor";

  /**
   * Digits number, percent number, or scientific number. Used as key of LEGEND_TEXT_NUMBER_TYPE
   * attribute.
   */
  @Concealed
  public static final String LEGEND_TEXT_NUMBER_TYPE = "LegendTextNumberType";

  /**
   * The font of the text of the title of the GaugeSet LegendArea
   */
  @Concealed
  public static final String LEGEND_TITLE_FONT = "LegendTitleFont";

  /**
   * The color of the text of the title of the GaugeSet LegendArea
   */
  @Concealed
  public static final String LEGEND_TITLE_FONT_COLOR = "LegendTitleFontColor";
  
  /**
   * Displays or hides the GaugeSet LegendArea Title
   */
  @Concealed
  public static final String LEGEND_TITLE_VISIBLE = "LegendTitleVisible";

  /**
   * The text of the title of the GaugeSet LegendArea
   */
  @Concealed
  public static final String LEGEND_TITLE_TEXT = "LegendTitleText";

  /**
   * The legend area minimum text length
   */
  @Concealed
  public static final String LEGEND_TEXT_MIN_LENGTH = "LegendTextMinLength";

  /**
   * A flag to indicate if graphics should be antialiased
   */
  @Concealed
  public static final String GRAPHIC_ANTIALIASING = "graphicAntialiasing";

  /**
   * A flag to indicate if text should be antialiased
   */
  @Concealed
  public static final String TEXT_ANTIALIASING = "textAntialiasing";
  
  /**
   * The default tooltip font attribute key
   */
  @Concealed
  public static final String TOOLTIP_FONT = "toolTipFont";

  /**
   * The tooltip font color attribute key
   */
  @Concealed
  public static final String TOOLTIP_FONT_COLOR = "toolTipFontColor";
  
  /**
   * The tooltip horizontal alignment attribute key
   */
  @Concealed
  public static final String TOOLTIP_HORIZONTAL_ALIGNMENT = "toolTipHorizontalAlignment";

}
