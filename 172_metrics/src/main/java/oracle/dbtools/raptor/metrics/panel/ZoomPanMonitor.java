/*
 * Adds zoom and pan to a ScrollPane's content. open wraps the existing content in a private Parent
 * and scales that content with one Scale transform pivoted at its top-left corner. Zoom is kept as
 * a base-10 exponent in currentZoom, and every zoom path sets scale to 10^currentZoom before
 * applyTransforms replaces the transform. Panning steps the scroll values by a tenth; in mouse
 * pan-zoom mode the pane becomes pannable, and a Ctrl-drag zooms by horizontal pointer movement
 * through event filters. The pan and zoom methods need open to have run, and close removes the
 * filters and the scene registration made by open.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.stage.Screen;

public class ZoomPanMonitor extends AbstractMonitorObject {

    /**
     * Scale applied on open and restored by zoomActual; 1.0 means natural size.
     */
    private final DoubleProperty defaultScaleProperty = new SimpleDoubleProperty(this, "defaultScale", 1.0);

    public double getDefaultScale() {

        return defaultScaleProperty.get();
    }

    public void setDefaultScale(double value) {

        defaultScaleProperty.set(value);
    }

    public DoubleProperty defaultScaleProperty() {

        return defaultScaleProperty;
    }

    private ScrollPane scrollPane;

    public ScrollPane getScrollPane() {

        return scrollPane;
    }

    private Node managedPanel;
    /**
     * Captured from defaultScale at open; zoomActual returns to it.
     */
    private double resetScale;
    private Node scrollPaneViewport;
    private boolean panZoomMode;
    private boolean zooming;
    /**
     * Base-10 logarithm of scale: 0 is 1x, 1 is 10x, -0.3 is about half.
     */
    private double currentZoom;
    /**
     * currentZoom when the Ctrl-drag began; dragInitial holds that drag's starting screen x, and
     * deltaDrag the last applied horizontal offset.
     */
    private double dragZoomInitial;
    private int dragInitial;
    private int deltaDrag;
    /**
     * Drag distance in pixels that changes currentZoom by 1, a factor of ten; set on the first
     * zoom drag.
     */
    private int deltaDragThreshold;
    private double scale;

    private EventHandler<MouseEvent> dragDetectedHandler;
    private EventHandler<MouseEvent> mouseDraggedHandler;
    private EventHandler<MouseEvent> mouseReleasedHandler;

    public void panLeft() {

        // Raises the horizontal value by 0.1, clamped at 1.0: 0.5 becomes 0.6, 0.95 becomes 1.0.
        double hValue = scrollPane.getHvalue();

        if (hValue < 0.9) {
            hValue += 0.1;
        } else {
            hValue = 1.0;
        }
        scrollPane.setHvalue(hValue);
    }

    public void panRight() {

        // Lowers the horizontal value by 0.1, clamped at 0.0: 0.05 becomes 0.0.
        double hValue = scrollPane.getHvalue();

        if (hValue > 0.1) {
            hValue -= 0.1;
        } else {
            hValue = 0.0;
        }
        scrollPane.setHvalue(hValue);
    }

    public void panUp() {

        double vValue = scrollPane.getVvalue();

        if (vValue < 0.9) {
            vValue += 0.1;
        } else {
            vValue = 1.0;
        }
        scrollPane.setVvalue(vValue);
    }

    public void panDown() {

        double vValue = scrollPane.getVvalue();

        if (vValue > 0.1) {
            vValue -= 0.1;
        } else {
            vValue = 0.0;
        }
        scrollPane.setVvalue(vValue);
    }

    public void zoomIn() {

        // Steps add to the exponent, so each zoomIn multiplies scale by 10^0.05, about 1.122, and
        // each zoomOut divides by the same factor.
        currentZoom += getZoomIncrement();
        scale = Math.pow(10.0, currentZoom);

        applyTransforms();
    }

    public void zoomOut() {

        currentZoom -= getZoomIncrement();
        scale = Math.pow(10.0, currentZoom);

        applyTransforms();
    }

    public void zoomActual() {

        currentZoom = Math.log10(resetScale);
        scale = resetScale;

        applyTransforms();
    }

    public void zoomToSize(double width, double height) {

        // Fits the content to the scroll pane's current width and height.
        currentZoom = getZoomToSize(scrollPane.getWidth(), scrollPane.getHeight());
        scale = Math.pow(10.0, currentZoom);

        applyTransforms();
    }

    public void toggleMousePanZoom() {

        // A pannable pane with mouse-transparent content makes drags move the view instead of
        // reaching the content.
        panZoomMode = !panZoomMode;
        scrollPane.setPannable(panZoomMode);
        scrollPane.getContent().setMouseTransparent(panZoomMode);

        // The viewport node is found by style class once and then cached.
        if (scrollPaneViewport == null) {
            scrollPaneViewport = scrollPane.lookup(".viewport");
        }

        if (panZoomMode) {
            scrollPaneViewport.setCursor(Cursor.MOVE);
        } else {
            scrollPaneViewport.setCursor(Cursor.DEFAULT);
        }
    }

    public void open(ScrollPane scrollPane) {

        // A second open while already attached does nothing.
        if (this.scrollPane == null) {
            this.scrollPane = scrollPane;
            managedPanel = scrollPane.getContent();
            // The original node goes inside a ManagerGroup, so scaling the node changes the
            // group's bounds and with them the scroll range.
            scrollPane.setContent(new ManagerGroup(managedPanel));
            scale = getDefaultScale();
            // Keeps currentZoom consistent with scale: 1.0 gives 0, 2.0 gives about 0.301.
            currentZoom = Math.log10(scale);
            resetScale = scale;
            applyTransforms();
            addZoomHandlers();

            // Needs the pane to be in a scene. A second monitor in the same scene only logs a
            // warning and keeps its handlers.
            Map<Object, Object> properties = scrollPane.getScene().getRoot().getProperties();

            if (properties.get(ZoomPanMonitor.class) != null) {
                Logger.getLogger(ZoomPanMonitor.class.getName()).log(Level.WARNING, "scene may only "
                        + "contain a single ZoomPanMonitor");
            } else {
                properties.put(ZoomPanMonitor.class, this);
            }
        }
    }

    public void close() {

        // A null dragDetectedHandler marks handlers as already removed, so a second close does
        // nothing.
        if (scrollPane != null && dragDetectedHandler != null) {
            removeZoomHandlers();
            Map<Object, Object> properties = scrollPane.getScene().getRoot().getProperties();

            // Removes the registration only when it belongs to this monitor.
            if (properties.get(ZoomPanMonitor.class) == this) {
                properties.remove(ZoomPanMonitor.class);
            }
        }
    }

    @Override
    protected Class<? extends javafx.scene.Node> getBindToClass() {

        return ScrollPane.class;
    }

    @Override
    protected void onInit(Context context) {

        open(context.getContainer(ScrollPane.class));
    }

    @Override
    protected void onClose(Context context) {

        close();
    }

    private void addZoomHandlers() {

        // A zoom drag starts only when Ctrl is held as the drag is detected. Consuming the event
        // in the filter stops it reaching the pane's own handlers, so the pane does not also pan.
        dragDetectedHandler = (MouseEvent event) -> {
            if (panZoomMode) {
                if (event.isControlDown()) {
                    zooming = true;

                    beginZoom((int) event.getScreenX());
                    event.consume();
                }
            }
        };
        mouseDraggedHandler = (MouseEvent event) -> {
            if (panZoomMode) {
                if (zooming) {
                    zoom((int) event.getScreenX());
                    event.consume();
                }
            }
        };
        // Release ends a zoom drag; plain pan drags pass through untouched.
        mouseReleasedHandler = (MouseEvent event) -> {
            if (panZoomMode) {
                if (zooming) {
                    zooming = false;
                    event.consume();
                }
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

    private void applyTransforms() {

        // A pivot at 0,0 keeps the content's top-left corner fixed while it grows or shrinks.
        Scale scaleTransform = Transform.scale(scale, scale, 0.0, 0.0);
        ObservableList<Transform> list = managedPanel.getTransforms();

        // setAll replaces the earlier transform, so scales never compound.
        list.setAll(scaleTransform);
    }

    private void beginZoom(int initial) {

        if (deltaDragThreshold == 0) {
            deltaDragThreshold = (int) Screen.getPrimary().getVisualBounds().getWidth() / 2;
        }

        dragInitial = initial;
        dragZoomInitial = currentZoom;
    }

    private void zoom(int initial) {

        int delta = initial - dragInitial;

        // Skips the update when the horizontal offset has not changed.
        if (delta != deltaDrag) {
            deltaDrag = delta;
            // Example: with a visual width of 1920 the threshold is 960. Dragging 480 pixels right
            // from zoom 0 then gives currentZoom 0.5 and scale about 3.16, and dragging left
            // shrinks the content.
            currentZoom = dragZoomInitial + (double) deltaDrag / deltaDragThreshold;
            scale = Math.pow(10.0, currentZoom);

            applyTransforms();
        }
    }

    private double getZoomToSize(double width, double height) {

        // Preferred size plus a 4-pixel margin.
        double desiredWidth = managedPanel.prefWidth(-1.0) + 4.0;
        double desiredHeight = managedPanel.prefHeight(-1.0) + 4.0;
        // Picks the limiting side. Example: a pane of 800x600 and content of 404x104 after the
        // margin give 0.75 > about 0.257, so width limits it and scale is 800/404, about 1.98.
        double desiredScale = height / width > desiredHeight / desiredWidth ? width / desiredWidth : height / desiredHeight;

        return Math.log10(desiredScale);
    }

    private double getZoomIncrement() {

        return 0.05;
    }

    private static class ManagerGroup extends Parent {

        /**
         * Minimal Parent that only holds the managed content.
         */
        ManagerGroup(Node... nodes) {

            getChildren().addAll(nodes);
        }
    }
}
