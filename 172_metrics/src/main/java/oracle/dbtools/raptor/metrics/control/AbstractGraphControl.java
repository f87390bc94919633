package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.control.GraphComponent.Opacity;

/**
 * A JavaFX control to display a planar graph of vertices and edges.
 * Vertices are represented as JavaFX regions.  Edges are represented using bezier curves.
 *
 * Vertices and edges are labelled using additional JavaFX regions.  The vertex labels are
 * placed next to each vertex.  The edge labels are placed in the middles of arrows.
 * 
 * The layout, shape, and styling of vertices and edge labels depends on the concrete
 * subclass.
 * 
 * <p>Typically a concrete subclass constrains the layout of the graph to an area
 * [0, 1] x [0, 1], which is mapped to physical coordinates using
 * {@link #setPhysicalBounds(Rectangle2D)}.</p>
 *
 * @param <T> the vertex id type (unique within a graph) and edge type (unique within source-dest edges)
 * @param <G> the graph type
 * @param <V> the vertex type
 * @param <E> the edge type
 */
public abstract class AbstractGraphControl<T, G extends Graph<T, V, E>, V extends LocatedVertex<T, V, E>, E extends LocatedEdge<T, V, E>, ER extends BezierComponent> extends Region {

    /**
     * Represents the {@link UIVertex} and {@link UIEdge} life cycle.
     */
    protected enum UIStatus {
 
        /** Element newly added to the visible graph. */
        NEW,
        
        /** Model element removed but not yet removed from {@link #vertexMap} and {@link #edgeMap}. */
        REMOVED,
        
        /** Element is settled in the model. */
        NOMINAL 
    }
    
    /**
     * Represents a vertex as rendered by this graph control.  In essence, it pairs a vertex with the representation
     * of the vertex. 
     */
    protected class UIVertex {
        private V vertex;
        private AreaComponent representation;
        private AreaComponent display;
        private UIStatus status;
        
        protected V getVertex() { return vertex; }
        protected UIStatus getStatus() { return status; }
        protected AreaComponent getRepresentation() { return representation; }
        protected AreaComponent getDisplay() { return display; }
    };
    
    /**
     * Represents an edge as rendered by this graph control.  In essence, it pairs an edge with the representation
     * of the edge.
     */
    protected class UIEdge {
        private E edge;
        private ER representation;
        private AreaComponent display;
        private UIStatus status;
        
        protected E getEdge() { return edge; }
        /**
         * Looks up the endpoint by the edge's source vertex; null if that vertex is not currently
         * in the UI model.
         */
        protected UIVertex getSourceUIVertex() { return vertexMap.get(edge.getSource()); }
        protected UIVertex getDestUIVertex() { return vertexMap.get(edge.getDest()); }
        protected UIStatus getStatus() { return status; }
        protected ER getRepresentation() { return representation; }
        protected AreaComponent getDisplay() { return display; }
    };    

    /**
     * State for a vertex drag in progress; null when no drag is active. Only the vertical position
     * is dragged.
     */
    private class DragGeom {
        
        private V vertex;
        private Node node;
        private double initialMouseY;
        private double initialVertexY;
    }
    
    /**
     * If true, the graph shows a vertex display panel.
     */
    private final BooleanProperty showVertexDisplayPanelProperty 
        = new SimpleBooleanProperty(this, "showVertexDisplay", true) {
            // Changing any factory or the panel flag rebuilds the UI model; only newly created
            // elements pick up the new setting, since existing UIVertex and UIEdge entries are
            // reused.
            @Override
            protected void invalidated() {
                updateUIModel();
            }
    };
    
    /**
     * The factory used to generate the vertex representation for the vertex.
     */
    private final ObjectProperty<Function<V, Region>> vertexRepresentationFactoryProperty 
        = new SimpleObjectProperty<Function<V, Region>>(this, "vertexRepresentationFactory") {
            @Override
            protected void invalidated() {
                updateUIModel();
            }
    };

    /**
     * The factory used to generate the vertex display for the vertex.
     */

    private final ObjectProperty<Function<V, Region>> vertexDisplayFactoryProperty 
        = new SimpleObjectProperty<Function<V, Region>>(this, "vertexDisplayFactory") {
            @Override
            protected void invalidated() {
                updateUIModel();
            }
    };
    
    /**
     * The factory used to generate the edge display for the edge.
     */
    private final ObjectProperty<Function<E, Region>> edgeDisplayFactoryProperty 
        = new SimpleObjectProperty<Function<E, Region>>(this, "edgeDisplayFactory") {
        @Override
        protected void invalidated() {
            updateUIModel();
        }
    };
    
    /**
     * The maximum width of the vertex and edge displays.
     */
    private final DoubleProperty maxDisplayWidthProperty
        = new SimpleDoubleProperty(this, "maxDisplayWidth", 100);
    
