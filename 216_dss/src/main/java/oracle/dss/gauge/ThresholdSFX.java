/*
 * Keeps one threshold's effect settings inside the gauge's shared THRESHOLD_ATTRIBUTES list, where
 * each threshold is a HashMap and its effect map sits under ThresholdSFX. The no-default lookup
 * only reads, while getAttributeMap creates and pads as needed.
 */
package oracle.dss.gauge;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.javatools.annotations.Concealed;

public class ThresholdSFX extends SFX
{
  @Concealed
  public ThresholdSFX(CommonGauge gauge, int index)
  {
    super(gauge,15);
    m_index = index;
  }

  /**
   * get the non-default attribute HashMap
   */
  @Override
  protected HashMap getAttributeMapNoDefault()
  {
    HashMap map = null;
    //Go into the the list and get the threshold map. Then get the threshold sfx map
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    // An index past the list end yields null instead of an error.
    if(tList != null && m_index < tList.size())
      map = (HashMap) tList.get(m_index);
    if(map != null)
      map = (HashMap)map.get("ThresholdSFX");
    return map;
  }

  @Override
  protected HashMap getAttributeMap()
  {
    ArrayList tList = (ArrayList) m_commonGauge.getAttribute("THRESHOLD_ATTRIBUTES");
    if(tList == null)
    {
      tList = new ArrayList(m_index+1);
      m_commonGauge.setAttribute("THRESHOLD_ATTRIBUTES", tList);
    }
    if(m_index >= tList.size())
    {
      // Each padded threshold gets the matching default palette color below the default threshold
      // count, and white beyond it.
      for(int i=tList.size(); i <= m_index; i++)
      {
        HashMap tMap = new HashMap(2);
        tList.add(tMap);
        if(i < GaugeDefaultValues.getThresholdCount())
          tMap.put("ThresholdFillColor", GaugeDefaultValues.getThresholdColors()[i]);
        else
          tMap.put("ThresholdFillColor", Color.white);
        tMap.put("ThresholdSFX", cloneDefaultMap());
      }
    }
    //Get the sfx map for this type
    HashMap tAttrMap = (HashMap) tList.get(m_index);
    // Entries added by Threshold's setters hold no effect map, so one is cloned here.
    if(tAttrMap.get("ThresholdSFX") == null)
      tAttrMap.put("ThresholdSFX", cloneDefaultMap());
    return (HashMap)tAttrMap.get("ThresholdSFX");
  }

  private int m_index = -1;
}
