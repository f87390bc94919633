package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.TransferHandler;

/**
 * Swing component for the editor graph, with handlers that all report to the controller.
 */
public class GraphicalEditorGraphComponent extends mxGraphComponent {

	private transient GraphicalEditorController controller;
	private transient mxRubberband rubberband;

	public GraphicalEditorGraphComponent(
			GraphicalEditorController controller, mxGraph graph) {
		super(graph);
		getViewport().setOpaque(false);
		setBackground(Color.WHITE);
		this.controller = controller;
		// Handlers are created here, after controller is set, because the factory methods below
		// pass it on; the overridden createHandlers() stays empty so super(graph) cannot build
		// them with a null controller.
		super.createHandlers();
		extraHanlders();
		setToolTips(true);

	 
	}

	/**
	 * Left empty; the handlers are created in the constructor once the
	 * controller is set, the rubber band in extraHanlders()
	 */
	@Override
	protected void createHandlers() {
	}

	@Override
	protected TransferHandler createTransferHandler() {
		return new GraphicalEditorTransferHandler(controller);
	}

	@Override
	protected mxGraphHandler createGraphHandler() {
		return new GraphicalEditorGraphHandler(controller, this);
	}

	@Override
	protected mxConnectionHandler createConnectionHandler() {
		return new GraphicalEditorMxConnectionHandler(this,controller);
	}

	/**
	 * Handles a doubleclick on a cell by opening its editor
	 */
	@Override
	protected void installDoubleClickHandler() {
		// Edges are never editable in GraphicalEditorMxGraph, so a double click opens an editor
		// only for other cells.
		graphControl.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				if (!e.isConsumed() && isEditEvent(e)) {
					Object cell = getCellAt(e.getX(), e.getY(), false);

					if (cell != null && getGraph().isCellEditable(cell))
						controller.openEditor(cell);
				}
			}

		});
	}

	/**
	 * Filters the cells through canImportCell()
	 */
	@Override
	public Object[] getImportableCells(Object[] cells) {
		return mxGraphModel.filterCells(cells, new mxGraphModel.Filter() {

			public boolean filter(Object cell) {
				return canImportCell(cell);
			}

		});
	}

	/**
	 * Allows import of any cell while import is enabled
	 */
	@Override
	public boolean canImportCell(Object cell) {
		return isImportEnabled();
	}

	@Override
	public Object[] importCells(Object[] cells, double dx, double dy,
			Object target, Point location) {
		return super.importCells(cells, dx, dy, target, location);
	}

	/**
	 * Pans while the controller is in panning mode or on a regular
	 * panning event; otherwise dragging moves nodes.
	 */
	@Override
	public boolean isPanningEvent(MouseEvent event) {
		// A null event never pans.
		return (event != null) ? controller.isPanning()
				|| super.isPanningEvent(event) : false;
	} 

	private void extraHanlders() {
		rubberband = new mxRubberband(this);
	}

	/**
	 * Prints through an image that takes the background of the target graphics
	 */
	 @Override
	 public int print(Graphics g, PageFormat pf, int page) {
		Dimension size = this.getSize();
		// Throws for a zero width or height, which happens before the component has been laid out.
		BufferedImage bi = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.setBackground(((Graphics2D) g).getBackground());

		 int pageIndex = 0;
		double scale = this.getPageScale();
		int ret = 0;
		try {
			// Prints the graph with a scale of 100%
			this.setPageScale(1);
			ret = super.print(g2d, pf, page);
		} finally {
			this.setPageScale(scale);

			/*
			 * Frees image buffer of printing graphics
			 */
			g2d.dispose();
		}

		// The image is drawn at the top left at component size, whatever page is printed.
		g.drawImage(bi, 0, 0, bi.getWidth(), bi.getHeight(), null);
		return ret;
	}

	 @Override
	 public void print(Graphics g) {
		super.print(g);
	}

}