    /**
     * If true, the layout will tend to shrink the graph control size
     * to fit the graph control content.
     */
    private final BooleanProperty autoShrinkProperty
        = new SimpleBooleanProperty(this, "autoShrink", false);
    
    /**
     * The duration of any animation performed during layout.
     */
    private final ObjectProperty<Duration> animationDurationProperty
        = new SimpleObjectProperty<Duration>(this, "animationDuration", Duration.millis(350));   

    /** The {@link Layout} instance that positions the vertices. */
    private final Layout<T, G, V, E> layout;
            
    /** Map used to track {@link UIVertex} instances per {@link LocatedVertex} instance. */
    private final Map<V, UIVertex> vertexMap = new HashMap<>();

    /** Map used to track {@link UIEdge} instances per {@link LocatedEdge} instance. */
    private final Map<E, UIEdge> edgeMap = new HashMap<>();
    
    private DragGeom dragGeom;
    
    /**
     * The graph bounds during layout, offset by the insets of this region.  Used to map
     * positions in [0, 1] to physical positions.
     */
    private Rectangle2D physicalBounds;
    
    /** The latest pref height for the graph. */
    private double computedPrefHeight = 600;
    
    /** The latest pref width for the graph. */
    private double computedPrefWidth = 600;
    
    /** The latest prescribed pref height. */
    private double prefHeight = 600;
    
    /** The latest prescribed pref width. */
    private double prefWidth = 600;
    
    /** A timeline that is used during animation of the graph update. */
    private Timeline timeline;
    
    /** Flags used to describe various status of the graph control. */
    private final BitSet layoutFlags = new BitSet(5);
    
    /** When set, layout is pending (applied to model). */
    private final static int LAYOUT_UI_PENDING = 1;
    
   /** When set, the graph has already been laid out once. */ 
    private final static int DONE_FIRST_LAYOUT = 2;
    
    /** When set, inhibit invocation of {@link #requestLayout()}. */
    private final static int INHIBIT_LAYOUT = 3;
    
    /** When set, recompute the computedPrefHeight. */
    private final static int RECOMPUTE_PREF_HEIGHT = 4;
    
    /** When set, recompute the computedPrefWidth. */
    private final static int RECOMPUTE_PREF_WIDTH = 5;
    
    private static final PseudoClass VERTEX_HOVER_CLASS = PseudoClass.getPseudoClass("vertexHover");    

    /**
     * Constructor.
     *
     * @param layout the graph layout to use with this {@link AbstractGraphControl}.
     */
    public AbstractGraphControl(Layout<T, G, V, E> layout) {
        this.layout = layout;
        // The update handler is installed in the constructor, so graph changes reach updateUIModel
        // before the subclass is fully constructed.
        setupGraphUpdateHandler(layout.getGraph());
        setUpVertexDragListeners();
    }
    
    /**
     * Get the max width of a vertex label.
     *
     * @return the max width of the vertex label in pixels
     */
    public double getMaxDisplayWidth() { return maxDisplayWidthProperty.get(); }
    
    /**
     * Set the max width of a vertex label.
     *
     * @param width the max vertex label width (in pixels)
     */
    public void setMaxDisplayWidth(double width) { maxDisplayWidthProperty.set(width); }    
    
    /**
     * {@link DoubleProperty} for {@link #getMaxDisplayWidth()}
     */
    public DoubleProperty maxDisplayWidthProperty() { return maxDisplayWidthProperty; }
    
    /**
     * Determine if the graph layout should tend to shrink the layout box.
     *
     * @return true if the layout should tend to shrink the layout box
     */
    public boolean isAutoShrink() { return autoShrinkProperty.get(); }
    
    /**
     * Set the desire to automatically shrink the layout box.
     *
     * @param autoShrink true if the layout should be tend to shrink the layout box
     */
    public void setAutoShrink(boolean autoShrink) { autoShrinkProperty.set(autoShrink); }
    
    /**
     * The {@link BooleanProperty} for {@link #isAutoShrink()}.
     */
    public BooleanProperty autoShrinkProperty() { return autoShrinkProperty; }
    
    /**
     * Get the length of any animation performed as the result of laying out
     * this graph.
     *
     * @return the length of any animation to transition from one layout to the next.
     */
    public Duration getAnimationDuration() { return animationDurationProperty.get(); }
    
    /**
     * Set the length of any animation performed as the result of laying out
     * this graph.
     *
     * @param duration the length of any animation to transition from one layout to the next
     */
    public void setAnimationDuration(Duration duration) { animationDurationProperty.set(duration); }
    
    /**
     * {@link ObjectProperty} for {@link #getAnimationDuration()}.
     */
    public ObjectProperty<Duration> animationDurationProperty() { return animationDurationProperty; }
    
    /**
     * Determine if this graph displays a vertex display panel to the right of the vertex representation.
     */
    public boolean isShowVertexDisplayPanel() { return showVertexDisplayPanelProperty.get(); }
    
