/*
 * Runs a list of steps in order and stops at the first step that fails or times out. It also
 * implements Step, so a workflow can itself serve as a step. Its logger is built lazily, and the
 * log file is keyed by the subcommand and, when there is a connection, by the database unique
 * name. Subclasses can override initState, the lock name and timeout, or run itself. runWithLock
 * wraps run in a file lock whenever a lock name is given.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.utils.LogManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class Workflow implements Step {

	public static boolean REQUIRES_CONNECTION = false;

	private RCVCommand.SubCommand rcvCommand;
	private ScriptRunnerContext ctx;
	private Status status;
	private WorkflowLogger logger;
	private Connection conn;
	/**
	 * Starts empty, so run on a workflow without steps returns SUCCESS at once.
	 */
	private List<Step> steps;

	public Workflow(RCVCommand.SubCommand rcvCommand, Connection conn, ScriptRunnerContext ctx) {
		this.rcvCommand = rcvCommand;
		this.conn = conn;
		this.ctx = ctx;

		status = Status.NOT_STARTED;
		steps = new ArrayList<>();
	}

	/**
	 * Stores the caller's list itself, so later changes to that list change what run executes.
	 */
	public void setSteps(List<Step> steps) {
		this.steps = steps;
	}

	/**
	 * Built only on the first call and then reused, so the log file is fixed by the connection
	 * state at that moment.
	 */
	public WorkflowLogger getWorkflowLogger() {
		if (logger == null) {
			String logFile;

			if (conn == null) {
				logFile = LogManager.getLogFile(rcvCommand.toString());
			} else {
				String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
				logFile = LogManager.getLogFile(rcvCommand.toString(), dbUniqueName);
			}

			logger = LogManager.getLogger(logFile);
		}

		return logger;
	}

	public void initState() {
	}

	public RCVCommand.SubCommand getRcvCommand() {
		return rcvCommand;
	}

	public Connection getConnection() {
		return conn;
	}

	public ScriptRunnerContext getContext() {
		return ctx;
	}

	public void setLogger(WorkflowLogger logger) {
		this.logger = logger;
	}

	public void logException(Throwable e) {
		// Delegate to static method.
		logException(e, getWorkflowLogger().getLogger());
	}

	/**
	 * Does nothing when either argument is null. It logs a short message at INFO: getMessage, or
	 * toString when that is null, passed through Utils.getFirstString with a leading "Error: "
	 * removed. The stack trace goes to FINE between two lines of 50 dashes.
	 */
	public static void logException(Throwable e, Logger logger) {
		if (e == null) {
			return;
		}

		if (logger == null) {
			return;
		}

		logger.log(Level.INFO,
				Utils.getFirstString(Objects.toString(e.getMessage(), e.toString())).replaceFirst("^Error: ", ""));
		logger.log(Level.FINE, "-".repeat(50), e);
		logger.log(Level.FINE, "-".repeat(50));
	}

	/**
	 * Logs the same INFO summary as logException but no stack trace. The getWorkflowLogger call
	 * fills the logger field before it is checked.
	 */
	public void logExceptionMessage(Throwable e) {
		getWorkflowLogger();
		if (e == null) {
			return;
		}

		if (logger == null) {
			return;
		}

		logger.log(Level.INFO,
				Utils.getFirstString(Objects.toString(e.getMessage(), e.toString())).replaceFirst("^Error: ", ""));
	}

	/**
	 * A non-null message is logged at WARNING. On FAILED it also points the user to the log file.
	 */
	public void logResult(Result result) {
		logger = getWorkflowLogger();
		if (logger == null) {
			return;
		}

		if (result.getMessage() != null) {
			logger.log(Level.WARNING, result.getMessage());
		}
		if (result.getStatus().equals(Status.FAILED)) {
			logger.log(Level.INFO, "Please see " + logger.getLogFile() + " for more details.");
		}
	}

	public void handleFailure() {
	}

	public boolean isApplicable() {
		return true;
	}

	/**
	 * Returning null makes runWithLock skip locking and call run directly.
	 */
	public String getLockFileName() {
		return null;
	}

	public int getLockTimeout() {
		return 0;
	}

	public Result run(boolean verbose) {
		logger = getWorkflowLogger();

		if (verbose) {
			logger.log(Level.INFO, "Log file: " + logger.getLogFile());
		}

		// Lets subclasses prepare state before the first step runs.
		initState();

		int numSteps = steps.size();
		Step step;
		Result stepResult;
		Status status;
		String progress;

		// Progress should be printed only if verbose and the workflow has more than one
		// step.
		boolean printProgress = verbose && numSteps > 1;

		for (int i = 0; i < numSteps; i++) {
			step = steps.get(i);

			// Print progress if necessary.
			if (printProgress) {
				progress = String.format("Start - step %d of %d", i + 1, numSteps);
				logger.log(Level.INFO, progress);
			}

			stepResult = step.run();
			status = stepResult.getStatus();

			// Returns the failing step's own result so its message reaches the caller, and the
			// remaining steps are not run.
			if (status.equals(Status.FAILED) || status.equals(Status.TIMED_OUT)) {
				logger.log(Level.INFO, status.toString());
				return stepResult;
			} else if (status.equals(Status.SKIPPED)) {
				// A skipped step does not stop the workflow. Its reason is logged only at FINE.
				logger.log(Level.FINE, stepResult.getMessage());
			}

			// Print progress if necessary.
			if (printProgress) {
				logger.log(Level.INFO, status.toString());
				logger.log(Level.INFO, String.valueOf('-').repeat(50));
			}
		}

		return new Result(Status.SUCCESS);
	}

	public Result runWithLock(boolean verbose) {
		String lockFileName = getLockFileName();

		if (lockFileName != null) {
			FileLocker fileLocker = new FileLocker(lockFileName, getLockTimeout());

			Optional<Result> possibleResult = fileLocker.execute(() -> {
				return run(verbose);
			}, otherProcess -> {
				getWorkflowLogger().log(Level.INFO, "Process " + otherProcess + " is running the same command.");
			});

			// An empty Optional from the locker becomes a FAILED result that tells the user
			// another process holds the lock.
			return possibleResult
					.orElseGet(() -> new Result(Status.FAILED, "There is another process running the same command. Exiting."));
		}

		return run(verbose);
	}

	@Override
	public Result run() {
		return runWithLock(true);
	}

}
