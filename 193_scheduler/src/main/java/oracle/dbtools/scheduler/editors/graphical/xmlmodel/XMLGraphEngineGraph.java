package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;

/**
 * The graph of a model read from XML: the top node, which holds the nodes (by id, with their child
 * nodes) and every edge between them. Adding or removing an edge fires "edgeAdded"/"edgeRemoved"
 * (the model tells its observers), as a node's children fire "nodeAdded"/"nodeRemoved".
 */
public class XMLGraphEngineGraph extends XMLGraphEngineNode implements GraphEngineGraph {
    private final GraphEngineModel model;
    private final Map<String, GraphEngineEdge> edges = new LinkedHashMap<String, GraphEngineEdge>();

    public XMLGraphEngineGraph(GraphEngineModel model) {
        super(null);
        this.model = model;
    }

    public GraphEngineModel getModel() {
        return model;
    }

    @Override
    public GraphEngineGraph getGraph() {
        return this;
    }

    /** The node of the id, at any depth. */
    public GraphEngineNode getNode(String id) {
        return getChildNode(id, true);
    }

    /** The nodes at every depth. */
    public Collection<GraphEngineNode> getNodes() {
        List<GraphEngineNode> out = new ArrayList<GraphEngineNode>();
        collect(this, out);
        return out;
    }

    private static void collect(GraphEngineNode parent, List<GraphEngineNode> out) {
        for (GraphEngineNode n : parent.getChildNodes()) {
            out.add(n);
            collect(n, out);
        }
    }

    public Collection<GraphEngineEdge> getEdges() {
        return Collections.unmodifiableCollection(new ArrayList<GraphEngineEdge>(edges.values()));
    }

    public Collection<GraphEngineEdge> getEdgesInboundTo(GraphEngineNode node) {
        List<GraphEngineEdge> out = new ArrayList<GraphEngineEdge>();
        for (GraphEngineEdge e : edges.values()) {
            if (node.equals(e.getTarget())) {
                out.add(e);
            }
        }
        return out;
    }

    public Collection<GraphEngineEdge> getEdgesOutboundFrom(GraphEngineNode node) {
        List<GraphEngineEdge> out = new ArrayList<GraphEngineEdge>();
        for (GraphEngineEdge e : edges.values()) {
            if (node.equals(e.getSource())) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public boolean add(GraphEngineEdge edge) {
        if (edges.containsKey(edge.getId())) {
            return false;
        }
        edges.put(edge.getId(), edge);
        propertyChangeSupport.firePropertyChange("edgeAdded", null, edge);
        return true;
    }

    @Override
    public void remove(GraphEngineEdge edge) {
        if (edges.remove(edge.getId()) != null) {
            propertyChangeSupport.firePropertyChange("edgeRemoved", null, edge);
        }
    }

    /** Removes every edge and node, each with its event. */
    public void clear() {
        for (GraphEngineEdge e : new ArrayList<GraphEngineEdge>(edges.values())) {
            remove(e);
        }
        for (GraphEngineNode n : new ArrayList<GraphEngineNode>(getChildNodes())) {
            remove(n);
        }
    }
}
