/*
 * Keeps one process-wide list of background jobs and serves the job commands over it. Once init
 * installs the tracker with the task manager, each task the manager hands to the tracker (bar one
 * internal class) is wrapped in a Job with the next id and appended to the static list. The list,
 * detail, cancel, delete and log methods find jobs by id or name through checkGetJobs and write to
 * the caller's context. run builds a CommandTask that first waits on named tasks, then runs the
 * statement, and it blocks until the tracker has registered that task so it can print the job id.
 * Code that reads or changes the list mostly does so while synchronized on the list object itself.
 */
package oracle.dbtools.extension.jobs;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import oracle.dbtools.extension.jobs.exceptions.JobCancelException;
import oracle.dbtools.extension.jobs.exceptions.JobNotFoundException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.ITaskTracker;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.command.CommandTask;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.util.SqlId;

public class JobsProcessor {
	
	/**
	 * Guarded by synchronizing on this list object; a job stays here, whatever its status, until
	 * delete removes it.
	 */
	static List<Job> jobs = new ArrayList<Job>();
	/**
	 * Its add callback is the one place in this class that appends to jobs.
	 */
	private static JobsTaskTracker<?> jobsTaskTracker = new JobsTaskTracker<>();
	
	private static Object _waitLock = new Object(); // locking object to wait on for the tasks the JOBS dependent on.
	
	/**
	 * Tasks the manager adds before this call are not tracked and get no job id; Wait4Command
	 * calls it from beginEvent.
	 */
	public static void init(ScriptRunnerContext ctx) {
		RaptorTaskManager.getInstance().setIDETaskTracker(jobsTaskTracker);
	}
	
