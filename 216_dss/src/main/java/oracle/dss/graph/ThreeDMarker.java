/*
 * Adds no behaviour of its own; everything comes from BaseDataComponent, given the graph and
 * identifying object.
 */
package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.javatools.annotations.Concealed;

/**

 * A marker in the 3D graph.

 */

public class ThreeDMarker extends BaseDataComponent

{

  @Concealed

  public ThreeDMarker(CommonGraph commonGraph, IdentObj identObj)

  {

    // Both arguments go to the superclass unchanged.
    super( commonGraph, identObj);

  }

}
