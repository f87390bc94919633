/*
 * Zooms and pans a Region inside its nearest ScrollPane ancestor by setting one Scale transform on
 * it, equal to fitFactor times zoomFactor. The Listener's onOpen calls open, either at once or
 * when the region gets a scene. open finds the ScrollPane, watches its viewport bounds and adds
 * mouse filters for Ctrl-drag zooming. The first usable viewport size sets the initial zoom. Later
 * size changes refit only while fit-to-size mode is on, and that mode hides both scroll bars.
 * Subclasses supply getFitFactor.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.stage.Screen;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public abstract class AbstractZoomPanObject implements Augmentor {
    
    /**
     * Stays null until open finds the ScrollPane ancestor. The pan, zoom and toggle methods all
     * dereference it, so they need open to have succeeded first.
     */
    private ScrollPane scrollPane;
    private Region managedPanel;
    /**
     * panZoomMode is flipped by toggleMousePanZoom. zooming is true from a Ctrl drag-detected
     * event until the mouse is released.
     */
    private boolean panZoomMode;
    private boolean zooming;
    
    /**
     * Drag-zoom state. A horizontal drag of deltaDragThreshold pixels changes log10 of the scale
     * by 1, which is a tenfold change.
     */
    private double dragLogScaleInitial;
    private int dragInitial;
    private int deltaDrag;
    private int deltaDragThreshold;
    /**
     * The applied scale is fitFactor * zoomFactor. fitFactor comes from getFitFactor for the
     * viewport, and zoomFactor is the user's multiplier on top of it.
     */
    private double zoomFactor;
    private double fitFactor;
    /**
     * While true, viewport resizes recompute fitFactor and the scroll bars are hidden. hbarPolicy
     * and vbarPolicy keep the policies to restore when the mode is left.
     */
    private boolean fitToSize;
    private ScrollPane.ScrollBarPolicy hbarPolicy, vbarPolicy;
    
    /**
     * -1 differs from any positive scale, so the first scaleContent call always installs a
     * transform.
     */
    private double lastScale=-1;
    /**
     * Null until the first usable viewport size has been handled. The bounds listener uses this to
     * tell initial setup apart from a later resize.
     */
    private Bounds lastPortBounds=null;
    
    private EventHandler<MouseEvent> dragDetectedHandler, mouseDraggedHandler, mouseReleasedHandler;

    // properties
    
    private final BooleanProperty viewportTrackingDisabledProperty =
            new SimpleBooleanProperty(this, "viewportTrackingDisabled", false);
    public boolean isViewportTrackingDisabled() {
        return viewportTrackingDisabledProperty.get();
    }
    public void setViewportTrackingDisabled(boolean viewportTrackingDisabled) {
        viewportTrackingDisabledProperty.set(viewportTrackingDisabled);
    }
    public BooleanProperty viewportTrackingDisabledProperty() {
        return viewportTrackingDisabledProperty;
    }
    
    /**
     * The percentage of the panel's preferred size that the initial zoom must keep at viewport
     * size. The default of 0, or any value outside (0,100], turns this off.
     */
    private final DoubleProperty minInitPercentProperty =
            new SimpleDoubleProperty(this, "minInitPercent");
    public double getMinInitPercent() {
        return minInitPercentProperty.get();
    }
    public void setMinInitPercent(double minInitPercent) {
        minInitPercentProperty.set(minInitPercent);
    }
    public DoubleProperty minInitPercentProperty() {
        return minInitPercentProperty;
    }
    
    /**
     * While false, the bounds listener skips initial setup, and lastPortBounds stays null so setup
     * is tried again on the next bounds change.
     */
    private final BooleanProperty contentSizedProperty =
            new SimpleBooleanProperty(this, "contentSized", true);
    public boolean isContentSized() {
        return contentSizedProperty.get();
    }
    public void setContentSized(boolean contentSized) {
        contentSizedProperty.set(contentSized);
    }
    public BooleanProperty contentSizedProperty() {
        return contentSizedProperty;
    }
    
    /**
     * Moves hvalue up by 0.1 within the default 0–1 range and clamps at the end: 0.85 becomes
     * 0.95, and 0.95 becomes 1. panRight moves it the other way and clamps at 0.
     */
    public void panLeft() {
        double h = scrollPane.getHvalue();
        scrollPane.setHvalue(h < 0.9 ? h+0.1 : 1);
    }
    
    public void panRight() {
        double h = scrollPane.getHvalue();
        scrollPane.setHvalue(h > 0.1 ? h-0.1 : 0);
    }
    
    /**
     * The vertical counterpart of the horizontal pans: it raises vvalue by 0.1 up to 1, and
     * panDown lowers it down to 0.
     */
    public void panUp() {
        double v = scrollPane.getVvalue();
        scrollPane.setVvalue(v < 0.9 ? v+0.1 : 1);
    }
    
    public void panDown() {
        double v = scrollPane.getVvalue();
        scrollPane.setVvalue(v > 0.1 ? v-0.1 : 0);
    }
    
    /**
     * Raises log10 of the applied scale by 0.05, a factor of about 1.122. It also leaves
     * fit-to-size mode, so later resizes keep this zoom.
     */
    public void zoomIn() {
        adjustZoomFactor(0.05);
        scaleContent();
    }
    
    public void zoomOut() {
        adjustZoomFactor(-0.05);
        scaleContent();
    }
    
    /**
     * Drops the user zoom and refits to the current viewport. Fit-to-size mode is turned back on
     * so that later resizes refit too.
     */
    public void zoomToFit() {
        Bounds bounds = scrollPane.getViewportBounds();
        zoomFactor = 1;
        fitFactor = getFitFactor(managedPanel, bounds.getWidth(), bounds.getHeight());
        setFitToSize(true);
        scaleContent();
    }
    
    /**
     * Making the content mouse-transparent sends drags to the now-pannable ScrollPane. The
     * viewport cursor shows which mode is active.
     */
    public void toggleMousePanZoom() {
        panZoomMode = !panZoomMode;
        scrollPane.setPannable(panZoomMode);
        scrollPane.getContent().setMouseTransparent(panZoomMode);
        Node viewport = scrollPane.lookup(".viewport");
        if (panZoomMode) {
            viewport.setCursor(Cursor.MOVE);
        } else {
            viewport.setCursor(Cursor.DEFAULT);
        }
    }

    @Override public Class<?> getBindToClass() {
        return Region.class;
    }
    
    @Override public Class<? extends Facet> getBindAsClass() {
        return AbstractZoomPanObject.class;
    }

    /**
     * Runs once, just before setInitZoom, which reads the preferred sizes that an override may set
     * here.
     */
    protected void initContent(Region managedPanel) {
        // default does nothing
    }
    
    /**
     * Returns the scale at which the panel fits a view of the given size. It is called at initial
     * setup, by zoomToFit and on resizes while fit-to-size mode is on.
     */
    protected abstract double getFitFactor(Region managedPanel, double viewWidth, double viewHeight);
    
    /**
     * Example: minInitPercent 50, preferred size 1000x800 and viewport 400x600 give a minimum of
     * 500x400. Since 400 < 500, zoomFactor = max(1.25, 0.667) = 1.25 and fit mode is off, so the
     * scroll bars come back.
     */
    private void setInitZoom(Region managedPanel, double viewWidth, double viewHeight) {
        double minPercent = getMinInitPercent();
        // The negated test also sends NaN to the plain-fit branch.
        if (!(minPercent > 0 && minPercent <= 100)) {
            zoomFactor = 1;
            setFitToSize(true);
        } else {
            double pct = minPercent/100;
            double minWidth = pct*managedPanel.getPrefWidth();
            double minHeight = pct*managedPanel.getPrefHeight();
            if (viewWidth < minWidth || viewHeight < minHeight) {
                zoomFactor = Math.max(minWidth/viewWidth,minHeight/viewHeight);
                setFitToSize(false);
            } else {
                zoomFactor = 1;
                setFitToSize(true);
            }
        }
    }

    /**
     * Only the first call that finds a ScrollPane does anything, because scrollPane is non-null
     * after it.
     */
    private void open(Region managedPanel) {
        if (scrollPane == null) {
            Parent parent = managedPanel.getParent();
            while(parent != null && !(parent instanceof ScrollPane)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                scrollPane = (ScrollPane)parent;
                this.managedPanel = managedPanel;
                scrollPane.viewportBoundsProperty().addListener(observable -> {
                    Bounds bounds = scrollPane.getViewportBounds();
                    if (lastPortBounds == null) {
                        double viewWidth = bounds.getWidth();
                        double viewHeight = bounds.getHeight();
                        // Zero or unbounded sizes, as reported before layout, are ignored and
                        // leave lastPortBounds null.
                        if (viewWidth > 0 && viewWidth < Double.MAX_VALUE && viewHeight > 0 && viewHeight < Double.MAX_VALUE) {
                            if (isContentSized()) {
                                // initContent must come first so that setInitZoom and getFitFactor
                                // see the preferred size it sets.
                                initContent(managedPanel);
                                setInitZoom(managedPanel, viewWidth, viewHeight);
                                fitFactor = getFitFactor(managedPanel, viewWidth, viewHeight);
                                scaleContent();
                                scrollPane.setHvalue(0); // make all of the panel visible if possible
                                scrollPane.setVvalue(0); // make all of the panel visible if possible
                                lastPortBounds = bounds;
                            }
                        }
                    } else if (!isViewportTrackingDisabled()) {
                        // Only a change in size counts. A change in position alone leaves the
                        // scale and lastPortBounds as they are.
                        if (bounds.getWidth() != lastPortBounds.getWidth() ||
                                bounds.getHeight() != lastPortBounds.getHeight()) { 
                            if (fitToSize) {
                                fitFactor = getFitFactor(managedPanel, bounds.getWidth(), bounds.getHeight());
                                scaleContent();
                            }
                            // Updated even outside fit mode, so the next comparison is made
                            // against the latest size.
                            lastPortBounds = bounds;
                        }
                    }
                });
                // Neutral scale until the bounds listener handles the first usable viewport size.
                fitFactor = 1;
                zoomFactor = 1;
                addZoomHandlers();
            } else {
                Logger.getLogger(AbstractZoomPanObject.class.getName()).log(Level.WARNING, "ZoomPanObject must be attached to node within a ScrollPane");
            }
        }
    }
    
    /**
     * Only removes the mouse filters. scrollPane stays set, so open never runs again for this
     * object.
     */
    private void close() {
        if (scrollPane != null && dragDetectedHandler != null) {
            removeZoomHandlers();
        }
    }
    
    /**
     * Works in log space: the new scale is 10^(log10(current)+delta), divided by fitFactor. For
     * example, fit 0.5, zoom 1 and delta 0.05 give a scale of 0.561, so zoomFactor becomes 1.122.
     */
    private void adjustZoomFactor(double delta) {
        zoomFactor = Math.pow(10,Math.log10(zoomFactor*fitFactor)+delta)/fitFactor;
        setFitToSize(false);
    }
    
    /**
     * Skips work when the scale is unchanged. setAll replaces any other transforms on the panel
     * with this one scale about the origin.
     */
    private void scaleContent() {
        double scale = fitFactor*zoomFactor;
        if (scale != lastScale) {
            lastScale = scale;
            Scale s = Transform.scale(scale, scale, 0,0);
            managedPanel.getTransforms().setAll(s);
        }
    }
    
    /**
     * Does nothing when the mode is unchanged. Otherwise entering fit mode twice would save NEVER
     * as the policies to restore.
     */
    private void setFitToSize(boolean value) {
        if (value != fitToSize) {
            if (value) {
                hbarPolicy = scrollPane.getHbarPolicy();
                vbarPolicy = scrollPane.getVbarPolicy();
                scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                fitToSize = true;
            } else {
                scrollPane.setHbarPolicy(hbarPolicy);
                scrollPane.setVbarPolicy(vbarPolicy);
                hbarPolicy = vbarPolicy = null;
                fitToSize = false;
            }
        }
    }

   /**
    * Filters on the ScrollPane run before the handlers below them. Consuming the events keeps a
    * Ctrl-drag zoom from also panning.
    */
   private void addZoomHandlers() {
        dragDetectedHandler = event -> {
            if (panZoomMode && event.isControlDown()) {
                zooming = true;
                beginZoom((int)event.getScreenX());
                event.consume();
            }
        };
        mouseDraggedHandler = event -> {
            if (panZoomMode && zooming) {
                zoom((int)event.getScreenX());
                event.consume();
            }
        };
        mouseReleasedHandler = event -> {
            if (panZoomMode && zooming) {
                zooming = false;
                event.consume();
            }
        };
        scrollPane.addEventFilter(MouseEvent.DRAG_DETECTED, dragDetectedHandler);
        scrollPane.addEventFilter(MouseEvent.MOUSE_DRAGGED, mouseDraggedHandler);
        scrollPane.addEventFilter(MouseEvent.MOUSE_RELEASED, mouseReleasedHandler);
    }
    
    private void removeZoomHandlers() {
        scrollPane.removeEventFilter(MouseEvent.DRAG_DETECTED, dragDetectedHandler);
        scrollPane.removeEventFilter(MouseEvent.MOUSE_DRAGGED, mouseDraggedHandler);
        scrollPane.removeEventFilter(MouseEvent.MOUSE_RELEASED, mouseReleasedHandler);
        dragDetectedHandler = null;
        mouseDraggedHandler = null;
        mouseReleasedHandler = null;
    }
    
    /**
     * The threshold is computed once, as half the primary screen's visual width. The start x and
     * the start log scale anchor the whole drag.
     */
    private void beginZoom(int screenX) {
        if (deltaDragThreshold == 0) {
            deltaDragThreshold = (int)Screen.getPrimary().getVisualBounds().getWidth()/2;
        }
        dragInitial = screenX;
        dragLogScaleInitial = Math.log10(fitFactor*zoomFactor);
    }

    /**
     * The target log scale is the initial one plus pixels/threshold. Passing its difference from
     * the current log scale makes each step absolute, not cumulative. With a 960 px threshold and
     * a start scale of 1, a 96 px drag to the right gives a scale of 1.259.
     */
    private void zoom(int screenX) {
        int delta = screenX - dragInitial;
        if (delta != deltaDrag) {
            deltaDrag = delta;
            double logScale = Math.log10(zoomFactor*fitFactor);
            adjustZoomFactor(dragLogScaleInitial + deltaDrag/(double)deltaDragThreshold - logScale);
            scaleContent();
        }
    }

    /**
     * Opens the zoom/pan object once the linked Region has a scene. If it has no scene yet, open
     * waits for the scene property to become non-null.
     */
    protected class Listener implements InstanceListener {
        @Override public void onOpen(Context context) {
            Region managedPanel = context.getLinkedTarget(Region.class, AbstractZoomPanObject.this);
            if (scrollPane == null && managedPanel.getScene() != null) {
                open(managedPanel);
            } else {
                managedPanel.sceneProperty().addListener((
                        observabale, oldValue, newValue) -> {
                    if (scrollPane == null && newValue != null) {
                        open(managedPanel);
                    }
                });
            }
        }
        @Override public void onClose(Context context) {
            close();
        }
    }

    public AbstractZoomPanObject() {
        init(new Listener());
    }

}
