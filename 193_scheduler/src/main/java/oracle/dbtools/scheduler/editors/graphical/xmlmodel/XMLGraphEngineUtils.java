/*
 * Static helpers that build and maintain the graph model: one detaches a node by deleting its
 * inbound and then its outbound edges, and another asks the model's edge generators registered for
 * a node's type to produce that node's edges. Two factory methods build XML-backed nodes and
 * edges, resolving their types through the graph's model definitions. The navigator lookup tries
 * up to three URL forms in turn. It turns off the navigator factory's error reporting meanwhile
 * and restores the saved setting afterwards.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.model.Element;

/**
 * Utilities to support generating the XML model
 * 
 */
public class XMLGraphEngineUtils {

  /**
   * Utility to remove the edges from one node
   * @param graph
   * @param node
   */
  public static void removeEdgesFrom(GraphEngineGraph graph, GraphEngineNode node) {

    Collection<GraphEngineEdge> inboundEdges = graph.getEdgesInboundTo(node);
    for (GraphEngineEdge edge : inboundEdges) {
      graph.remove(edge);
    }

    Collection<GraphEngineEdge> outboundEdges = graph.getEdgesOutboundFrom(node);
    for (GraphEngineEdge edge : outboundEdges) {
      graph.remove(edge);
    }
  }

  /**
   * Utility generate the edges for this node in the model
   * @param definitions
   * @param node
   * @return List<GraphEngineObject>
   */
  public static List<GraphEngineObject> generateEdgesFor(GraphEngineDefinitions definitions, GraphEngineNode node) {
    // Collects the output of every generator matching the node's type id, inbound generators first
    // and outbound ones after, in one raw list.
    List equill = new Vector();
    GraphEngineNodeType nodeType = node.getType();
    Collection<GraphEngineEdgeGenerator> inboundGenerators = definitions.getEdgeGeneratorsInboundTo(nodeType.getTypeId());
    for (GraphEngineEdgeGenerator generator : inboundGenerators) {
      List nuevo = generator.generateInboundTo(node);
      // A generator may return null when it has nothing to add; skipping it keeps addAll from
      // receiving null.
      if (nuevo != null) {
       equill.addAll(nuevo);
      }
    }
    Collection<GraphEngineEdgeGenerator> outboundGenerators = definitions.getEdgeGeneratorsOutboundFrom(nodeType.getTypeId());
    for (GraphEngineEdgeGenerator generator : outboundGenerators) {
      List nuevo = generator.generateOutboundFrom(node);
      if (nuevo != null) {
       equill.addAll(nuevo);
      }
    }
    return equill;
  }


  /**
   * Creates a new node
   */
  public static XMLGraphEngineNode createNode(Element element, GraphEngineGraph graph,
                            GraphEngineNode parentNode, String nodeTypeId, String id, 
                            String connectionSchema, String owner, String name,
                            String toolTip, Point2D location) {

    XMLGraphEngineNode ge_node = new XMLGraphEngineNode(parentNode);

    GraphEngineNodeType nodeType = null;
 
    // Default the id to the (qualified) name
    if (id == null) {
        if (owner != null) {
          id = owner + "." + name;
        } else {
          id = name;
        }
    }
    // Figure out the node type from the model
    if (nodeTypeId != null) {
    // Without a type id the node type stays null and is stored as such.
    nodeType = graph.getModel().getDefinitions().getNodeDefinition(nodeTypeId);
    }

    String label;

    // Qualify the label unless the owner is the connection schema
    if (owner != null) {
      if (connectionSchema != null && connectionSchema.equals(owner)) {
        label = name;
      } else {
        label = owner + "." + name;
      }
    } else {
      label = name;
    }

    ge_node.setElement(element);
    ge_node.setOwner(owner);
    ge_node.setName(name);
    ge_node.setId(id);
    ge_node.setConnectionSchema(connectionSchema);
    ge_node.setNodeType(nodeType);
    ge_node.setLabel(label);
    ge_node.setToolTip(toolTip);
    ge_node.setLocation(location);

    return ge_node;

  }

