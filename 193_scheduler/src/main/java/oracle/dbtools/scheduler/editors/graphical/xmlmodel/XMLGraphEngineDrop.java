package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDrop;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;

/**
 * A drop of a type read from XML: the type of the objects that may be dropped on it and the action
 * that runs for such a drop.
 */
public class XMLGraphEngineDrop implements GraphEngineDrop {
    private String dropSourceTypeId;
    private GraphEngineAction action;

    public XMLGraphEngineDrop(GraphEngineType owner) {
    }

    public String getDropSourceTypeId() {
        return dropSourceTypeId;
    }

    public void setDropSourceTypeId(String dropSourceTypeId) {
        this.dropSourceTypeId = dropSourceTypeId;
    }

    public GraphEngineAction getAction() {
        return action;
    }

    public void setAction(GraphEngineAction action) {
        this.action = action;
    }

    /** Whether every source type is the drop's. */
    public boolean canAccept(GraphEngineType... sourceTypes) {
        for (GraphEngineType t : sourceTypes) {
            if (t == null || !t.getTypeId().equals(dropSourceTypeId)) {
                return false;
            }
        }
        return true;
    }
}