    /**
     * Set if the graph should display a vertex display panel to the right of the vertex representation.
     */
    public void setShowVertexDisplayPanel(boolean show) { showVertexDisplayPanelProperty.set(show); }
    
    /**
     * {@link BooleanProperty} for {@link #isShowVertexDisplayPanel()}.
     */
    public BooleanProperty showVertexDisplayPanelProperty() { return showVertexDisplayPanelProperty; }    
        
    /**
     * Get the {@link Function} used to generate a vertex representation.
     *
     * @return a {@link Function} that generates the vertex representation
     */
    public Function<V, Region> getVertexRepresentationFactory() { return vertexRepresentationFactoryProperty.get(); }

    /**
     * Set the {@link Function} used to generate a vertex representation.
     *
     * @param factory the {@link Function} used to generate the vertex representation. 
     */
    public void setVertexRepresentationFactory(Function<V, Region> factory) { vertexRepresentationFactoryProperty.set(factory); }

    /**
     * The {@link ObjectProperty} for {@link #getVertexRepresentationFactory()}.
     */
    public ObjectProperty<Function<V, Region>> vertexRepresentationFactoryProperty() { return vertexRepresentationFactoryProperty; }
    
    /**
     * Get the {@link Function} used to generate a vertex display.
     *
     * @return a {@link Function} that generates the vertex display
     */
    public Function<V, Region> getVertexDisplayFactory() { return vertexDisplayFactoryProperty.get(); }

    /**
     * Set the {@link Function} used to generate a vertex display.
     *
     * @param factory the {@link Function} used to generate the vertex display
     */
    public void setVertexDisplayFactory(Function<V, Region> factory) { vertexDisplayFactoryProperty.set(factory); }
    
    public ObjectProperty<Function<V, Region>> vertexDisplayFactoryProperty() { return vertexDisplayFactoryProperty; }

    /**
     * Get the {@link Function} used to generate an edge display.
     *
     * @return a {@link Function} that generates the edge display
     */
    public Function<E, Region> getEdgeDisplayFactory() { return edgeDisplayFactoryProperty.get(); }
    
    /**
     * Set the {@link Function} used to generate an edge display.
     *
     * @param factory the {@link Function} used to generate the edge display.
     */
    public void setEdgeDisplayFactory(Function<E, Region> factory) { edgeDisplayFactoryProperty.set(factory); }

    /**
     * The {@link ObjectProperty} for {@link #getEdgeDisplayFactory()}
     */
    public ObjectProperty<Function<E, Region>> edgeDisplayFactoryProperty() { return edgeDisplayFactoryProperty; }

    /**
     * Get the graph model.
     *
     * @return the graph model
     */
    public G getGraph() { return layout.getGraph(); }
    
    /**
     * Our own implementation of {@link Region#requestLayout()}.
     *
     * <p>When this method is invoked, either because of an explicit call from another
     * component or indirectly via the layout manager, then it is delegated to the super
     * class implementation except in the case where the {@link #INHIBIT_LAYOUT} flag is set.
     * This latter case occurs when dragging a vertex to a new (tentative) location.  In that 
     * case, we programmatically layout the graph without invoking {@link #requestLayout()}.</p>
     */
    @Override
    public void requestLayout() {
        // While a vertex is being dragged, layout requests are dropped because dragVertex lays out
        // the graph itself.
        if (!layoutFlags.get(INHIBIT_LAYOUT)) {
            super.requestLayout();
        }
    }
    

    /**
     * Create a node that appears as the leading component next to the vertex representation.
     * 
     * @param vertex the vertex
     * @return the label area component (must be {@link Region} wrapped in some fashion that has an {@link GraphComponent#addNodeTo(List)} method).
     */
    protected AreaComponent createDefaultVertexDisplay(V vertex, double maxVertexDisplayWidth) { return null; }

    /**
     * Create the default vertex representation (used when no vertex representation
     * factory is set).
     *
     * @param vertex the vertex
     * @return a {@link RegionComponent} rendering of the vertex presumably using the vertex's label.
     */
    protected abstract AreaComponent createDefaultVertexRepresentation(V vertex);

    /**
     * Create a default edge label given the edge.  The edge label is centered relative to the arrow.
     *
     * @param edge the edge
     * @param maxVertexDisplayWidth the maximum width of the label in pixels
     * @return a {@link Region} rendering of the edge
     */
    protected AreaComponent createDefaultEdgeDisplay(E edge, double maxVertexDisplayWidth) { return null; }

    /**
     * Create a default bezier component representing an edge.
     *
     * @param edge the edge
     * @return a custom bezier component representing the edge
     */
    protected abstract ER createEdgeRepresentation(E edge);

    /**
     * Call the layout implementation for this graph control.  The implementation
     * is not supposed to modify the {@link #getGraph()} model.  Rather it is 
     * supposed to change the visual properties directly on the {@link AreaComponent}
     * and {@link BezierComponent}.
     * 
     * @param width the available width for the layout
     * @param height the available height for the layout
     */
    protected abstract void layoutUIModel(double width, double height);

