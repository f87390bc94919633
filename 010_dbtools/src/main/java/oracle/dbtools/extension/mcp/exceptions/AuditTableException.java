package oracle.dbtools.extension.mcp.exceptions;

/** The audit table of the MCP tools (DBTOOLS$MCP_LOG) could not be made: the call goes on. */
public class AuditTableException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuditTableException(String message) {
        super(message);
    }
}
