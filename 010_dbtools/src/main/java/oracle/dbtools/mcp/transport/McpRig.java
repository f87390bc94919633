/*
 * Connects an MCP sync server and an MCP sync client through the two ends of one
 * BidirectionalPipe. The server transport uses the pipe's server-side streams and the client
 * transport uses its client-side streams. A rig starts with transports only; withServer and
 * withClient build the endpoints and return new rigs that share those transports. server() and
 * client() throw until their endpoint is built.
 */
package oracle.dbtools.mcp.transport;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpClientTransport;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

public class McpRig implements AutoCloseable{

    /**
     * Name "rig", version 1.0.0, used as serverInfo and clientInfo by the no-argument withServer
     * and withClient.
     */
    private final McpSchema.Implementation RIG = new McpSchema.Implementation("rig", "1.0.0");
    private final McpServerTransportProvider serverTransport;
    private final McpClientTransport clientTransport;

    private final McpSyncServer server;
    private final McpSyncClient client;

    private McpRig(McpServerTransportProvider serverTransport, McpClientTransport clientTransport, McpSyncServer server, McpSyncClient client) {
        this.serverTransport = serverTransport;
        this.clientTransport = clientTransport;
        this.server = server;
        this.client = client;
    }

    public static McpRig of(){
        try {
            // The pipe's IOException is rethrown unchecked, so callers need no checked handling.
            return of(BidirectionalPipe.open());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static McpRig of(BidirectionalPipe pipe) {

        return new McpRig(
                new StdioServerTransportProvider(ObjectMappers.defaultMapper(), pipe.server().input(), pipe.server().output()),
                new StreamClientTransport(ObjectMappers.defaultMapper(), pipe.client().input(), pipe.client().output()),
                null, null);
    }

    public McpServerTransportProvider serverTransport() {
        return serverTransport;
    }

    public McpClientTransport clientTransport() {
        return clientTransport;
    }

    public McpRig withClient(){
        return withClient(spec -> spec.clientInfo(RIG));
    }

    public McpRig withClient(Consumer<McpClient.SyncSpec> configuration){
        // A client is built only if this rig has none; otherwise the configuration is ignored and
        // this rig is returned. The new rig keeps the same transports, and the old rig still has
        // no client.
        if(this.client == null) {
            var spec = McpClient.sync(clientTransport);
            configuration.accept(spec);
            var client = spec.build();
            return new McpRig(serverTransport, clientTransport, server, client);
        }
        return this;
    }

    public McpRig withServer(){
        return withServer(spec -> spec.serverInfo(RIG));
    }

    public McpRig withServer(Consumer<McpServer.SyncSpecification> configuration){
        // Same rule as withClient: a second call returns this rig unchanged.
        if(this.server == null) {
            var spec = McpServer.sync(serverTransport);
            configuration.accept(spec);
            var server = spec.build();
            return new McpRig(serverTransport, clientTransport, server, client);
        }
        return this;
    }

    public McpSyncClient client(){
        if(client == null) throw new IllegalStateException("client not configured, call #withClient()");
        return client;
    }

    public McpSyncServer server(){
        if(server == null) throw new IllegalStateException("server not configured, call #withServer()");
        return server;
    }

    @Override
    public void close() {
        // Only the transports are closed, client first and then server.
        clientTransport.close();
        serverTransport.close();
    }
}
