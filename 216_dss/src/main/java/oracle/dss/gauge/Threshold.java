package oracle.dss.gauge;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.javatools.annotations.Concealed;

/**
 * This class is the Rendered Component for a Threshold.
 * It provides access to threshold properties such as fill colors.
 *
 */
public class Threshold extends BaseGaugeComponent
{
  public Threshold(CommonGauge gauge)
  {
    super(gauge,15);
  }

  /**
   * Gets the <i>fill color</i> of the requested Threshold object.
   *
   * @return the <code>Color</code> that will be used to fill the respective Threshold
   * object on the visualization.
   */
  public Color getFillColor(int index)
  {
    Color tColor = null;
    // All threshold properties share one list under this attribute, one HashMap per threshold
    // index; the setters create it.
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    // With no list yet, colors come from the defaults, so a gauge never customized still reports
    // default fill colors.
    if(tList == null)
    {
      Object objs[] = GaugeDefaultValues.getThresholdColors();
      if(index < objs.length)
      {
        tColor = (Color)objs[index];
      }
      else
      {
        m_commonGauge.getErrorHandler().error(new ArrayIndexOutOfBoundsException(index), 
            getClass().getName(), "getFillColor");
      }
    }
    else if(index < tList.size())
    {
      HashMap tMap = (HashMap) tList.get(index);
      // A threshold created by another setter may have no fill color, so this can return null even
      // for a valid index.
      if(tMap != null) tColor = (Color)tMap.get("ThresholdFillColor");
    }
    else
    {
      // The reported method name here is "setFillColor" although the failure happens in the
      // getter.
      m_commonGauge.getErrorHandler().error(new ArrayIndexOutOfBoundsException(index), 
          getClass().getName(), "setFillColor");
    }
    return tColor;
  }

  /**
   * Sets the <i>fill color</i> of the requested Threshold object.
   *
   * @param color the <code>Color</code> to be used for the fill color of the
   * Threshold object.
   */
  public void setFillColor(int index, Color color)
  {
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    if(tList == null)
    {
      tList = new ArrayList(10);
      m_commonGauge.setAttribute("THRESHOLD_ATTRIBUTES", tList);
    }
    //Create any missing threshold entries up to the requested index
    if(index >= tList.size())
    {
      for(int i=tList.size(); i <= index; i++)
      {
        tList.add(new HashMap(2));
      }
    }
    HashMap tMap = (HashMap) tList.get(index);
    Object oldValue = tMap.get("ThresholdFillColor");
    tMap.put("ThresholdFillColor", color);
    // Marks the gauge for recalculation before listeners hear of the change.
    m_commonGauge.setRecalcState(1);
    m_commonGauge.firePropertyChange(this, "ThresholdFillColor", oldValue, color);
  }
  
  /**
   * Gets the <i>border color</i> of the requested Threshold object.
   *
   * @return the <code>Color</code> that will be used to border the respective Threshold
   * object on the visualization.
   */
  public Color getBorderColor(int index)
  {
    Color tColor = null;
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    // Without a list, every index gets the same default border color and no bounds check is made.
    if(tList == null)
      tColor = GaugeDefaultValues.getThresholdBorderColor();
    else if(index < tList.size())
    {
      HashMap tMap = (HashMap) tList.get(index);
      if(tMap != null) tColor = (Color)tMap.get("ThresholdBorderColor");
    }
    else
    {
      // The reported method name here is "setBorderColor" although the failure happens in the
      // getter.
      m_commonGauge.getErrorHandler().error(new ArrayIndexOutOfBoundsException(index), 
          getClass().getName(), "setBorderColor");
    }
    return tColor;
  }

  /**
   * Sets the <i>border color</i> of the requested Threshold object.
   *
   * @param color the <code>Color</code> to be used for the border color of the
   * Threshold object.
   */
  public void setBorderColor(int index, Color color)
  {
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    if(tList == null)
    {
      tList = new ArrayList(10);
      m_commonGauge.setAttribute("THRESHOLD_ATTRIBUTES", tList);
    }
    if(index >= tList.size())
    {
      for(int i=tList.size(); i <= index; i++)
      {
        tList.add(new HashMap(2));
      }
    }
    HashMap tMap = (HashMap) tList.get(index);
    Object oldValue = tMap.get("ThresholdBorderColor");
    tMap.put("ThresholdBorderColor", color);
    m_commonGauge.setRecalcState(1);
    m_commonGauge.firePropertyChange(this, "ThresholdBorderColor", oldValue, color);
  }
  

  
  /**
   * Get the label for this threshold element. The  label can be used to display information
   * about this threshold element of the gauge.
   *
   * @return The label associated with this threshold element.
   * @see #setText(int, String)
   */
  public String getText(int index)
  {
    String tstr = null;
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    // There is no default text, so an unset list yields null without reporting an error.
    if(tList != null)
    {
      if(index < tList.size())
      {
        HashMap tMap = (HashMap) tList.get(index);
        if(tMap != null) tstr = (String)tMap.get("ThresholdText");
      }
      else
      {
        // The reported method name here is "setBorderColor" although the failure happens in
        // getText.
        m_commonGauge.getErrorHandler().error(new ArrayIndexOutOfBoundsException(index), 
            getClass().getName(), "setBorderColor");
      }
    }
    return tstr;
  }
  /**
   * Set the label for a threshold element. The  label can be used to display information
   * about this threshold.
   *
   * @param str The label for this threshold element.
   * @see #getText
   */

  public void setText(int index, String str)
  {
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    if(tList == null)
    {
      tList = new ArrayList(10);
      m_commonGauge.setAttribute("THRESHOLD_ATTRIBUTES", tList);
    }
    if(index >= tList.size())
    {
      for(int i=tList.size(); i <= index; i++)
      {
        tList.add(new HashMap(2));
      }
    }
    HashMap tMap = (HashMap) tList.get(index);
    Object oldValue = tMap.get("ThresholdText");
    tMap.put("ThresholdText", str);
    m_commonGauge.setRecalcState(1);
    m_commonGauge.firePropertyChange(this, "ThresholdText", oldValue, str);
  }


  /**
   * Creates and caches one ThresholdSFX per index up to the requested one, so repeated calls
   * return the same object; this does not touch the threshold list.
   */
  public SFX getSFX(int index)
  {
    if(m_sfxList == null) m_sfxList = new ArrayList(index+1);
    if(index >= m_sfxList.size())
    {
      for(int i=m_sfxList.size(); i <= index; i++)
      {
        m_sfxList.add(new ThresholdSFX(m_commonGauge, i));
      }
    }
    return (SFX) m_sfxList.get(index);
  }
  
  /**
   * Returns the number of Threshold objects shown for this Component on the visualization.
   *
   * @return An int representing the number of Threshold objects.
   */
  public int size()
  {
    int tCount = 0;
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    // Counts only entries created by setters or SFX maps; default colors do not add to the size.
    tCount = tList != null ? tList.size() : 0;
    return tCount;
  }
  
  @Concealed
  private ArrayList m_sfxList = null;
}
