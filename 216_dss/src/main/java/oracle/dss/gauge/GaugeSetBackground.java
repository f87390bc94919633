package oracle.dss.gauge;

import java.awt.Color;

import oracle.javatools.annotations.Concealed;

/**
 * The GaugeSetBackground class provides an interface for getting and setting the attributes
 * associated with the gauge set background.
 */
public class GaugeSetBackground extends BaseFrame
{
  /**
   * Constructs an interface for the specified gauge.
   * 
   * @param gauge
   *          The gauge object.
   *          
   * @oracle.exclude
   */
  @Concealed
  public GaugeSetBackground(CommonGauge gauge)
  {
    // The component type and the SFX id are both 23 here, unlike the frame's SFX id of 24.
    super(gauge, 23);
    m_visibleKey = null;
    // Set in the constructor so that the first getSFX call builds the SFX for id 23.
    m_sfxID = 23;
    m_defaultVisible = true;
    // Gauge-set defaults, returned whenever no GSBACKGROUND color attribute has been stored.
    m_defaultFillColor = GaugeDefaultValues.getGaugeSetFillColor();
    m_defaultBorderColor = GaugeDefaultValues.getGaugeSetBorderColor();
  }

  /**
   * Returns the fill color of the gauge set frame.
   * 
   * @return The fill color of the gauge set frame.
   */
  @Override
  public Color getFillColor()
  {
    // The color accessors always use the gauge-set attributes with the GSBACKGROUND keys.
    // m_isGaugeSetComponent has no effect on them, and it stays false for this class.
    Object obj =
        m_commonGauge.getGaugeSetAttribute(GaugeSetAttributes.GSBACKGROUND_FILLCOLOR);
    if (obj == null)
    {
      return m_defaultFillColor;
    }
    else
    {
      return (Color)obj;
    }
  }

  /**
   * Sets the fill color of the gauge set frame. The default is from
   * {@link GaugeDefaultValues#getGaugeSetFillColor GaugeDefaultValues.getGaugeSetFillColor()}.
   * 
   * @param fillColor
   *          The fill color of the gauge set frame.
   */
  @Override
  public void setFillColor(Color fillColor)
  {
    m_commonGauge.setGaugeSetAttribute(GaugeSetAttributes.GSBACKGROUND_FILLCOLOR, fillColor);
  }

  /**
   * Returns the border color of the gauge set frame.
   * 
   * @return The border color of the gauge set frame.
   */
  @Override
  public Color getBorderColor()
  {
    Object obj =
        m_commonGauge.getGaugeSetAttribute(GaugeSetAttributes.GSBACKGROUND_BORDERCOLOR);
    if (obj == null)
    {
      return m_defaultBorderColor;
    }
    else
    {
      return (Color)obj;
    }
  }

  /**
   * Sets the border color of the gauge set frame. The default is from
   * {@link GaugeDefaultValues#getGaugeSetBorderColor GaugeDefaultValues.getGaugeSetBorderColor()}.
   * 
   * @param borderColor
   *          The border color of the gauge set frame.
   */
  @Override
  public void setBorderColor(Color borderColor)
  {
    m_commonGauge.setGaugeSetAttribute(GaugeSetAttributes.GSBACKGROUND_BORDERCOLOR, borderColor);
  }
}
