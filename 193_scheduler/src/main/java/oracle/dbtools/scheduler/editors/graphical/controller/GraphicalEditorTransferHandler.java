/*
 * Lets the graph component accept IDE context transfers, such as items dragged from an IDE view,
 * as well as mxGraph's own data. For context data, importData finds the cell under the insertion
 * point and hands the source context, that cell and the point to the controller. The controller's
 * result becomes the import result. All other data goes to the base handler. Any exception is
 * printed, and the import reports false.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import oracle.ide.Context;
import oracle.ide.datatransfer.TransferableContext;

public class GraphicalEditorTransferHandler extends mxGraphTransferHandler {

	private transient GraphicalEditorController controller;

	public GraphicalEditorTransferHandler(GraphicalEditorController controller) {
		this.controller = controller;
	}
	
	public boolean canImport(TransferHandler.TransferSupport support) {
		DataFlavor[] flavors = support.getDataFlavors();
		for (DataFlavor flavor : flavors) {

			// A context flavor is accepted at once; otherwise the base handler decides.
			if (flavor.equals(TransferableContext.contextFlavor)) {
				return true;
			}
		}
		return  super.canImport(support); 

	}

	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		for (DataFlavor flavor : flavors) {

			if (flavor.equals(TransferableContext.contextFlavor)) {
				return true;
			}
		}
		return super.canImport(c, flavors);
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		try {
			JComponent c = (JComponent) support.getComponent();
			Transferable transferable = support.getTransferable();

			// A paste has no drop location, so the import falls back to this fixed point, 20,20.
			Point2D pt = new Point2D.Double(20, 20);
			TransferHandler.DropLocation loc = support.isDrop() ? support.getDropLocation() : null;
			if (loc != null) {
				pt.setLocation(loc.getDropPoint().getX(), loc
						.getDropPoint().getY());
			}

			if (transferable.isDataFlavorSupported(TransferableContext.contextFlavor)) {
				mxGraphComponent graphComponent = (mxGraphComponent) c;
				// A disabled graph component refuses the import and returns false.
				if (graphComponent.isEnabled()) {
					TransferableContext tc = (TransferableContext) transferable.getTransferData(TransferableContext.contextFlavor);
					// The target cell is looked up at the insertion point, which is the
					// default point when there is no drop location.
					Object targetCell = graphComponent.getCellAt(
							(int) pt.getX(),
							(int) pt.getY());

					Context source = tc.getContext();
					
					// The controller decides what the dropped selection becomes and whether the
					// import succeeded.
					boolean transferComplete = controller.importContextSelection(source, targetCell, pt);
					return transferComplete;
				}
				return false;
			}

			return super.importData(support);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	public boolean importData(JComponent c, Transferable t) {
		return super.importData(c, t);

	}
}
