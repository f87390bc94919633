package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.Map;

/**
 * An action of a node or edge type of the graphical editor: the work it does (execute), how it
 * is shown (title, confirmation, help) and what the editor does after it (delete, reload).
 */
public interface GraphEngineAction {
    public String getId();

    public String getTitle();

    public GraphEngineModel getModel();

    public String getControllerClassName();

    public String getConfirmMsg();

    public String getHelpId();

    /** The resource path of the action's icon. */
    public String getIcon();

    /** The IDE command id of the action. */
    public int getActionID();

    public boolean isItem();

    public boolean isReload();

    public boolean isDelete();

    public boolean isAllowedWhenReadOnly();

    /**
     * Runs the action with the given values.
     * @return null on success, else the message to show
     */
    public String execute(Map<String, Object> values);
}
