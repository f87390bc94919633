package oracle.dbtools.raptor.metrics.control;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A vertex that supports linking with other vertices via directed edges.
 *
 */
public class Vertex<T, V extends Vertex<T, V, E>, E extends Edge<T, V, E>> extends GraphObject<T, V, E>
{
    // MAPS OF ADJACENT VERTICES: SOURCES --> IN-EDGES AND DESTINATIONS --> OUT-EDGES
    private final Map<V, E> sourceToInEdgeMap = new HashMap<>();
    /**
     * Keyed by neighbour, so there is at most one edge in each direction to any given vertex. A
     * second edge to the same destination would replace the first.
     */
    private final Map<V, E> destToOutEdgeMap = new HashMap<>();

    /*
     * The level of this vertex, used when laying it out.
     */
    private int level;


    // *****************************************************************************************************************
    // OTHER METHODS
    // *****************************************************************************************************************

    public int getLevel()
    {
        // The level is only meaningful once the whole graph has been checked, so verifyGlobal runs
        // before each read. getRawLevel skips this check.
        getGraph().verifyGlobal();

        return level;
    }




    /**
     * Returns a read-only collection containing this vertex's neighboring vertices.
     *
     * @return a read-only collection containing this vertex's neighboring vertices
     */
    public Collection<V> getNeighbors()
    {
        // A set removes duplicates, so a vertex linked both ways is listed once. getDegree still
        // counts it twice.
        Collection<V> neighbors = new HashSet<>();
        neighbors.addAll(sourceToInEdgeMap.keySet());
        neighbors.addAll(destToOutEdgeMap.keySet());

        return Collections.unmodifiableCollection(neighbors);
    }




    /**
     * Returns {@code true} if and only if the specified vertex is a neighbor,
     * meaning that there exists an edge to it.
     *
     * @param vertex the vertex to be checked
     *
     * @return {@code true} if and only if the specified vertex is a neighbor
     */
    public boolean isNeighbor(V vertex)
    {
        return sourceToInEdgeMap.containsKey(vertex) || destToOutEdgeMap.containsKey(vertex);
    }

    public Collection<E> getIncidentEdges()
    {
        // Returns a snapshot: later edge changes do not show in it, unlike getInEdges and
        // getOutEdges.
        Collection<E> incidentEdges = new HashSet<>();
        incidentEdges.addAll(sourceToInEdgeMap.values());
        incidentEdges.addAll(destToOutEdgeMap.values());

        return Collections.unmodifiableCollection(incidentEdges);
    }




    /**
     * Returns the degree of this vertex. This value is the sum of the in-degree
     * and the out-degree.
     *
     * @return the degree of this vertex
     */
    public int getDegree()
    {
        return sourceToInEdgeMap.size() + destToOutEdgeMap.size();
    }




    /**
     * Returns a read-only collection of edges whose destination is this vertex.
     *
     * @return a read-only collection of edges whose destination is this vertex
     */
    public Collection<E> getInEdges()
    {
        // A live read-only view. It reflects later edge changes, and changing edges while
        // iterating it can fail.
        return Collections.unmodifiableCollection(sourceToInEdgeMap.values());
    }




    /**
     * Returns a read-only collection of edges whose source is this vertex.
     *
     * @return a read-only collection of edges whose source is this vertex
     */
    public Collection<E> getOutEdges()
    {
        return Collections.unmodifiableCollection(destToOutEdgeMap.values());
    }




    public int getInDegree()
    {
        return sourceToInEdgeMap.size();
    }




    public int getOutDegree()
    {
        return destToOutEdgeMap.size();
    }




    public Collection<V> getPredecessors()
    {
        return Collections.unmodifiableCollection(sourceToInEdgeMap.keySet());
    }




    public Collection<V> getSuccessors()
    {
        return Collections.unmodifiableCollection(destToOutEdgeMap.keySet());
    }




    public boolean isPredecessor(V vertex)
    {
        return sourceToInEdgeMap.containsKey(vertex);
    }




    public boolean isSuccessor(V vertex)
    {
        return destToOutEdgeMap.containsKey(vertex);
    }




    public int getPredecessorCount()
    {
        return sourceToInEdgeMap.size();
    }




    public int getSuccessorCount()
    {
        return destToOutEdgeMap.size();
    }




    public boolean isInternal()
    {
        // A lone vertex with no edges is both root and leaf, so it is never internal.
        return !(isLeaf() || isRoot());
    }




    /**
     * Returns {@code true} iff this vertex has no successors.
     *
     * @return {@code true} iff this vertex has no successors
     */
    public boolean isLeaf()
    {
        return getSuccessors().isEmpty();
    }




    /**
     * Returns {@code true} iff this vertex has no predecessors.
     *
     * @return {@code true} iff this vertex has no predecessors
     */
    public boolean isRoot()
    {
        return getPredecessors().isEmpty();
    }




    /**
     * Returns the first-encountered predecessor of this vertex, or {@code null} if no
     * predecessor exists.
     *
     * @return the first-encountered predecessor of this vertex, or {@code null} if no
     *         predecessor exists
     */
    public V getFirstPredecessor()
    {
        if (getSourceToInEdgeMap().isEmpty())
        {
            return null;
        }

        // With several predecessors, HashMap iteration order decides which one is returned, so the
        // result is not stable.
        return getSourceToInEdgeMap().keySet().iterator().next();
    }




    /**
     * Returns the first-encountered incoming edge of this vertex, or {@code null} if no
     * incoming edge exists.
     *
     * @return the first-encountered incoming edge of this vertex, or {@code null} if no
     *         incoming edge exists
     */
    public E getFirstPredecessorEdge()
    {
        if (getSourceToInEdgeMap().isEmpty())
        {
            return null;
        }

        return getSourceToInEdgeMap().values().iterator().next();
    }




    /**
     * Returns a map of this vertex's sources to their incoming edges.
     *
     * @return a map of this vertex's sources to their incoming edges
     */
    Map<V, E> getSourceToInEdgeMap()
    {
        return sourceToInEdgeMap;
    }




    /**
     * Returns a map of this vertex's destinations to their outgoing edges.
     */
    Map<V, E> getDestToOutEdgeMap()
    {
        return destToOutEdgeMap;
    }




    /**
     * Sets the level without the global check. It is kept package-private so only graph code sets
     * levels.
     */
    void setRawLevel(int level)
    {
        this.level = level;
    }




    int getRawLevel()
    {
        return level;
    }
}
