package oracle.dbtools.mcp.background;

import java.util.Locale;

import oracle.dbtools.mcp.McpMessages;

/**
 * What the asynchronous SQL tools may do with a background job: submit one, ask its status, cancel
 * it, or read its results.
 */
public enum JobsAction {
    SUBMIT("submit"), STATUS("status"), CANCEL("cancel"), RESULTS("results");

    private final String displayName;

    JobsAction(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /** The action of that name, whatever its case; an unknown name is refused. */
    public static JobsAction valueOfIgnoreCase(String name) {
        for (JobsAction action : values()) {
            if (action.name().equalsIgnoreCase(name == null ? null : name.trim())) {
                return action;
            }
        }
        throw new IllegalArgumentException(McpMessages.format(McpMessages.UNSUPPORTED_ACTION, name));
    }
}
