package oracle.dss.gauge;

import java.awt.Color;

import oracle.javatools.annotations.Concealed;

/**
 * The BaseFrame class is a base class for managing aspects of a frame component. It implements
 * methods that are common to frame components such as the main gauge frame and the gauge set
 * background.
 */
public abstract class BaseFrame extends BaseGaugeComponent
{
  /**
   * The Constructor.
   * 
   * @param gauge
   *          The CommonGauge object.
   * @param compID
   *          The component ID.
   *          
   * @oracle.exclude
   */
  @Concealed
  public BaseFrame(CommonGauge gauge, int compID)
  {
    super(gauge, compID);
  }
  
  /**
   * Returns true if the frame is visible; false otherwise.
   * 
   * @return Whether the frame is visible.
   */
  public boolean isVisible()
  {
    // The getter and setter pick the same store from m_isGaugeSetComponent. Gauge set components
    // use gauge-set attributes and all others use the gauge's own. When nothing is stored, the
    // default is returned.
    Object obj = null;
    if (m_isGaugeSetComponent)
    {
      obj = m_commonGauge.getGaugeSetAttribute(m_visibleKey);
    }
    else
    {
      obj = m_commonGauge.getAttribute(m_visibleKey);
    }
    if (obj == null)
    {
      return m_defaultVisible;
    }
    else
    {
      // Unboxing cast: a stored value that is not a Boolean throws ClassCastException.
      return (Boolean)obj;
    }
  }

  /**
   * Sets whether the frame is visible.
   * 
   * @param visible
   *          Whether the frame is visible.
   */
  public void setVisible(boolean visible)
  {
    // Writes to the same store isVisible reads from, so a value set here is what isVisible returns
    // next.
    if (m_isGaugeSetComponent)
    {
      m_commonGauge.setGaugeSetAttribute(m_visibleKey, visible);
    }
    else
    {
      m_commonGauge.setAttribute(m_visibleKey, visible);
    }
  }

  /**
   * Returns the fill color of the frame.
   * 
   * @return The fill color of the frame.
   */
  public Color getFillColor()
  {
    Object obj = null;
    if (m_isGaugeSetComponent)
    {
      obj = m_commonGauge.getGaugeSetAttribute(m_fillColorKey);
    }
    else
    {
      obj = m_commonGauge.getAttribute(m_fillColorKey);
    }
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
   * Sets the fill color of the frame.
   * 
   * @param fillColor
   *          The fill color of the frame.
   */
  public void setFillColor(Color fillColor)
  {
    if (m_isGaugeSetComponent)
    {
      m_commonGauge.setGaugeSetAttribute(m_fillColorKey, fillColor);
    }
    else
    {
      m_commonGauge.setAttribute(m_fillColorKey, fillColor);
    }
  }

  /**
   * Returns the border color of the frame.
   * 
   * @return The border color of the frame.
   */
  public Color getBorderColor()
  {
    Object obj = null;
    if (m_isGaugeSetComponent)
    {
      obj = m_commonGauge.getGaugeSetAttribute(m_borderColorKey);
    }
    else
    {
      obj = m_commonGauge.getAttribute(m_borderColorKey);
    }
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
   * Sets the border color of the frame.
   * 
   * @param borderColor
   *          The border color of the frame.
   */
  public void setBorderColor(Color borderColor)
  {
    if (m_isGaugeSetComponent)
    {
      m_commonGauge.setGaugeSetAttribute(m_borderColorKey, borderColor);
    }
    else
    {
      m_commonGauge.setAttribute(m_borderColorKey, borderColor);
    }
  }

  /**
   * Returns the SFX interface associated with the base frame.
   * 
   * @return The SFX interface associated with the base frame.
   */
  public SFX getSFX()
  {
    // Created on first call with the m_sfxID current at that time. Subclasses must change m_sfxID
    // in their constructor, before getSFX can run.
    if (m_sfx == null)
    {
      m_sfx = new SFX(m_commonGauge, m_sfxID);
    }
    return m_sfx;
  }
  
  /**
   * These keys and defaults describe the main gauge frame. Subclasses reassign them in their
   * constructors, which run after these initializers. That points the shared getters and setters
   * at their own attributes.
   */
  protected String m_visibleKey = "GaugeFrameVisible";
  protected String m_fillColorKey = "GaugeFrameFillColor";
  protected String m_borderColorKey = "GaugeFrameBorderColor";
  protected int m_sfxID = 24;
  protected boolean m_defaultVisible = GaugeDefaultValues.isGaugeFrameVisible();
  protected Color m_defaultFillColor = GaugeDefaultValues.getGaugeFrameFillColor();
  protected Color m_defaultBorderColor = GaugeDefaultValues.getGaugeFrameBorderColor();
  /**
   * When true, every attribute read and write goes through the gauge-set attribute methods.
   */
  protected boolean m_isGaugeSetComponent = false; // Is the underlying object part of a gauge set?
  
  /**
   * Null until getSFX first runs.
   */
  @Concealed
  protected SFX m_sfx = null;
}
