/*
 * English bundle that inherits every entry of Bundle unchanged.
 */
package oracle.ideimpl.dependency.res;

public class Bundle_en
  extends Bundle {

}
