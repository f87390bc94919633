/*
 * Maps the ten Metrics command names to zoom, pan and snapshot actions on the current
 * MetricsDisplay. update enables the same ten names. Each action is queued on the JavaFX
 * application thread through Platform.runLater, so handleEvent returns true before the action has
 * run. Zoom and pan actions find their ZoomPanMonitor in the properties of the scene root and do
 * nothing, apart from a warning, when none is stored there.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import oracle.dbtools.raptor.metrics.facet.ZoomPanMonitor;

/**
 * The controller class for {@link MetricsDisplay}.
 */
public class MetricsPanelController extends AbstractMetricsPanelController {

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.metrics.viewer.AbstractMetricsPanelController#handleEvent(oracle.dbtools.raptor.metrics.viewer.MetricsDisplay, java.lang.String)
	 */
	@Override
	protected boolean handleEvent(MetricsDisplay aDisplay, String aCommand) {
	
		// True marks the command as handled; false for an unknown name is passed straight back by
		// the base class.
		switch (aCommand) {
		case "Metrics.MOUSE_PAN_ZOOM":
			toggleMousePanZoom(aDisplay);
			return true;
		case "Metrics.ZOOM_IN":
			zoomIn(aDisplay);
			return true;
		case "Metrics.ZOOM_OUT":
			zoomOut(aDisplay);
			return true;
		case "Metrics.ZOOM_TO_FIT":
			zoomToFit(aDisplay);
			return true;
		case "Metrics.ZOOM_ACTUAL":
			zoomActual(aDisplay);
			return true;
		case "Metrics.PAN_LEFT":
			panLeft(aDisplay);
			return true;
		case "Metrics.PAN_RIGHT":
			panRight(aDisplay);
			return true;
		case "Metrics.PAN_UP":
			panUp(aDisplay);
			return true;
		case "Metrics.PAN_DOWN":
			panDown(aDisplay);
			return true;
		case "Metrics.SAVE_SNAPSHOT":
			saveSnapshot(aDisplay);
			return true;
		default:
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.metrics.viewer.AbstractMetricsPanelController#update(java.lang.String)
	 */
	@Override
	protected boolean update(String aCommand) {
		
		// This list must match the cases in handleEvent, or a command could be enabled but
		// ignored, or handled but never enabled.
		switch (aCommand) {
		case "Metrics.MOUSE_PAN_ZOOM":
		case "Metrics.ZOOM_IN":
		case "Metrics.ZOOM_OUT":
		case "Metrics.ZOOM_TO_FIT":
		case "Metrics.ZOOM_ACTUAL":
		case "Metrics.PAN_LEFT":
		case "Metrics.PAN_RIGHT":
		case "Metrics.PAN_UP":
		case "Metrics.PAN_DOWN":
		case "Metrics.SAVE_SNAPSHOT":
			return true;
		default:
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.metrics.viewer.AbstractMetricsPanelController#getLocalAcceleratorsFile()
	 */
	@Override
	protected String getLocalAcceleratorsFile() {
		// A classpath resource path, used by the base class to bind keys and toolbar accelerators
		// once.
		return "oracle/dbtools/raptor/metrics/viewer/accelerators.xml";
	}


	private void panUp(MetricsDisplay aDisplay) {
		// The monitor is looked up inside the queued task, so it reflects the scene when the task
		// runs, not when the command arrived.
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.panUp();
			}
		});
	}

	private void panDown(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.panDown();
			}
		});
	}

	private void panLeft(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.panLeft();
			}
		});
	}

	private void panRight(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.panRight();
			}
		});
	}

	/**
	 * Toggle mouse pan zoom.
	 */
	private void toggleMousePanZoom(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.toggleMousePanZoom();
			}
		});

	}

	/**
	 * Zoom in on the UI.
	 * 
	 */
	private void zoomIn(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.zoomIn();
			}
		});
	}

	/**
	 * Zoom out from a UI.
	 * 
	 */
	private void zoomOut(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.zoomOut();
			}
		});
	}

	/**
	 * Zoom to fit UI entirely in the available panel.
	 * 
	 */
	private void zoomToFit(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				// Width and height are read when the task runs, so the fit uses the display size
				// at that moment.
				theZoomPanMonitor.zoomToSize(aDisplay.getDisplayWidth(), aDisplay.getDisplayHeight());
			}
		});
	}

	/**
	 * Zoom to actual size.
	 * 
	 */
	private void zoomActual(MetricsDisplay aDisplay) {
		Platform.runLater(() -> {
			final ZoomPanMonitor theZoomPanMonitor = getZoomPanMonitor(aDisplay);
			if (theZoomPanMonitor != null) {
				theZoomPanMonitor.zoomActual();
			}
		});
	}
	
	/**
	 * Perform save snapshot.
	 *
	 * @param aDisplay the display
	 */
	private void saveSnapshot(MetricsDisplay aDisplay) {
		// Needs no monitor; the snapshot runs on the JavaFX thread like the other actions.
		Platform.runLater(() -> aDisplay.saveSnapshot());
	}

	/**
	 * Gets the zoom pan monitor.
	 *
	 * @param aDisplay the display
	 * @return the zoom pan monitor
	 */
	private ZoomPanMonitor getZoomPanMonitor(MetricsDisplay aDisplay) {
		// The monitor is stored under its Class object as the key, and the panel must already
		// belong to a scene for this chain to resolve.
		ZoomPanMonitor theZoomPanMonitor = (ZoomPanMonitor) aDisplay.getPanel().getScene().getRoot().getProperties()
				.get(ZoomPanMonitor.class);
		if (theZoomPanMonitor == null) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "no ZoomPanMonitor has been specified");
		}
		return theZoomPanMonitor;
	}

}
