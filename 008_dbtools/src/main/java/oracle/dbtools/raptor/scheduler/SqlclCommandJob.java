/*
 * Runs one scheduled job under Quartz. execute takes the job definition and the launching script
 * runner context from the job data map and builds a fresh context for the run. It then connects
 * through the job's named connection, runs the payload as a script and stores the captured output
 * as the Quartz result. Any I/O, SQL or runtime failure inside the run is rethrown as
 * JobExecutionException. A job without a connection name runs in nolog mode with no connection.
 */
package oracle.dbtools.raptor.scheduler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectCommand;
import oracle.dbtools.raptor.scheduler.exceptions.JobExecutionException;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;

/**
 * Quartz does not run two executions of the same job detail at once, so a slow payload delays its
 * next run instead of overlapping it.
 */
@DisallowConcurrentExecution
public class SqlclCommandJob implements org.quartz.Job {

	public void execute(JobExecutionContext jobExecutionContext) {
		JobDetail jobDetail = jobExecutionContext.getJobDetail();
		JobDataMap jobMap = jobDetail.getJobDataMap();
		// The job definition is expected under "job" and the caller's context under "runner".
		oracle.dbtools.raptor.scheduler.job.Job job = (oracle.dbtools.raptor.scheduler.job.Job) jobMap.get("job");
		ScriptRunnerContext context = createScriptRunnerContext(jobMap);
		String connName = job.getConnection();
		String payload = job.getPayload();
		// The null connection returned for a job with no connection name is allowed in
		// try-with-resources and is not closed; a real connection is closed when the run ends.
		try (Connection connection = connect(context, connName);) {
			// A newline is appended to a non-null payload; null stays null, so runPayload returns
			// its no-payload message.
			String out = runPayload(context, payload == null ? null : payload + "\n", connection);
			jobExecutionContext.setResult(out);

		} catch (IOException  |SQLException|RuntimeException e) {
			throw new JobExecutionException(e);
		}
	}

	private ScriptRunnerContext createScriptRunnerContext(JobDataMap jobMap) {
		ScriptRunnerContext original = (ScriptRunnerContext) jobMap.get("runner");
		// A new context rather than the original, so the job gets its own buffer and properties.
		// Only the restricted level and the jline property are carried over from the launching
		// context.
		ScriptRunnerContext clone = new ScriptRunnerContext();
		clone.consumerRuning(true);
        clone.putProperty("script.runner.appinfo.arraylist", new ArrayList<>());
        clone.setSQLPlusBuffer(new Buffer());
        clone.putProperty("script.runner.using.systemout", true);
        clone.setSqlError(4);
        clone.putProperty("errorlogging.enabled", true);
        clone.putProperty("script.runner.exit_int_whenever", 2);
        clone.putProperty("script.runner.exit_int_whenever.wassqlcode", true);
        // Without a runner in the map, the clone keeps its default restricted level.
        if(original != null) {
        		clone.setRestrictedLevel(original.getRestrictedLevel());
          clone.putProperty("script.runner.jline", original.getProperty("script.runner.jline"));
        }
		return clone;
	}

	private String runPayload(ScriptRunnerContext context, String payload, Connection conn) throws IOException {
		ByteArrayOutputStream baS = new ByteArrayOutputStream();
		// A null or blank payload is not run; the no-payload message becomes the job result.
		if (payload == null || payload.isBlank()) {
			return SchedulerMessages.getString("NO_PAYLOAD_FOUND");
		}
		try (ByteArrayOutputStream toClose = baS;
			 BufferedOutputStream boS = new BufferedOutputStream(baS);) {

			String encoding = ScriptRunnerContext.getOutputEncoding();
			ScriptExecutor runner = new ScriptExecutor(payload, conn);
			runner.setScriptRunnerContext(context);
			runner.setConn(conn);
			runner.setOut(boS);
			runner.run();
			// The flush pushes output still held in buffers into baS before it is read; without it
			// the result could be cut short.
			runner.getScriptRunnerContext().getOutputStream().flush();
			// Decoded with the context's configured output encoding.
			return baS.toString(encoding);
		}
	}
	
	private Connection connect(ScriptRunnerContext ctx, String connName) throws IOException {
		// Runs before both branches, so even a nolog job gets a top-level, non-exited, non-classic
		// context.
		prepareExecutionContext(ctx);
		if (connName == null) {
			// No connection name: the context is marked nolog and the payload runs without a
			// connection.
			ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
			return null;
		}
		try (ByteArrayOutputStream baS = new ByteArrayOutputStream();
			BufferedOutputStream boS = new BufferedOutputStream(baS);
			Reader reader = new StringReader("connect -name \"" + connName.trim() +"\"");) {
			// Routes the connect command's messages into baS, so they can become the error text if
			// the connection fails.
			ctx.setOutputStreamWrapper(new WrapListenBufferOutputStream(boS));
			ScriptParser parser = new ScriptParser(reader);
			ISQLCommand sqlCommand;
			// Only the first parsed command is run, and the reader holds just the one connect
			// line.
			if ((sqlCommand = parser.next()) != null) {
				new ConnectCommand().handleEvent(ctx.getCurrentConnection(), ctx, sqlCommand);
			}
			Connection currentConn = ctx.getCurrentConnection();
			// No current connection after the connect command means it failed. Its captured output
			// becomes the exception message, which execute wraps in JobExecutionException.
			if (currentConn == null) {
				ctx.getOutputStream().flush();
				boS.flush();
				String out = baS.toString(StandardCharsets.UTF_8);
				baS.reset();
				throw new IllegalStateException(out);
			}
			return currentConn;
		}
	}
	private void prepareExecutionContext(ScriptRunnerContext ctx) {
		ctx.putProperty("classicmode", Boolean.FALSE);
		ctx.setTopLevel(true);
		ctx.setExited(false);
	}
}
