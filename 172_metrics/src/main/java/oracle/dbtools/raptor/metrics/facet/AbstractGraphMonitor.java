/*
 * Keeps a graph control's vertices and edges in step with a list data object of rows. On open, a
 * subclass's Listener installs panel factories on the linked graph control for each configured
 * template and watches the item's updating flag. Each time updating turns false, resetModel runs
 * on the FX thread and reconciles the graph against the rows by their ID columns. A Type column
 * marks each row as a vertex or an edge, and subclasses create the concrete vertex and edge
 * objects. controlLoaded turns true after the first reset, once the control finishes a layout.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.control.AbstractGraphControl;
import oracle.dbtools.raptor.metrics.control.BezierComponent;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.LocatedEdge;
import oracle.dbtools.raptor.metrics.control.LocatedVertex;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.BoundListDataObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

@DefaultProperty(value = "item")
public abstract class AbstractGraphMonitor<G extends Graph<DXRow, V, E>, V extends LocatedVertex<DXRow, V, E>, E extends LocatedEdge<DXRow, V, E>, ER extends BezierComponent> implements Monitor {
    /**
     * Non-null while the instance is open. It also guards onOpen against registering the factories
     * and the updating listener twice.
     */
    private ChangeListener<Boolean> listener;
    /**
     * Set by the first resetModel so that the one-shot layout listener for controlLoaded is added
     * only once.
     */
    private boolean modelResetAtLeastOnce = false;

    protected abstract class Listener implements InstanceListener {
        @Override
        public void onOpen(Context context) {
            // A repeated onOpen without an onClose in between does nothing.
            if (listener == null) {
                AbstractGraphControl graph = context.getLinkedTarget(AbstractGraphControl.class, AbstractGraphMonitor.this);
                PanelTemplate vertexRepresentationPanelTemplate = getVertexRepresentationPanelTemplate();
                if (vertexRepresentationPanelTemplate != null) {
                    // Each factory builds a panel from the element's row and style class. When a
                    // template is unset, no factory is installed for that role.
                    graph.setVertexRepresentationFactory(v -> createPanel(context, vertexRepresentationPanelTemplate, ((V)v).getValue(), ((V)v).getStyleClass()));
                }
                PanelTemplate vertexDisplayPanelTemplate = getVertexDisplayPanelTemplate();
                if (vertexDisplayPanelTemplate != null) {
                    graph.setVertexDisplayFactory(v -> createPanel(context, vertexDisplayPanelTemplate, ((V)v).getValue(), ((V)v).getStyleClass()));
                }
                PanelTemplate edgeDisplayPanelTemplate = getEdgeDisplayPanelTemplate();
                if (edgeDisplayPanelTemplate != null) {
                    graph.setEdgeDisplayFactory(v -> createPanel(context, edgeDisplayPanelTemplate, ((E)v).getValue(), ((E)v).getStyleClass()));
                }
                listener = (value, ovalue, nvalue) -> {
                    // Only the change to false, meaning an update finished, triggers a reset.
                    if (!nvalue) {
                        // Deferred to the FX application thread because resetModel changes the
                        // graph's observable lists that the control displays.
                        Platform.runLater(() -> resetModel(graph));
                    }
                };
                getItem().updatingProperty().addListener(listener);
            }
        }

        @Override
        public void onClose(Context context) {
            if (listener != null) {
                getItem().updatingProperty().removeListener(listener);
                // Clearing it lets a later onOpen install the factories and the listener again.
                listener = null;
            }
        }
    }

    private final ObjectProperty<BoundListDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

    public BoundListDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(BoundListDataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<BoundListDataObject> itemProperty() {
        return itemProperty;
    }

    /**
     * Column holding each row's vertex ID. For edge rows, the same column holds the source vertex
     * ID.
     */
    private final StringProperty vertexIDColumnProperty = new SimpleStringProperty(this, "vertexIDColumn");

    public String getVertexIDColumn() {
        return vertexIDColumnProperty.get();
    }

    public void setVertexIDColumn(String vertexIDColumn) {
        vertexIDColumnProperty.set(vertexIDColumn);
    }

    public StringProperty vertexIDColumnProperty() {
        return vertexIDColumnProperty;
    }

    /**
     * Optional. When it is null, resetModel labels vertices with the value of the ID column.
     */
    private final StringProperty vertexLabelColumnProperty = new SimpleStringProperty(this, "vertexLabelColumn");

    public String getVertexLabelColumn() {
        return vertexLabelColumnProperty.get();
    }

    public void setVertexLabelColumn(String vertexLabelColumn) {
        vertexLabelColumnProperty.set(vertexLabelColumn);
    }

    public StringProperty vertexLabelColumnProperty() {
        return vertexLabelColumnProperty;
    }

    /**
     * Column holding the destination vertex ID of edge rows.
     */
    private final StringProperty destVertexIDColumnProperty = new SimpleStringProperty(this, "destVertexIDColumn");

    public String getDestVertexIDColumn() {
        return destVertexIDColumnProperty.get();
    }

    public void setDestVertexIDColumn(String destVertexIDColumn) {
        destVertexIDColumnProperty.set(destVertexIDColumn);
    }

    public StringProperty destVertexIDColumnProperty() {
        return destVertexIDColumnProperty;
    }

    /**
     * Optional column whose value becomes the style class of newly created vertices and edges, and
     * through them of their panels.
     */
    private final StringProperty styleClassColumnProperty = new SimpleStringProperty(this, "styleClassColumn");

    public String getStyleClassColumn() {
        return styleClassColumnProperty.get();
    }

    public void setStyleClassColumn(String styleClassColumn) {
        styleClassColumnProperty.set(styleClassColumn);
    }

    public StringProperty styleClassColumnProperty() {
        return styleClassColumnProperty;
    }

    private final ObjectProperty<PanelTemplate<Region>> vertexRepresentationPanelTemplateProperty = new SimpleObjectProperty<>(this, "vertexRepresentationPanelTemplate");

    public PanelTemplate<Region> getVertexRepresentationPanelTemplate() {
        return vertexRepresentationPanelTemplateProperty.get();
    }

    public void setVertexRepresentationPanelTemplate(PanelTemplate<Region> panelTemplate) {
        vertexRepresentationPanelTemplateProperty.set(panelTemplate);
    }

    public ObjectProperty<PanelTemplate<Region>> vertexRepresentationPanelTemplateProperty() {
        return vertexRepresentationPanelTemplateProperty;
    }

    private final ObjectProperty<PanelTemplate<Region>> vertexDisplayPanelTemplateProperty = new SimpleObjectProperty<>(this, "vertexDisplayPanelTemplate");

    public PanelTemplate<Region> getVertexDisplayPanelTemplate() {
        return vertexDisplayPanelTemplateProperty.get();
    }

    public void setVertexDisplayPanelTemplate(PanelTemplate<Region> panelTemplate) {
        vertexDisplayPanelTemplateProperty.set(panelTemplate);
    }

    public ObjectProperty<PanelTemplate<Region>> vertexDisplayPanelTemplateProperty() {
        return vertexDisplayPanelTemplateProperty;
    }

    private final ObjectProperty<PanelTemplate<Region>> edgeDisplayPanelTemplateProperty = new SimpleObjectProperty<>(this, "edgeDisplayPanelTemplate");

    public PanelTemplate<Region> getEdgeDisplayPanelTemplate() {
        return edgeDisplayPanelTemplateProperty.get();
    }

    public void setEdgeDisplayPanelTemplate(PanelTemplate<Region> panelTemplate) {
        edgeDisplayPanelTemplateProperty.set(panelTemplate);
    }

    public ObjectProperty<PanelTemplate<Region>> edgeDisplayPanelTemplateProperty() {
        return edgeDisplayPanelTemplateProperty;
    }

    /**
     * Written only by the one-shot layout listener in resetModel. It is exposed read-only so
     * callers can watch for the first completed layout.
     */
    private final BooleanProperty controlLoadedProperty = new SimpleBooleanProperty(this, "controlLoaded");

    public boolean isControlLoaded() {
        return controlLoadedProperty.get();
    }

    public ReadOnlyBooleanProperty controlLoadedProperty() {
        return controlLoadedProperty;
    }

    @Override
    public List<DataObject<?>> getDataObjects(Context context) {
        // The single bound list item is the only data object this monitor requests.
        return Collections.singletonList(itemProperty.get());
    }

    protected abstract V createVertex(DXRow value);
    protected abstract E createEdge(V src, V dest, DXRow value);

    /**
     * Reconciles the graph with the item's current rows without rebuilding it. Existing vertices
     * and edges are indexed by ID, and rows are matched against those indexes. New elements are
     * created only for unmatched rows, and edges whose source and destination pair no longer
     * appears in the rows are removed. Every row is expected to carry a Type value and values in
     * the ID columns it uses.
     */
    protected void resetModel(AbstractGraphControl<DXRow, G, V, E, ER> control) {
        String vertexIDColumn = getVertexIDColumn();
        String vertexLabelColumn = getVertexLabelColumn();
        if (vertexLabelColumn == null) {
            vertexLabelColumn = vertexIDColumn;
        }
        String destVertexIDColumn = getDestVertexIDColumn();

        ObservableList<V> vertices = control.getGraph().getVertices();
        // Indexes existing vertices by the ID read from their own rows, so a row with an already
        // known ID reuses its vertex.
        Map<String, V> vertexMap = new HashMap<>();
        for (V vertex : vertices) {
            DXRow row = vertex.getValue();
            String id = row.get(vertexIDColumn, String.class).get();
            vertexMap.put(id, vertex);
        }

        ObservableList<E> edges = control.getGraph().getEdges();
        // Two-level index from source ID to destination ID to edge; for example, an edge A->B is
        // stored as edgeMap[A][B]. A second edge with the same pair replaces the first one in the
        // index.
        Map<String, Map<String, E>> edgeMap = new HashMap<>();
        for (E edge : edges) {
            DXRow row = edge.getValue();
            String srcID = row.get(vertexIDColumn, String.class).get();
            String destID = row.get(destVertexIDColumn, String.class).get();
            Map<String, E> destEdgeMap = edgeMap.get(srcID);
            if (destEdgeMap == null) {
                destEdgeMap = new HashMap<>();
                edgeMap.put(srcID, destEdgeMap);
            }
            destEdgeMap.put(destID, edge);
        }

        // The cast assumes the item is a GenericListDataObject of rows.
        ObservableList<DXRow> rows = ((GenericListDataObject)getItem()).valueProperty();
        // All vertex rows are processed in a full pass before any edge rows, so every endpoint is
        // in vertexMap when createEdge looks it up.
        for (DXRow row : rows) {
            ObjectProperty<String> property = row.get("Type", String.class);
            // Rows whose Type is neither VERTEX nor EDGE are ignored by both passes.
            if (property.get().equals("VERTEX")) {
                String id = row.get(vertexIDColumn, String.class).get();
                V vertex = vertexMap.get(id);
                // A matched vertex keeps its old row, label and style class. Only a new vertex
                // takes them from this row.
                if (vertex == null) {
                    vertex = createVertex(row);
                    vertex.setValue(row);
                    vertex.setLabel(row.get(vertexLabelColumn, String.class).get());
                    String styleClass = getStyleClass(row);
                    if (styleClass != null) {
                        vertex.setStyleClass(styleClass);
                    }
                    // Registering the new vertex lets later rows with the same ID, and the edge
                    // pass, find it.
                    vertexMap.put(id, vertex);
                }            	
            }
        }
        for (DXRow row : rows) {
            ObjectProperty<String> property = row.get("Type", String.class);
            if (property.get().equals("EDGE")) {
                String srcID = row.get(vertexIDColumn, String.class).get();
                String destID = row.get(destVertexIDColumn, String.class).get();
                E edge = null;
                Map<String, E> destEdgeMap = edgeMap.get(srcID);
                if (destEdgeMap != null) {
                    // Removing the match marks the edge as still present, so whatever remains in
                    // edgeMap afterwards is stale. For rows A->B and A->C against existing edges
                    // A->B and B->C, A->B is kept, A->C is created and B->C is removed later.
                    edge = destEdgeMap.remove(destID);
                }
                if (edge == null) {
                    // An endpoint ID that has no vertex row passes null to createEdge.
                    edge = createEdge(vertexMap.get(srcID), vertexMap.get(destID), row);
                    edge.setValue(row);
                    String styleClass = getStyleClass(row);
                    if (styleClass != null) {
                        edge.setStyleClass(styleClass);
                    }
                    edges.add(edge);
                }
            }
        }
        // edges left over were not present in the new data
        for (Map<String, E> destEdgeMap : edgeMap.values()) {
            for (E edge : destEdgeMap.values()) {
                edges.remove(edge);
            }
        }
        // On the first reset only, waits for the control's needsLayout to change from true to
        // false. It then marks the control loaded and removes that listener, so controlLoaded
        // changes only once.
        if (!modelResetAtLeastOnce) {
            ChangeListener<Boolean> resetListener = new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oval, Boolean bln) {
                    if (oval) {
                        controlLoadedProperty.set(true);
                        control.needsLayoutProperty().removeListener(this);
                    }
                }
            };
            control.needsLayoutProperty().addListener(resetListener);
            modelResetAtLeastOnce = true;
        }
    }

    /**
     * Builds one panel for a vertex or edge. It copies every named value of the row into a map as
     * template data and adds the element's style class to the panel root. The panel's data
     * streaming follows whether the outer context is running at creation time. Returns null when
     * the template yields no instance.
     */
    private Region createPanel(Context context, PanelTemplate<Region> panelTemplate, DXRow value, String styleClass) {
        Map<String, Object> data = new HashMap<>();
        for (String name : value.getNames()) {
            data.put(name, value.get(name).get());
        }
        TemplateInstance instance = panelTemplate.newPanel(data);
        if (instance != null) {
            if (styleClass != null) {
                ((Region) instance.getRootObject()).getStyleClass().add(styleClass);
            }
            instance.getContext().setDataStreamEnabled(context.isRunning());
            return (Region) instance.getRootObject();
        }
        return null;
    }

    /**
     * Returns null when no style class column is configured or when the row returns no property
     * for that column.
     */
    private String getStyleClass(DXRow values) {
        String result = null;
        String styleClassColumn = getStyleClassColumn();
        if (styleClassColumn != null) {
            ObjectProperty<String> property = values.get(styleClassColumn, String.class);
            if (property != null) {
                result = property.get();
            }
        }
        return result;
    }
}
