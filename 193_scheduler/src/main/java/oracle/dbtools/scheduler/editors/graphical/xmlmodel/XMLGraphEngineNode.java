/*
 * A graph node that also holds child nodes keyed by id, and fires bound property events when
 * children are added or removed and when its type, schema, owner or name change. The child events
 * use the names "nodeAdded" and "nodeRemoved", the same names the model's graph listener forwards
 * to observers. Edge calls pass through to the owning graph, and the id comes from the label.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;

public class XMLGraphEngineNode extends XMLGraphEngineObject implements GraphEngineNode {
  /**
   * Keyed by each child's getId, so a second child with an id already present is refused.
   */
  protected Map<String, GraphEngineNode> childNodes = new HashMap<String, GraphEngineNode>();
  private GraphEngineNodeType nodeType;
  private String connectionSchema;
  private String owner;
  private String name;

  public XMLGraphEngineNode(GraphEngineNode graph) {
    super(graph);
  }

  public Collection<GraphEngineNode> getChildNodes() {
    // A read-only live view; it follows later adds and removes.
    return Collections.unmodifiableCollection(childNodes.values());
  }

  /**
   * Answer the child node specified by the id
   * @param id the object id
   * @return child node or null none if found
   */
  public GraphEngineNode getChildNode(String id) {
      return getChildNode(id, false);
  }

  /**
   * Answer the child node specified by the id
   * @param id the object id
   * @param recursive also search the children of the child nodes
   * @return child node or null none if found
   */
  public GraphEngineNode getChildNode(String id, boolean recursive) {
      // The nested lookup calls the one-argument form, which for this class does not recurse, so
      // with XMLGraphEngineNode children the search reaches grandchildren but goes no deeper.
      GraphEngineNode resultNode = childNodes.get(id);
      if (resultNode == null && recursive) {
        for (GraphEngineNode cn : childNodes.values()) {
          resultNode = cn.getChildNode(id);
          if (resultNode != null) {
            break;
          }
        }
      }
      return resultNode;
  }

  public boolean add(GraphEngineNode node) {
      boolean result = false;
      // Returns false and fires nothing for a duplicate id. The old value is an unmodifiable view
      // over the same map, so after the put it already shows the new child.
      if (!childNodes.containsKey(node.getId())) {
        Map<String, GraphEngineNode> oldProperty = Collections.unmodifiableMap(childNodes);
        childNodes.put(node.getId(), node);
        propertyChangeSupport.firePropertyChange("nodeAdded", oldProperty, node);
        result = true;
      }
      return result;
  }

    public void remove(GraphEngineNode node) {
        // Removing an id that is not present does nothing and fires no event.
        if (childNodes.containsKey(node.getId())) {
            Map<String, GraphEngineNode> oldProperty = Collections.unmodifiableMap(childNodes);
            childNodes.remove(node.getId());
            propertyChangeSupport.firePropertyChange("nodeRemoved", oldProperty, node);
        }
    }

  public boolean add(GraphEngineEdge edge) {
      // Edges belong to the owning graph, not to this node.
      return getGraph().add(edge);
  }

  public void remove(GraphEngineEdge edge) {
      getGraph().remove(edge);
  }


  public void setNodeType(GraphEngineNodeType nodeType) {
    GraphEngineNodeType oldProperty = this.nodeType;
    this.nodeType = nodeType;
    propertyChangeSupport.firePropertyChange("nodeType", oldProperty, nodeType);
  }


  public GraphEngineNodeType getType() {
    return nodeType;
  }

  public String getConnectionSchema() {
    return connectionSchema;
  }

  public void setConnectionSchema(String connectionSchema) {
    String oldProperty = this.connectionSchema;
    this.connectionSchema = connectionSchema;
    propertyChangeSupport.firePropertyChange("connectionSchema", oldProperty, connectionSchema);
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    String oldProperty = this.owner;
    this.owner = owner;
    propertyChangeSupport.firePropertyChange("owner", oldProperty, owner);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    String oldProperty = this.name;
    this.name = name;
    propertyChangeSupport.firePropertyChange("name", oldProperty, name);
  }

  /**
   * Create the id for this object from its label
   *
   * @return id
   */
  protected String createId() {
    // Two children with the same label therefore get the same id, and add refuses the second one.
    return getLabel();
  }

  public String toString() {
    return "XMLGraphEngineNode(" + getName() + ")";
  }
}
