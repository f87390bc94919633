/*
 * Adds nothing to LocatedEdge; only restricts its type parameters to expandable vertices and
 * edges.
 */
package oracle.dbtools.raptor.metrics.control;

public class ExpandableEdge<T,V extends ExpandableVertex<T,V,E>,E extends ExpandableEdge<T,V,E>> extends LocatedEdge<T,V,E> {

   public ExpandableEdge(V source, V dest) {
      super(source, dest);
   }

}
