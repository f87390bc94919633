/*
 * Relays JGraphX model events to the graphical editor controller. invoke dispatches on the event
 * name: for "moveCells", each moved cell's new top-left position is passed to controller.moved.
 * For "removeCells", each removed cell is reported to controller.jGraphXObjectRemoved. Connection
 * events are recognised but trigger nothing.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

import java.awt.geom.Point2D;

public class  GraphicalEditorModelMxEventListener implements mxEventSource.mxIEventListener {
		
		GraphicalEditorController controller;

		public GraphicalEditorModelMxEventListener(GraphicalEditorController controller) {
			this.controller = controller;
		}

		@Override
		public void invoke(Object sender, mxEventObject evt) {
			// Event names are matched as exact strings, and the affected cells are read from the
			// "cells" property as an Object array.
			if (evt.getName().equals("moveCells")) {
	    		
				moved((Object[])evt.getProperty("cells"));
			}	
			else if (evt.getName().equals("removeCells")) {
			
				removed((Object[]) evt.getProperty("cells"));
			}
			else if(evt.getName().equals("cellConnected") || evt.getName().equals("connectCell")){
			}
			
		}	
		/**
		 * After move pass the new position of each cell to the controller
		 */
		private void moved(Object... cells) {
			if (cells != null) {
				for (Object cell : cells) {
			    	// The geometry is read after the move, so it already holds the new position. A
			    	// cell with no geometry would make geo null here.
			    	mxGeometry geo = controller.getJGraphXModel().getCellGeometry(cell);
			    	Point2D.Double dgeo = new Point2D.Double(geo.getX(), geo.getY());
			    	controller.moved(cell, dgeo);
				}
				
			}
		}
		/**
		 * After removal of cells notify the controller
		 */
		private void removed(Object... cells) {
			if (cells != null) {
				for (Object cell : cells) {
					controller.jGraphXObjectRemoved(cell);
				}
				
			}

		}
	}
