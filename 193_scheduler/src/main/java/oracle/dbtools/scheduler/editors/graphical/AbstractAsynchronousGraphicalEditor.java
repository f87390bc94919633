/*
 * Declares an abstract asynchronous viewer editor that is also a database editor; each subclass
 * must supply its graph controller and the object to print.
 */
package oracle.dbtools.scheduler.editors.graphical;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;

public abstract class AbstractAsynchronousGraphicalEditor extends
		AsynchronousViewerEditor implements DbEditor {

	public AbstractAsynchronousGraphicalEditor() {
		super();
	}

	public abstract GraphicalEditorController getGraphicalEditorController();

	public abstract Object getPrintable();
}
