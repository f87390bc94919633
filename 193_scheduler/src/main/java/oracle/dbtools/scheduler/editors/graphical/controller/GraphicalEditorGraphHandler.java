package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.mxGraphComponent;

/**
 * Selects and moves the cells of the graphical editor's diagram; cells can't be moved while the
 * editor is read only.
 */
public class GraphicalEditorGraphHandler extends mxGraphHandler {
	private final GraphicalEditorController controller;

	public GraphicalEditorGraphHandler(GraphicalEditorController controller, mxGraphComponent graphComponent) {
		super(graphComponent);
		this.controller = controller;
	}

	@Override
	public boolean isMoveEnabled() {
		return super.isMoveEnabled() && (controller == null || !controller.isReadOnly());
	}
}
