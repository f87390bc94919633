/*
 * Handle that tags a data component handle with a threshold index; the index stays -1 unless the
 * constructor sets it.
 */
package oracle.dss.gauge;

import oracle.dss.dataView.DataComponentHandle;
import oracle.javatools.annotations.Concealed;

public class ThresholdComponentHandle extends DataComponentHandle
{
  private static final long serialVersionUID = 1L;
  
  private int m_index = -1;

  @Concealed
  public ThresholdComponentHandle(int id, String name, Object comp, int index, int r, int c)
  {
    super(id, name, comp, r, c);
    m_index = index;
  }

  public int getIndex()
  {
    return m_index;
  }
}
