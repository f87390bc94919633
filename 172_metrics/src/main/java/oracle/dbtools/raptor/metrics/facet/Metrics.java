package oracle.dbtools.raptor.metrics.facet;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import oracle.dbtools.raptor.metrics.panel.Facets;

public abstract class Metrics {

   /**
    * 
    * @param node  fx object to receive the specified facets  
    * @param facets facets to set to the fx object
    */
   public static void setFacets(Node node, Facets facets) {
      // The node is both the owner and the holder of the facets map.
      attachFacets(node, node, node.getProperties(), facets);
   }

   /**
    * Waits for the first change of the tab's tabPane property and then sets the facets to the tab,
    * owned by the tab pane.
    * 
    * @param tab fx object to receive the specified facets
    * @param facets facets to set to the fx object
    */
   public static void setFacets(Tab tab, Facets facets) {
      final ReadOnlyObjectProperty<TabPane> tabPaneProperty = tab.tabPaneProperty();
      // A tab is not a Node, so facets are owned by its tab pane, known only once the tab is
      // added.
      tab.tabPaneProperty().addListener(new InvalidationListener() {
         @Override
         public void invalidated(Observable arg0) {
            attachFacets(tab.getTabPane(), tab, tab.getProperties(), facets);
            // Removed after the first change so facets are attached only once; a later move to
            // another pane keeps the first owner.
            tabPaneProperty.removeListener(this);
         }
      });
   }

   private static void attachFacets(Node node, Object obj, Map<Object, Object> props, Facets facets) {
      // The Facets class key marks a node as already attached; a second attach is logged and
      // ignored.
      if (props.containsKey(Facets.class)) {
         Logger.getLogger(Metrics.class.getName()).log(Level.SEVERE,
            "duplicate attach facets for instance of {0}",
            obj.getClass().getSimpleName());
      }
      else {
         for (AbstractFacetObject fo : facets.getFacetObjects(AbstractFacetObject.class)) {
            fo.setOwningNode(node);
         }
         props.put(Facets.class, facets);
      }
   }

   private Metrics() {
   }

}
