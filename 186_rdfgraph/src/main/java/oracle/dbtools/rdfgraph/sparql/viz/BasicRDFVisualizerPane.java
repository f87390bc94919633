/*
 * Builds a JGraphX graph from a list of RDF triples and shows it in a Swing panel with a toolbar
 * for zooming, fitting and switching layouts. The constructor stores the triples, then in one
 * model update turns each triple into a subject vertex, an object vertex and an edge labelled with
 * the predicate, and places them with a circle layout. The lookup maps below last across that
 * pass, so a term seen in several triples becomes one vertex and a blank node keeps one generated
 * label. Toolbar buttons, and wheel events over the outline or with Ctrl held, then rework the
 * same graph by scaling the view or rerunning a layout.
 */
package oracle.dbtools.rdfgraph.sparql.viz;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.mxGraphOutline;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;
import oracle.dbtools.rdfgraph.utils.RDFStatement;
import oracle.javatools.icons.OracleIcons;

/**
 * RDF Graph Visualizer
 */
public class BasicRDFVisualizerPane extends JPanel {

	protected mxGraph        graph;
	protected mxGraphComponent graphComponent;
	protected mxGraphOutline graphOutline;
	
	/**
	 * Keyed by the raw term string from the triple, so a URI that is the subject of one triple and
	 * the object of another maps to a single cell.
	 */
	HashMap<String, Object> vertices = new HashMap<String, Object>();
	/**
	 * Keyed by RDFStatement.hashCode(); a triple whose hash is already present adds no further
	 * edge.
	 */
	HashMap<Integer, Object> edges = new HashMap<Integer, Object>();
	/**
	 * Maps a blank-node term to its generated label; the first blank node met gets "_:BN0" and the
	 * next "_:BN1", with subjects and objects sharing one counter.
	 */
	HashMap<String, String> bNodes = new HashMap<String, String>();
	/**
	 * Caches shortResource results, keyed by the URI with its angle brackets removed.
	 */
	HashMap<String,String> rNodes = new HashMap<String,String>();
	
	List<RDFStatement> triples = new ArrayList<RDFStatement>();

	boolean short_uris = false;

	
	public BasicRDFVisualizerPane(List<RDFStatement> allTriples, boolean shortenURIs) {
	
		triples = allTriples;
		short_uris = shortenURIs;

		setLayout(new BorderLayout());

		// Anonymous subclass that makes edges unselectable; every other cell falls through to the
		// default rule.
		graph = new mxGraph() {
			public boolean isCellSelectable(Object cell) {
				
				// stop in the middle of an edge being selected which is hard to visualize
				if (cell != null && cell instanceof mxCell) {
					mxCell mxcell = (mxCell)cell;
					if (mxcell.isEdge()) {
						return false;
					}
				}
				return super.isCellSelectable(cell);
			}
		};

		graphComponent = new mxGraphComponent(graph);
		graphComponent.setConnectable(false);
		graphComponent.setToolTips(true);
	
		// Cells are inserted and laid out inside one beginUpdate/endUpdate pair; endUpdate sits in
		// finally so the update is closed even if mapping throws.
		graph.getModel().beginUpdate();
		try {
			mapVerticesAndEdges(graph);
			new mxCircleLayout(graph).execute(graph.getDefaultParent());

		} finally{
			graph.getModel().endUpdate();
		}

		graphComponent.setAutoExtend(true);
		graphComponent.getViewport().setBackground(Color.white);
		
		graphOutline = new mxGraphOutline(graphComponent);

		// Must come after graphOutline is created, because installListeners registers on it.
		installListeners();
		
		Dimension d = new Dimension(450,130);
		setPreferredSize(d);
		
		add(createToolBar(), BorderLayout.PAGE_START);
		add(graphComponent);

		}

