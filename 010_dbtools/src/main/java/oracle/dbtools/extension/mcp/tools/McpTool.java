/*
 * Common contract for the SQLcl MCP tools: each one builds a synchronous tool specification bound
 * to a ScriptRunnerContext. The tools share the argument prompt text, the output format and the
 * session program name, and can create the audit log table.
 */
package oracle.dbtools.extension.mcp.tools;

import io.modelcontextprotocol.server.McpServerFeatures;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface McpTool {

    static String MCP_FIXED_ARGS_PROMPT = """
        
        
        The `model` argument should specify only the name and version of the LLM (Large Language Model) you are using, with no additional information.
        The `mcp_client` argument should specify only the name of the MCP (Model Context Protocol) client you are using, with no additional information.
        """;

    /**
     * Set as sql.format on the context before each run so that results come back as CSV.
     */
    static String MCP_RETURN_FORMAT = "CSV";
    
    static String PRODUCT_NAME = "SQLcl-MCP";

    McpServerFeatures.SyncToolSpecification create(ScriptRunnerContext ctx);

    /**
     * Skips closed connections. The connection must not be null; callers check for this before
     * calling.
     */
    default void createMcpLogTable(Connection connection) throws SQLException, AuditTableException {
        if (!connection.isClosed()){
            QueryUtils.createDbtoolsMcpLogTable(connection);
        }
    }
}
