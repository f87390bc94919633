package oracle.dbtools.raptor.navigator;

import oracle.ide.model.Node;

/**
 * A node shown in a viewer of another node (a database object's viewer): it gives that node.
 */
public interface IViewerNode {
    /** The node the viewer shows. */
    Node getBaseNode();

    /** The database object the viewer shows. */
    oracle.dbtools.raptor.utils.DBObject getDBObject();
}
