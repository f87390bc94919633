/*
 * Keeps a directed graph whose membership is driven by its observable edge list. Adding an edge
 * checks it with beforeAddEdge, stores it, and then afterAddEdge registers both endpoints, assigns
 * ids and links the vertices' in and out edge maps. Removing an edge unlinks those maps and drops
 * endpoints left with degree zero. Vertices are exposed read-only, and every change marks the
 * cached levels dirty and schedules at most one pending update callback on the JavaFX application
 * thread. The maximum level is recomputed lazily on read and fails if the edges form a cycle.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ModifiableObservableListBase;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class Graph<T, V extends Vertex<T, V, E>, E extends Edge<T, V, E>> {
    // Instance data
    private final ObservableList<E> edges
        = new ModifiableObservableListBase<>() {
            // Backing store for the edge list; only the doAdd, doSet and doRemove hooks below
            // change it, and the base class fires list change events around them.
            private final List<E> delegate = new ArrayList<>();

            @Override
            public E get(int index) {
                return delegate.get(index);
            }

            @Override
            public int size() {
                return delegate.size();
            }

            @Override
            public void clear() {
                // Removing from the front one edge at a time routes each removal through doRemove,
                // so every edge is unlinked from its vertices; an empty list leaves the loop at
                // once.
                while (delegate.size() > 0) {
                    remove(0);
                }
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                boolean changed = false;
                // Each element is removed on its own through remove(Object), so endpoints are
                // cleaned up per edge; the result is true if at least one element was present.
                for (Object element : collection) {
                    changed |= remove(element);
                }
                return changed;
            }

            @Override
            public ListIterator<E> listIterator() {
                return listIterator(0);
            }

            @Override
            public ListIterator<E> listIterator(int index) {
                // The iterators read through to the backing list but refuse remove, set and add,
                // so no edge can bypass the add and remove hooks.
                ListIterator delegateIter = delegate.listIterator(index);

                return new ListIterator<E>() {
                    private E lastEdge;

                    @Override
                    public boolean hasNext() {
                        return delegateIter.hasNext();
                    }

                    @Override
                    public E next() {
                        lastEdge = (E) delegateIter.next();
                        return lastEdge;
                    }

                    @Override
                    public boolean hasPrevious() {
                        return delegateIter.hasPrevious();
                    }

                    @Override
                    public E previous() {
                        lastEdge = (E) delegateIter.previous();
                        return lastEdge;
                    }

                    @Override
                    public int nextIndex() {
                        return delegateIter.nextIndex();
                    }

                    @Override
                    public int previousIndex() {
                        return delegateIter.previousIndex();
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void set(E edge) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void add(E edge) {
                        throw new UnsupportedOperationException();
                    }
                };
            }

            @Override
            public Iterator<E> iterator() {
                Iterator<E> delegateIter = delegate.iterator();

                return new Iterator<>() {
                    private E lastEdge;

                    @Override
                    public boolean hasNext() {
                        return delegateIter.hasNext();
                    }

                    @Override
                    public E next() {
                        lastEdge = delegateIter.next();
                        return lastEdge;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }

            @Override
            protected void doAdd(int index, E edge) {
                // A rejected edge leaves the list unchanged and reaches the caller of add as an
                // IllegalArgumentException.
                if (!beforeAddEdge(edge)) {
                    throw new IllegalArgumentException();
                }
                delegate.add(index, edge);
                afterAddEdge(edge);
            }

            @Override
            protected E doSet(int index, E edge) {
                if (!beforeAddEdge(edge)) {
                    throw new IllegalArgumentException();
                }
                // The old edge is unlinked before the new one is linked, so an endpoint left with
                // degree zero is removed from the vertex list and, if the new edge uses it, added
                // back with a fresh id.
                E replaced = delegate.set(index, edge);
                if (replaced != null) {
                    afterRemoveEdge(replaced);
                }
                afterAddEdge(edge);
                return replaced;
            }

            @Override
            protected E doRemove(int index) {
                E edge = delegate.remove(index);
                if (edge != null) {
                    afterRemoveEdge(edge);
                }
                return edge;
            }
        };
    /**
     * Vertices in the order they were first met as endpoints; in this class only afterAddEdge and
     * afterRemoveEdge change the list, and getModifiableVertices hands it out within the package.
     */
    private final ObservableList<V> vertices = FXCollections.observableArrayList();
    private final ObservableList<V> unmodifiableVertices = FXCollections.unmodifiableObservableList(vertices);
    /**
     * Starts false, so getMaxVertexLevel returns the initial 0 until the first edge change marks
     * the levels stale.
     */
    private boolean dirty = false;
    private int maxVertexLevel = 0;
    /**
     * One counter shared by edges and vertices, so ids are unique across both and rise in
     * insertion order; nothing resets it.
     */
    private int nextId = 0;
    /**
     * True while an update callback is queued on the application thread, so a burst of changes
     * yields a single callback.
     */
    private boolean notificationPending;
    private EventHandler<ActionEvent> updateHandler;

    // Getters and setters
    public ObservableList<E> getEdges() {
        return edges;
    }

    public ObservableList<V> getVertices() {
        return unmodifiableVertices;
    }

    public int getMaxVertexLevel() {
        // Recomputes the levels only if something changed since the last calculation, and can
        // throw IllegalStateException for a cyclic graph.
        verifyGlobal();

        return maxVertexLevel;
    }

    public void setUpdateHandler(EventHandler<ActionEvent> updateHandler) {
        this.updateHandler = updateHandler;
    }

    // Protected support methods
    protected boolean beforeAddEdge(E edge) {
        // An edge that already belongs to a graph, this one included, is rejected, so the same
        // edge object cannot be added twice.
        if (edge.getGraph() != null) {
            return false;
        }
        V source = edge.getSource();
        // An endpoint may be new or already in this graph, but not a member of another graph.
        if (source.getGraph() != null && source.getGraph() != this) {
            return false;
        }
        V dest = edge.getDest();
        if (dest.getGraph() != null && dest.getGraph() != this) {
            return false;
        }
        // A second edge between two vertices already in this graph is rejected when isNeighbor
        // reports them as linked.
        if (vertices.contains(source) && vertices.contains(dest) && source.isNeighbor(dest)) {
            return false;
        }

        return true;
    }

    protected void afterAddEdge(E edge) {
        // The edge takes its id before its endpoints: adding A to B on an empty graph gives the
        // edge id 0, A id 1 and B id 2.
        edge.setId(nextId++);
        edge.setGraph(this);

        V source = edge.getSource();
        // Only unowned endpoints are claimed; beforeAddEdge has already excluded vertices owned by
        // another graph.
        if (source.getGraph() == null) {
            source.setGraph(this);
        }
        V dest = edge.getDest();
        if (dest.getGraph() == null) {
            dest.setGraph(this);
        }
        if (!vertices.contains(source)) {
            vertices.add(source);
            source.setId(nextId++);
        }
        (source.getDestToOutEdgeMap()).put(dest, edge);
        if (!vertices.contains(dest)) {
            vertices.add(dest);
            dest.setId(nextId++);
        }
        (dest.getSourceToInEdgeMap()).put(source, edge);

        // Runs after the maps are updated, so both the callback and the next level calculation see
        // the new edge.
        notifyChanges();
    }

    protected void afterRemoveEdge(E edge) {
        // Clearing the owner lets the same edge object be added again later, because beforeAddEdge
        // rejects edges that still have a graph.
        edge.setGraph(null);
        V source = edge.getSource();
        V dest = edge.getDest();
        if (vertices.contains(source)) {
            (source.getDestToOutEdgeMap()).remove(dest);
            // A vertex with no remaining edges leaves the vertex list, so removal keeps the list
            // to connected vertices.
            if (source.getDegree() == 0) {
                this.vertices.remove(source);
                for (Edge incidentEdge : source.getIncidentEdges()) {
                    edges.remove(incidentEdge);
                }
            }
        }
        if (vertices.contains(dest)) {
            (dest.getSourceToInEdgeMap()).remove(source);
            if (dest.getDegree() == 0) {
                this.vertices.remove(dest);
                for (Edge incidentEdge : dest.getIncidentEdges()) {
                    edges.remove(incidentEdge);
                }
            }
        }

        notifyChanges();
    }

    protected void verifyGlobal() {
        if (dirty) {
            // The dirty flag is cleared only after a successful calculation, so after a cycle
            // exception the next read tries again.
            calculateGlobal();
            dirty = false;
        }
    }

    protected void calculateGlobal() {
        calculateLevels();
    }

    protected void notifyChanges() {
        // The flag is set even while a callback is already queued, so every change forces a fresh
        // level calculation on the next read.
        dirty = true;

        // Schedule a runLater request to notify listeners that a change has occurred
        if (!notificationPending) {
            notificationPending = true;

            Platform.runLater(() -> {
                // Cleared before the handler runs, so a change made inside the handler schedules a
                // new callback.
                notificationPending = false;

                if (updateHandler != null) {
                    // The graph itself is the event source; the handler is read when the callback
                    // runs, so a handler set after the change still receives it.
                    ActionEvent event = new ActionEvent(this, null);

                    updateHandler.handle(event);
                }
            });
        }
    }

    // Package local boundary support methods
    ObservableList<V> getModifiableVertices() {
        return vertices;
    }

    // Private support methods
    private void calculateLevels() {

        // Initialize the raw level for the vertices
        for (Vertex vertex : vertices) {
            // -1 means not yet computed; getLevel stores each result it finds, so later walks that
            // reach a finished vertex stop there.
            vertex.setRawLevel(-1);
        }

        // Calculate the level of each vertex, failing if a cycle is found
        for (Vertex vertex : vertices) {
            // Each vertex starts its own walk as the origin, and any negative result aborts the
            // whole calculation.
            if (getLevel((V) vertex, (V) vertex) < 0) {
                throw new IllegalStateException("cyclic graph");
            }
        }

        // Calculate the maximum level
        maxVertexLevel = -1;
        // With no vertices the maximum stays at -1.
        for (Vertex vertex : vertices) {
            int rawLevel = vertex.getRawLevel();
            if (rawLevel > maxVertexLevel) {
                maxVertexLevel = rawLevel;
            }
        }
    }

    private int getLevel(V vertex, V origin) {

        // Get the current level
        int rawLevel = vertex.getRawLevel();
        // -2 marks a vertex whose predecessors are still being walked; meeting it again means a cycle.
        if (rawLevel == -2) {
            return -1;
        }
        // A non-negative level is already final and is returned as it is.
        if (rawLevel < 0) {

            // Disconnected vertices have no level
            if (vertex.getDegree() == 0) {
                return -1;
            }

            // Get the maximum levels of the predecessors, failing if the origin is reached again
            int maxLevel = -1;
            vertex.setRawLevel(-2);
            for (Vertex predecessor : vertex.getPredecessors()) {
                // Meeting the starting vertex among the predecessors closes a loop back to it,
                // which is reported as -1.
                if (predecessor == origin) {
                    return -1;
                }
                int level = getLevel((V) predecessor, origin);
                if (level < 0) {
                    // A failure is passed straight up and leaves this vertex marked -2;
                    // calculateLevels then throws, and the next calculation resets every mark.
                    return level;
                } else if (level > maxLevel) {
                    maxLevel = level;
                }
            }

            // Set the new level
            rawLevel = maxLevel + 1;
            // The level is the longest path from a vertex without predecessors: for A to B to C
            // plus A to C, C gets max(0, 1) + 1 = 2.
            vertex.setRawLevel(rawLevel);
        }

        return rawLevel;
    }
}
