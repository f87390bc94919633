/*
 * Holds the definitions of a graph model, filled through the setters and add methods and then
 * queried by the editor. Node and edge types are kept by type id, while node and edge generators
 * are kept in lists in the order they were added. Each generator lookup walks its list and builds
 * a fresh list on every call. The root type, the layout and the generating-edges flag are plain
 * stored values that the setters replace.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;

/**
 * The definitions of a graph read from its XML document (GraphEngineXML): the root type (the
 * graph's own), the node and edge types by id, the generators of nodes by object type and of edges
 * by their source and target types, and the layout.
 */
public class XMLGraphEngineDefinitions implements GraphEngineDefinitions {
    private final GraphEngineModel model;
    private GraphEngineNodeType rootDefinition;
    /**
     * Keyed by type id. Adding a type whose id is already present replaces the earlier one but
     * keeps that id's original place in iteration order.
     */
    private final Map<String, GraphEngineNodeType> nodeTypes = new LinkedHashMap<String, GraphEngineNodeType>();
    private final Map<String, GraphEngineEdgeType> edgeTypes = new LinkedHashMap<String, GraphEngineEdgeType>();
    /**
     * Kept in the order added, duplicates included. The lookups below filter these lists on each
     * call rather than indexing them.
     */
    private final List<GraphEngineNodeGenerator> nodeGenerators = new ArrayList<GraphEngineNodeGenerator>();
    private final List<GraphEngineEdgeGenerator> edgeGenerators = new ArrayList<GraphEngineEdgeGenerator>();
    private Object layout;
    private boolean generatingEdges;

    /**
     * Starts empty and with no root type, so getRootDefinition returns null until
     * setRootDefinition is called.
     */
    public XMLGraphEngineDefinitions(GraphEngineModel model) {
        this.model = model;
    }

    public GraphEngineModel getModel() {
        return model;
    }

    public GraphEngineNodeType getRootDefinition() {
        return rootDefinition;
    }

    public void setRootDefinition(GraphEngineNodeType rootDefinition) {
        this.rootDefinition = rootDefinition;
    }

    public void addNodeType(GraphEngineNodeType type) {
        nodeTypes.put(type.getTypeId(), type);
    }

    public void addEdgeType(GraphEngineEdgeType type) {
        edgeTypes.put(type.getTypeId(), type);
    }

    public void addNodeGenerator(GraphEngineNodeGenerator generator) {
        nodeGenerators.add(generator);
    }

    public void addEdgeGenerator(GraphEngineEdgeGenerator generator) {
        edgeGenerators.add(generator);
    }

    public void setLayout(Object layout) {
        this.layout = layout;
    }

    public GraphEngineNodeType getNodeDefinition(String typeId) {
        return nodeTypes.get(typeId);
    }

    /**
     * A read-only view backed by the live map, so types added later show through a view obtained
     * earlier.
     */
    public Map<String, GraphEngineNodeType> getNodeDefinitions() {
        return Collections.unmodifiableMap(nodeTypes);
    }

    public GraphEngineEdgeType getEdgeDefinition(String typeId) {
        return edgeTypes.get(typeId);
    }

    public Map<String, GraphEngineEdgeType> getEdgeDefinitions() {
        return Collections.unmodifiableMap(edgeTypes);
    }

    /** The generators of the nodes of an object type. */
    public List<GraphEngineNodeGenerator> getNodeGeneratorsFor(String typeId) {
        // Only XMLGraphEngineGenerator instances can match, by their object type. A null typeId,
        // or a generator of another class, matches nothing. For example, generators with object
        // types STEP, RULE, STEP and a typeId of STEP give a new list with the first and third.
        List<GraphEngineNodeGenerator> out = new ArrayList<GraphEngineNodeGenerator>();
        for (GraphEngineNodeGenerator g : nodeGenerators) {
            if (typeId != null && g instanceof XMLGraphEngineGenerator && typeId.equals(((XMLGraphEngineGenerator) g).getObjectType())) {
                out.add(g);
            }
        }
        return out;
    }

    public Collection<GraphEngineEdgeGenerator> getEdgeGeneratorsInboundTo(String typeId) {
        List<GraphEngineEdgeGenerator> out = new ArrayList<GraphEngineEdgeGenerator>();
        for (GraphEngineEdgeGenerator g : edgeGenerators) {
            // Each generator decides for itself whether it targets the type. One generator can
            // therefore appear in both the inbound and the outbound results.
            if (g.isGeneratorForTarget(typeId)) {
                out.add(g);
            }
        }
        return out;
    }

    public Collection<GraphEngineEdgeGenerator> getEdgeGeneratorsOutboundFrom(String typeId) {
        List<GraphEngineEdgeGenerator> out = new ArrayList<GraphEngineEdgeGenerator>();
        for (GraphEngineEdgeGenerator g : edgeGenerators) {
            if (g.isGeneratorForSource(typeId)) {
                out.add(g);
            }
        }
        return out;
    }

    /**
     * A plain field with no synchronization that changes only through setGeneratingEdges.
     */
    public boolean isGeneratingEdges() {
        return generatingEdges;
    }

    public void setGeneratingEdges(boolean generating) {
        generatingEdges = generating;
    }
}
