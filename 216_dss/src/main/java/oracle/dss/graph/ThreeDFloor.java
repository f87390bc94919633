package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**

 * The floor of the 3D graph.

 */

public class ThreeDFloor extends Base3DPanel

{

  /**

   * Class constructor.

   */

  @Concealed

  public ThreeDFloor(CommonGraph commonGraph)

  {

    super(commonGraph);

    m_identObj = m_pfj.getCubeFloor();

  }

  /**

   * Indicates whether this component is appropriate for the specified series and group.

   */

  public boolean /*UIComponent*/ selectObject(int series, int group)

  {

    // Series and group are ignored; selection succeeds only if the engine accepts the floor's
    // identifier.
    m_pfj.setSelection( m_identObj );

    if ( m_identObj.equals( m_pfj.getSelectionID() ) )

      return true;

    return false;

  }

  /**

   * This identifies this component when creating the XML description.

   * 

   */

  @Concealed

  protected String getComponentName()

  {

    return "ThreeDFloor";

  }

  @Concealed

  protected void setGroup3DPanels(boolean grouped)

  {

    // Passes the grouping flag on to the graph itself, not just to this panel.
    m_commonGraph.setGroup3DPanels(grouped);

  }

}
