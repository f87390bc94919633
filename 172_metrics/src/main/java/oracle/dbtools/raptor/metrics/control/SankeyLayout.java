package oracle.dbtools.raptor.metrics.control;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Arranges a weighted graph as a sankey diagram by taking the graph level and 
 * weight into consideration.
 * 
 * <p> As all other {@link AbstractGraphLayout} implementations, the layout starts
 * with an initial configuration of the vertices which is then relaxed side by side
 * with a collision resolution technique (see literature on force based graph
 * drawings). Finally, the y-coordinates are normalized in the range [0,1], such 
 * that the highest point of the sankey reaches 1, while the lowest 
 * point reaches 0. Similarly for the x-coordinate we place vertices on a grid.
 */
public class SankeyLayout<T, V extends WeightedVertex<T, V, E>, E extends WeightedEdge<T, V, E>> 
    extends AbstractGraphLayout<T, V, E>  {
    
    /**
     * Creates a new {@link SankeyLayout} which is applied to the given graph
     * model.
     * 
     * @param graph the graph model to which this layout is applied.
     */
    public SankeyLayout(final Graph<T, V, E> graph) {
        super(graph);
    }
    
    @Override
    protected void initializeVertices(final Graph<T, V, E> graph, final List<List<V>> levels) {

        /**
         * Place vertices based on their weight, one level at a time.
         */
        int currentLevel = 0;
        final ListIterator<List<V>> levelIterator = levels.listIterator(0);
        while (levelIterator.hasNext()) {
            final List<V> vertices = levelIterator.next();
            sortVerticesByWeight(vertices);

            double offset = 0;
            double xpos = currentLevel;
            for (V vertex : vertices) {
                vertex.setX(xpos);
                vertex.setY(offset++);
                vertex.setHeight(vertex.getWeight());
            }
            ++currentLevel;
        }
    }

    @Override
    protected void relaxVertexLevel(final List<V> vertices, final Graph<T, V, E> graph, final List<List<V>> levels, final double strength) {
        for (V vertex : vertices) {
            final int vertexLevel1 = getModifiedLevel(vertex);
            double meanYPos = 0;
            double sumWeights = 0;
            for (E edge : vertex.getInEdges()) {

                final double weight = edge.getWeight();
                final V other = edge.getSource();
                final int vertexLevel2 = getModifiedLevel(other);
                
                meanYPos += other.getY() * weight / (vertexLevel1 - vertexLevel2);
                sumWeights += weight / (vertexLevel1 - vertexLevel2);
            }
            for (E edge : vertex.getOutEdges()) {
                final double weight = edge.getWeight();
                final V other = edge.getDest();
                final int vertexLevel2 = getModifiedLevel(other);
                
                meanYPos += other.getY() * weight / (vertexLevel2 - vertexLevel1);
                sumWeights += weight / (vertexLevel2 - vertexLevel1);
            }

            if (sumWeights > 0) {
                meanYPos /= sumWeights;
                final double ypos = vertex.getY();
                vertex.setY(ypos + strength * (meanYPos - ypos)); 
            }
        }
    }

    @Override
    protected void resolveCollisions(final Graph<T, V, E> graph, final List<List<V>> levels) {
        final double offset = this.getMinGap(graph.getVertices());
        final ListIterator<List<V>> levelIterator = levels.listIterator(0);
        while (levelIterator.hasNext()) {
            final List<V> vertices = levelIterator.next();
            final double wantedAverage = getAverageY(vertices);

            sortVerticesByLowestPoint(vertices);

            double correctionOffset = 0.0;
            final int numberVertices = vertices.size();
            for (int i=numberVertices - 1; i>0; --i) {
                final V vertex1 = vertices.get(i);
                final V vertex2 = vertices.get(i-1);
                final double winGap = (vertex1.getY() - 0.5 * vertex1.getHeight()) 
                    - (vertex2.getY() + 0.5 * vertex2.getHeight() + correctionOffset);
                
                if(winGap < offset) {
                    correctionOffset += (winGap - offset);
                }

                vertex2.setY(vertex2.getY() + correctionOffset);
            }

            final double actualAverage = getAverageY(vertices);
            final double shift = wantedAverage - actualAverage;               
            for (V vertex : vertices) {
                vertex.setY(vertex.getY() + shift);
            }
        }

        /**
         * Ensure that no vertex has a negative lower bound.
         */
        double min = Double.MAX_VALUE;
        for (V vertex : graph.getVertices()) {
            final double lower = vertex.getY() - 0.5 * vertex.getHeight();
            if (lower < min) {
                min = lower;
            }
        }
        for (V vertex : graph.getVertices()) {
        	vertex.setY(vertex.getY() - min);
        }
        
        /**
         * Ensure that extreme levels (0 and n) form a sankey.
         */
        if (levels.size() > 0) {
            double y = 0;
            for (V vertex : levels.get(0)) {
                vertex.setY(y + 0.5 * vertex.getHeight());
                y += vertex.getHeight() + offset;
            }
            y = 0;
            final List<V> last = levels.get(levels.size() - 1);
            for (V vertex : last) {
                vertex.setY(y + 0.5 * vertex.getHeight());
                y += vertex.getHeight() + offset;
            }
        }
       
    }

    @Override
    protected void normalize(final Graph<T, V, E> graph, final List<List<V>> levels) {
        
        double maxY = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        
        /**
         * Compute minimum/maximum y-coordinate.
         */
        for (V vertex : graph.getVertices()) {
            double ypos = vertex.getY();
            double half = 0.5 * vertex.getHeight();
            
            double bottom = ypos - half;
            double top = ypos + half;
            
            if (bottom < minY) {
                minY = bottom;
            }
            if (top > maxY) {
                maxY = top;
            }
        }
        
        /**
         *  Normalize y-coordinates and place vertices on a grid on the x-coordinate.
         */
        double scale = 1 / (maxY - minY);
        double xscale = levels.size() > 1 ? 1 / (double)(levels.size() - 1) : 0;
        for (V vertex : graph.getVertices()) {
          vertex.setY(scale * (vertex.getY() - minY));
          vertex.setX(xscale * getModifiedLevel(vertex));
          vertex.setHeight(vertex.getHeight() * scale);
        }
    }
    
    /**
     * Returns the minimum gap between two vertices of a column in this sankey.
     * 
     * @param vertices a collection containing all vertices of the sankey.
     * @return the average vertex height divided by 1.5.
     */
    private double getMinGap(final Collection<V> vertices) {
        double totalHeight = 0;
        for (V vertex : vertices) {
            totalHeight += vertex.getHeight();
        }
        return totalHeight / vertices.size() / 1.5;
    }
  
    /**
     * Returns the height-weighted average of the y-coordinates of the given
     * vertices.
     * 
     * @param vertices the vertices of a sankey column.
     * @return the weighted average of the points which represent the sankey vertices.
     */
    private double getAverageY(final List<V> vertices) {
        double weightedAverage = 0;
        double totalWeight = 0;
        for (V vertex : vertices) {
            weightedAverage += vertex.getY() * vertex.getHeight();
            totalWeight += vertex.getHeight();
        }
        
        return weightedAverage / totalWeight;
    }
    
    /**
     * Sorts vertices based on their weight.
     * 
     * @param vertices the vertices to be sorted.
     */
    private void sortVerticesByWeight(final List<V> vertices) {
        Collections.sort(vertices, (v1, v2) -> {
            double diff = v2.getWeight() - v1.getWeight();
            if (diff == 0) {
                return v2.getId() > v1.getId()? -1 : 1;
            } else {
                return diff < 0? -1 : 1;
            }
        });
    }

    /**
     * Sorts vertices based on their lowest point.
     *
     * @param vertices the vertices to be sorted.
     */
    private void sortVerticesByLowestPoint(final List<V> vertices) {
        Collections.sort(vertices, (v1, v2) -> {
            double bottom1 = v1.getY() + 0.5 * v1.getHeight();
            double bottom2 = v2.getY() + 0.5 * v2.getHeight();
            return Double.compare(bottom1, bottom2);
        });
    }
}
