/*
 * Base for facets that bind to any JavaFX Node, allowing one per bind-as class on each node.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.scene.Node;

public abstract class AbstractAugmentorObject extends AbstractFacetObject {

   @Override
   protected Class<? extends Node> getBindToClass() {
      return Node.class;
   }

   @Override
   protected int getBindCardinality() {
      return 1;
   }
   
}