    /**
     * Get the visible vertices of this graph.  This method should be overridden in subclasses
     * if filtering of the visible vertices is desired.
     *
     * @return the vertices of this graph
     */
    protected Collection<V> getVisibleVertices() { return getGraph().getVertices(); }

    /**
     * Get the visible edges of this graph.  This method should be overridden in subclasses
     * if filtering of the visible edges is desired.
     *
     * @return the edges of this graph
     */
    protected Collection<E> getVisibleEdges() { return getGraph().getEdges(); }
    
    /**
     * Compute the preferred width of the graph control.  Override to specialize the behavior.
     *
     * @return the default width computation
     */
    protected double computePrefWidth() {
        return computedPrefWidth;
    }
    
    /**
     * Compute the prefHeight of the graph.
     *
     * @return the graph content height
     */
    protected double computePrefHeight() {
        return computedPrefHeight;
    }
    
    /**
     * Callback - triggered when a label display is created.  By default this
     * method does nothing.
     * 
     * @param vertex the vertex whose display is newly created
     * @param display the newly created display component
     */
    protected void onCreateVertexDisplay(V vertex, AreaComponent display) {
        // Do nothing.
    }
    
    /**
     * Callback - triggered when a vertex representation is created.  By default this
     * method does nothing.
     * 
     * @param vertex the vertex whose representation is newly created
     * @param representation the newly created representation component
     */
    protected void onCreateVertexRepresentation(V vertex, AreaComponent representation) {
        // Do nothing.
    }
    
    /**
     * Callback - triggered when an edge display is created.  By default
     * this method does nothing.
     *
     * @param edge the edge whose display is newly created
     * @param display the newly constructed display component
     */
    protected void onCreateEdgeDisplay(E edge, AreaComponent display) {
        // Do nothing.
    }
    
    /**
     * Determine if layout changes (after the first layout) should be animated.
     * 
     * @return true if animation should be used to apply layout changes
     */
    protected boolean isAnimated() { return false; }
    
    /**
     * If true, the vertices can be dragged.
     *
     * @return the draggability of the vertices
     */
    protected boolean isVertexDraggable() { return true; }
    
    /**
     * This method should be called by subclasses to define the physical bounds
     * used to map positions in [0, 1] to physical positions.  The bounds are
     * offset by the left and top insets of this region.
     *
     * @param bounds the true physical dimensions available to the custom layout.
     */
    protected void setPhysicalBounds(Rectangle2D bounds) {
        
        double minX = bounds.getMinX() + snappedLeftInset();
        double minY = bounds.getMinY() + snappedTopInset();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        // Only the origin is shifted by the insets; width and height are kept, e.g. bounds
        // (0,0,400,300) with insets 10 become (10,10,400,300).
        physicalBounds = new Rectangle2D(minX, minY, width, height);
    }
    
    /**
     * Get a physical x-position computed using the {@link #setPhysicalBounds(Rectangle2D)}
     * recieved.
     *
     * @param x an x position in [0, 1]
     * @return the corresponding physical x-position
     */
    protected double getPhysicalX(double x) {
        // Maps [0, 1] to physical x, e.g. 0.5 with minX 10 and width 400 gives 210.
        return physicalBounds.getMinX() + x * physicalBounds.getWidth();
    }
    
    /**
     * Get a physical y-position computed using the {@link #setPhysicalBounds(Rectangle2D)}
     * recieved.
     *
     * @param y a y-position in [0, 1]
     * @return the corresponding physical y-position
     */
    protected double getPhysicalY(double y) {
        return physicalBounds.getMinY() + y * physicalBounds.getHeight();
    }

    /**
     * Get a physical w-position computed using the {@link #setPhysicalBounds(Rectangle2D) }
     * received.
     *
     * @param w the width in [0, 1]
     * @return the corresponding physical width
     */
    protected double getPhysicalW(double w) {
        // Sizes are scaled without the origin offset, unlike positions.
        return w * physicalBounds.getWidth();
    }
    
    /**
     * Get a physical height-position computed using the {@link #setPhysicalBounds(Rectangle2D)}
     * received.
     *
     * @param h a height in [0, 1]
     * @return the corresponding physical height
     */
    protected double getPhysicalH(double h) { 
        return h * physicalBounds.getHeight();
    }
   
    /**
     * Get the ui model structures.
     *
     * @return a collection of {@link UIVertex} instances corresponding to visible vertices
     */
    protected Collection<UIVertex> getUIVertices() {
        return vertexMap.values();
    }
    
    /**
     * Get the ui model structures for the edge representations of this graph.
     *
     * @return a collection of {@link UIEdge} instances corresponding to the visible edges
     */
    protected Collection<UIEdge> getUIEdges() {
        return edgeMap.values();
    }
    
