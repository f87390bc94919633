/*
 * Backs a graphical editor: it holds one graph and the type definitions, and it is bound to an IDE
 * node that supplies the database connection, schema and version. Navigator elements dropped in
 * are turned into graph objects by the node generators in the definitions. Drops, edge creation
 * and edge moves are checked and run through the types in the definitions. A private listener on
 * the current graph turns its node and edge add/remove events into calls on the registered
 * observers. Set the definitions before importing, dropping or asking for edge types, because
 * those paths read them without a null check.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModelObserver;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public class XMLGraphEngineModel implements GraphEngineModel {

  /**
   * Source of connection, schema and version; only an IViewerNode yields them, and any other node
   * makes those getters return null.
   */
  Node node;
  Logger logger = Logger.getLogger(XMLGraphEngineModel.class.getName());
  /**
   * Notified in registration order by the fire methods; addObserver keeps each observer in the
   * list at most once.
   */
  List<GraphEngineModelObserver> observers = new Vector<GraphEngineModelObserver>();
  String name;
  GraphEngineDefinitions definitions;
  GraphEngineGraph graph;
  /**
   * Attached only to the graph currently set, so observers hear about that graph alone.
   */
  GraphPropertyChangeListener graphListener = new GraphPropertyChangeListener();
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  /**
   * Shared bundle with no keys, used as the default and as the fallback when loading a named
   * bundle fails.
   */
  private static final ResourceBundle emptyResourceBundle = new EmptyResourceBundle();

  private static class EmptyResourceBundle extends ListResourceBundle {
    /**
     * see ListResourceBundle for a description of this method.
     *
     * @see java.util.ListResourceBundle
     */
    @Override
    protected Object[][] getContents() {
      return new Object[][] { };
    }
  }

  /**
   * Adds a PropertyChangeListener for a specific property. The listener
   * will be invoked only when a call on firePropertyChange
   * with the matching property name is made.
   *
   * @param listener The listener to add
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a PropertyChangeListener from a specific property.
   *
   * @param listener The listener to remove
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  public GraphEngineGraph getGraph() {
    return graph;
  }

  public GraphEngineDefinitions getDefinitions() {
    return definitions;
  }

  /**
   * Set the graph that this model works on
   *
   * @param graph
   */
  public void setGraph(GraphEngineGraph graph) {
    // Detach from the outgoing graph first so its later add/remove events no longer reach this
    // model's observers.
    if (this.graph != null) {
      this.graph.removePropertyChangeListener(graphListener);
    }
    GraphEngineGraph oldGraph = this.graph;
    this.graph = graph;

    // Listeners hear about the change before the new graph is hooked up, so graph events they
    // cause while handling it are not forwarded.
    propertyChangeSupport.firePropertyChange("graph", oldGraph, graph);

    if (this.graph != null) {
      this.graph.addPropertyChangeListener(graphListener);
    }
  }

  /**
   * Set the definitions that store the types used in this model
   *
   * @param definitions
   */
  public void setDefinitions(GraphEngineDefinitions definitions) {
    GraphEngineDefinitions oldDefinitions = this.definitions;
    this.definitions = definitions;
    propertyChangeSupport.firePropertyChange("definitions", oldDefinitions, definitions);
  }

  /**
   * Set the model name
   *
   * @param name - display name
   */
  public void setName(String name) {
    String oldName = this.name;
    this.name = name;
    propertyChangeSupport.firePropertyChange("name", oldName, name);
  }

  public String getName() {
    return name;
  }


  public void addObserver(GraphEngineModelObserver observer) {
    // The contains check stops an observer from being added twice and then notified twice per
    // event.
    if (!observers.contains(observer)) {
      observers.add(observer);
    }
  }

  public void removeObserver(GraphEngineModelObserver observer) {
    if (observers.contains(observer)) {
      observers.remove(observer);
    }
  }



  /**
   * Create a group of nodes to add to the graph from an element
   *
   * @param element to create node(s) from
   * @param location where to place the node (can be overridden in definitions XML)
   * @return the list of created nodes
   */
  public List<GraphEngineObject> importElement(Element element, Point2D location) {
    final List<GraphEngineObject> addedNodes = new Vector<GraphEngineObject>();
    // Copy the point because the folder branch below moves it with setLocation; each recursive
    // call makes its own copy, so neither the caller's point nor a parent folder's point is
    // shifted.
    if (location != null) {
      location = new Point2D.Double(location.getX(), location.getY());
    }
    if (element instanceof ViewerNode) {
        ViewerNode node = (ViewerNode)element;
        final DBObject dbobj = node.getDBObject();
        // Elements from another connection give an empty list; when the model node is not an
        // IViewerNode the model's connection name is null, so no viewer node matches.
        if (!dbobj.getConnectionName().equals(getConnectionName())) {
            return addedNodes;
        }
        try {
          String objType = dbobj.getObjectType();
          String name = node.getShortLabel();
  
          // Each generator for the object type gets the same values map and may return several
          // objects or null; all non-null results are joined in generator order.
          List<GraphEngineNodeGenerator> generators = definitions.getNodeGeneratorsFor(objType);
          Map<String,Object> values = new HashMap<String,Object>();
          values.put("dbobj", dbobj);
          values.put("owner", dbobj.getSchemaName());
          values.put("objectName", dbobj.getObjectName());
          values.put("element", element);
          values.put("objType", objType);
          values.put("name", name);
          values.put("location", location);
          for (GraphEngineNodeGenerator generator : generators) {
            List<GraphEngineObject> generatedNodes = generator.generate(values);
            if (generatedNodes != null) {
              addedNodes.addAll(generatedNodes);
            }
          }
        } catch (final Exception e) {
          logger.log(Level.SEVERE, GraphicalEditorArb.get("GRAPH_EDITOR_IMPORT_NODE_EXCEPTION"), e);
        }
    }
    else if (element instanceof ObjectNode) {
        ObjectNode node = (ObjectNode)element;
        if (!node.getConnectionName().equals(getConnectionName())) {
            return addedNodes;
        }
        try {
            String objType = node.getObjectType();
            String name = node.getShortLabel();
            // Navigator object nodes carry no DBObject, so one is built from the node's URL.
            DBObject dbobj = new DBObject(node.getURL());
            List<GraphEngineNodeGenerator> generators = definitions.getNodeGeneratorsFor(objType);
            Map<String,Object> values = new HashMap<String,Object>();
            values.put("dbobj", dbobj);
            values.put("owner", node.getSchemaName());
            values.put("objectName", node.getObjectName());
            values.put("element", element);
            values.put("objType", objType);
            values.put("name", name);
            values.put("location", location);
            for (GraphEngineNodeGenerator generator : generators) {
              List<GraphEngineObject> generatedNodes = generator.generate(values);
              if (generatedNodes != null) {
                addedNodes.addAll(generatedNodes);
              }
            }
          } catch (final Exception e) {
            logger.log(Level.SEVERE, GraphicalEditorArb.get("GRAPH_EDITOR_IMPORT_NODE_EXCEPTION"), e);
          }
    }
    else if (element instanceof ObjectFolder) {           
      try {
        ObjectFolder folder = (ObjectFolder)element; 
        // Load the folder so its children can be listed; an IOException is ignored and listing
        // goes on with whatever is there.
        if (!folder.isLoaded()) {
          folder.open();
        }
      } catch (IOException ioe) {
        // ignore assume never opened or already opened
      }
      // Each Element child is imported on its own, and the point then moves 32 along each axis, so
      // children start at (100,100), (132,132), (164,164) and so on; the point moves even when a
      // child adds nothing.
      Iterator ival = ((ObjectFolder)element).getChildren();
      while (ival != null && ival.hasNext()) {
        Object child = ival.next();
        if (child instanceof Element) {
          addedNodes.addAll(importElement((Element)child, location));
          if (location != null) {
            location.setLocation(location.getX()+32.0, location.getY()+32.0);
          }
        }
      }
    }
    return addedNodes;
  }


  /**
   * Perform a drop operation and return true if it was successful or false if no drop action exist
   * @param targetElement the element the objects are dropped on
   * @param draggedElements the dragged elements of this drop operation
   * @return true if successful or false if not, for example if a dragged element -> target not defined
   */
  public boolean drop(GraphEngineObject targetElement, GraphEngineObject[] draggedElements) {
    // First pass checks that a drop is defined for every dragged type, so either no action runs
    // and false is returned, or all of them run; an empty array returns true.
    GraphEngineType targetType = targetElement.getType();
    for (int i = 0; i < draggedElements.length; i++) {
      if (targetType.getDrop(draggedElements[i].getType().getTypeId()) == null) {
        return false; // if one drop is not defined OK is false
      }
    }
    for (int i = 0; i < draggedElements.length; i++) {
      GraphEngineObject draggedElement = draggedElements[i];
      GraphEngineAction action = targetType.getDrop(draggedElement.getType().getTypeId()).getAction();
      Map<String,Object> values = new HashMap<String,Object>();
      values.put("SOURCE", draggedElement);
      values.put("TARGET", targetElement);
  
      // A null message means the action succeeded; a non-null message skips the follow-up steps
      // for that element, but the loop goes on and true is still returned.
      String message = action.execute(values);
      if (message == null) {
          // Delete actions take the dragged object out of its own graph, as a node or as an edge.
          if (action.isDelete() && draggedElement != null) {
            GraphEngineGraph graph = draggedElement.getGraph();
            if (draggedElement instanceof GraphEngineNode) {
              graph.remove((GraphEngineNode)draggedElement);
            }
            if (draggedElement instanceof GraphEngineEdge) {
              graph.remove((GraphEngineEdge)draggedElement);
            }
          }
          // Reload drops the edges of the dragged and target nodes and rebuilds them from the
          // definitions; both steps use the dragged element's graph.
          if (action.isReload()) {
          if (draggedElement instanceof GraphEngineNode) {
              XMLGraphEngineUtils.removeEdgesFrom(draggedElement.getGraph(), (GraphEngineNode)draggedElement);
          }
          if (targetElement instanceof GraphEngineNode) {
            XMLGraphEngineUtils.removeEdgesFrom(draggedElement.getGraph(), (GraphEngineNode)targetElement);
          }
          if (draggedElement instanceof GraphEngineNode) {
            XMLGraphEngineUtils.generateEdgesFor(draggedElement.getGraph().getModel().getDefinitions(), (GraphEngineNode)draggedElement);
          }
          if (targetElement instanceof GraphEngineNode) {
            XMLGraphEngineUtils.generateEdgesFor(draggedElement.getGraph().getModel().getDefinitions(), (GraphEngineNode)targetElement);
          }
          }
      }
    }
    return true;
  }

  /**
   * Property names are matched ignoring case, and names other than the four below are ignored; the
   * removed events are expected to carry the removed object as their new value.
   */
  private class GraphPropertyChangeListener implements PropertyChangeListener {

    /**
     * Forward node and edge additions and removals of the graph to the model observers
     *
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equalsIgnoreCase("nodeAdded")) {
        final GraphEngineNode node = (GraphEngineNode)evt.getNewValue();
        fireNodeAdded(node);
      } else if (evt.getPropertyName().equalsIgnoreCase("edgeAdded")) {
        final GraphEngineEdge edge = (GraphEngineEdge)evt.getNewValue();
        fireEdgeAdded(edge);
      } else if (evt.getPropertyName().equalsIgnoreCase("nodeRemoved")) {
        final GraphEngineNode node = (GraphEngineNode)evt.getNewValue();
        fireNodeRemoved(node);
      } else if (evt.getPropertyName().equalsIgnoreCase("edgeRemoved")) {
        final GraphEngineEdge edge = (GraphEngineEdge)evt.getNewValue();
        fireEdgeRemoved(edge);
      }
    }

  }

  /**
   * Runs on whatever thread fired the graph event, with no copy of the observer list.
   */
  private void fireNodeAdded(GraphEngineNode node) {
    for (GraphEngineModelObserver observer : observers) {
      observer.nodeAdded(node);
    }
  }

  private void fireNodeRemoved(GraphEngineNode node) {
    for (GraphEngineModelObserver observer : observers) {
      observer.nodeRemoved(node);
    }
  }

  private void fireEdgeAdded(GraphEngineEdge edge) {
    for (GraphEngineModelObserver observer : observers) {
      observer.edgeAdded(edge);
    }
  }

  private void fireEdgeRemoved(GraphEngineEdge edge) {
    for (GraphEngineModelObserver observer : observers) {
      observer.edgeRemoved(edge);
    }
  }

  /**
   * Answer if an edge moves to another source or target node and can the move be allowed
   *
   * @param edge
   * @param source
   * @param target
   * @return the error message - if move cannot be allowed. empty message only is no movement
   */
  public String canMoveEdge(GraphEngineEdge edge, GraphEngineNode source, GraphEngineNode target) {
    // Returns "" for null arguments or when both ends keep their ids. If the source id is
    // unchanged only the target moves and the edge type's target check decides; otherwise the
    // source check decides. Any throwable becomes its localized message. For example, with an edge
    // A→B, moving to A→C asks canMoveEdgeTarget and moving to D→B asks canMoveEdgeSource.
    try {
      if (edge == null || source == null || target == null) {
        return "";
      }
      if (edge.getSource().getId().equals(source.getId()) && edge.getTarget().getId().equals(target.getId())) {
        return ""; // no change
      }
      GraphEngineEdgeType type = edge.getType();
      if (edge.getSource().getId().equals(source.getId())) {
          return type.canMoveEdgeTarget(source.getType(), target.getType());
      }
      return type.canMoveEdgeSource(source.getType(), target.getType());
    } catch (Throwable e) {
      return e.getLocalizedMessage();
    }
  }

  /**
   * Uses the same branching as canMoveEdge, but passes only the node that changes; any throwable
   * ends the call quietly with no report.
   */
  public void moveEdge(GraphEngineEdge edge, GraphEngineNode source, GraphEngineNode target) {
    try {
      if (edge == null || source == null || target == null) {
        return;
      }
      if (edge.getSource().getId().equals(source.getId()) && edge.getTarget().getId().equals(target.getId())) {
        return; // no change
      }
      GraphEngineEdgeType type = edge.getType();
      if (edge.getSource().getId().equals(source.getId())) {
        type.moveEdgeTarget(edge, target);
        return;
      }
      type.moveEdgeSource(edge, source);
      return;
    } catch (Throwable e) {
      return;
    }
  }


  /**
   * If a edge can be created between source node and target node this
   * is configured
   *
   * @param source
   * @param target
   * @return null - if OK, error message if not
   */
  public String canCreateEdge(GraphEngineNode source, GraphEngineNode target) {
    // Returns null as soon as an edge definition links the source type to the target type, or
    // links them the other way when that definition allows reversed creation. With no match and
    // both types present, the source node type decides. Exceptions are returned as their localized
    // message.
    try {
        GraphEngineNodeType sourceType = source.getType();
        GraphEngineNodeType targetType = target.getType();
        Map<String, GraphEngineEdgeType> edgeDefinitions = getDefinitions().getEdgeDefinitions();
        final Iterator<GraphEngineEdgeType> iterator = edgeDefinitions.values().iterator();
        while (iterator.hasNext()) {
            final GraphEngineEdgeType nextType = iterator.next();

            if (nextType.getSourceType().equals(sourceType.getTypeId()) &&
                nextType.getTargetType().equals(targetType.getTypeId())) {
                return null;
            }
            if (nextType.isCreateReversed()) {
              if (nextType.getSourceType().equals(targetType.getTypeId()) &&
                  nextType.getTargetType().equals(sourceType.getTypeId())) {
                  return null;
              }
            }
        }
        if (sourceType != null && targetType != null) {
          return sourceType.canCreateEdge(targetType); // nothing configured in xml
        }
        return "";
    } catch (Throwable e) {
      return e.getLocalizedMessage();
    }
}

  /**
   * Answer the list of edge types available for creating an edge between source node and target node
   * 
   * @param source
   * @param target
   * @return List<GraphEngineEdgeType>
   */
  public List<GraphEngineEdgeType> getEdgeTypes(GraphEngineNode source, GraphEngineNode target) {
    // Collects edge definitions from the source type to the target type whose version range covers
    // the connection version. The range includes the minimum and excludes the maximum, so with min
    // 11 and max 12 a version 12 connection is left out. A null version or a null bound skips that
    // bound. Reversed definitions are looked at only when no forward one qualifies.
    GraphEngineNodeType sourceType = source.getType();
    GraphEngineNodeType targetType = target.getType();
    Map<String, GraphEngineEdgeType> edgeDefinitions = getDefinitions().getEdgeDefinitions();
    List<GraphEngineEdgeType> types = new Vector<GraphEngineEdgeType>();
    // Taken from the live connection, not from the version field set through setVersion.
    Comparable version = getConnectionVersion();
    for (GraphEngineEdgeType type : edgeDefinitions.values()) {
        if (type.getSourceType().equals(sourceType.getTypeId()) &&
            type.getTargetType().equals(targetType.getTypeId())) {
            Comparable mincon = type.getMinVersion();
            Comparable maxcon = type.getMaxVersion();
            if ((version != null && mincon != null && version.compareTo(mincon) < 0) ||
                (version != null && maxcon != null && version.compareTo(maxcon) >= 0)) {
              // out of bounds of version, no add
            } else {
                types.add(type);
            }
        }
    }
    if (types.size() == 0) {
        for (GraphEngineEdgeType type : edgeDefinitions.values()) {
            if (type.isCreateReversed()) {
                if (type.getSourceType().equals(targetType.getTypeId()) &&
                    type.getTargetType().equals(sourceType.getTypeId())) {
                    Comparable mincon = type.getMinVersion();
                    Comparable maxcon = type.getMaxVersion();
                    if ((version != null && mincon != null && version.compareTo(mincon) < 0) ||
                        (version != null && maxcon != null && version.compareTo(maxcon) >= 0)) {
                       // out of bounds of version, no add
                    } else {
                        types.add(type);
                    }
                }
            }
        }
    } 
    return types ;
  }

  /**
   * Create an edge between the node and targetNode (both already exist in the graph)
   *
   * @param type of edge to create
   * @param source
   * @param target
   */
  public void createEdge(GraphEngineEdgeType type, GraphEngineNode source, GraphEngineNode target) {
      // A null type creates nothing.
      if (type != null) {
          type.create(source, target);
      }
  }

  /**
   * Add a Node<Element> to the model.
   *
   * @param root node - where all of the atomic transactional type nodes can be opened from
   */
  public void setNode(Node node) {
    // The graph is cleared only when a different node object is set; it is compared by reference,
    // so setting the same node again keeps the graph.
    Node oldNode = this.node;
    this.node = node;
    propertyChangeSupport.firePropertyChange("Node", oldNode, node);
    if (oldNode != node && getGraph() != null) {
      getGraph().clear();
    }
  }

  public Node getNode() {
    return node;
  }

  public String getConnectionName() {
      if (node instanceof IViewerNode) {
          return ((IViewerNode)node).getDBObject().getConnectionName();
      }
      else {
          return null;
      }
  }

  public String getSchemaName() {
      if (node instanceof IViewerNode) {
          return ((IViewerNode)node).getDBObject().getSchemaName();
      }
      else {
          return null;
      }
  }

  public Connection getConnection() {
      if (node instanceof IViewerNode) {
          return ((IViewerNode)node).getDBObject().getConnection();
      }
      else {
          return null;
      }
  }

  /**
   * Null when there is no connection.
   */
  public String getConnectionVersionString() {
    Version dbVersion = getConnectionVersion();
    if (dbVersion != null) {
      return dbVersion.toCanonicalString();
    }
    return null;
  }

  /**
   * Version of connection to decide if that version is applicable
   *
   * @return the database version, or null if there is no connection
   */
  public Version getConnectionVersion() {
    Connection conn = getConnection();
    if (conn != null) {
      // Looked up on every call from the connection.
      Version dbVersion = RaptorVersionTracker.getDbVersion(conn);
      return dbVersion;
    }
    return null;
  }

  /**
   * Resolves the graph object to a navigator node, looking one up in the database when the stored
   * element is missing or is not an ObjectNode. An id such as "HR.JOB1" splits at its first dot
   * into owner HR and name JOB1, so "X.Y.Z" gives owner X and name Y.Z; an id without a dot uses
   * the model schema. The lookup result is stored on the object even when it is null, and the
   * editor opens only for a non-null node.
   */
  public void edit(GraphEngineObject element) {
      if (element instanceof XMLGraphEngineObject) {
          XMLGraphEngineObject eo = (XMLGraphEngineObject)element;
          Element dbelemRoot = eo.getElement();
          if (dbelemRoot == null || !(dbelemRoot instanceof ObjectNode)) {
              String owner = getSchemaName();
              String objName = eo.getId();
              if (objName != null && objName.contains(".")) {
                  owner = objName.substring(0, objName.indexOf('.'));
                  objName = objName.substring(objName.indexOf('.')+1);
              }
              dbelemRoot = XMLGraphEngineUtils.getDatabaseNode(this.getConnectionName(), eo.getType().getTypeId(), owner, objName);
              eo.setElement(dbelemRoot);
          }
          if (dbelemRoot != null) {
              openEditor(dbelemRoot);
          }
      }
  }

  public void openEditor(Element elem) {

      // The wait cursor is hidden in finally, so it does not stay on if the drill throws.
      WaitCursor waiter = new WaitCursor(Ide.getMainWindow());

      try {
        waiter.show();
        NavSelectionListener.getInstance().performDrill(elem, "1");    
      } finally {
        waiter.hide();
      }


  }

  private ResourceBundle resourceBundle = XMLGraphEngineModel.emptyResourceBundle;
  private boolean editor = false;

  public void setResourceBundle(ResourceBundle resourceBundle) {
    this.resourceBundle = resourceBundle;
  }

    /**
     * Any failure, including a missing bundle, falls back to the empty bundle.
     */
    public void setResourceBundle(String bundleName) {
        try {
          resourceBundle = ListResourceBundle.getBundle(bundleName);
        } catch (Throwable t) {
            resourceBundle = XMLGraphEngineModel.emptyResourceBundle;
        }
    }

  public ResourceBundle getResourceBundle() {
    return resourceBundle;
  }

  /**
   * Stored for callers; this class does not read these flags or the editor flag itself.
   */
  private boolean enablePin = true ;
  private boolean clearAllOnReload = false ;

  public boolean isEnablePin() {
      return enablePin;
  }

  public void setEnablePin(boolean enablePin) {
      this.enablePin = enablePin;
  }

  public boolean isClearAllOnReload() {
      return clearAllOnReload;
  }

  public void setClearAllOnReload(boolean clearAllOnReload) {
      this.clearAllOnReload = clearAllOnReload;
  }

  public void setEditor(boolean editor) {
      this.editor = editor;
  }

  public boolean isEditor() {
      return editor;
  }

  Comparable version = null;
  public void setVersion(Comparable version) {
      this.version = version;
  }
}
