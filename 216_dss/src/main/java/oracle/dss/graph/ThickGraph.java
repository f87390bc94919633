package oracle.dss.graph;

import oracle.dss.dataView.ThickDataview;
import oracle.dss.graph.pfj.ThickPFJ;
import oracle.javatools.annotations.Concealed;

/**

 * An interface to the <code>ThickGraph</code> class.

 * 

 */

@Concealed
public interface ThickGraph extends ThickDataview

{

  /**

   * Returns the ThickPFJ.

   * 

   * @return The ThickPFJ.

   */

  public ThickPFJ getThickPFJ();

}