    /**
     * Get an instance of {@link UIVertex} for a given vertex.
     *
     * @return the corresponding {@link UIVertex} instance
     */
    protected UIVertex getUIVertex(V vertex) { return vertexMap.get(vertex); }
    
    /**
     * Get an instance of {@link UIEdge} for a given edge.
     *
     * @param edge an edge
     * @return the corresponding {@link UIEdge} instance
     */
    protected UIEdge getUIEdge(E edge) { return edgeMap.get(edge); }
    
    protected void updateUIModel() {
        
        // Stop any in-flight animation.  Assume its model edits are correct.
        if (timeline != null) {
            // The stopped animation is followed by an immediate apply so the nodes reach their
            // final positions and REMOVED elements are tidied before statuses are recomputed.
            timeline.stop();
            applyLayoutChange();
            timeline = null;
        }
        
        // Cache visible vertices and edges.
        Collection<V> visibleVertices = getVisibleVertices();
        Collection<E> visibleEdges = getVisibleEdges();
        
        // Clear the children of this region.
        List<Node> children = getChildren();
        // All nodes are re-added below in z-order, so clearing first avoids duplicate children.
        children.clear();
                
        // First flag each existing uiVertex to be removed (until we prove that we actually have to add
        // a uiVertex to the visible graph). The updated uiStatus is set when we iterate the vertices below.
        getUIVertices().forEach(uiVertex -> uiVertex.status = UIStatus.REMOVED);
        
        // Add new elements to the layout model for new visible vertices.
        for (V vertex : visibleVertices) {
            UIVertex uiVertex = vertexMap.get(vertex);
            if (uiVertex == null) {
                uiVertex = new UIVertex();
                vertexMap.put(vertex, uiVertex);
                uiVertex.vertex = vertex;
                // Creation order matters: representation and display must exist before opacity,
                // hover and drag handlers are attached.
                uiVertex.representation = createVertexRepresentation(vertex);
                uiVertex.display = createVertexDisplay(vertex);
                // New elements fade in; those marked DECREASING below fade out and are dropped in
                // tidyModel.
                uiVertex.representation.setOpacity(Opacity.INCREASING);
                if (uiVertex.display != null) uiVertex.display.setOpacity(Opacity.INCREASING);
                setupVertexHoverPseudoClass(vertex, uiVertex.representation.getNode());
                if (uiVertex.display != null) setupVertexHoverPseudoClass(vertex, uiVertex.display.getNode());
                setupVertexDrag(vertex, uiVertex.representation.getNode());
                uiVertex.status = UIStatus.NEW;
            } else {
                uiVertex.status = UIStatus.NOMINAL;
            }   
        }
        
        // Flag any UIVertices that are to be removed.
        for (UIVertex uiVertex : getUIVertices()) {
            if (uiVertex.status == UIStatus.REMOVED) {
                uiVertex.representation.setOpacity(Opacity.DECREASING);
                if (uiVertex.display != null) {
                    uiVertex.display.setOpacity(Opacity.DECREASING);
                }
            }
        }
        
        // First flag each existing uiEdge to be removed (until we prove that we actually
        // have to add a uiEdge to the visible graph).  The edge uiStatus is set when we
        // iterate the edges below.
        getUIEdges().forEach(uiEdge -> uiEdge.status = UIStatus.REMOVED);
        
        // Add new elements to the layout model for new visible edges.
        for (E edge : visibleEdges) {
            UIEdge uiEdge = edgeMap.get(edge);
            if (uiEdge == null) {
                uiEdge = new UIEdge();
                edgeMap.put(edge, uiEdge);
                uiEdge.edge = edge;
                uiEdge.representation = createEdgeRepresentation(edge);
                uiEdge.display = createEdgeDisplay(edge);
                uiEdge.representation.setOpacity(Opacity.INCREASING);
                if (uiEdge.display != null) uiEdge.display.setOpacity(Opacity.INCREASING);
                uiEdge.status = UIStatus.NEW;
            } else {
                uiEdge.status = UIStatus.NOMINAL;
            }
        }
        
        // Flag any UIEdges that are to be removed.
        for (UIEdge uiEdge : getUIEdges()) {     
            if (uiEdge.status == UIStatus.REMOVED) {
                uiEdge.representation.setOpacity(Opacity.DECREASING);
                if (uiEdge.display != null) {
                    uiEdge.display.setOpacity(Opacity.DECREASING);
                }
            }
        }
        
        // Edges first - we want them under the vertices.
        for (UIEdge uiEdge : getUIEdges()) {
            // Children order sets painting order: edges, then vertices, then edge labels, then
            // vertex labels on top.
            uiEdge.representation.addNodeTo(children);
       } 
        
        // Vertices next
        for (UIVertex uiVertex : getUIVertices()) {
            uiVertex.representation.addNodeTo(children);
        }
        
        // Edge labels next to show on top of vertices.
        for (UIEdge uiEdge : getUIEdges()) {
            if (uiEdge.display != null) uiEdge.display.addNodeTo(children);
        }
        
        // Vertex labels last.
        for (UIVertex uiVertex : getUIVertices()) {
            if (uiVertex.display != null) uiVertex.display.addNodeTo(children);
        }
        
        // The layout positions vertices in the model before the visual layout pass reads them.
        layout.run();
        
        // Finally flag layout to be performed.
        requestLayout();
        layoutFlags.set(LAYOUT_UI_PENDING);
        layoutFlags.set(RECOMPUTE_PREF_WIDTH);
        layoutFlags.set(RECOMPUTE_PREF_HEIGHT);
    }
    
