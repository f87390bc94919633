package oracle.dbtools.scheduler.editors.graphical.controller;

import java.awt.event.MouseEvent;

import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.mxGraphComponent;

/**
 * Draws a new edge from one node of the graphical editor's diagram to another; the edge is made
 * by the controller (through the model's edge types), not by the diagram. No edge is drawn while
 * the editor is read only.
 */
public class GraphicalEditorMxConnectionHandler extends mxConnectionHandler {
	private final GraphicalEditorController controller;

	public GraphicalEditorMxConnectionHandler(mxGraphComponent graphComponent, GraphicalEditorController controller) {
		super(graphComponent);
		this.controller = controller;
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled() && (controller == null || !controller.isReadOnly());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (isActive() && !e.isConsumed() && source != null) {
			Object src = source.getCell();
			Object target = marker.hasValidState() ? marker.getValidState().getCell() : null;
			connectPreview.stop(false);
			reset();
			if (target != null) {
				controller.createEdge(src, target, e);
			}
			e.consume();
		} else {
			super.mouseReleased(e);
		}
	}
}
