package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.CubicCurve;
import javafx.scene.shape.Ellipse;
import javafx.scene.transform.Rotate;

/**
 * Basic implementation of a graph control to display a Tree graph.
 * This class imposes the style of the tree.
 * It supports both root and internal vertices collapsing and expanding.
 */
public abstract class AbstractTreeControl<
		T,
		G extends Tree<T, V, E>,
		V extends ExpandableVertex<T, V, E>,
		E extends ExpandableEdge<T, V, E>
		> extends AbstractGraphControl<T, G, V, E, BezierCurveComponent> {

	/**
	 * This pseudo-class is set only on non-leaf vertices that are collapsed.
	 */
	private final PseudoClass contractedVertexClass = PseudoClass.getPseudoClass("contractedVertex");

	/**
	 * Constructs the control using the given layout algorithm.
	 *
	 * @param layout the layout algorithm
	 */
	public AbstractTreeControl(Layout<T, G, V, E> layout) {
		super(layout);
	}

	/**
	 * This method must compute the physical bounds of this control based on the width and height it receives on layout call.
	 * This method is called on <code>layoutUIModel()</code> call, to compute the bounds retrieved
	 * by <code>getPhysicalBounds()</code> later.
	 * <br>If you do not need any precise size for your control, just return
	 * <code>new Rectangle2D(0, 0, width, height)</code>.
	 *
	 * @param width the current width (if resized)
	 * @param height the current height (if resized)
	 * @return the computed bounds for the control
	 */
	protected abstract Rectangle2D computeBounds(double width, double height);

	/**
	 * This method must compute the Bezier control points for one of the graph edges.
	 * It is called during method <code>layoutUIModel()</code> call.
	 *
	 * @param uiEdge the edge to compute the control points for
	 * @return the control points to draw the Bezier curve for this edge
	 */
	protected abstract AbstractTreeControl<T, G, V, E>.BezierControlPoints computeBezierControlPoints(UIEdge uiEdge);

	/**
	 * This method must compute and return the position of the display of one of the graph vertices.
	 * It is called during method <code>layoutUIModel()</code> call.
	 *
	 * @param uiVertex the vertex to compute the display position for
	 * @return the position and angle of the display for this vertex
	 */
	protected abstract AbstractTreeControl<T, G, V, E>.VertexDisplayGeometry computeVertexDisplayGeometry(UIVertex uiVertex);

	@Override
	protected AreaComponent createDefaultVertexRepresentation(V vertex) {
		Ellipse ellipse = new Ellipse(10, 10);
		ellipse.getStyleClass().setAll("tree-vertex");

		// Look for a specific class defined for the vertex:
		String vertexStyleClass = vertex.getStyleClass();
		if (vertexStyleClass != null && !vertexStyleClass.isEmpty()) {
			ellipse.getStyleClass().add(vertexStyleClass);
		}
		return new EllipseComponent(ellipse);
	}

	@Override
	protected AreaComponent createDefaultVertexDisplay(V vertex, double width) {
		// Create the vertex display as a label limited to the given width
		RegionComponent vertexLabel = null;
		String vertexDisplay = vertex.getLabel();
		if (vertexDisplay != null) {
			Label label = new LongLabel(vertexDisplay);
			label.setMaxWidth(width);
			label.setAlignment(Pos.BOTTOM_LEFT);
			// Style the UI vertex:
			label.getStyleClass().setAll("tree-label");
			// Look for a specific class defined for the vertex:
			String vertexStyleClass = vertex.getStyleClass();
			if (vertexStyleClass != null && !vertexStyleClass.isEmpty()) {
				label.getStyleClass().add(vertexStyleClass);
			}
			vertexLabel = new RegionComponent(label);
		}
		return vertexLabel;
	}

	@Override
	protected BezierCurveComponent createEdgeRepresentation(E edge) {
		CubicCurve curve = new CubicCurve();
		curve.getStyleClass().setAll("tree-edge");

		// Look for a specific class defined for the edge:
		String edgeStyleClass = edge.getStyleClass();
		if (edgeStyleClass != null && !edgeStyleClass.isEmpty()) {
			curve.getStyleClass().add(edgeStyleClass);
		}
		return new BezierCurveComponent(curve);
	}

	@Override
	protected void onCreateVertexRepresentation(V vertex,
			AreaComponent representation) {

		final Node uiVertex = representation.getNode();

		// Vertex types:
		if (vertex.isLeaf()) {
			uiVertex.getStyleClass().add("leaf");
		} else {
			uiVertex.getStyleClass().add("internal");
		}
		if (vertex.isRoot()) {
			uiVertex.getStyleClass().add("root");
		}

		updateVertexUIPseudoClass(vertex, representation);

		// Create event handler for vertex contraction/expansion:
		uiVertex.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
			if (evt.getButton() == MouseButton.PRIMARY
					&& evt.getClickCount() == 1) {
				// The pseudo-class is updated before updateUIModel() so the new style matches the
				// toggled state when the view refreshes.
				vertex.setExpanded(!vertex.isExpanded());

				updateVertexUIPseudoClass(vertex, representation);

				updateUIModel();

				// Only a single primary click toggles the vertex, and the click is consumed so
				// enclosing nodes do not also handle it.
				evt.consume();
			}
		});
	}

	@Override
	protected Collection<V> getVisibleVertices() {
		Tree<T, V, E> model = getGraph();
		Collection<V> visibleVertices = new ArrayList<>();
		// Add all recursive visible children:
		V root = model.getRoot();
		// The root is always visible even when collapsed; an empty tree yields an empty
		// collection.
		if (root != null) {
			visibleVertices.add(root);
			addVisibleVertices(root, visibleVertices);
		}
		return visibleVertices;
	}

	@Override
	protected Collection<E> getVisibleEdges() {
		Tree<T, V, E> model = getGraph();
		Collection<E> visibleEdges = new ArrayList<>();
		V root = model.getRoot();
		if (root != null) {
			// Only edges below expanded vertices are visible; the root itself has no incoming edge
			// to add.
			addVisibleEdges(root, visibleEdges);
		}
		return visibleEdges;
	}

	@Override
	protected boolean isAnimated() {
		return true;
	}

	@Override
	protected boolean isVertexDraggable() {
		return false;
	}

	@Override
	protected void layoutUIModel(double width, double height) {
		setPhysicalBounds(computeBounds(width, height));

		// Relocate recursively the vertices and edges: starting with all the children
		V root = getGraph().getRoot();
		if (root != null) {
			// The root acts as its own anchor, with -1 meaning the anchor has no physical position
			// yet.
			layoutBranchUI(root, -1, -1, root);
		}
	}

	/**
	 * Lays out a vertex, then its out edges and their subtrees, depth first. The anchor is the
	 * nearest NOMINAL ancestor. NEW edges and vertices start at the anchor center and then move to
	 * their target. REMOVED ones are collapsed onto the anchor position.
	 */
	private void layoutBranchUI(
			V anchorVertex, double anchorX, double anchorY,
			V vertex) {
		UIVertex uiVertex = getUIVertex(vertex);
		if (uiVertex != null) {

			UIStatus uiVertexStatus = uiVertex.getStatus();
			AreaComponent uiVertexRepresentation = uiVertex.getRepresentation();
			AreaComponent uiVertexDisplay = uiVertex.getDisplay();

			// Position stays -1 (no position) while the vertex is being removed
			double uiVertexX = -1,
					uiVertexY = -1;
			// If the vertex has a position, we use it as the anchor position for its successors:
			if (uiVertexStatus != UIStatus.REMOVED) {
				uiVertexX = getPhysicalX(vertex.getX());
				uiVertexY = getPhysicalY(vertex.getY());
				// Pass this vertex as the vertex whose position should be the anchor, when the new vertex is really part of the model:
				if (uiVertexStatus == UIStatus.NOMINAL) {
					// Only NOMINAL vertices become anchors. A NEW vertex passes its own anchor
					// down, so a whole newly expanded branch grows out of the last settled vertex.
					anchorVertex = vertex;
					anchorX = uiVertexX;
					anchorY = uiVertexY;
				}
			}

			// Get the center of the anchor vertex to use as a root for new edges and vertices:
			AreaComponent anchorRepresentation = getUIVertex(anchorVertex).getRepresentation();
			double anchorCenterX = anchorRepresentation.getCenterX(), anchorCenterY = anchorRepresentation.getCenterY();

			// Lay out this vertex out edges, then the branches of their destination vertices:
			for (E edge : sortEdgesByDestY(vertex.getOutEdges())) {
				UIEdge uiEdge = getUIEdge(edge);
				if (uiEdge != null) {
					UIStatus edgeState = uiEdge.getStatus();
					BezierCurveComponent curveComponent = uiEdge.getRepresentation();
					AreaComponent uiEdgeDisplay = uiEdge.getDisplay();

					// When a new edge has been created, we move it at the anchor center first:
					if (edgeState != UIStatus.REMOVED) {
						// The curve is first placed at the anchor center with move(), so the later
						// target coordinates make it grow from there instead of from its default
						// position.
						if (edgeState == UIStatus.NEW) {
							curveComponent.setStartX(anchorCenterX);
							curveComponent.setStartY(anchorCenterY);
							curveComponent.setEndX(anchorCenterX);
							curveComponent.setEndY(anchorCenterY);
							curveComponent.setControlX1(anchorCenterX);
							curveComponent.setControlY1(anchorCenterY);
							curveComponent.setControlX2(anchorCenterX);
							curveComponent.setControlY2(anchorCenterY);
							curveComponent.move();

							if (uiEdgeDisplay != null) {
								uiEdgeDisplay.setCenterX(anchorCenterX);
								uiEdgeDisplay.setCenterY(anchorCenterY);
								uiEdgeDisplay.move();
							}
						}

						double edgeStartX = getPhysicalX(edge.getSource().getX()),
								edgeStartY = getPhysicalY(edge.getSource().getY()),
								edgeEndX = getPhysicalX(edge.getDest().getX()),
								edgeEndY = getPhysicalY(edge.getDest().getY());
						BezierControlPoints controlPoints = computeBezierControlPoints(uiEdge);

						curveComponent.setStartX(edgeStartX);
						curveComponent.setStartY(edgeStartY);
						curveComponent.setEndX(edgeEndX);
						curveComponent.setEndY(edgeEndY);
						curveComponent.setControlX1(controlPoints.x1);
						curveComponent.setControlY1(controlPoints.y1);
						curveComponent.setControlX2(controlPoints.x2);
						curveComponent.setControlY2(controlPoints.y2);

						if (uiEdgeDisplay != null) {
							// The edge display sits at the midpoint of the edge; for example, x
							// from 10 to 30 centers it at 20.
							uiEdgeDisplay.setCenterX((edgeStartX + edgeEndX) * 0.5);
							uiEdgeDisplay.setCenterY((edgeStartY + edgeEndY) * 0.5);
						}
					} else {
						curveComponent.setStartX(anchorX);
						curveComponent.setStartY(anchorY);
						curveComponent.setEndX(anchorX);
						curveComponent.setEndY(anchorY);
						curveComponent.setControlX1(anchorX);
						curveComponent.setControlY1(anchorY);
						curveComponent.setControlX2(anchorX);
						curveComponent.setControlY2(anchorY);
						if (uiEdgeDisplay != null) {
							uiEdgeDisplay.setCenterX(anchorX);
							uiEdgeDisplay.setCenterY(anchorY);
						}
					}
				}
				// The subtree is laid out even when the edge has no UI edge, so descendants are
				// still positioned.
				layoutBranchUI(anchorVertex, anchorX, anchorY, edge.getDest());
			}

			// Finalize the creation/move of the vertex:
			if (uiVertexStatus != UIStatus.REMOVED) {
				// Move the vertex at the anchor center when it has just been created:
				if (uiVertexStatus == UIStatus.NEW) {
					// A new vertex is placed at the anchor center with move() first, so the move
					// that follows makes it travel out from there.
					uiVertexRepresentation.setCenterX(anchorCenterX);
					uiVertexRepresentation.setCenterY(anchorCenterY);
					uiVertexRepresentation.move();

					if (uiVertexDisplay != null) {
						uiVertexDisplay.setCenterX(anchorCenterX);
						uiVertexDisplay.setCenterY(anchorCenterY);
						uiVertexDisplay.move();
					}
				}

				uiVertexRepresentation.setCenterX(uiVertexX);
				uiVertexRepresentation.setCenterY(uiVertexY);

				if (uiVertexDisplay != null) {
					VertexDisplayGeometry geometry = computeVertexDisplayGeometry(uiVertex);

					Node uiVertexDisplayNode = uiVertexDisplay.getNode();
					// The angle is in radians and is converted to degrees, with rotation about the
					// display's center. A zero angle clears any rotation left from an earlier
					// layout.
					if (geometry.angle == 0) {
						uiVertexDisplayNode.getTransforms().clear();
					} else {
						uiVertexDisplayNode.getTransforms().setAll(new Rotate(Math.toDegrees(geometry.angle), 0.5 * uiVertexDisplay.getWidth(), 0.5 * uiVertexDisplay.getHeight()));
					}
					uiVertexDisplay.setCenterX(geometry.x);
					uiVertexDisplay.setCenterY(geometry.y);
				}
			} else {
				// Move the vertex at the anchor position when it is being removed:
				uiVertexRepresentation.setCenterX(anchorX);
				uiVertexRepresentation.setCenterY(anchorY);

				if (uiVertexDisplay != null) {
					uiVertexDisplay.setCenterX(anchorX);
					uiVertexDisplay.setCenterY(anchorY);
				}
			}
		}
	}

	private void addVisibleVertices(V vertex, Collection<V> visibleVertices) {
		// Add all children if the vertex is expanded:
		if (vertex.isExpanded()) {
			// Collected depth first in preorder, stopping below any collapsed vertex.
			for (V successor : vertex.getSuccessors()) {
				visibleVertices.add(successor);
				addVisibleVertices(successor, visibleVertices);
			}
		}
	}

	private void addVisibleEdges(V vertex, Collection<E> visibleEdges) {
		// Add all children if the vertex is expanded:
		if (vertex.isExpanded()) {
			for (E edge : vertex.getOutEdges()) {
				visibleEdges.add(edge);
				addVisibleEdges(edge.getDest(), visibleEdges);
			}
		}
	}

	private void updateVertexUIPseudoClass(V vertex, AreaComponent vertexUI) {
		// Style the UI vertex:
		vertexUI.getNode().pseudoClassStateChanged(contractedVertexClass, !vertex.isLeaf() && !vertex.isExpanded());
	}

	private List<E> sortEdgesByDestY(Collection<E> entryEdges) {
		// Sort edges by descending Y of their destination vertices, descending id if the destination vertices are on the same Y:
		List<E> sortedEdges = new ArrayList<>(entryEdges);
		// Edges are sorted by descending destination Y, with descending id as the tie-break, so
		// branches are laid out from the highest Y down.
		Collections.sort(sortedEdges, (et1, et2) -> {
			if (et1.getDest().getY() == et2.getDest().getY()) {
				return et1.getId() > et2.getId() ? -1 : 1;
			}
			return et1.getDest().getY() > et2.getDest().getY() ? -1 : 1;
		});
		return sortedEdges;
	}

	protected class BezierControlPoints {
		/**
		 * These fields are read directly by layoutBranchUI in the enclosing class.
		 */
		private final double x1, y1, x2, y2;

		protected BezierControlPoints(double x1, double y1, double x2, double y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	protected class VertexDisplayGeometry {
		/**
		 * The angle is in radians; 0 means no rotation.
		 */
		private final double angle;
		private final double x;
		private final double y;

		protected VertexDisplayGeometry(double angle, double x, double y) {
			this.angle = angle;
			this.x = x;
			this.y = y;
		}
	}
}
