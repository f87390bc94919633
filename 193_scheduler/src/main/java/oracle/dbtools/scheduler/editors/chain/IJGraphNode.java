package oracle.dbtools.scheduler.editors.chain;

import java.awt.Rectangle;
import java.util.List;

/**
 * A node of a graph drawn with JGraphX: its place in the hierarchy, its name and type, the
 * relation that leads to it, and its size.
 */
public interface IJGraphNode {
    int getLevel();

    List<IJGraphNode> getParent();

    String getComment();

    String getNodeName();

    String getNodeType();

    String getPublishedName();

    String getRelationCondition();

    String getRelationName();

    String getToolTipText();

    Rectangle getSize();

    boolean isEndRelation();

    boolean isIsolatedNode();

    Rectangle getCoordinateIncrements();
}
