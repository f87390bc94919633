package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**

 * The right wall of the 3D graph.

 */

public class ThreeDRightWall extends Base3DPanel

{

  /**

   * Class constructor.

   */

  @Concealed

  public ThreeDRightWall(CommonGraph commonGraph)

  {

    super(commonGraph);

    m_identObj = m_pfj.getCubeRightWall();

  }

  /**

   * Indicates whether this component is appropriate for the specified series and group.

   */

  public boolean  /*UIComponent*/ selectObject(int series, int group)

  {

    // Series and group are ignored; the wall is selected only if the engine accepts its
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

    return "ThreeDRightWall";

  }

}
