/*
 * Customises the JGraphX graph so that editing decisions are made by GraphicalEditorController.
 * Edge validation, drop targets, edge reconnection, drops onto a target and tooltips are all
 * delegated to the controller. Edges cannot be edited, dangling edges are disallowed, and events
 * are enabled so model listeners receive move and remove notifications.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxConnectionConstraint;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphSelectionModel;

import java.awt.Point;

public class GraphicalEditorMxGraph extends mxGraph {

	protected GraphicalEditorController controller;

	public GraphicalEditorMxGraph(GraphicalEditorController controller) {
		this.controller = controller;
		setEventsEnabled(true);
		// With dangling edges disallowed, JGraphX keeps only edges that have both a source and a
		// target.
		setAllowDanglingEdges(false);

	}

	@Override
	public boolean isCellEditable(Object cell) {
		// Only non-edge cells, in practice vertices, are editable, so double-click editing never
		// opens on an edge.
		return !getModel().isEdge(cell);
	}

	@Override
	public String convertValueToString(Object cell) {

		if (cell instanceof mxCell) {
		}
		return super.convertValueToString(cell);
	}

	@Override
	public void cellLabelChanged(Object cell, Object value, boolean autoSize) {
		if (cell instanceof mxCell && value != null) {
		}
		super.cellLabelChanged(cell, value, autoSize);
	}

	@Override
	protected mxGraphSelectionModel createSelectionModel() {
		mxGraphSelectionModel ret = super.createSelectionModel();
		return ret;
	}

	/**
	 * Validates if a edge between two objects is a valid connection
	 * in the controller.
	 */
	public String getEdgeValidationError(Object edge, Object source, Object target) {
		// The controller's return value is used as the error message for the edge, as JGraphX
		// expects from getEdgeValidationError.
		return controller.isValidEdge(edge, source, target);
	}
	/**
	 * Asks the controller when a target and cells are given
	 */
	@Override
	public boolean isValidDropTarget(Object target, Object[] cells) {
		boolean ret = false;
		// The controller decides only when there is a target and at least one cell. A null target
		// or an empty or null array falls back to the default JGraphX rule.
		if(target != null && cells != null && cells.length > 0){
			ret = controller.isValidDropTarget(target, cells);
		}else{
			ret = super.isValidDropTarget(target, cells);
		}
		return ret;
	}

	@Override
	public Object createVertex(Object parent, String id, Object value,
			double x, double y, double width, double height, String style) {
		Object ret = super.createVertex(parent, id, value, x, y, width, height,
				style);
		return ret;
	}
	@Override
	public Object createEdge(Object parent, String id, Object value,
			Object source, Object target, String style) {
		Object ret = super.createEdge(parent, id, value, source, target, style);
		return ret;
	}

	
	/**
	 * Leaves reconnecting the edge to the controller
	 */
	public Object connectCell(Object edge, Object cell, boolean isSource, mxConnectionConstraint constraint) {
		Object e = edge;
		
		// Only the dragged end changes. For example, moving an edge's source end onto cell C gives
		// source = C while the target stays the edge's current target terminal. The model is not
		// updated here; the controller's moveEdge does that.
		Object source = (isSource) ? cell : model.getTerminal(edge, true);
		Object target = (isSource) ? model.getTerminal(edge, false) : cell;
		
		
		controller.moveEdge(e, source, target);
		return e;
		
	}


	@Override
	public Object[] moveCells(Object[] cells, double dx, double dy, boolean clone,
		Object target, Point location) {
		// A null target is an ordinary move within the graph and uses JGraphX's own handling. A
		// non-null target is treated as a drop, which the controller performs only if the target
		// is valid.
		if(target == null){
			return super.moveCells(cells, dx, dy, clone, target, location);
		}else if (isValidDropTarget(target, cells)) {
			controller.dropCellsOnTarget(target, cells);
		}
		// For any move onto a target, whether or not the drop was accepted, no moved cells are
		// reported back to the caller.
		return new Object[0];
	}
	
	/**
	 * Overridden to delegate back to controller for custom labeling from
	 * textual content in model.
	 */
	public String getToolTipForCell(Object cell) {
		return controller.getToolTipFor(cell);
	}
	/**
	 * Log for debugging
	 */
	@Override
	public void selectCell(boolean isNext, boolean ctrlSelect, boolean change) {
		// Every call is written to standard output before the default selection behaviour runs.
		System.out.println("selectCell(" + isNext + ", " + ctrlSelect + ", " + change + ")");
		super.selectCell(isNext, ctrlSelect, change);
	}

}
