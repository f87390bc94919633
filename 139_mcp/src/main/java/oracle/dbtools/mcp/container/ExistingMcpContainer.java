/*
 * Builds a Model Context Protocol sync server over stdio that exposes SQL tools and a connection
 * prompt. Services come from the builder: an ObjectMapper and a ScriptRunnerContext are used if
 * registered, otherwise fresh defaults are created. The transport is wrapped so that its closure
 * triggers shutdown, which runs the builder's close callbacks at most once.
 */
package oracle.dbtools.mcp.container;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.extension.mcp.prompts.ConnectionHelper;
import oracle.dbtools.extension.mcp.tools.ConnectTool;
import oracle.dbtools.extension.mcp.tools.DisconnectTool;
import oracle.dbtools.extension.mcp.tools.ListConnectionsTool;
import oracle.dbtools.extension.mcp.tools.RunSqlCLTool;
import oracle.dbtools.extension.mcp.tools.RunSqlTool;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.mcp.api.TransportCloseWatcher;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ExistingMcpContainer implements Mcp.Stdio
{
	private final McpSyncServer syncServer;
	private final AtomicBoolean closed = new AtomicBoolean();

	private final Runnable onClose; 
	
	public ExistingMcpContainer(Builder builder)
	{
		// Setting Level.OFF on this named java.util.logging logger silences it for the whole JVM,
		// not just for this container.
		Logger.getLogger("io.modelcontextprotocol.server.transport.StdioServerTransportProvider").setLevel(Level.OFF);
		
		System.err.println("---------- MCP SERVER STARTUP ----------");
		System.err.println("MCP Server started successfully on " + new Date());
		System.err.println("Press Ctrl+C to stop the server");
		System.err.println("----------------------------------------");
		
		SQLCLServices.getInstance().registerServices();
		
	    // The wrapper lets the container register a callback for when the stdio transport closes.
	    TransportCloseWatcher transportProvider = 
	            TransportCloseWatcher.of(
	                new StdioServerTransportProvider(
	                    builder
	                    .find(ObjectMapper.class)
	                    .orElseGet(ObjectMapper::new),
	                    builder.input(),
	                    builder.output()
	                )
	            );
	    
	    // The lambda calls builder.onClose() only when it runs, so it uses the callbacks the
	    // builder holds at shutdown time, not at construction.
	    this.onClose = () -> builder.onClose().forEach(Runnable::run);
	    transportProvider.onClose(this::shutdown);
	    
	    // The same context instance is passed to all five tools below.
	    var ctx = builder
			.find(ScriptRunnerContext.class)
			.orElseGet(ScriptRunnerContext::new);

	    // The server advertises resource, tool, prompt and logging capabilities, and registers
	    // five tools and one prompt.
	    this.syncServer = McpServer
	        .sync(transportProvider)
	        .serverInfo("sqlcl-mcp-server", "1.0.0")
	        .capabilities(
	            McpSchema.ServerCapabilities
	                .builder()
	                .resources(true, true)
	                .tools(true)
	                .prompts(true)
	                .logging()
	                .build()
	        )
	        .tools(
	        	new RunSqlTool().create(ctx),
	            new ListConnectionsTool().create(ctx),
	            new ConnectTool().create(ctx),
	            new DisconnectTool().create(ctx),
	            new RunSqlCLTool().create(ctx)
	        )
	        .prompts(
	            new ConnectionHelper().create()
	        )
	        .build();
		}

		public static Builder builder()
		{
			return new Builder();
		}	

		private void shutdown()
		{
			// compareAndSet lets only the first caller run the callbacks, even if closure is
			// reported more than once or from several threads.
			if (closed.compareAndSet(false, true)) {
				onClose.run();
			}
		}

		@Override
		public void close()
		{
			// This closes the server only; it does not set the closed flag or call onClose
			// directly.
			this.syncServer.close();
		}
		
		/**
		 * The constructor is private, so instances come only from builder(); set returns this so
		 * calls can be chained.
		 */
		public static class Builder extends Mcp.Stdio.Builder {

			private final Services services = Services.of();

			private Builder() {}

			@Override
			protected ExistingMcpContainer newContainer() {
				return new ExistingMcpContainer(this);
			}

			@Override
			public <T> Builder set(Class<T> service, T impl) {
				services.set(service, impl);
				return this;
			}

			@Override
			public <T> Optional<T> find(Class<T> service) {
				return services.find(service);
			}
		}


	}