    @Override
    protected void layoutChildren() {

        // Determine if layout needs to be performed and whether it should be animated.  If no
        // layout should happen we do nothing here.
        boolean isLayoutUIPending = layoutFlags.get(LAYOUT_UI_PENDING);
        boolean isDoneFirstLayout = layoutFlags.get(DONE_FIRST_LAYOUT);
        // The first layout is never animated, so elements appear in place instead of moving from
        // the origin.
        boolean doAnimatedLayoutRequest = isAnimated() && isDoneFirstLayout;
        
        // The pending flag is cleared before layout so a nested requestLayout during this pass
        // does not repeat the work.
        layoutFlags.clear(LAYOUT_UI_PENDING);
        if (!isLayoutUIPending) return;
        
        layoutUIModel();
        if (doAnimatedLayoutRequest) animateLayoutChange();
        else applyLayoutChange();

        if (!isDoneFirstLayout) layoutFlags.set(DONE_FIRST_LAYOUT);
        
    }
    
    /**
     * Our override of the {@link Region#computePrefHeight(double)} computation.  When flagged,
     * the height is recomputed using {@link #computePrefHeight()}; the result replaces the
     * current pref height if auto shrink is on or if it is greater.
     *
     * @param width the current width (ignored)
     * @return the preferred height
     */
    @Override
    protected double computePrefHeight(double width) {
        if (layoutFlags.get(RECOMPUTE_PREF_HEIGHT)) {
            computedPrefHeight = computePrefHeight();
            // Without auto shrink the preferred height only grows, e.g. 600 then 400 keeps 600,
            // while 800 replaces it.
            if (isAutoShrink() || (computedPrefHeight > prefHeight)) {
               prefHeight = computedPrefHeight;
            }           
            layoutFlags.clear(RECOMPUTE_PREF_HEIGHT);
        }
        return prefHeight;
    }
    
    /**
     * Our override of the {@link Region#computePrefWidth(double)} computation.  When flagged,
     * the width is recomputed using {@link #computePrefWidth()}; the result replaces the
     * current pref width if auto shrink is on or if it is greater.
     *
     * @param height the current height (ignored)
     * @return the preferred width
     */
    @Override
    protected double computePrefWidth(double height) {
        if (layoutFlags.get(RECOMPUTE_PREF_WIDTH)) {
            computedPrefWidth = computePrefWidth();
            // Without auto shrink the preferred width only grows; with auto shrink it follows the
            // latest computed width.
            if (isAutoShrink() || (computedPrefWidth > prefWidth)) {
               prefWidth = computedPrefWidth;
            }
            layoutFlags.clear(RECOMPUTE_PREF_WIDTH);
        }
        return prefWidth;
    }
    
    private void applyLayoutChange() {
        // Tidying comes first so removed elements are gone before the remaining ones are moved.
        tidyModel();
        for (UIVertex uiVertex : getUIVertices()) {
            uiVertex.representation.move();
            if (uiVertex.display != null) uiVertex.display.move();
        }
        for (UIEdge uiEdge : getUIEdges()) {
            uiEdge.representation.move();
            if (uiEdge.display != null) uiEdge.display.move();
        }
    }
    
    private void animateLayoutChange() {

        // Build a timeline to animate the layout change.
        timeline = new Timeline();
        Duration animationDuration = getAnimationDuration();
        for (UIVertex uiVertex : getUIVertices()) { 
            uiVertex.representation.animate(timeline, animationDuration);
            if (uiVertex.display != null) uiVertex.display.animate(timeline, animationDuration);
        }
        
        for (UIEdge uiEdge : getUIEdges()) {
            uiEdge.representation.animate(timeline, animationDuration);
            if (uiEdge.display != null) uiEdge.display.animate(timeline, animationDuration);
        }
        
        // When the animation completes, tidy up model data structures - throw out deleted items, etc.
        timeline.setOnFinished(e -> { 
            // Removed elements stay visible while fading out and are only dropped once the
            // animation ends.
            tidyModel();
            timeline = null;
        });
        
        timeline.play();
    }
    
