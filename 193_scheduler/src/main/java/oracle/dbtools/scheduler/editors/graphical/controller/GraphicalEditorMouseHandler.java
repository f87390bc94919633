package oracle.dbtools.scheduler.editors.graphical.controller;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * The mouse of the graphical editor's diagram: the popup trigger shows the menu of the cell under
 * the mouse (of the diagram where there is none), the wheel zooms.
 */
public class GraphicalEditorMouseHandler extends MouseAdapter {
	private final GraphicalEditorController controller;

	public GraphicalEditorMouseHandler(GraphicalEditorController controller) {
		this.controller = controller;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		popup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		popup(e);
	}

	private void popup(MouseEvent e) {
		if (e.isPopupTrigger() && !e.isConsumed()) {
			controller.mousePopup(controller.getJGraphXComponent().getCellAt(e.getX(), e.getY()), e);
			e.consume();
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		controller.mouseWheelMoved(e);
	}
}
