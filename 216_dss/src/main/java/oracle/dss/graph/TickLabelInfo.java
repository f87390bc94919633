package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**

 * <code>TickLabelInfo</code> is used to get access to Axis tick labels.

 * 

 */

public class TickLabelInfo

{

  /**

   * Class constructor.

   */

  public TickLabelInfo( int index )

  {

    // The index is stored as given, with no range check.
    m_index = index;

  }

  /**

   * Gets the position index of the tick label.

   * 

   */

  public int getIndex()

  {

    return m_index;

  }

  @Concealed

  protected int m_index;

}
