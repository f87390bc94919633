package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableListValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.control.AbstractGraphControl;
import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.LocatedEdge;
import oracle.dbtools.raptor.metrics.control.LocatedVertex;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.ListDataObject;
import oracle.dbtools.raptor.metrics.dataobject.MarkerValues;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * <p>
 * A monitor that builds the graph of a bound {@link AbstractGraphControl} from the rows of its {@code item}
 * {@link ListDataObject}. Each row has a {@code Type} column holding either {@code "VERTEX"} or {@code "EDGE"}.
 * </p><p>
 * The {@code vertexIDColumn} property names the column holding the vertex identifier (the source vertex for an
 * edge), {@code destVertexIDColumn} names the column holding the target vertex identifier of an edge,
 * {@code vertexLabelColumn} names the vertex label column (defaulting to the vertex identifier column) and the
 * optional {@code styleClassColumn} names a column holding a style class.
 * </p><p>
 * The optional vertex representation, vertex display and edge display panel factories receive the row of the
 * vertex or edge as marker values. Created panels get the style class of the vertex or edge, and are started when
 * the panel is running.
 * </p><p>
 * The graph is synchronized on the FX application thread each time the item stops updating.
 * </p>
 */
@DefaultProperty(value="item")
public abstract class AbstractGraphMonitor<G extends Graph<DXRow, V, E>, V extends LocatedVertex<DXRow, V, E>, E extends LocatedEdge<DXRow, V, E>, ER extends BezierComponent>
    extends AbstractMonitorObject
{
    /**
     * The row source; its updating flag going false is what triggers a graph resynchronization.
     */
    private       final ObjectProperty<ListDataObject>              itemProperty;

    private       final StringProperty                              vertexIDColumnProperty;
    private       final StringProperty                              vertexLabelColumnProperty;
    private       final StringProperty                              destVertexIDColumnProperty;
    private       final StringProperty                              styleClassColumnProperty;

    private       final ObjectProperty<PanelFactory<Region>>     vertexRepresentationPanelFactoryProperty;
    private       final ObjectProperty<PanelFactory<Region>>     vertexDisplayPanelFactoryProperty;
    private       final ObjectProperty<PanelFactory<Region>>     edgeDisplayPanelFactoryProperty;

    /**
     * Non-null while the updating listener is installed; it also guards onInit against installing
     * the factories and listener twice.
     */
    private ChangeListener<Boolean> listener;

   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractGraphMonitor() {
        itemProperty                             = new SimpleObjectProperty<>(this, "item");

        vertexIDColumnProperty                   = new SimpleStringProperty(this, "vertexIDColumn");
        vertexLabelColumnProperty                = new SimpleStringProperty(this, "vertexLabelColumn");
        destVertexIDColumnProperty               = new SimpleStringProperty(this, "destVertexIDColumn");
        styleClassColumnProperty                 = new SimpleStringProperty(this, "styleClassColumn");

        vertexRepresentationPanelFactoryProperty = new SimpleObjectProperty<>(this, "vertexRepresentationPanelFactory");
        vertexDisplayPanelFactoryProperty        = new SimpleObjectProperty<>(this, "vertexDisplayPanelFactory");
        edgeDisplayPanelFactoryProperty          = new SimpleObjectProperty<>(this, "edgeDisplayPanelFactory");
        }

   /**
    * <p>
    * Return the current value of the {@link #itemProperty}.
    * </p>
    * @return the current value
    */
    public ListDataObject getItem() {
        return itemProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #itemProperty}.
    * </p>
    * @param item the new value
    */
    public void setItem(final ListDataObject item) {
        itemProperty.set(item);
    }

   /**
    * <p>
    * Return the {@link #itemProperty} object.
    * </p>
    * @return the property object
    */
    public ObjectProperty<ListDataObject> itemProperty() {
        return itemProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #vertexIDColumnProperty}.
    * </p>
    * @return the current value
    */
    public String getVertexIDColumn() {
        return vertexIDColumnProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #vertexIDColumnProperty}.
    * </p>
    * @param vertexIDColumn the new value
    */
    public void setVertexIDColumn(final String vertexIDColumn) {
        vertexIDColumnProperty.set(vertexIDColumn);
    }

   /**
    * <p>
    * Return the {@link #vertexIDColumnProperty} object.
    * </p>
    * @return the property object
    */
    public StringProperty vertexIDColumnProperty() {
        return vertexIDColumnProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #vertexLabelColumnProperty}.
    * </p>
    * @return the current value
    */
    public String getVertexLabelColumn() {
        return vertexLabelColumnProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #vertexLabelColumnProperty}.
    * </p>
    * @param vertexLabelColumn the new value
    */
    public void setVertexLabelColumn(final String vertexLabelColumn) {
        vertexLabelColumnProperty.set(vertexLabelColumn);
    }

   /**
    * <p>
    * Return the {@link #vertexLabelColumnProperty} object.
    * </p>
    * @return the property object
    */
    public StringProperty vertexLabelColumnProperty() {
        return vertexLabelColumnProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #destVertexIDColumnProperty}.
    * </p>
    * @return the current value
    */
    public String getDestVertexIDColumn() {
        return destVertexIDColumnProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #destVertexIDColumnProperty}.
    * </p>
    * @param destVertexIDColumn the new value
    */
    public void setDestVertexIDColumn(final String destVertexIDColumn) {
        destVertexIDColumnProperty.set(destVertexIDColumn);
    }

   /**
    * <p>
    * Return the {@link #destVertexIDColumnProperty} object.
    * </p>
    * @return the property object
    */
    public StringProperty destVertexIDColumnProperty() {
        return destVertexIDColumnProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #styleClassColumnProperty}.
    * </p>
    * @return the current value
    */
    public String getStyleClassColumn() {
        return styleClassColumnProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #styleClassColumnProperty}.
    * </p>
    * @param styleClassColumn the new value
    */
    public void setStyleClassColumn(final String styleClassColumn) {
        styleClassColumnProperty.set(styleClassColumn);
    }

   /**
    * <p>
    * Return the {@link #styleClassColumnProperty} object.
    * </p>
    * @return the property object
    */
    public StringProperty styleClassColumnProperty() {
        return styleClassColumnProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #vertexRepresentationPanelFactoryProperty}.
    * </p>
    * @return the current value
    */
    public PanelFactory<Region> getVertexRepresentationPanelFactory() {
        return vertexRepresentationPanelFactoryProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #vertexRepresentationPanelFactoryProperty}.
    * </p>
    * @param vertexRPPanelFactory the new value
    */
    public void setVertexRepresentationPanelFactory(final PanelFactory<Region> vertexRPPanelFactory) {
        vertexRepresentationPanelFactoryProperty.set(vertexRPPanelFactory);
    }

   /**
    * <p>
    * Return the {@link #vertexRepresentationPanelFactoryProperty} object.
    * </p>
    * @return the property object
    */
    public ObjectProperty<PanelFactory<Region>> vertexRepresentationPanelFactoryProperty() {
        return vertexRepresentationPanelFactoryProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #vertexDisplayPanelFactoryProperty}.
    * </p>
    * @return the current value
    */
    public PanelFactory<Region> getVertexDisplayPanelFactory() {
        return vertexDisplayPanelFactoryProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #vertexDisplayPanelFactoryProperty}.
    * </p>
    * @param vertexDisplayPanelFactory the new value
    */
    public void setVertexDisplayPanelFactory(final PanelFactory<Region> vertexDisplayPanelFactory) {
        vertexDisplayPanelFactoryProperty.set(vertexDisplayPanelFactory);
    }

   /**
    * <p>
    * Return the {@link #vertexDisplayPanelFactoryProperty} object.
    * </p>
    * @return the property object
    */
    public ObjectProperty<PanelFactory<Region>> vertexDisplayPanelFactoryProperty() {
        return vertexDisplayPanelFactoryProperty;
    }

   /**
    * <p>
    * Return the current value of the {@link #edgeDisplayPanelFactoryProperty}.
    * </p>
    * @return the current value
    */
    public PanelFactory<Region> getEdgeDisplayPanelFactory() {
        return edgeDisplayPanelFactoryProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #edgeDisplayPanelFactoryProperty}.
    * </p>
    * @param edgeDisplayPanelFactory the new value
    */
    public void setEdgeDisplayPanelFactory(final PanelFactory<Region> edgeDisplayPanelFactory) {
        edgeDisplayPanelFactoryProperty.set(edgeDisplayPanelFactory);
    }

   /**
    * <p>
    * Return the {@link #edgeDisplayPanelFactoryProperty} object.
    * </p>
    * @return the property object
    */
    public ObjectProperty<PanelFactory<Region>> edgeDisplayPanelFactoryProperty() {
        return edgeDisplayPanelFactoryProperty;
    }

   /**
    * <p>
    * Returns a new vertex for the model's graph.
    * </p>
    * @param vertexRow the representative {@link DXRow}
    * @return the vertex
    */
    protected abstract V createVertex(final DXRow vertexRow);

   /**
    * <p>
    * Returns a new edge for the model's graph.
    * </p>
    * @param srcVertex the source vertex
    * @param dstVertex the destination vertex
    * @param edgeRow   the representative {@link DXRow}
    * @return the edge
    */
    protected abstract E createEdge(final V srcVertex, final V dstVertex, final DXRow edgeRow);

   //Internal...
    @Override
    @SuppressWarnings("unused")
    protected List<DataObject> getDataObjects(final Context context) {
        return Collections.singletonList(itemProperty.get());
    }

    /**
     * Each non-null panel factory is reported as a related object of its own, so the context can
     * manage it together with this monitor.
     */
    @Override
    protected void scanRelated(final Context context, final Consumer<List<? extends AbstractContextObject>> consumer) {

    //Enlist representation panel factory if active...
        final PanelFactory<Region> vertexRepresentationPanelFactory;

        if ((vertexRepresentationPanelFactory = getVertexRepresentationPanelFactory()) != null)
            consumer.accept(Collections.singletonList(vertexRepresentationPanelFactory));

    //Enlist vertex display panel factory if active...
        final PanelFactory<Region> vertexDisplayPanelFactory;

        if ((vertexDisplayPanelFactory = getVertexDisplayPanelFactory()) != null)
            consumer.accept(Collections.singletonList(vertexDisplayPanelFactory));

    //Enlist edge display panel factory if active...
        final PanelFactory<Region> edgeDisplayPanelFactory;

        if ((edgeDisplayPanelFactory = getEdgeDisplayPanelFactory()) != null)
            consumer.accept(Collections.singletonList(edgeDisplayPanelFactory));
    }

    @Override
    protected void onInit(final Context context) {
        // Repeated onInit calls do nothing until onClose clears the listener.
        if (listener == null) {

           //Display factories...
            final AbstractGraphControl<DXRow, G, V, E, ER> container;
            final PanelFactory<Region> vertexRepresentationPanelFactory;

            // The container must be an AbstractGraphControl; the raw class token is what drives
            // the generic assignment to the typed variable.
            container = context.getContainer(AbstractGraphControl.class);

            if ((vertexRepresentationPanelFactory = getVertexRepresentationPanelFactory()) != null)
                container.setVertexRepresentationFactory((final V vertex) -> createPanel(context, vertexRepresentationPanelFactory, vertex.getValue(), (vertex.getStyleClass())));

            final PanelFactory<Region> vertexDisplayPanelFactory;

            if ((vertexDisplayPanelFactory = getVertexDisplayPanelFactory()) != null)
                container.setVertexDisplayFactory((final V vertex) -> createPanel(context, vertexDisplayPanelFactory, vertex.getValue(), (vertex.getStyleClass())));

            final PanelFactory<Region> edgeDisplayPanelFactory;

            if ((edgeDisplayPanelFactory = getEdgeDisplayPanelFactory()) != null)
                container.setEdgeDisplayFactory((final E edge) -> createPanel(context, edgeDisplayPanelFactory, edge.getValue(), (edge.getStyleClass())));

           //Model changes...
            listener = (final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
                // Only the true-to-false edge of updating triggers a reset, that is, once the item
                // has finished a batch of rows.
                if (newValue == false)
                   //Update the model graph on the event thread...
                    Platform.runLater(() -> resetModel(container));
                };

           //Install listener...
            (getItem()).getUpdating().addListener(listener);
            }
        }

    /**
     * Panels created by createPanel are owned by the context, so stopping the monitor stops them
     * too.
     */
    @Override
    protected void onStop(final Context context) {

    //Stop all owned panel instances...
        context.stopOwnedInstances();
    }

    @Override
    protected void onClose(final Context context) {

        // The listener is cleared so that a later onInit installs the factories and listener
        // again.
        if (listener != null) {
            (getItem()).getUpdating().removeListener(listener);
            listener = null;
            }

    //Dispose of all owned panel instances...
        context.closeOwnedInstances();
    }

   /**
    * <p>
    * Synchronizes the graph with the current rows: creates the missing vertices, adds the missing edges and removes
    * the edges that no longer have a row.
    * </p>
    * @param container the graph control node
    */
    protected void resetModel(final AbstractGraphControl<DXRow, G, V, E, ER> container) {
        V vertex;
        E edge;
        Map<String, V> vertexMap;
        Map<String, Map<String, E>> edgeMap;
        final String vertexIDColumn, destVertexIDColumn;
        String vertexLabelColumn;
        final ObservableList<V> vertexList;
        final ObservableList<E> edgeList;
        final ObservableListValue<DXRow> rows;
        Iterator<DXRow> it;

        vertexIDColumn       = getVertexIDColumn();

       //The label defaults to the vertex identifier...
        vertexLabelColumn    = getVertexLabelColumn();
        // With no label column, the vertex identifier doubles as the label.
        if (vertexLabelColumn == null)
            vertexLabelColumn = vertexIDColumn;

        destVertexIDColumn   = getDestVertexIDColumn();

       //Existing vertex map...
        vertexList = container.getGraph().getVertices();
        vertexMap = new HashMap<>();

        // Vertices are keyed by their identifier column. If two vertices share an identifier, the
        // later one wins in the map.
        for (final Iterator<V> itv = vertexList.iterator(); itv.hasNext(); ) {
            final DXRow row;

            vertex = itv.next();
            vertexMap.put((row = vertex.getValue()).get(vertexIDColumn, String.class).get(), vertex);
            }

       //Existing edge map...
        edgeList = container.getGraph().getEdges();
        edgeMap = new HashMap<>();

        // Edges are indexed as src -> (dst -> edge). For example, rows A->B and A->C produce {A:
        // {B: e1, C: e2}}. Only one edge is kept per src/dst pair.
        for (final Iterator<E> ite = edgeList.iterator(); ite.hasNext(); ) {
            Map<String, E> destEdgeMap;
            final DXRow row;

            edge = ite.next();

            final String src = (row = edge.getValue()).get(vertexIDColumn, String.class).get();
            final String dst = row.get(destVertexIDColumn, String.class).get();
            if ((destEdgeMap = edgeMap.get(src)) == null) {
                destEdgeMap = new HashMap<>();
                edgeMap.put(src, destEdgeMap);
                }

            destEdgeMap.put(dst, edge);
            }

        rows = getItem().getObservable();

       //Create the vertices that are missing...
        for (it = rows.iterator(); it.hasNext(); ) {
            final DXRow row;

            if ((row = it.next()).get("Type", String.class).get().equals("VERTEX")) {
                final String id;

                // An existing vertex keeps its old row, label and style class; only new
                // identifiers are built from the current row.
                if ((vertex = vertexMap.get(id = row.get(vertexIDColumn, String.class).get())) == null) {
                    vertex = createVertex(row);
                    vertex.setValue(row);
                    vertex.setLabel(row.get(vertexLabelColumn, String.class).get());

                    final String styleClass;

                    if ((styleClass = getStyleClass(row)) != null)
                        vertex.setStyleClass(styleClass);

                   //Remember the new vertex...
                    vertexMap.put(id, vertex);
                    }
                }
            }

       //Add the edges that are missing...
        for (it = rows.iterator(); it.hasNext(); ) {
            final DXRow row;

            if ((row = it.next()).get("Type", String.class).get().equals("EDGE")) {
                final String src, dst;
                final Map<String, E> destEdgeMap;

                src = row.get(vertexIDColumn, String.class).get();
                dst = row.get(destVertexIDColumn, String.class).get();

               //Existing edge map at the originating vertex...
                edge = null;
                // Removing a matched edge from the map marks it as still present. Whatever is left
                // in edgeMap afterwards has no row and is stale.
                if ((destEdgeMap = edgeMap.get(src)) != null) {
                   //Claim the existing edge so that it is not treated as stale...
                    edge = destEdgeMap.remove(dst);
                    }

                // A matched edge is not updated: it keeps the row, and the style class, from the
                // time it was created.
                if (edge == null) {
                   //Add this new edge...
                    edge = createEdge(vertexMap.get(src), vertexMap.get(dst), row);
                    edge.setValue(row);

                    final String styleClass;

                    if ((styleClass = getStyleClass(row)) != null)
                        edge.setStyleClass(styleClass);
                    edgeList.add(edge);
                    }
                }
            }

       //Remove any residual (stale) edges...
        for (final Iterator<Map<String, E>> ite = edgeMap.values().iterator(); ite.hasNext(); ) {
            final Collection<E> edges;

            for (final Iterator<E> itee = (edges = ite.next().values()).iterator(); itee.hasNext(); )
                edgeList.remove(itee.next());
            }
    }

   //Creates a panel for the row, applies the style class and starts it when the panel is running...
    private Region createPanel(final Context context, final PanelFactory<Region> factory, final DXRow row, final String styleClass) {
        final PanelFactory.Instance<Region> instance;

       //Create the visual representation and assign the properties...
        instance = factory.createPanel(new MarkerValues(row));

       //Apply current style class by default...
        if (styleClass != null)
            (instance.getPanel()).getStyleClass().add(styleClass);

       //Start it if enabled...
        if (context.isPanelRunning())
            instance.start();
        return instance.getPanel();
    }

    /**
     * Returns null when no style class column is configured or when the row has no such column, so
     * callers keep the default style.
     */
    private String getStyleClass(final DXRow row) {
        final String styleClassColumn;

        String result = null;

        if ((styleClassColumn = getStyleClassColumn()) != null) {
            ObjectProperty<String> property;

            if ((property = row.get(styleClassColumn, String.class)) != null)
                result = property.get();
            }
        return result;
    }
}
