/*
 * Base for context objects that attach to a JavaFX node. The owning node is set once, when facets
 * are attached to a node, and later attempts are only logged. Subclasses declare the node type
 * they may bind to, the class they are counted as and how many of that class one node may hold;
 * the panel factory checks these before it initializes the panel.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Facet;

public abstract class AbstractFacetObject extends AbstractContextObject implements Facet {

   private Node owningNode;
   
   protected Node getOwningNode() {
      return owningNode;
   }
   
   protected <T extends Node> T getOwningNode(Class<T> cls) {
      Node node = getOwningNode();
      // Requires an owning node to be set already. Returns null when the owner is not of the
      // requested type.
      if (cls.isAssignableFrom(node.getClass())) {
         return (T) node;
      }
      return null;
   }
   
   void setOwningNode(Node node) {
      // The first owner is kept; a second attach only logs.
      if (owningNode != null) {
         Logger.getLogger(AbstractFacetObject.class.getName()).log(
                 Level.SEVERE,
                 "attempt to set ownership of facet object to instance of ''{0}'' when facet object is already owned",
                 owningNode.getClass().getSimpleName());
      }
      else {
         this.owningNode = node;
      }
   }
   
   protected abstract Class<? extends Node> getBindToClass();
   
   protected abstract Class<? extends AbstractContextObject> getBindAsClass();
   
   protected abstract int getBindCardinality();
   
}
