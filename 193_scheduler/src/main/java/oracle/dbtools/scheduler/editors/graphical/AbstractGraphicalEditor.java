/*
 * Declares an abstract viewer editor for graph views; subclasses supply the graph controller, a
 * printable object and a cleanup hook.
 */
package oracle.dbtools.scheduler.editors.graphical;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;

public abstract class AbstractGraphicalEditor extends ViewerEditor implements
		DbEditor {

	public AbstractGraphicalEditor() {
		super();
	}

	public abstract GraphicalEditorController getGraphicalEditorController_2();

	/**
	 * The public getter only forwards to the abstract variant that subclasses implement.
	 */
	public GraphicalEditorController getGraphicalEditorController() {
		return getGraphicalEditorController_2();
	}

	@Override
	public abstract Object getPrintable();

	protected abstract void cleanUp();
}
