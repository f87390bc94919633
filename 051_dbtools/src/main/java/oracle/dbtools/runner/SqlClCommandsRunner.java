package oracle.dbtools.runner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 The SqlClCommandsRunner runs any command passed using the ScriptExecutor with the connection
 supplied in {@link Builder#connection(Connection)} and, optionally, a copy of the context
 supplied in {@link Builder#context(ScriptRunnerContext)}.
 A fresh executor is created for each call to {@link SqlClCommandsRunner#run(String)} and discarded afterwards.
 <code>
 <pre>
 SqlClCommandsRunner runner = SqlClCommandsRunner.builder().connection(conn).build();
 System.out.println(runner.run("create table test (id number)"));
 System.out.println(runner.run("insert into test values (1)"));
 System.out.println(runner.run("select count(*) from test"));	
 </pre>
 </code>
 */
public class SqlClCommandsRunner {

	private final ThreadLocal<ScriptExecutor> localRunner;
	
	private  SqlClCommandsRunner(Builder builder) {
		// The initializer reads the builder each time an executor is made, so builder calls made
		// after build() still change later runs. The supplied context is copied, so changes made
		// during a run do not reach it.
		localRunner = ThreadLocal.withInitial(() -> {
			ScriptRunnerContext context = builder.context != null ? builder.context.clone()
					: new ScriptRunnerContext();
			// clone() shares the property map; the copy gets its own so a run's settings stay in it
			context.setProperties(new HashMap<>(context.getProperties()));
			// and writes to its own output: the given context's stream stays the given context's
			context.getProperties().remove(ScriptRunnerContext.OUT_STREAM_WRAPPER);
			// a command's own output (ctx.write, as SHOW's) is written only while the context's consumer runs
			context.consumerRuning(true);
			ScriptExecutor executor = new ScriptExecutor(builder.connection);
			context.putProperty("script.runner.using.systemout",
					true);
			executor.setScriptRunnerContext(context);
			return executor;
		});
	}
	/**
	 * Runs a single statement or a single command with the configured {@link Connection} and settings.
	 * 
	 * @param command - the command to be executed
	 * @return the produced output
	 * 
	 */
	public String run(String command) {

		try (ByteArrayOutputStream output = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(output)) {
			ScriptExecutor runner = localRunner.get();
			runner.setOut(bos);
			runner.setStmt(command);
			runner.run();
			// Bytes still held in the buffer reach output only after this flush; reading output
			// before it could lose the end of the text.
			bos.flush();
			String out = output.toString(StandardCharsets.UTF_8);
			output.reset();
			return out;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			// Removing the executor after every call means the next run, even on the same thread,
			// gets a new executor and a new context copy.
			localRunner.remove();
		}
	}
	
	 public static Builder builder() {
	        return new Builder();
	    }
	
	public static class Builder {

		private Connection connection;
		private ScriptRunnerContext context;
		
		public Builder connection(Connection connection) {
			this.connection = connection;
			return this;
		}

		public Builder context(ScriptRunnerContext context) {
			this.context = context;
			return this;
		}

		public SqlClCommandsRunner build() {
			return new SqlClCommandsRunner(this);
		}
	}

}
