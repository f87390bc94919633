package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**

 * This class is used for the divider between the sections that

 * might appear in a displayed graph.

 */

public class SplitDivider extends BaseGraphComponent

{

  /**

   * Class construtctor.

   */

  @Concealed

  public SplitDivider(CommonGraph commonGraph)

  {

    super(commonGraph);

    // The divider is identified by the engine's frame separator object.
    m_identObj = m_pfj.getFrameSeparator();

  }

  /**

   * Indicates whether this component is appropriate for the specified series and group.

   * 

   */

  public boolean /*UIComponent*/ selectObject(int series, int group)

  {

    // Series and group are ignored; selection succeeds only if the engine accepts the divider's
    // identifier.
    m_pfj.setSelection( m_identObj );

    if ( m_identObj.equals( m_pfj.getSelectionID() ) )

      return true;

    return false;

  }

}
