package oracle.dbtools.raptor.metrics.facet;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.stage.Screen;

import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * A monitor that can be attached to a {@link ScrollPane} to add zoom and
 * panning support.
 * <p/>
 * Zooming is logarithmic: the current zoom is the log base 10 value of the
 * scale, and zooming in or out increases or decreases it by the zoom
 * increment. This also means that nodes managed by the {@code ScrollPane} can
 * easily implement level of detail support.
 * <p/>
 * The default scale can be specified using {@link #setDefaultScale(double)} or
 * {@link #defaultScaleProperty()}.
 * <p/>
 * Only a scale transform is applied by zooming, with its pivot at the origin.
 * It replaces any other transforms of the managed content.
 * <p/>
 * Zoom in, out, to actual size and to fit are available, as well as panning
 * in steps of a tenth of the scroll range.
 * <p/>
 * Simple drag mouse zooming has also been implemented. If
 * {@link #toggleMousePanZoom()} is called, mouse pan and mouse drag zoom
 * behaviour is switched on or off. Hold down CTRL while dragging to zoom;
 * without this key pressed, the mouse can be used to pan.
 * <p/>
 * Only one instance is registered per scene.
 */
public class ZoomPanMonitor extends AbstractMonitorObject {
	/**
	 * Read only when open() runs; changing it afterwards has no effect until the pane is opened
	 * again.
	 */
	private final DoubleProperty defaultScaleProperty = new SimpleDoubleProperty(this, "defaultScale", 1.0);

	public double getDefaultScale() {
		return this.defaultScaleProperty.get();
	}

	public void setDefaultScale(double value) {
		this.defaultScaleProperty.set(value);
	}

	public DoubleProperty defaultScaleProperty() {
		return this.defaultScaleProperty;
	}

	private ScrollPane scrollPane;
	private Node managedPanel;
	/**
	 * The scale captured at open(), which zoomActual() returns to; later default scale changes do
	 * not alter it.
	 */
	private double resetScale;

	private Node scrollPaneViewport;
	private boolean panZoomMode;

	/**
	 * True only between a CTRL drag start and the next release, so plain drags are left to the
	 * scroll pane's own panning.
	 */
	private boolean zooming;
	private double currentZoom;
	private double dragZoomInitial;
	private int dragInitial;
	private int deltaDrag;
	/**
	 * Screen pixels of horizontal drag per power of ten of scale; 0 means not yet measured.
	 */
	private int deltaDragThreshold;

	private double scale;

	private EventHandler<MouseEvent> dragDetectedHandler;
	private EventHandler<MouseEvent> mouseDraggedHandler;
	private EventHandler<MouseEvent> mouseReleasedHandler;

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected Class<? extends Node> getBindToClass() {
		return ScrollPane.class;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void onInit(Context context) {
		open(getOwningNode(ScrollPane.class));
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void onClose(Context context) {
		close();
	}

	/**
	 * Get the {@link ScrollPane} instance managed by this facet.
	 * 
	 * @return The {@link ScrollPane} instance managed by this facet.
	 */
	public ScrollPane getScrollPane() {
		return this.scrollPane;
	}

	/**
	 * Pan left by a tenth of the horizontal range, stopping at the edge.
	 */
	public void panLeft() {
		double hvalue = this.scrollPane.getHvalue();
		double newValue;
		// Hvalue runs 0 to 1, so a step of 0.1 is a tenth of the range; values at or above 0.9
		// clamp to 1 rather than overshoot.
		if (hvalue < 0.9) {
			newValue = hvalue + 0.1;
		} else {
			newValue = 1;
		}
		this.scrollPane.setHvalue(newValue);
	}

	/**
	 * Pan right by a tenth of the horizontal range, stopping at the edge.
	 */

	public void panRight() {
		double hvalue = this.scrollPane.getHvalue();
		double newValue;
		// Values at or below 0.1 clamp to 0 so the value never goes negative.
		if (hvalue > 0.1) {
			newValue = hvalue - 0.1;
		} else {
			newValue = 0;
		}
		this.scrollPane.setHvalue(newValue);
	}

	/**
	 * Pan up by a tenth of the vertical range, stopping at the edge.
	 */
	public void panUp() {
		double vvalue = this.scrollPane.getVvalue();
		double newValue;
		if (vvalue < 0.9) {
			newValue = vvalue + 0.1;
		} else {
			newValue = 1;
		}
		this.scrollPane.setVvalue(newValue);
	}

	/**
	 * Pan down by a tenth of the vertical range, stopping at the edge.
	 */
	public void panDown() {
		double vvalue = this.scrollPane.getVvalue();
		double newValue;
		if (vvalue > 0.1) {
			newValue = vvalue - 0.1;
		} else {
			newValue = 0;
		}
		this.scrollPane.setVvalue(newValue);
	}


	/**
	 * Zoom in by {@link #getZoomIncrement()}.
	 */
	public void zoomIn() {
		this.currentZoom += getZoomIncrement();
		// Scale is always recomputed from the log zoom, so repeated steps do not accumulate
		// rounding. With an increment of 0.05, one step multiplies the scale by about 1.122.
		this.scale = Math.pow(10, this.currentZoom);

		applyTransforms();
	}

	/**
	 * Zoom out by {@link #getZoomIncrement()}.
	 */
	public void zoomOut() {
		this.currentZoom -= getZoomIncrement();
		this.scale = Math.pow(10, this.currentZoom);

		applyTransforms();
	}

	/**
	 * Return to the scale in use when the scroll pane was opened.
	 */
	public void zoomActual() {
		// Keeps the log zoom in step with the scale so the next zoomIn or zoomOut starts from the
		// reset value.
		this.currentZoom = Math.log10(this.resetScale);
		this.scale = this.resetScale;

		applyTransforms();
	}

	/**
	 * Zoom so the content fits the scroll pane's current size. The arguments
	 * are not used.
	 */
	public void zoomToSize(double width, double height) {
		// The scroll pane's own size is used instead of the width and height arguments.
		this.currentZoom = getZoomToSize(this.scrollPane.getWidth(), this.scrollPane.getHeight());
		this.scale = Math.pow(10, this.currentZoom);

		applyTransforms();
	}

	/**
	 * Toggle the mouse pan and mouse drag zoom behaviour.
	 * <p/>
	 * Turning on this feature causes the mouse cursor to be changed to indicate
	 * this mode is active.
	 */
	public void toggleMousePanZoom() {
		this.panZoomMode = !this.panZoomMode;

		this.scrollPane.setPannable(this.panZoomMode);

		// content needs to be transparent as well to allow cursor to be
		// changed
		this.scrollPane.getContent().setMouseTransparent(this.panZoomMode);

		if (this.scrollPaneViewport == null) {
			// The viewport node is looked up lazily and cached; lookup needs the skin to exist,
			// which is why it is deferred to the first toggle.
			this.scrollPaneViewport = this.scrollPane.lookup(".viewport");
		}

		if (this.panZoomMode) {
			this.scrollPaneViewport.setCursor(Cursor.MOVE);
		} else {
			this.scrollPaneViewport.setCursor(Cursor.DEFAULT);
		}
	}

	/**
	 * Add zoom support to a scroll pane.
	 * <p/>
	 * The default scale is retrieved at this time, and the content has its
	 * scale transform modified.
	 * 
	 * @param scrollPane
	 *            The scroll pane to add zoom support to.
	 */
	public void open(ScrollPane scrollPane) {
		// A second open() is ignored while a pane is held; close() does not clear the field, so
		// the monitor cannot be reopened on another pane.
		if (this.scrollPane == null) {
			this.scrollPane = scrollPane;

			this.managedPanel = scrollPane.getContent();

			// put the managed node inside a group
			scrollPane.setContent(new ManagerGroup(this.managedPanel));

			this.scale = this.getDefaultScale();
			// The log zoom is what drag and step zooming change; a default scale of 0 or below
			// gives an infinite or NaN zoom.
			this.currentZoom = Math.log10(this.scale);
			this.resetScale = this.scale;

			applyTransforms();

			addZoomHandlers();

			// Requires the pane to be in a scene when opened. The scene root's properties mark
			// which monitor owns the scene.
			Map properties = scrollPane.getScene().getRoot().getProperties();
			if (properties.get(ZoomPanMonitor.class) != null) {
				Logger.getLogger(ZoomPanMonitor.class.getName()).log(Level.WARNING,
						"scene may only contain a single ZoomPanMonitor");
			} else {
				properties.put(ZoomPanMonitor.class, this);
			}
		}
	}

	/**
	 * Remove zoom support from the scroll pane.
	 */
	public void close() {
		if (this.scrollPane != null && this.dragDetectedHandler != null) {
			removeZoomHandlers();

			Map properties = scrollPane.getScene().getRoot().getProperties();
			// Only the registered instance removes the marker, so closing a duplicate monitor
			// leaves the owner's registration intact.
			if (properties.get(ZoomPanMonitor.class) == this) {
				properties.remove(ZoomPanMonitor.class);
			}
		}
	}

	/**
	 * Add the drag detected, drag, and release handlers implementing zoom.
	 */
	private void addZoomHandlers() {
		this.dragDetectedHandler = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Event filters run before the content and the pannable scroll pane, so consuming
				// here stops a CTRL drag from also panning.
				if (ZoomPanMonitor.this.panZoomMode && event.isControlDown()) {
					ZoomPanMonitor.this.zooming = true;
					beginZoom((int) event.getScreenX());
					event.consume();
				}
			}
		};
		this.mouseDraggedHandler = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (ZoomPanMonitor.this.panZoomMode && ZoomPanMonitor.this.zooming) {
					zoom((int) event.getScreenX());
					event.consume();
				}
			}
		};
		this.mouseReleasedHandler = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (ZoomPanMonitor.this.panZoomMode && ZoomPanMonitor.this.zooming) {
					ZoomPanMonitor.this.zooming = false;
					event.consume();
				}
			}
		};

		this.scrollPane.addEventFilter(MouseEvent.DRAG_DETECTED, this.dragDetectedHandler);
		this.scrollPane.addEventFilter(MouseEvent.MOUSE_DRAGGED, this.mouseDraggedHandler);
		this.scrollPane.addEventFilter(MouseEvent.MOUSE_RELEASED, this.mouseReleasedHandler);
	}

	/**
	 * Remove the drag detected, drag, and release handlers supporting zoom.
	 */
	private void removeZoomHandlers() {
		this.scrollPane.removeEventFilter(MouseEvent.DRAG_DETECTED, this.dragDetectedHandler);
		this.scrollPane.removeEventFilter(MouseEvent.MOUSE_DRAGGED, this.mouseDraggedHandler);
		this.scrollPane.removeEventFilter(MouseEvent.MOUSE_RELEASED, this.mouseReleasedHandler);

		this.dragDetectedHandler = null;
		this.mouseDraggedHandler = null;
		this.mouseReleasedHandler = null;
	}

	/**
	 * Update the scale of the managed node.
	 */
	private void applyTransforms() {
		// The pivot is the origin so content grows right and down; setAll drops any other
		// transforms on the managed node.
		Scale scale = Transform.scale(this.scale, this.scale, 0, 0);
		this.managedPanel.getTransforms().setAll(scale);
	}

	/**
	 * Initialising zoom dragging.
	 * <p/>
	 * The first time, half the visual width of the primary {@link Screen} is
	 * taken as the dragging range for one power of ten.
	 * 
	 * @param dragInitial
	 *            The initial drag position
	 */
	private void beginZoom(int dragInitial) {
		if (this.deltaDragThreshold == 0) {
			// Measured once on the first drag zoom and reused after that, even if the screen
			// changes.
			this.deltaDragThreshold = (int) (Screen.getPrimary().getVisualBounds().getWidth() / 2);
		}

		this.dragInitial = dragInitial;
		// Zoom during the drag is relative to the zoom when the drag began, so dragging back to
		// the start restores it.
		this.dragZoomInitial = this.currentZoom;
	}

	/**
	 * Update the scale based on dragged zooming.
	 * @param position
	 *            The current horizontal screen position of the mouse.
	 */
	private void zoom(int position) {


		// only update the scale if the deltas are different
		int delta = position - this.dragInitial;
		if (delta != this.deltaDrag) {
			this.deltaDrag = delta;
			// Example: a threshold of 960 pixels and a drag of 480 pixels right adds 0.5 to the
			// log zoom, multiplying the scale by about 3.16. Dragging left shrinks the content.
			this.currentZoom = this.dragZoomInitial + (double) this.deltaDrag / (double) this.deltaDragThreshold;
			this.scale = Math.pow(10, this.currentZoom);

			applyTransforms();
		}
	}

	/**
	 * Get the zoom value that keeps the content inside the view port.
	 * <p/>
	 * Four additional pixels are added to the content size for padding.
	 * 
	 * @param viewWidth
	 *            The view port width.
	 * @param viewHeight
	 *            The view port height.
	 * @return A log10 based zoom scale.
	 */
	private double getZoomToSize(double viewWidth, double viewHeight) {
		double paddedWidth = this.managedPanel.prefWidth(-1) + 4;
		double paddedHeight = this.managedPanel.prefHeight(-1) + 4;

		// Fits by the tighter dimension: when the view is relatively taller than the content,
		// width limits the scale, otherwise height does. For example, a 200 by 100 view with 96 by
		// 96 content, padded to 100 by 100, gives a scale of 1.
		boolean preferHeight = viewHeight / viewWidth > paddedHeight / paddedWidth;

		if (preferHeight) {
			return Math.log10(viewWidth / paddedWidth);
		} else {
			return Math.log10(viewHeight / paddedHeight);
		}
	}

	/**
	 * Get the zoom logarithm increment.
	 * 
	 * @return The zoom logarithm increment.
	 */
	private double getZoomIncrement() {
		return 0.05;
	}

	/**
	 * Parent grouping the managed node inside the scroll pane.
	 */
	private static class ManagerGroup extends Parent {
		ManagerGroup(Node... nodes) {
			getChildren().addAll(nodes);
		}
	}
}
