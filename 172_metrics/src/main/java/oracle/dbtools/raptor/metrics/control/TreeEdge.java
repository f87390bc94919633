package oracle.dbtools.raptor.metrics.control;

import javafx.beans.NamedArg;

/**
 * An expandable edge in a tree.
 *
 */
public class TreeEdge<T>
    extends ExpandableEdge<T, TreeVertex<T>, TreeEdge<T>>
{
    /**
     * Creates a new edge with with the specified source and destination vertices.
     *
     * @param source the source vertex of this edge
     * @param dest the destination vertex of this edge
     */
    public TreeEdge(@NamedArg("source") TreeVertex<T> source, @NamedArg("dest") TreeVertex<T> dest)
    {
        // Only ties the types together: TreeVertex ends and TreeEdge as the edge type.
        super(source, dest);
    }
}
