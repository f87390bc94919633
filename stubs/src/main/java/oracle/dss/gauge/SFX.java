/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) special effects of
   a gauge's part (gradients and the like): a map of effect attributes kept among the gauge's
   attributes. The stand-in draws flat and reads none of them. */
package oracle.dss.gauge;

import java.util.HashMap;

public class SFX {
  protected CommonGauge m_commonGauge;
  protected int m_compID;

  public SFX(CommonGauge gauge, int compID) {
    m_commonGauge = gauge;
    m_compID = compID;
  }

  /** @return the part's effect attributes, or null while none is set */
  protected HashMap getAttributeMapNoDefault() {
    return (HashMap) m_commonGauge.getAttribute("SFX" + m_compID);
  }

  /** @return the part's effect attributes, made from the defaults where none is set yet */
  protected HashMap getAttributeMap() {
    HashMap map = getAttributeMapNoDefault();
    if (map == null) {
      map = cloneDefaultMap();
      m_commonGauge.setAttribute("SFX" + m_compID, map);
    }
    return map;
  }

  /** @return a new map of the default effects: none */
  protected HashMap cloneDefaultMap() {
    return new HashMap();
  }
}
