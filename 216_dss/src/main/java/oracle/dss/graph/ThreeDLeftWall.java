package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**

 * The left wall of the 3D graph.

 */

public class ThreeDLeftWall extends Base3DPanel

{

  /**

   * Class constructor.

   */

  @Concealed

  public ThreeDLeftWall(CommonGraph commonGraph)

  {

    super(commonGraph);

    m_identObj = m_pfj.getCubeLeftWall();

  }

  /**

   * Indicates whether this component is appropriate for the specified series and group.

   */

  public boolean /*UIComponent*/ selectObject(int series, int group)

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

    return "ThreeDLeftWall";

  }

}
