package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The types of a model: its root, node and edge types, and the generators that load nodes and
 * edges from the database.
 */
public interface GraphEngineDefinitions {
    public GraphEngineModel getModel();

    public GraphEngineNodeType getRootDefinition();

    public GraphEngineNodeType getNodeDefinition(String typeId);

    public Map<String, GraphEngineNodeType> getNodeDefinitions();

    public GraphEngineEdgeType getEdgeDefinition(String typeId);

    public Map<String, GraphEngineEdgeType> getEdgeDefinitions();

    public List<GraphEngineNodeGenerator> getNodeGeneratorsFor(String typeId);

    public Collection<GraphEngineEdgeGenerator> getEdgeGeneratorsInboundTo(String typeId);

    public Collection<GraphEngineEdgeGenerator> getEdgeGeneratorsOutboundFrom(String typeId);

    /** True while edges are being generated, so that generating does not start again. */
    public boolean isGeneratingEdges();

    public void setGeneratingEdges(boolean generating);
}
