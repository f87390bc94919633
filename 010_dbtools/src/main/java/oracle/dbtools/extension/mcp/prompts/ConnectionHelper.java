package oracle.dbtools.extension.mcp.prompts;

import java.util.List;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

/**
 * The prompt that tells a client how to reach a database through the server's tools: list the
 * saved connections, connect to one by its name, then run SQL or commands on it.
 */
public class ConnectionHelper {
    private static final String NAME = "connection-helper";

    public McpServerFeatures.SyncPromptSpecification create() {
        McpSchema.Prompt prompt = new McpSchema.Prompt(NAME,
                "How to connect to a database with the tools of this server",
                List.of(new McpSchema.PromptArgument("connection_name", "The saved connection to use", false)));
        return new McpServerFeatures.SyncPromptSpecification(prompt, (exchange, request) -> {
            Object name = request.arguments() == null ? null : request.arguments().get("connection_name");
            String text = "Call the list-connections tool to see the saved connections, then call the connect tool"
                    + (name == null ? " with the name of the one to use" : " with connection_name \"" + name + "\"")
                    + " (names are case sensitive). Once connected, run-sql runs a SQL statement and run-sqlcl runs"
                    + " a command of the command line; disconnect ends the session.";
            return new McpSchema.GetPromptResult(prompt.description(),
                    List.of(new McpSchema.PromptMessage(McpSchema.Role.USER, new McpSchema.TextContent(text))));
        });
    }
}
