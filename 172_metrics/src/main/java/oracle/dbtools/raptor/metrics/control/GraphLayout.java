package oracle.dbtools.raptor.metrics.control;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * A graph layout implementation.
 */
public class GraphLayout<T, V extends LocatedVertex<T, V, E>, E extends LocatedEdge<T, V, E>>
        extends AbstractGraphLayout<T, V, E> {
    public GraphLayout(Graph<T, V, E> graph) {
        super(graph);
    }

    /**
     * Initialize the vertex levels and relative positions of the vertices.  The x-position is set to the level
     * and the y-value is the index of the vertex in the level sorted by vertex id.
     * @param levels    the list of layers of vertices.
     */
    @Override
    protected void initializeVertices(Graph<T, V, E> graph, List<List<V>> levels) {

        // Set the initial positions of each vertex in each level
        int level = 0;
        // Levels are assumed ordered from level 0 upward, so the list position is the level.
        for (ListIterator iterator = levels.listIterator(0); iterator.hasNext();) {
            List<V> levelVertices = (List<V>) iterator.next();

            // Sort the vertices at each level by their id's
            sortVerticesById(levelVertices);

            // Assign the position of the vertices at each level, put the x-position along the level
            // and the y-position to the index within the level
            double x = level;
            int y = 0;
            for (V vertex : levelVertices) {
                vertex.setX(x);
                vertex.setY(y++);
            }

            level++;
        }
    }

    /**
     * Move the list of vertices at the specified level towards the average y position of their predecessors
     * and successors.  Only a partial move with a relaxation factor (0 <= &alpha; <= 1) is performed.
     * @param vertices      the vertices in the level to modify the positions of.
     * @param levels        the list of layers of vertices in order where each successive layer is at the
     *                      next higher level.
     * @param relaxation    the relative size of step to relax the vertex position to.
     */
    @Override
    protected void relaxVertexLevel(List<V> vertices, Graph<T, V, E> graph, List<List<V>> levels, double relaxation) {
        for (V vertex : vertices) {

            // Calculate the average sum of the positions of the predecessors and successors of this vertex
            // weighted by the relative number of levels between the vertex and the neighbor
            int level = getModifiedLevel(vertex);
            int neighborLevel;
            double y = 0.0;
            double weightSum = 0.0;

            for (E edge : vertex.getInEdges()) {
                V source = edge.getSource();
                neighborLevel = getModifiedLevel(source);
                // Each neighbour's y is divided by how many levels away it is, so distant
                // neighbours pull less; the weight sum uses the same factors.
                y += source.getY() / (double) (level - neighborLevel);
                weightSum += 1.0 / (double) (level - neighborLevel);
            }
            for (E edge : vertex.getOutEdges()) {
                V dest = edge.getDest();
                neighborLevel = getModifiedLevel(dest);
                y += dest.getY() / (double) (neighborLevel - level);
                weightSum += 1.0 / (double) (neighborLevel - level);
            }

            // Vertices with no edges keep their position.
            if (weightSum > 0.0) {
                y /= weightSum;
                double oldY = vertex.getY();

                // Relaxation 1 jumps to the target and 0 leaves the vertex in place.
                vertex.setY(oldY + (y - oldY) * relaxation);
            }
        }
    }

    /**
     * Resolve any collisions between vertices at each level by shuffling the vertices so that the gap between
     * any two successive vertices at the same level is at least a minimum gap of a tenth of the overall y-range.
     * The vertices in each level are then shifted back so that their average y-position is unchanged.  Finally
     * all vertices are shifted so that the lowest y-position is 0, and the vertices at the first and last levels
     * are spaced by the minimum gap starting from 0.
     * @param levels    the list of layers of vertices.
     */
    @Override
    protected void resolveCollisions(Graph<T, V, E> graph, List<List<V>> levels) {
        // The minimum gap is a tenth of the current overall y-range, measured before any level is
        // changed.
        double minGap = getMinGap(graph.getVertices());

        for (ListIterator iterator = levels.listIterator(0); iterator.hasNext();) {
            List<V> levelVertices = (List<V>) iterator.next();

            // Iterate from the bottom of the level to the top making sure that the minimum gap between
            // vertices is at least minGap
            double origAverageY = getAverageY(levelVertices);
            double shift = 0.0;
            sortVerticesByY(levelVertices);
            int count = levelVertices.size();

            // Walks from the highest y downward, with each shortfall pushing all lower vertices
            // down by the accumulated shift.
            for (int i = count - 1; i > 0; i--) {
                V vertex1 = levelVertices.get(i);
                V vertex2 = levelVertices.get(i - 1);

                // If the gap between successive vertices is not minimal then calculate a shift
                // amount based on this deficiency and adjust the y-position of the second vertex
                double gap = vertex1.getY() - (vertex2.getY() + shift);
                if (gap < minGap) {
                    // Shift only grows more negative, so vertices are only pushed down, never
                    // pulled up.
                    shift = shift + gap - minGap;
                }
                double newY = vertex2.getY() + shift;
                vertex2.setY(newY);
            }

            // Shift the average of the vertices at this level back by a constant amount to prevent long moves
            // due to a series of higher original vertex positions squeezed by lower original vertex posiions
            // in the level
            double deltaY = origAverageY - getAverageY(levelVertices);
            for (V vertex : levelVertices) {
                vertex.setY(vertex.getY() + deltaY);
            }
        }

        // Determine the minimum y-value across all levels
        double minY = Double.MAX_VALUE;
        for (V vertex : graph.getVertices()) {
            double y = vertex.getY();
            if (y < minY) {
                minY = y;
            }
        }

        // Shift all the vertices so that the minimum y-position is 0
        for (V vertex : graph.getVertices()) {
            vertex.setY(vertex.getY() - minY);
        }

        // Space the vertices at the first and last levels by the minimum gap starting from 0
        double y = 0.0;
        // The first and last levels are respaced evenly from 0, ignoring their relaxed positions.
        for (V vertex : levels.get(0)) {
            vertex.setY(y);
            y += minGap;
        }

        y = 0.0;
        for (V vertex : levels.get(levels.size() - 1)) {
            vertex.setY(y);
            y += minGap;
        }
    }

    /**
     * Normalize the vertex positions.  All y-values are recalculated so that the minimum y-position is 0 and the
     * maximum y-position is 1, while maintaining an order-preserving mapping of the old positions onto the new
     * positions.  In addition the x-position is set to the level relative to the maximum level.
     * @param levels    the list of layers of vertices.
     */
    @Override
    protected void normalize(Graph<T, V, E> graph, List<List<V>> levels) {
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        // Determinte the minimum and maximum y-values across all levels
        for (V vertex : graph.getVertices()) {
            double y1 = vertex.getY();
            double y2 = vertex.getY();
            if (y1 < minY) {
                minY = y1;
            }
            if (y2 > maxY) {
                maxY = y2;
            }
        }
        // If all y-values are equal every vertex is placed at y 0.
        double vFactor = (maxY > minY) ? 1.0 / (maxY - minY) : 0.0;
        // With a single level every vertex is placed at x 0.
        double uFactor = (levels.size() > 1) ? 1.0 / (double) (levels.size() - 1) : 0.0;

        // Move the vertices so that their positions are within the range [0, 1] x [0, 1]
        for (V vertex : graph.getVertices()) {
            vertex.setY((vertex.getY() - minY) * vFactor);
            vertex.setX(getModifiedLevel(vertex) * uFactor);
        }
    }

    private double getMinGap(Collection<V> vertices) {

        // Determine the minimum and maximum y-values across all levels
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (V vertex : vertices) {
            double y1 = vertex.getY();
            double y2 = vertex.getY();
            if (y1 < minY) {
                minY = y1;
            }
            if (y2 > maxY) {
                maxY = y2;
            }
        }

        // For example, y from 0 to 5 gives a minimum gap of 0.5.
        return (maxY - minY) / 10.0;
    }

    private double getAverageY(List<V> levelVertices) {
        double total = 0.0;
        double count = 0.0;

        for (V vertex : levelVertices) {
            total += vertex.getY();
            count += 1.0;
        }

        return total / count;
    }

    private void sortVerticesById(List<V> levelVertices) {
        // Never returns 0, so equal ids compare inconsistently; ids are expected to be unique.
        Collections.sort(levelVertices, (vertex1, vertex2) -> (vertex2.getId() > vertex1.getId()) ? -1 : 1);
    }

    private void sortVerticesByY(List<V> levelVertices) {
        Collections.sort(levelVertices, (vertex1, vertex2) -> Double.compare(vertex1.getY(), vertex2.getY()));
    }
}
