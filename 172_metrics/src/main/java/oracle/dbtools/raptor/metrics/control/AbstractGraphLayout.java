package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Basic implementation of Layout interface for a graph.
 * Vertices are grouped by level (column) and relaxed level by level with a decreasing force,
 * collisions between vertices being resolved after each relaxation pass.
 */
public abstract class AbstractGraphLayout<
		T,
		V extends LocatedVertex<T, V, E>,
		E extends LocatedEdge<T, V, E>
		> implements Layout<T, Graph<T, V, E>, V, E> {

	/**
	 * Model for the layout
	 */
	private final Graph<T, V, E> graph;

	/**
	 * The set of vertices for each level (column) of the graph.
	 * For intermediate layout purposes, vertices with no successors are put in the last column.
	 */
	private List<List<V>> verticesByLevel;

	/**
	 * The current force for the algorithm.
	 */
	private double alpha;

	/**
	 * The number of iterations the algorithm makes after you called run().
	 * See setMaxIterations() for details.
	 */
	private int maxIterations = 50;

	/**
	 * The rate the force decreases between each iteration.
	 * The force is set back to 1 when reset() reinitializes the layout.
	 */
	private double alphaFactor = 0.95;

	/**
	 * Constructs the layout for the given model.
	 *
	 * @param graph the model
	 */
	public AbstractGraphLayout(Graph<T, V, E> graph) {
		this.graph = graph;
	}

	@Override
	public Graph<T, V, E> getGraph() {
		return graph;
	}

	/**
	 * This method runs iterations of the algorithm to find the optimal vertices position.
	 *
	 * It first calls reset(), then runs maxIterations iterations, each one alternating phases of
	 * forces application and overlapped vertices resolution (with calls to resolveCollisions()),
	 * and finally ensures the vertices stay within bounds.
	 */
	@Override
	public void run() {
		// The force is set back to 1 here, so every run starts from full force.
		reset();
		for (int i = 0; i < maxIterations; i++) {
			apply();
		}
		// Bounds are enforced once after the whole loop, unlike iterate(), which normalizes after
		// every single pass.
		normalize(graph, verticesByLevel);
	}

	/**
	 * Returns the maximum number of iterations for the run method.
	 *
	 * @return the maximum number of iterations
	 */
	public int getMaxIterations() {
		return maxIterations;
	}

	/**
	 * This method defines the number of iterations for the run method.
	 *
	 * @param maxIterations the number of iterations
	 */
	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}

	/**
	 * Returns the factor that will be used to compute the force expression at each iteration.
	 *
	 * @return the force factor
	 */
	public double getAlphaFactor() {
		return alphaFactor;
	}

	/**
	 * This method defines the factor that will be used to compute the force expression at each iteration.
	 * For each iteration i, the force is pow(alphaFactor, i - 1).
	 * The default value is 0.95.
	 *
	 * @param alphaFactor the force factor
	 */
	public void setAlphaFactor(double alphaFactor) {
		this.alphaFactor = alphaFactor;
	}

	/**
	 * Initializes the layout for its first use or modifies it's settings:
	 * when you modify the intervals that will be used, or when the model changes, you should call this method
	 * before using iterate() to ensure the algorithm can work properly.
	 * You also really need to call this method before the first use of the layout.
	 * run() calls it implicitly.
	 */
	public void reset() {
		// Every call rebuilds the level matrix from the current model and sets the force back to 1.
		verticesByLevel = getVerticesByLevel();
		// Initialize the algorithm: alpha at 1
		alpha = 1;
		initializeVertices(graph, verticesByLevel);
		// Initial positions may overlap, so collisions are resolved before the first
		// relaxation pass.
		resolveCollisions(graph, verticesByLevel);

		// We ensure everything is within bounds, even before the first iteration:
		normalize(graph, verticesByLevel);
	}

	/**
	 * This method runs an iteration of the algorithm to try to find the optimal vertices position.
	 * It first applies the force to vertices with a call to apply(), then ensures the vertices
	 * stay within bounds with a call to normalize().
	 */
	public void iterate() {

		// reset() must have been called first; otherwise verticesByLevel is still null.
		apply();

		normalize(graph, verticesByLevel);
	}

	/**
	 * This method applies the forces to the vertices for an iteration of the algorithm.
	 */
	private void apply() {

		// Each sweep relaxes every column in turn. Collisions are resolved after each sweep, so
		// the opposite sweep starts from non-overlapping positions.
		relaxRightToLeft();
		resolveCollisions(graph, verticesByLevel);
		relaxLeftToRight();
		resolveCollisions(graph, verticesByLevel);

		// The force decays geometrically. With the default 0.95, alpha is about 0.077 after 50
		// iterations (0.95^50).
		alpha *= alphaFactor;
	}

	/**
	 * Applies the relax forces from left to right.
	 */
	private void relaxLeftToRight() {
		ListIterator<List<V>> iter = verticesByLevel.listIterator(0);
		while (iter.hasNext()) {
			relaxVertexLevel(iter.next(), graph, verticesByLevel, alpha);
		}
	}

	/**
	 * Applies the relax forces from right to left.
	 */
	private void relaxRightToLeft() {
		ListIterator<List<V>> iter = verticesByLevel.listIterator(verticesByLevel.size());
		while (iter.hasPrevious()) {
			relaxVertexLevel(iter.previous(), graph, verticesByLevel, alpha);
		}
	}

	/**
	 * Initializes the vertices positions right before the first iteration of the algorithm.
	 *
	 * @param model the model for the layout
	 * @param verticesByLevel the set of vertices at each level (column)
	 */
	protected abstract void initializeVertices(Graph<T, V, E> model,
			List<List<V>> verticesByLevel);

	/**
	 * Applies the force to each vertex for the level.
	 *
	 * @param column the column to relax
	 * @param model the model for the layout
	 * @param verticesByLevel the set of vertices at each level (column)
	 * @param alpha the alpha factor for these current iteration
	 */
	protected abstract void relaxVertexLevel(List<V> column,
			Graph<T, V, E> model, List<List<V>> verticesByLevel, double alpha);

	/**
	 * Detects and resolves collisions between vertices.
	 *
	 * @param model the model for the layout
	 * @param verticesByLevel the set of vertices at each level (column)
	 */
	protected abstract void resolveCollisions(Graph<T, V, E> model,
			List<List<V>> verticesByLevel);

	/**
	 * Ensures the graph vertices stay within bounds.
	 *
	 * @param model the model for the layout
	 * @param verticesByLevel the set of vertices at each level (column)
	 */
	protected abstract void normalize(Graph<T, V, E> model,
			List<List<V>> verticesByLevel);

	/**
	 * Returns the level of a vertex for this layout:
	 * all vertices with no successors are placed in the last column.
	 *
	 * @param vertex the vertex to get the level from
	 * @return the level of the vertex for our layout assumptions
	 */
	protected int getModifiedLevel(V vertex) {
		// Leaves are pushed to the maximum level so they line up in the last column. Any level
		// outside 0..max makes the caller's get() throw.
		return vertex.getSuccessorCount() == 0 ? graph.getMaxVertexLevel() : vertex.getLevel();
	}

	private List<List<V>> getVerticesByLevel() {
		// From the model vertices, we compute an ordered matrix containing the vertices for each level (column)
		int maxVertexLevel = graph.getMaxVertexLevel();
		// There is one list per level from 0 to max inclusive; a max level of 3 gives 4 columns,
		// even if some stay empty.
		List<List<V>> verticesByLevel = new ArrayList<>(maxVertexLevel + 1);
		for (int i = 0; i <= maxVertexLevel; i++) {
			verticesByLevel.add(new ArrayList<V>());
		}

		for (V vertex : graph.getVertices()) {
			// Within a column, vertices keep the iteration order of graph.getVertices().
			verticesByLevel.get(getModifiedLevel(vertex)).add(vertex);
		}
		return verticesByLevel;
	}
}
