package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.Collection;

/**
 * The root node of a model: it holds every node and edge shown in the editor.
 */
public interface GraphEngineGraph extends GraphEngineNode {
    public GraphEngineModel getModel();

    public GraphEngineNode getNode(String id);

    public Collection<GraphEngineNode> getNodes();

    public Collection<GraphEngineEdge> getEdges();

    public Collection<GraphEngineEdge> getEdgesInboundTo(GraphEngineNode node);

    public Collection<GraphEngineEdge> getEdgesOutboundFrom(GraphEngineNode node);

    public void clear();
}
