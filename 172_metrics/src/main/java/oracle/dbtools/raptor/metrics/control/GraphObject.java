package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Objects for {@link Graph}.
 *
 * @param <T> type of value
 * @param <V> vertex
 * @param <E> edge
 */
public abstract class GraphObject<T, V extends Vertex<T, V, E>, E extends Edge<T, V, E>> {

    /**
     * The bean and name are passed so listeners can tell which object and property fired a change.
     */
    private final ObjectProperty<T> valueProperty = new SimpleObjectProperty<>(this, "value");

    private Graph<T, V, E> graph;

    private int id;


    /**
     * Gets the value of the property valueProperty.
     *
     * @return the value of the property valueProperty
     * @see #valueProperty
     */
    public T getValue() {
        return valueProperty.get();
    }

    /**
     * Sets the value of the property valueProperty.
     *
     * @param value to set
     * @see #valueProperty
     */
    public void setValue(T value) {
        valueProperty.set(value);
    }

    /**
     * Gets the property that holds the value.
     *
     * @return an object holding the value
     */
    public ObjectProperty<T> valueProperty() {
        return valueProperty;
    }

    /**
     * Gets the id.
     *
     * @return id of the object
     */
    public int getId() {
        return id;
    }

    /**
     * Notify the graph that underlying model has to be updated
     */
    protected void notifyChanges() {
        // A standalone object that was never added to a graph has no graph, so changes are
        // silently ignored until it is attached.
        if (graph != null) {
            graph.notifyChanges();
        }
    }

    /**
     * Gets the graph.
     *
     * @return the graph, null if it not a part of one
     */
    Graph<T, V, E> getGraph() {
        return graph;
    }

    /**
     * Package-private so only the graph can attach or detach this object; passing null marks it as
     * no longer part of a graph.
     */
    void setGraph(Graph<T, V, E> graph) {
        this.graph = graph;
    }

    /**
     * Package-private so the graph alone assigns ids; until then the id stays at its default of 0.
     */
    void setId(int id) {
        this.id = id;
    }
}