	/**
	 * With an id or a non-empty name this prints full details instead; otherwise it prints one row
	 * per job, with the name cut to fit the line size.
	 */
	public static void list(ScriptRunnerContext ctx, Integer id, String taskName) {
		if (jobs.size() == 0) {
			ctx.writeln(JobsMessages.getString("Jobs.NoJobs")); //$NON-NLS-1$
			return;
		}
		// details returns true as soon as a filter is given, even when nothing matched, so the
		// summary rows are skipped.
		if (details(ctx, id, taskName)) {
			return;
		}
		
		int cnt = 0;
		synchronized (jobs) {
			for (Job job : jobs) {
				cnt++;
				RaptorTask<?> task = job.getTask();
				
				String logFile = "";//$NON-NLS-1$
				if (job.getTask() instanceof CommandTask) {
					logFile = "(" + ((CommandTask)job.getTask()).getLog().toString() + ")";//$NON-NLS-1$ //$NON-NLS-2$
				}
								
				// The name gets the width left after 4 for the id, 14 for the status and the log
				// text, with a floor of 5 and a ceiling of the name's length: linesize 80 and a
				// 30-char log text leave 80-4-14-30=32 name chars.
				int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString()); //$NON-NLS-1$
				int taskIdLength = 4;
				int taskStatusLength = 14; 
				int logFileLength = logFile.length();
				int taskNameMaxLength = lineSize - taskIdLength - taskStatusLength - logFileLength;
				if (taskNameMaxLength < 5) { // keep at least 5 symbols for task name
					taskNameMaxLength = 5;
				}
				
				if (taskNameMaxLength > task.getDescriptor().getName().length()) {
					taskNameMaxLength = task.getDescriptor().getName().length();
				}
				
				String truncatedName =task.getDescriptor().getName().substring(0, taskNameMaxLength);
				
				String line =
						String.format("%1$2d: [ %2$-8s ] %3$s %4$s", job.getId(), task.getStatus().value(), truncatedName, logFile);//$NON-NLS-1$
				ctx.writeln(line);				
			}
		}
		// The loop counts every job, so zero here means the list emptied between the size check
		// above and taking the lock.
		if (cnt == 0) {
			ctx.writeln(JobsMessages.getString("Jobs.NoJobs")); //$NON-NLS-1$
		}
	}
	
	private static void printDetail(ScriptRunnerContext ctx, String msgKey, Object value) {
		ctx.writeln(String.format("%1$-18s: %2$s", JobsMessages.get(msgKey), value));//$NON-NLS-1$
	}
		
	/**
	 * A name of only blanks passes this check, but checkGetJobs ignores it, so nothing is printed
	 * and true is still returned.
	 */
	private static boolean details(ScriptRunnerContext ctx, Integer id, String taskName) {
		if (id == null && (taskName == null || taskName.isEmpty())) {
			return false;
		}

		try {
			List<Job> foundJobs = checkGetJobs(id, taskName);
			
			int foundJobsSize = foundJobs.size();
			int lastJobIndex = foundJobsSize - 1;
			
			for(int i = 0; i < foundJobsSize ; ++i) {
				printTaskDetails(ctx, foundJobs.get(i));
				if (i < lastJobIndex) {
					printSeparator(ctx);
				}
			}
		} catch (JobNotFoundException e) {
			ctx.writeln(e.getMessage());
		}

		return true;
	}

	/**
	 * Prints the descriptor fields for any task; a CommandTask adds its log file, context,
	 * connection, command, SQL id and parsed command.
	 */
	private static void printTaskDetails(ScriptRunnerContext ctx, Job job) {
		if (job == null) {
			return;
		}

		RaptorTask<?> task = job.getTask();
		
		printDetail(ctx, "Jobs.Details.Id", job.getId()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Name", task.getDescriptor().getName()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Status", task.getDescriptor().getStatus().value()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Message", task.getDescriptor().getMessage()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Throwable", task.getDescriptor().getThrowable()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.StartedAt", toDateTimeString(task.getDescriptor().getStartTime())); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Progress", task.getDescriptor().getProgress()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.ProgressAt", toDateTimeString(task.getDescriptor().getLastProgressTime())); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.ElapsedTime", task.getDescriptor().getElapsedTime()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Waiting4", getWaitingFor(task)); //$NON-NLS-1$
		
		if( task instanceof CommandTask) {
			CommandTask commandTask = (CommandTask)task;
			
			printDetail(ctx, "Jobs.Details.Logfile", commandTask.getLog());//$NON-NLS-1$
						
			ScriptRunnerContext tctx = commandTask.getCtx();
			if (tctx != null ) {
				printDetail(ctx, "Jobs.Details.Context", tctx.toString()); //$NON-NLS-1$
			}
			
			Connection conn = commandTask.getConn();
			if (conn != null) {
				printDetail(ctx, "Jobs.Details.Connection", conn.toString()); //$NON-NLS-1$
				
				String url = commandTask.getConnUrl();
				String user = commandTask.getConnUser();
				// The role and the connect identifier below come from the caller's context, not
				// from the task's own context.
				String role = ctx.getPrivilege(ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString());
				printDetail(ctx, "Jobs.Details.Connection", user + "@" + url + " " + role); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
				// add connect identifier to display
				
				String conid = ctx.getConnectionID( ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString());
				if ( conid!=null && !conid.equals("")) {
					printDetail(ctx, "Jobs.Details.ConnectionIdentifier", conid); //$NON-NLS-1$
				}
			}
			

			printDetail(ctx, "Jobs.Details.Command", commandTask.getCmd());//$NON-NLS-1$
					
			try {
				// If the SQL id can't be computed the exception is dropped and this row is left
				// out.
				printDetail(ctx, "Jobs.Details.Sqlid", SqlId.stmt2sqlid(commandTask.getCmd()));//$NON-NLS-1$
			} catch (Exception e) {}
			
			ParsedCommand parsedCmd = commandTask.getParsedCmd();
			if( parsedCmd != null) {
				printDetail(ctx, "Jobs.Details.ParsedCommand", parsedCmd);//$NON-NLS-1$
			}
		}
			
		printDetail(ctx, "Jobs.Details.InDeterminate", task.getDescriptor().isInDeterminate()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Cancellable", task.isCancellable()); //$NON-NLS-1$
		printDetail(ctx, "Jobs.Details.Pausable", task.getRaptorTaskProgressUpdater().isPausable()); //$NON-NLS-1$
	}

	private static void printSeparator(ScriptRunnerContext ctx) {
		// Half the terminal width in dashes: a width of 120 gives 60.
		int terminalWidth = ctx.getSQLPlusConsoleReader().getWidth();
		ctx.writeln("-".repeat(terminalWidth / 2));
	}
	
	/**
	 * Joins the names with ", ", or returns an empty string when the task waits on nothing.
	 */
	private static String getWaitingFor(RaptorTask<?> task) {
		String w4taskString = "";
		for (String w4task: task.getTasksToWait4()) {
			if (w4taskString.length() > 0) {
				w4taskString += ", "; 
			}
			w4taskString += w4task;
		}
		return w4taskString;
	}
	
	/**
	 * A name can match several jobs and each is cancelled in turn; with neither id nor name
	 * checkGetJobs returns an empty list and nothing is written.
	 */
	public static void cancel(ScriptRunnerContext ctx, Integer id, String taskName) {
		try {
			List<Job> foundJobs = checkGetJobs(id, taskName);
		
			@SuppressWarnings("rawtypes")
			RaptorTask task;
			for (Job job : foundJobs) {
				task = job.getTask();
				cancelTask(ctx, task);
			}
		} catch (JobNotFoundException e) {
			ctx.writeln(e.getMessage());
		}		
	}
	
	/**
	 * Finished, failed and paused tasks are reported before the cancellable flag is looked at;
	 * requestCancel only asks the task to stop.
	 */
	private static void cancelTask(ScriptRunnerContext ctx, RaptorTask<?> task) { 
		if (task != null) {
			IRaptorTaskStatus status = task.getStatus();
			if (status == IRaptorTaskStatus.FINISHED) {
				ctx.writeln(JobsMessages.getString("Jobs.Cancel.Finished"));//$NON-NLS-1$
			} else if (status == IRaptorTaskStatus.FAILED) {
				ctx.writeln(JobsMessages.getString("Jobs.Cancel.Failed"));//$NON-NLS-1$
			} else if (status == IRaptorTaskStatus.PAUSED) {
				ctx.writeln(JobsMessages.getString("Jobs.Cancel.Paused"));//$NON-NLS-1$
			} else if (!task.isCancellable() ) {
				ctx.writeln(JobsMessages.getString("Jobs.Cancel.NotCancellable"));//$NON-NLS-1$
			} else {
				task.requestCancel();
				ctx.writeln(JobsMessages.getString("Jobs.Cancel.Request"));//$NON-NLS-1$
			}
		} 
	}
	
	/**
	 * Cancels the job of the id: a job not found, or whose task can't be cancelled now (finished,
	 * failed, paused, not cancellable), is reported by the exception.
	 */
	public static void cancel(int id) throws JobNotFoundException, JobCancelException {
		// checkGetJobs with an id either returns exactly one job or throws, so get(0) always has
		// an element.
		RaptorTask<?> task = checkGetJobs(id, null).get(0).getTask();
		IRaptorTaskStatus status = task.getStatus();
		if (status == IRaptorTaskStatus.FINISHED) {
			throw new JobCancelException(JobsMessages.getString("Jobs.Cancel.Finished"));//$NON-NLS-1$
		} else if (status == IRaptorTaskStatus.FAILED) {
			throw new JobCancelException(JobsMessages.getString("Jobs.Cancel.Failed"));//$NON-NLS-1$
		} else if (status == IRaptorTaskStatus.PAUSED) {
			throw new JobCancelException(JobsMessages.getString("Jobs.Cancel.Paused"));//$NON-NLS-1$
		} else if (!task.isCancellable()) {
			throw new JobCancelException(JobsMessages.getString("Jobs.Cancel.NotCancellable"));//$NON-NLS-1$
		}
		task.requestCancel();
	}

	/** The jobs, a copy taken under the lock. */
	public static List<Job> list() {
		synchronized (jobs) {
			return new ArrayList<>(jobs);
		}
	}

	public static void delete(ScriptRunnerContext ctx, Integer id, String taskName, boolean all, boolean finished) {	
		// At least one criterion is needed; a null name with a null id and neither flag set only
		// prints a message.
		if (!all && !finished && id == null && taskName == null) {
			ctx.writeln(JobsMessages.getString("Jobs.Delete.NoJobs"));//$NON-NLS-1$
			return;
		}

		try {
			// Used only for its not-found check: with all or finished alone both filters are null
			// and it returns an empty list, but an unknown id or name stops the delete even when
			// all is set.
			checkGetJobs(id, taskName);
		} catch (JobNotFoundException e) {
			ctx.writeln(e.getMessage());
			return;
		}
		
		int cnt = 0;
		synchronized (jobs) {
			for (Iterator<Job> iter = jobs.iterator(); iter.hasNext(); ) {
				Job job = iter.next();
				// Criteria are ORed; finished removes only FINISHED tasks, not FAILED ones, and
				// removal only drops the entry from the list without cancelling its task.
				if (all || (finished && job.getTask().getStatus() == IRaptorTaskStatus.FINISHED) ||
					(id != null && job.getId() == id) ||
							(taskName != null && job.getTask().getDescriptor().getName().equals(taskName))) {
					iter.remove();
					cnt++;
				}
			}
		}
		ctx.writeln(JobsMessages.format("Jobs.Delete.Deleted", cnt)); //$NON-NLS-1$
	}
	
	/**
	 * Prints the log of each match, with a separator between them; jobs whose task is not a
	 * CommandTask print nothing.
	 */
	public static void showLogs(ScriptRunnerContext ctx, Integer id, String taskName) {	
		try {
			List<Job> foundJobs = checkGetJobs(id, taskName);
			
			int foundJobsSize = foundJobs.size();
			int lastJobIndex = foundJobsSize - 1;
			
			for(int i = 0; i < foundJobsSize ; ++i) {
				showTaskLogs(ctx, foundJobs.get(i).getTask());
				if (i < lastJobIndex) {
					printSeparator(ctx);
				}
			}
		} catch (JobNotFoundException e) {
			ctx.writeln(e.getMessage());
		}		
	}
	
	private static void showTaskLogs(ScriptRunnerContext ctx, RaptorTask<?> task) {
		if (task != null && task instanceof CommandTask) {
			CommandTask commandTask = (CommandTask)task;
			
			try {
				// Flushes the task context's output stream, then copies the whole log file byte
				// for byte to the caller's output.
				commandTask.getCtx().getOutputStream().flush();
				Files.copy(commandTask.getLog(), ctx.getOutputStream());
			} catch (IOException e) {
				ctx.writeln(JobsMessages.format("Jobs.Logs.ShowError", e.getMessage())); //$NON-NLS-1$
			}
		}
	}
	
	public static void deleteLogs(ScriptRunnerContext ctx) {
		try {
			// Post-order visits children before their parent, so files go before their directory
			// and the log directory itself comes last; File.delete reports failure by returning
			// false, which is ignored here.
			Files.fileTraverser().depthFirstPostOrder(new File(CommandTask.getLogPath())).forEach(File::delete);
			ctx.writeln(JobsMessages.format("Jobs.Logs.DeleteOk", CommandTask.getLogPath())); //$NON-NLS-1$
		} catch(Exception e) {
			ctx.writeln(JobsMessages.format("Jobs.Logs.DeleteError", e.getMessage())); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Returns null and writes a message for a blank command; otherwise returns the Job once the
	 * tracker has registered the task.
	 */
	public static Job run(ScriptRunnerContext ctx, Connection conn, ISQLCommand cmd, String cmdToRun, String taskname, List<String> wait4) {
		if (cmdToRun == null || cmdToRun.isBlank()) {
			ctx.writeln(JobsMessages.format("Jobs.Run.NoCommand"));
			return null;
		}
		
		String tname = taskname;
		if (tname == null || tname.isBlank()) {
			// Default name keeps only letters and digits: "select * from dual" becomes
			// "selectfromdual", so two runs of one statement share a name and name lookups match
			// both.
			tname = cmdToRun.replaceAll("[^a-zA-Z0-9]+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		
		CommandTask task = new CommandTask(tname, false) {
			@Override
			protected Void doWork() throws TaskException {
				// Dependencies are handled before any SQL runs: wait, then fail if one has FAILED,
				// then an ExecutionException from checkCanProceed ends the task quietly with a
				// null result.
				if (wait4 != null && !wait4.isEmpty()) {
					wait4(wait4);
					JobsProcessor.checkFailedTasks(this, wait4);
					try {
						checkCanProceed();
					} catch (ExecutionException e) {
						return null;
					}
				}
				
				// getConn and getCtx return what run sets below, so the job runs on the caller's
				// own connection and context.
				ScriptExecutor scriptExecutor = new ScriptExecutor(getConn());
				scriptExecutor.setScriptRunnerContext(getCtx());

		        scriptExecutor.setStmt(cmdToRun);
		        scriptExecutor.run();
		        
		        // Detect failure and report errors => pull back properties
		        //                                    which script executor captured ...
		        if ((Boolean) getCtx().getProperty("sqldev.error")) { //$NON-NLS-1$
		        	// Reached when the executor set sqldev.error; its last error message becomes
		        	// both the task message and the thrown exception's message.
		        	String errorMsg = (String)getCtx().getProperty("sqldev.last.err.message"); //$NON-NLS-1$
		        	getDescriptor().setMessage(errorMsg);
		        	throw new TaskException(errorMsg); //exception messaged stored in task.
		        }

		        // task completion should show a message
		        getDescriptor().setMessage(JobsMessages.getString("Jobs.Run.Successful"));//$NON-NLS-1$
		        // One progress step marks the run as complete.
		        getDescriptor().makeProgress(1);
				return null;
			}
		};
		task.setCancellable(true);
		task.setPausable(true);
		task.setCtx(ctx);
		task.setConn(conn);
		task.setCmd(cmdToRun);
		
		// The manager passes the task to the tracker, whose add creates the Job that the next call
		// waits for.
		RaptorTaskManager.getInstance().addTask(task);
		
		return showIdForNewTask(ctx, task);
	}
	
	/**
	 * Looks only at the current status: a dependency whose name matches no job, or that is still
	 * running, does not stop the task.
	 */
	private static void checkFailedTasks(CommandTask commandTask, List<String> tasks) throws TaskException {
		for(String task : tasks) {
			synchronized (jobs) {
				for (Job job : jobs) {
					if (task.equals(job.getTask().getDescriptor().getName()) && job.getTask().getStatus() == IRaptorTaskStatus.FAILED) {
						// Failure. Throw exception to avoid hanging further
						String message = JobsMessages.format("Jobs.Run.FailDependent",
								job.getTask().getDescriptor().getName());
						commandTask.getDescriptor().setMessage(message);
						commandTask.getCtx().writeln(message);
						throw new TaskException(message);
					}
				}
			}
		}	
	}	
	
	/**
	 * Finds & displays job's id for just started task.
	 * While job not found goes to sleep for 100 ms. 
	 * Expects that new job will be in list once started.
	 */
	private static Job showIdForNewTask(ScriptRunnerContext ctx, CommandTask task) {
		Job found = null;	
		// Spins with no timeout. The loop ends once the tracker has added the task, or on an
		// interrupt, which keeps the flag set. It also sleeps once more after the task is found.
		while(found == null) {
			synchronized (jobs) {
				for (Job job : jobs) {
					if( task == job.getTask()) {
						ctx.writeln(JobsMessages.format("Jobs.Run.Started",
								job.getId()));
						
						found = job; 
						break;
					}
				}
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return found;
			}
		}
		return found;
	}

	/**
	 * Sleeps for the delay in milliseconds first; null or non-positive skips it, and an interrupt
	 * during the sleep returns without waiting on any task.
	 */
	public static void wait4(List<String> taskList, Integer delay) {
		if (delay != null && delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}

		if (taskList == null || taskList.isEmpty()) {
			return;
		}
		// _waitLock is the monitor the manager's wait uses for this call.
		RaptorTaskManager.getInstance().wait4(taskList, _waitLock);			
	}
	
	/**
	 * An id takes precedence over a name: the first job with that id is returned, while a name
	 * returns every match; with neither it returns an empty list. JobNotFoundException must be
	 * unchecked, since this method declares no throws.
	 */
	private static List<Job> checkGetJobs(Integer id, String taskName) {
		AtomicReference<List<Job>> foundJobs = new AtomicReference<List<Job>>(new ArrayList<>());
		if (id != null) {
			synchronized (jobs) {
				for (Job job : jobs) {
					if (job.getId() == id) {
						foundJobs.get().add(job);
						return foundJobs.get();
					}
				}
				
				throw new JobNotFoundException(JobsMessages.format("Jobs.NoJobWithId", id)); //$NON-NLS-1$
			}
		}
		
		if (taskName != null && !taskName.isBlank()) {
			synchronized (jobs) {
				for (Job job : jobs) {
					if (job.getTask().getDescriptor().getName().equals(taskName)) {
						foundJobs.get().add(job);
					}
				}
				
				if (foundJobs.get().isEmpty()) {
					throw new JobNotFoundException(JobsMessages.format("Jobs.NoJobWithName", taskName)); //$NON-NLS-1$
				}
			}			
		}
		
		return foundJobs.get();
	}
	
	/**
	 * Uses the system zone: 0 millis in a UTC zone gives "1970-01-01 00:00:00.000".
	 */
	private static String toDateTimeString(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
	}
	
	/**
	 * Receives each task the manager adds and records it as a Job under the jobs lock.
	 */
	private static class JobsTaskTracker<V> implements ITaskTracker<V> {
		@Override
		public void add(RaptorTask<V> task, FutureTask<V> rfTask) {
			if (isRaptorTaskCleanup(task)) {
				return;
			}
			
			synchronized (jobs) {
				jobs.add(new Job(task, rfTask));
			}
		}
		
		private boolean isRaptorTaskCleanup(RaptorTask<?> task) {
			// Tasks whose runtime class is this nested class of RaptorTaskManager are not recorded
			// and get no job id.
			return task.getClass().getName().equals("oracle.dbtools.raptor.backgroundTask.RaptorTaskManager$RaptorFutureTask$1$1");
		}
	}
	
	/**
	 * Pairs a task with its FutureTask and a number fixed at creation.
	 */
	public static class Job {
		private final RaptorTask<?> task;
		private final FutureTask<?> rfTask;
		private final int id;
		
		/**
		 * Counts from 0 for the whole process and is never reset, so ids are not reused after
		 * delete; the tracker creates jobs while holding the jobs lock.
		 */
		private static int nextId = 0;
		
		public Job(RaptorTask<?> task, FutureTask<?> rfTask) {
			this.id = nextId++;
			this.task = task;
			this.rfTask = rfTask;
		}
		
		public int getId() {
			return id;
		}
		public RaptorTask<?> getTask() {
			return task;
		}
		
		public FutureTask<?> getRfTask() {
			return rfTask;
		}
	}
	
	/**
	 * A copy taken under the lock, in list order.
	 */
	public static List<Integer> getExistingJobIds() {
		List<Integer> jobsIds = new ArrayList<>();
		
		synchronized (jobs) {
			for (Job job : jobs) {
				jobsIds.add(job.getId());
			}
		}
		
		return jobsIds;
	}
	
	/**
	 * Names can repeat when several jobs share a name.
	 */
	public static List<String> getExistingJobNames() {
		List<String> jobsNames = new ArrayList<>();
		
		synchronized (jobs) {
			for (Job job : jobs) {
				jobsNames.add(job.getTask().getDescriptor().getName());
			}
		}
		
		return jobsNames;
	}
}
