/*
 * Builds a model, view and controller around one spatial table model, in that order because the
 * view takes the model and the controller takes both. Host code hands the database connection to
 * the model, calls refreshMapView to have the controller refresh its layers, and embeds the panel
 * the view returns.
 */
package oracle.dbtools.spatial.mapviewer;

import java.sql.Connection;

import javax.swing.JPanel;

import oracle.dbtools.spatial.mapviewer.controller.RenderingPanelController;
import oracle.dbtools.spatial.mapviewer.model.RenderingPanelModel;
import oracle.dbtools.spatial.mapviewer.view.RenderingPanelView;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;

/**
 * Main class for MapViewer that can be used by other applications.
 * 
 * MapViewer mapDialog= new MapViewer(tableModel);
 * mapDialog.setMapViewerConnection(con);
 * 
 * mapDialog.refreshMapView();
 * 
 * return mapDialog.getRenderingPanel();
 * 
 * 
 */

public class MapViewer {

	private RenderingPanelModel model;
	private RenderingPanelView view;
	private RenderingPanelController controller;

	/**
	 * Each instance owns its own model, view and controller; none of them is shared between
	 * instances.
	 */
	public MapViewer(SpatialReorderableTableModel tablemodel) {
		model = new RenderingPanelModel(tablemodel);
		view = new RenderingPanelView(model);
		controller = new RenderingPanelController(model, view);
	}

	public void setMapViewerConnection(Connection pConn) {
		model.setConnection(pConn);
	}

	public JPanel getRenderingPanel() {
		return view.getMapPanel();
	}

	public RenderingPanelController getMapViewerContoller() {
		return controller;
	}

	/*
	 * To refresh the map view
	 */
	public void refreshMapView() {
		controller.refreshLayers();
	}

}