    private void layoutUIModel() {
        
        // The width is the smaller of the computed preferred width and the actual width, then
        // clamped to min and max sizes when they are positive.
        double width = computedPrefWidth < getWidth() ? computedPrefWidth : getWidth();

        double minW = getMinWidth();
        double maxW = getMaxWidth();
        // Only positive min and max sizes are applied, since the USE_COMPUTED_SIZE and
        // USE_PREF_SIZE sentinels are negative.
        if (minW > 0 && width < minW) width = minW;
        else if (maxW > 0 && width > maxW) width = maxW;
        
        double height = computedPrefHeight < getHeight() ? computedPrefHeight : getHeight();
        
        double minH = getMinHeight();
        double maxH = getMaxHeight();
        if (minH > 0 && height < minH) height = minH;
        else if (maxH > 0 && height > maxH) height = maxH;
        
        // The subclass layout receives only the content area inside the insets; setPhysicalBounds
        // adds the left and top insets back.
        double contentWidth = width - (snappedLeftInset() + snappedRightInset());
        double contentHeight = height - (snappedTopInset() + snappedBottomInset());
        layoutUIModel(contentWidth, contentHeight);
    }
    
    private void tidyModel() {
        
        // Clean up phase.
        List<Node> children = getChildren();
        
        Collection<UIVertex> removedUIVertices = new ArrayList<>();
        for (UIVertex uiVertex : getUIVertices()) {
            // Removals are gathered first because removing from vertexMap while iterating its
            // values would throw a ConcurrentModificationException.
            if (uiVertex.status == UIStatus.REMOVED) removedUIVertices.add(uiVertex);
            else {
                uiVertex.status = UIStatus.NOMINAL;
                uiVertex.representation.setOpacity(Opacity.CONSTANT);
                if (uiVertex.display != null) uiVertex.display.setOpacity(Opacity.CONSTANT);
            }
        }
        
        for (UIVertex uiVertex : removedUIVertices) {
            vertexMap.remove(uiVertex.vertex);
            children.remove(uiVertex.representation.getNode());
            if (uiVertex.display != null) {
                children.remove(uiVertex.display.getNode());
            }
        }

        Collection<UIEdge> removedUIEdges = new ArrayList<>();
        for (UIEdge uiEdge : getUIEdges()) {
            if (uiEdge.status == UIStatus.REMOVED) removedUIEdges.add(uiEdge);
            else {
                uiEdge.status = UIStatus.NOMINAL;
                uiEdge.representation.setOpacity(Opacity.CONSTANT);
                if (uiEdge.display != null) uiEdge.display.setOpacity(Opacity.CONSTANT);
            }
        }
        
        for (UIEdge uiEdge : removedUIEdges) {
            edgeMap.remove(uiEdge.edge);
            children.remove(uiEdge.representation.getNode());
            if (uiEdge.display != null) {
                children.remove(uiEdge.display.getNode());
            }
        }
    }
    
    private AreaComponent createVertexRepresentation(V vertex) {

        AreaComponent representation;
        Function<V, Region> vertexRepresentationFactory = getVertexRepresentationFactory();
        if (vertexRepresentationFactory != null) {
            representation = new RegionComponent(vertexRepresentationFactory.apply(vertex));
        } else {
            representation = createDefaultVertexRepresentation(vertex);
        }
        
        // Perform post-creation adjustments of the representation
        onCreateVertexRepresentation(vertex, representation);  
        return representation;
    }
    
    private AreaComponent createVertexDisplay(V vertex) {

        AreaComponent display = null;
        // With the panel hidden no display is created and the null display is never passed to
        // onCreateVertexDisplay.
        if (isShowVertexDisplayPanel()) {
            Function<V, Region> vertexDisplayFactory = getVertexDisplayFactory();
            if (vertexDisplayFactory != null) {
                Region labelNode = vertexDisplayFactory.apply(vertex);
                // The minimum width follows the preferred width so the label is not squeezed below
                // its natural size, while it stays capped at the maximum display width.
                labelNode.setMaxWidth(getMaxDisplayWidth());
                labelNode.setMinWidth(Region.USE_PREF_SIZE);
                display = new RegionComponent(labelNode); 
            } else {
                display = createDefaultVertexDisplay(vertex, getMaxDisplayWidth());
            }
            onCreateVertexDisplay(vertex, display);
        }
        return display;
    }
    
    private AreaComponent createEdgeDisplay(E edge) {
        AreaComponent edgeDisplay;
        Function<E, Region> labelFactory = getEdgeDisplayFactory();
        if (labelFactory != null) {
            Region labelNode = labelFactory.apply(edge);
            labelNode.setMaxWidth(getMaxDisplayWidth());
            edgeDisplay = new RegionComponent(labelNode); 
        } else {
            edgeDisplay = createDefaultEdgeDisplay(edge, getMaxDisplayWidth());
        }
        // The callback is also called when the default display is null.
        onCreateEdgeDisplay(edge, edgeDisplay);
        return edgeDisplay;
    }
    
    private void setupGraphUpdateHandler(Graph<T, V, E> graph) {
        // Any graph change rebuilds the UI model.
        graph.setUpdateHandler(e -> {
            updateUIModel();
        });
    }
    