  /**
   * Creates a new edge
   */
  public static XMLGraphEngineEdge createEdge(GraphEngineGraph graph, GraphEngineNode parentNode,
                            String edgeTypeId, String id, 
                            Boolean directed, String label, String toolTip, 
                            GraphEngineNode sourceNode, GraphEngineNode targetNode) {

    XMLGraphEngineEdge ge_edge = new XMLGraphEngineEdge(parentNode);

    GraphEngineEdgeType edgeType = null;

    // Figure out the edge type from the model
    if (edgeTypeId != null) {
      edgeType = graph.getModel().getDefinitions().getEdgeDefinition(edgeTypeId);
    }

    // The edge reuses the source node's element, so sourceNode must be non-null here; targetNode
    // is only stored.
    ge_edge.setElement(sourceNode.getElement());
    ge_edge.setId(id);
    ge_edge.setEdgeType(edgeType);
    ge_edge.setLabel(label);
    ge_edge.setToolTip(toolTip);
    ge_edge.setDirected(directed);
    ge_edge.setSource(sourceNode);
    ge_edge.setTarget(targetNode);

    return ge_edge;

  }

  /**
   * Gets the database navigator node for this element
   */
  public static DatabaseNode getDatabaseNode(String connection, String name, String owner, String type) {
    DatabaseNode elementNode = null;

    // The current flag is saved so the finally block can put it back whatever path the lookup
    // takes.
    boolean reportError = DatabaseNavigatorElementFactory.isReportError();
    try {
      // Kill the errors being reported
      DatabaseNavigatorElementFactory.setReportError(false);

      DBUtil dbutil = DBUtil.getInstance(connection);
      if (dbutil != null) {
        // Database errors are also silenced on this connection's DBUtil instance, when one exists.
        dbutil.setRaiseError(false);
      }

      // If schema is null, be tolerant and default to SYS
      if (owner == null) {
        // Defaulting happens before the argument check, so a null owner never by itself blocks the
        // lookup.
        owner = "SYS";
      }

      // If connection, name or type is missing, no lookup is tried and null is returned.
      if ((connection != null) && (name != null) && (type != null)) {

        // Hardcoded database navigator name
        String urlName = "sqldev.nav";
        // First attempt: the standard database navigator URL for the object under its owner,
        // extended with the object type.
        java.net.URL url = DBURLFormatHelper.getURL(urlName, connection, null, owner, name);
        java.net.URL fullUrl = DBURLFormatHelper.getURL(url, type);
        elementNode = (DatabaseNode) DatabaseNavigatorElementFactory.getObjectNode(fullUrl);

        // Try again - hardcode the DBA navigator
        if (elementNode == null) {
          urlName = "sqldev.dbanav";
          // Second attempt: the same owner and name, addressed through the DBA navigator.
          url = DBAURLFormatHelper.getURL(urlName, connection, null, owner, name);

          java.net.URL dbaFullUrl = DBAURLFormatHelper.getURL(url, type);
          elementNode = (DatabaseNode) DatabaseNavigatorElementFactory.getObjectNode(dbaFullUrl);

          // Try again - try again - hardcode the DBA navigator and SYS schema
          if (elementNode == null) {
            urlName = "sqldev.dbanav";
            // Third attempt: the DBA navigator with the schema forced to SYS, whatever owner was
            // passed.
            url = DBAURLFormatHelper.getURL(urlName, connection, null, "SYS", name);

            dbaFullUrl = DBAURLFormatHelper.getURL(url, type);
            elementNode = (DatabaseNode) DatabaseNavigatorElementFactory.getObjectNode(dbaFullUrl);

          }
        }

      }
    } catch (Throwable t) {
      // Any Throwable ends the search and returns whatever node was found so far, null if none;
      // the finally block still restores error reporting.
      return elementNode;
    } finally {
      // Turn error reporting back on
      DatabaseNavigatorElementFactory.setReportError(reportError);
    }

    // Null here means all three lookups failed or were never attempted.
    return elementNode;
  }

}
