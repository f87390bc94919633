/*
 * Tree node type that exposes a node's name.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

public interface MetricTreeNode {
    public String getName();
}
