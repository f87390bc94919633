/*
 * Walks a JavaFX node tree depth first, building a Context for each node and passing that node's
 * facet objects to process, each preceded by its related objects, before descending into the
 * children that scanInto accepts. Subclasses choose which children to enter and what process does;
 * the list form of process calls the per-object form, which does nothing unless overridden.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;

abstract class PanelScanner {
      
  private final ContextFactory contextFactory;
  
    
  PanelScanner(ContextFactory contextFactory) {
    this.contextFactory = contextFactory;
  }

    
  /**
   * The node passed in is scanned without a scanInto check, so a root that carries its own
   * Instance is still processed; only its children are filtered.
   */
  void scan(Node node) {
    Context context = contextFactory.createContext(node);

    List<AbstractFacetObject> facetObjectList = context.getFacets(node.getProperties());      
    if (facetObjectList != null) {
      List<AbstractContextObject> contextObjectList = new ArrayList<>();

      for (AbstractFacetObject facetObject : facetObjectList) {
        scanRelated(context, facetObject, contextObjectList);              
        contextObjectList.add(facetObject);
      }

      process(context, contextObjectList);
    }          
        
    if (node instanceof Parent) {
      for  (Node childNode : ((Parent)node).getChildrenUnmodifiable()) {
        if (scanInto(childNode)) {
          scan(childNode);
        }
      }      
    }        
  }
    
  
  abstract boolean scanInto(Node node);
  
  void process(Context context, List<? extends AbstractContextObject> contextObjectList) {
    for (AbstractContextObject contextObject : contextObjectList) {
      process(context, contextObject);
    }
  }

  void process(Context context, AbstractContextObject contextObject) {}
    
  /**
   * Objects reported through the callback are appended after their own related objects,
   * recursively, so the list runs from the innermost related objects out to the facet that scan
   * appends last.
   */
  private void scanRelated(final Context context, AbstractContextObject contextObject, final List<AbstractContextObject> contextObjectList) {
    contextObject.scanRelated(context, (List<AbstractContextObject> subcontextObjectList) -> {
      for (AbstractContextObject subcontextObject : subcontextObjectList) {
        scanRelated(context, subcontextObject, contextObjectList);
      }              
      contextObjectList.addAll(subcontextObjectList);
    });
  }
}
