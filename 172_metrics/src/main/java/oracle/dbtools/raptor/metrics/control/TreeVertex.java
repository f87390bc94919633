package oracle.dbtools.raptor.metrics.control;

/**
 * An expandable vertex in a tree.
 *
 */
public class TreeVertex<T>
    extends ExpandableVertex<T, TreeVertex<T>, TreeEdge<T>>
{
}