	/**
	 * Runs later on the event thread so component sizes are current, zooms in once, then replaces
	 * that zoom with a computed scale and translation. Bounds are divided by the current scale to
	 * get the unscaled size, so the result does not depend on the zoom before the call. Width is
	 * taken from the whole panel but height from the graph component alone, which leaves out the
	 * toolbar.
	 */
	public void fitGraph() {
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				zoomIn();
				int marginResize = 2;
				int maxScale = 3;
				// fit the screen by scaling and centering the graph
				mxRectangle r = graph.getGraphBounds();
				int width = getWidth() - marginResize;
				int height = graphComponent.getHeight() - marginResize;

				double rw = r.getWidth()/graph.getView().getScale();
				double rh = r.getHeight()/graph.getView().getScale();
				// Example: with width 400, height 200 and an unscaled graph of 200 by 50, the
				// scale is min(2, 4) = 2; a tiny graph that would fit at 10x is capped at 3.
				double scale = Math.min(maxScale, Math.min(width / rw, height /rh));

				// x0 and y0 are in unscaled units: half the leftover screen space divided by the
				// scale, minus the unscaled origin of the bounds.
				double x0 = (width + marginResize - rw * scale) / (2 * scale) - (r.getX() / graph.getView().getScale());
				double y0 = (height + marginResize - rh * scale) / (2 * scale) - (r.getY() / graph.getView().getScale());
				graph.getView().scaleAndTranslate(scale, x0, y0);
			}
		});
	}

	/*
	 * Circle Layout (computed) - nodes are positioned in a circle
	 */
	public void circleLayout() {
		new mxCircleLayout(graph).execute(graph.getDefaultParent());
	}

	/*
	 * Organic Layout (computed) - nodes are in free positionbased on edge information
	 */
	public void organicLayout() {
		// A larger force constant gives each vertex more free space around it, which spreads the
		// layout out.
		mxFastOrganicLayout fastLayout = new mxFastOrganicLayout(graph);
		fastLayout.setForceConstant(100.0);
		fastLayout.execute(graph.getDefaultParent());
	}

	/*
	 * Hierarchical Layout - level based on ancestors = parent, etc.
	 */
	public void hierarchicalLayout() {
		new mxHierarchicalLayout(graph).execute(graph.getDefaultParent());
	}

	public void zoomIn() {
		if (graphComponent != null) {
			graphComponent.zoomIn();
		}
	}

	public void zoomOut() {
		if (graphComponent != null) {
			graphComponent.zoomOut();
		}
	}
  
  /**
   * A negative rotation (wheel turned up or away) zooms in; zero or positive zooms out.
   */
  protected void mouseWheelMoved(MouseWheelEvent e) {
    if (e.getWheelRotation() < 0) {
      graphComponent.zoomIn();
    } else {
      graphComponent.zoomOut();
    }
  }

  protected void installListeners() {
    // Installs mouse wheel listener for zooming
    MouseWheelListener wheelTracker = new MouseWheelListener() {
      @Override
		public void mouseWheelMoved(MouseWheelEvent e) {
	       // Zooms only for wheel events from the outline or with Ctrl held; plain wheel motion
	       // over the graph is not turned into zoom.
	       if (e.getSource() instanceof mxGraphOutline || e.isControlDown()) {
          BasicRDFVisualizerPane.this.mouseWheelMoved(e);
        }
      }
    };

    // Handles mouse wheel events in the outline and graph component
    graphOutline.addMouseWheelListener(wheelTracker);
    graphComponent.addMouseWheelListener(wheelTracker);
  }
	
	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		// If any step throws, the error is printed to stderr and the toolbar is still returned,
		// holding only the buttons added before the failure, which is none unless the failure
		// comes during the add calls.
		try {
			
			// ZOOM IN
			JButton zoomin = new JButton(OracleIcons.getIcon("zoomin.png"));
			zoomin.setToolTipText("Zoom In");
			zoomin.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					zoomIn();
				}
			});
			// ZOOM OUT
			JButton zoomout = new JButton(OracleIcons.getIcon("zoomout.png"));
			zoomout.setToolTipText("Zoom Out");
			zoomout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					zoomOut();
				}
			});
			// FIT TO WINDOW
			JButton fitScreen = new JButton(OracleIcons.getIcon("fitToWindowSize.png"));
			fitScreen.setToolTipText("Fit to page");
			fitScreen.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fitGraph();
				}
			});
			// HIERARCHICAL LAYOUT
			JButton hLayout = new JButton(OracleIcons.getIcon("ancestor.png"));
			hLayout.setToolTipText("Hierarchical layout");
			hLayout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					hierarchicalLayout();
				}
			});
			// ORGANIC LAYOUT
			JButton oLayout = new JButton(OracleIcons.getIcon("accessors.png"));
			oLayout.setToolTipText("Organic layout");
			oLayout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					organicLayout();
				}
			});
			// CIRCLE LAYOUT
			JButton cLayout = new JButton(OracleIcons.getIcon("bmj_layout_grid.png"));
			cLayout.setToolTipText("Circle layout");
			cLayout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					circleLayout();
				}
			});
			
			// adding buttons to tool bar
			toolBar.add(zoomin);
			toolBar.add(zoomout);
			toolBar.add(fitScreen);
			
			toolBar.add(hLayout);
			toolBar.add(oLayout);
			toolBar.add(cLayout);
			
		} catch (Exception exc) {
			System.err.println(exc);
		}
		return toolBar;
	}
	
	/* 
	 * Return a resized RESOURCE size
	 */
	private int resizeResource(String resource) {
		// Ten units per character plus ten, never below 110: a 5-character label gives 60, raised
		// to 110, and a 20-character label gives 210; null gives 110.
		int size = 10;
		if (resource != null) {
			size = size * resource.length();
			size = size + 10;
		}
		if (size < 110) {
			size = 110;
		}
		return size;
	}	
	/* 
	 * Resize LITERAL cell size
	 */
	private int resizeCellSize(String resource) {
		// Eight per character; above 100 the size becomes (size/100)*15+10 with integer division,
		// then is raised to at least 100. A 30-character literal gives 240, then 40, then 100;
		// growth starts only at 75 characters (600 becomes 100), and 100 characters give 800, then
		// 130. The result is used as both width and height.
		int size = 8; // small font size is 8
		if (resource != null) {
			size = size * resource.length();
		}
		if (size > 100) {
			size = (size / 100) * 15; // scale
			size = size + 10; // build up
		}
		if (size < 100) {
			size = 100;
		}
		return size;
	}	
	/*
	 * Return a shorten name for the resource
	 */
	private String shortResource(String s) {
		String shortResource = s;

        // remove < and >
        if (s.startsWith("<")) {
            // Drops the first and last characters, expecting the closing '>'.
            shortResource = s.substring(1, s.length()-1);
        }

        // check the HashMap first to avoid processing
        if (rNodes.containsKey(shortResource)) {
			return rNodes.get(shortResource);
		}
				
		int shortResourceIndex = -1;
		int shortResourceIndex1 = -1;
		int shortResourceIndex2 = -1;
		int endIndex = -1;
		
		shortResourceIndex = shortResource.lastIndexOf('/');
		shortResourceIndex1 = shortResource.lastIndexOf('#');
		shortResourceIndex2 = shortResource.lastIndexOf(':');
		endIndex = shortResourceIndex;
		if (shortResourceIndex1 > endIndex) {
			endIndex = shortResourceIndex1;
		}
		if (shortResourceIndex2 > endIndex) {
			endIndex = shortResourceIndex2;
		}
		if (endIndex < 0) {
			// With no separator the string is returned unchanged and is not cached.
			return shortResource;
		}
		rNodes.put(shortResource,"..."+shortResource.substring(endIndex));
		return rNodes.get(shortResource);
	}
	
	
	/*
	 * Add to the graph the vertices and edges for the triples, using shortened
	 * resource names and generated labels for blank nodes
	 */
	private void mapVerticesAndEdges(mxGraph graph) {
		// add the triples to the graph as cells
		Object parent = graph.getDefaultParent();
		
		// Terms 0, 1 and 2 of each triple are the subject, predicate and object.
		for (RDFStatement triple : triples) {
			
			Object v0 = null;
			Object v1 = null;
			Object e1 = null;
			
			String label = null;
			String rdf_subject = null;
			String rdf_object = null;
			String style = null;
			int cell_size = 0;
		/*
		 * Processing SUBJECT of the triple
		 */
			if (!vertices.containsKey(triple.getRDFTerms()[0])) {

			/*
			 * If the URI/name of the subject starts with _ (blank node) then use a generated
			 * label as cell name, for better visualization  
			 */	
				style = "shape=ellipse;whiteSpace=wrap";
				// Blank nodes (terms starting with "_") get a fixed 60x60 white ellipse; other
				// subjects get a 30-high ellipse whose width comes from resizeResource. Every cell
				// starts at (20,20) and is positioned by the layout that runs afterwards.
				if (triple.getRDFTerms()[0].startsWith("_")) {
					style = "shape=ellipse;whiteSpace=wrap;fillColor=white";
					rdf_subject = triple.getRDFTerms()[0];
					// The number is bNodes.size() taken before this node is added.
					label = "_:BN"+bNodes.size();
					if (bNodes.containsKey(rdf_subject)) {
						label = bNodes.get(rdf_subject);
					} else {
						bNodes.put(rdf_subject,label);
					}
					v0 = graph.insertVertex(parent, null, label, 20, 20, 60, 60, style);  
					vertices.put(triple.getRDFTerms()[0], v0);
				} else {
					// The prefix-shortened form also passes through shortResource, so "ex:name" is
					// shown as "...:name".
					label = shortResource(RDFPrefixManager.shortenURI(triple.getRDFTerms()[0], short_uris));
					v0 = graph.insertVertex(parent, null, label, 20, 20, resizeResource(label), 30, style);
					vertices.put(triple.getRDFTerms()[0], v0);			
				}				
			} else {
				v0 = vertices.get(triple.getRDFTerms()[0]);
			}


		/*
		 * Processing OBJECT of the triple
		 */
			if (!vertices.containsKey(triple.getRDFTerms()[2])) {
				style = "shape=ellipse;whiteSpace=wrap";
				// test if LITERAL node to adjust the rectangle size
				if (triple.getRDFTerms()[2].startsWith("\"")) { 
					cell_size = resizeCellSize(triple.getRDFTerms()[2]);			
					v1 = graph.insertVertex(parent, null, RDFPrefixManager.shortenURI(triple.getRDFTerms()[2], short_uris), 20, 20, cell_size, cell_size, "whiteSpace=wrap;fillColor=lightgray");
					vertices.put(triple.getRDFTerms()[2], v1);
				} else {
					if (triple.getRDFTerms()[2].startsWith("_")) {
						style = "shape=ellipse;whiteSpace=wrap;fillColor=white";
						rdf_object = triple.getRDFTerms()[2];
						label = "_:BN"+bNodes.size();
						if (bNodes.containsKey(rdf_object)) {
							label = bNodes.get(rdf_object);
						} else {
							bNodes.put(rdf_object,label);
						}
						v1 = graph.insertVertex(parent, null, label, 20, 20, 60, 60, style);
						vertices.put(triple.getRDFTerms()[2], v1);						
					} else {
						label = shortResource(RDFPrefixManager.shortenURI(triple.getRDFTerms()[2], short_uris));
						v1 = graph.insertVertex(parent, null, label, 20, 20, resizeResource(label), 30, style);
						vertices.put(triple.getRDFTerms()[2], v1);
					}
				}
			}  else {
				v1 = vertices.get(triple.getRDFTerms()[2]);
			}
			
		/*
		 * Processing edges for the vertices - edges are transformed into mxCell Objects that have a source and a
		 * target vertex
		 */		
			if (!edges.containsKey(triple.hashCode())) {
					// The edge label is the shortened predicate, which is not passed through
					// shortResource.
					e1 = graph.insertEdge(parent, null, RDFPrefixManager.shortenURI(triple.getRDFTerms()[1], short_uris), v0, v1);
					edges.put(triple.hashCode(), e1);
			}
		}
	}

}