    private void setupVertexHoverPseudoClass(V vertex, Node vertexNode) {

        vertexNode.hoverProperty().addListener((obs, wasHover, isHover) -> {
            for (E incidentEdge : vertex.getIncidentEdges()) {
                UIEdge uiEdge = edgeMap.get(incidentEdge);
                // Incident edges may be filtered from the visible set and then have no UIEdge.
                if (uiEdge != null) {
                    // Highlights incident edges while hovered or while this vertex is being
                    // dragged, so leaving the node mid-drag does not drop the highlight.
                    uiEdge.representation.getNode().pseudoClassStateChanged(VERTEX_HOVER_CLASS, isHover || (dragGeom != null && dragGeom.vertex == vertex));
                }
            }
        });
    }
    
    private void setUpVertexDragListeners() {
        
        // Checked once at construction, so a subclass must return a constant value; the call runs
        // before subclass fields are initialised.
        if (isVertexDraggable()) {
            
            setOnMouseReleased(e -> {
                dropVertex();
            });
            
            setOnMouseDragged(e -> {
                dragVertex(getMouseEventY(e));
            });
        }
    }
    
    private void setupVertexDrag(V vertex, Node node) {
        if (isVertexDraggable()) {

            node.setOnMousePressed(e -> {
                beginDragVertex(vertex, node, getMouseEventY(e));
            });
        }

    }
    
    private double getMouseEventY(MouseEvent e) {
        // Converts to this region's coordinates so press and drag positions share a frame even
        // though the press handler is on a child node.
        return sceneToLocal(e.getSceneX(), e.getSceneY()).getY();
    }
    
    private void beginDragVertex(V vertex, Node node, double mousePress) {
        // Only the first press starts a drag; a press on another vertex during a drag is ignored
        // until the mouse is released.
        if (dragGeom == null) {
            dragGeom = new DragGeom();
            dragGeom.vertex = vertex;
            dragGeom.node = node;
            dragGeom.initialMouseY = mousePress;
            // The starting vertex y in [0, 1] is kept so each drag step is computed from the press
            // point rather than accumulating deltas.
            dragGeom.initialVertexY = vertex.getY();
        } 
    }
    
    private void dragVertex(double mouseY) {

        // Sanity
        if (dragGeom == null) return;
        
        // Compute the dragged y position in units of [0, 1].
        double totalHeight = physicalBounds.getHeight();
        // Offset of the bounds' top edge in [0, 1] units; the clamp below compares against it so
        // the vertex stays inside the physical bounds rather than the whole region.
        double minY = physicalBounds.getMinY() / totalHeight;
        // Mouse movement converted to [0, 1] units, e.g. a 50px drag over a 500px tall area moves
        // the vertex by 0.1.
        double deltaY = (mouseY - dragGeom.initialMouseY) / totalHeight;
        double dragY = dragGeom.initialVertexY + deltaY;
        // Vertex height in [0, 1] units, so half of it bounds the vertex centre; prefHeight(-1)
        // asks for the height without a width constraint.
        double vertexHeight = dragGeom.node.prefHeight(-1) / totalHeight;
        
        // Nudge dragged y if we went off a boundary.
        if (dragY - 0.5 * vertexHeight + minY < 0) {
            // Clamp so the top of the vertex does not go above the upper boundary.
            dragY = 0.5 * vertexHeight - minY;
        } else if (dragY + 0.5 * vertexHeight - minY > 1) {
            // Clamp so the bottom of the vertex does not go below the lower boundary.
            dragY = 1 - 0.5 * vertexHeight + minY;
        }
        
        // Project the dragged y-component into the center of the vertex (the layout takes that into account).
        dragGeom.vertex.setY(dragY);
        
        // Layout the model using the suggested drag position.
        layoutFlags.set(INHIBIT_LAYOUT);
        // Layout is run directly while INHIBIT_LAYOUT is set so that any requestLayout calls
        // triggered by moving nodes are swallowed and the drag is not followed by a second layout
        // pass.
        layoutUIModel();
        applyLayoutChange();
        // Must be cleared after the drag step, otherwise requestLayout would stay disabled for
        // every later model update.
        layoutFlags.clear(INHIBIT_LAYOUT);
    }
    
    private void dropVertex() {
        if (dragGeom != null) {
            for (E edge : dragGeom.vertex.getIncidentEdges()) {
                UIEdge uiEdge = edgeMap.get(edge);
                // Clears the hover highlight kept on while dragging; the hover listener keeps it
                // set whenever dragGeom still names this vertex.
                if (uiEdge != null) {
                    uiEdge.representation.getNode().pseudoClassStateChanged(VERTEX_HOVER_CLASS, false);
                }
            }
            // Clearing dragGeom ends the drag, so later drag events are ignored and a new press
            // can start another drag.
            dragGeom = null;
        }
    }
}
