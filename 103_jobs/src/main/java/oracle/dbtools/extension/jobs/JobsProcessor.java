/*
 * Tracks background tasks started from the script runner as numbered jobs, and lists, details,
 * cancels, deletes, shows logs for and waits on them. init installs JobsTaskTracker with the task
 * manager. After that, each task passed to the tracker (except the cleanup kind) is wrapped in a
 * Job and appended to the shared static jobs list, which the iterating methods guard by
 * synchronizing on the list itself. run builds a CommandTask around a command string, hands it to
 * the manager, then polls the list until the tracker has registered it so it can print the new job
 * id. Lookups by id or name go through checkGetTask, which prints its own not-found message.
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
     * Package-visible so JobsUtil can count statuses. Entries are appended in creation order, so
     * ids ascend along the list.
     */
    static List<Job> jobs = new ArrayList<>(); // has to be synchronized (jobs)
    /**
     * Installed by init. Its add method is the only place in this code that puts entries into
     * jobs.
     */
    private static JobsTaskTracker<?> jobsTaskTracker = new JobsTaskTracker<>();
    /**
     * One shared monitor passed to every wait4Tasks call made by wait4.
     */
    private static Object _waitLock = new Object();
    
    /**
     * Must precede run, because jobs only gain entries through this tracker. The ctx argument is
     * not used.
     */
    public static void init(ScriptRunnerContext ctx) {
        RaptorTaskManager.getInstance().setIDETaskTracker(jobsTaskTracker);
    }

    /**
     * If an id or name matches, only that job's details are printed. Otherwise (no selector, or a
     * selector that found nothing, after its not-found message) every job gets one summary line.
     */
    public static void list(final ScriptRunnerContext ctx, final Integer id, final String taskName) {
        if (jobs.size() == 0) {
            ctx.writeln(JobsMessages.getString("Jobs.NoJobs"));
            return;
        }
        // details returns false both when no selector was given and when nothing matched.
        if (!details(ctx, id, taskName)) {
            int cnt = 0;
            
            synchronized (jobs) {
                for (Job job: jobs) {
                    cnt++;
                    RaptorTask<?> task = job.getTask();
                    String logFile = "";
                    if (job.getTask() instanceof CommandTask) {
                        logFile = "(" + ((CommandTask)job.getTask()).getLog().toString() + ")";
                    }
                    // Example: with line size 80 and a 12-character log text, 80-4-14-12 = 50
                    // columns are left for the name. The value is raised to at least 5 and then
                    // cut to the name's own length, so a 7-character name gives 7 and substring
                    // never overruns.
                    int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
                    int taskIdLength = 4;
                    int taskStatusLength = 14;
                    int logFileLength = logFile.length();
                    int taskNameMaxLength = lineSize - taskIdLength - taskStatusLength - logFileLength;
                    if (taskNameMaxLength < 5) {
                        taskNameMaxLength = 5;
                    }
                    if (taskNameMaxLength > task.getDescriptor().getName().length()) {
                        taskNameMaxLength = task.getDescriptor().getName().length();
                    }
                    String taskName1 = task.getDescriptor().getName().substring(0, taskNameMaxLength);  // substring is not null save
                    // The id is right-aligned in two columns and the status is padded to eight, so
                    // job 3 starts with " 3: [ ".
                    String line = String.format("%1$2d: [ %2$-8s ] %3$s %4$s", job.getId(), task.getStatus().value(), taskName1, logFile);
                    ctx.writeln(line);
                }
            }
            // cnt can only be 0 here if the list emptied after the size check above.
            if (cnt == 0) {
                ctx.writeln(JobsMessages.getString("Jobs.NoJobs"));
            }
        }
    }

    /**
     * The label from the message key is left-aligned in 18 columns before the colon.
     */
    private static void printDetail(ScriptRunnerContext ctx, String msgKey, Object value) {
        ctx.writeln(String.format("%1$-18s: %2$s", JobsMessages.get(msgKey), value));
    }

    /**
     * Returns false without printing when checkGetTask finds nothing. Otherwise it prints the
     * descriptor fields, the CommandTask specifics and the flags, and returns true.
     */
    private static boolean details(ScriptRunnerContext ctx, Integer id, String taskName) {
        RaptorTask<?> task = checkGetTask(ctx, id, taskName);
        if (task == null) {
            return false;
        }
        
        printDetail(ctx, "Jobs.Details.Id", id);
        printDetail(ctx, "Jobs.Details.Name", task.getDescriptor().getName());
        printDetail(ctx, "Jobs.Details.Status", task.getDescriptor().getStatus().value());
        printDetail(ctx, "Jobs.Details.Message", task.getDescriptor().getMessage());
        printDetail(ctx, "Jobs.Details.Throwable", task.getDescriptor().getThrowable());
        printDetail(ctx, "Jobs.Details.StartedAt", toDateTimeString(task.getDescriptor().getStartTime()));
        printDetail(ctx, "Jobs.Details.Progress", task.getDescriptor().getProgress());
        printDetail(ctx, "Jobs.Details.ProgressAt", toDateTimeString(task.getDescriptor().getLastProgressTime()));
        printDetail(ctx, "Jobs.Details.ElapsedTime", task.getDescriptor().getElapsedTime());
        printDetail(ctx, "Jobs.Details.Waiting4", getWaitingFor(task));
        if (task instanceof CommandTask) {
            CommandTask commandTask = (CommandTask)task;
            printDetail(ctx, "Jobs.Details.Logfile", commandTask.getLog());
            ScriptRunnerContext tctx = commandTask.getCtx();
            if (tctx != null) {
                printDetail(ctx, "Jobs.Details.Context", tctx.toString());
            }
            Connection conn = commandTask.getConn();
            if (conn != null) {
                printDetail(ctx, "Jobs.Details.Connection", conn.toString());
                String url = commandTask.getConnUrl();
                String user = commandTask.getConnUser();
                // The privilege and connect identifier are read from the caller's ctx, not from
                // the task's context.
                String role = ctx.getPrivilege(ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString());
                printDetail(ctx, "Jobs.Details.Connection", user + "@" + url + " " + role);
                String conid = ctx.getConnectionID(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString());
                if (conid != null && !conid.equals("")) {
                    printDetail(ctx, "Jobs.Details.ConnectionIdentifier", conid);
                }
            }
            printDetail(ctx, "Jobs.Details.Command", commandTask.getCmd());
            // Any failure computing the SQL id just leaves that line out.
            try {
                printDetail(ctx, "Jobs.Details.Sqlid", SqlId.stmt2sqlid(commandTask.getCmd()));
            } catch (Exception e) {}
            ParsedCommand parsedCmd = commandTask.getParsedCmd();
            if (parsedCmd != null) {
                printDetail(ctx, "Jobs.Details.ParsedCommand", parsedCmd);
            }
        }
        printDetail(ctx, "Jobs.Details.InDeterminate", task.getDescriptor().isInDeterminate());
        printDetail(ctx, "Jobs.Details.Cancellable", task.isCancellable());
        printDetail(ctx, "Jobs.Details.Pausable", task.getRaptorTaskProgressUpdater().isPausable());
        return true;
    }

    /**
     * Joins the names with ", ", so ["a","b"] gives "a, b" and no names gives "".
     */
    private static String getWaitingFor(RaptorTask<?> task) {
        String w4taskString = "";
        for (String w4task: task.getTasksToWait4()) {
            if (w4taskString.length()  > 0) {
                w4taskString += ", ";
            }
            w4taskString += w4task;
        }
        return w4taskString;
    }

    /**
     * Checks run in order: finished, failed, paused and non-cancellable tasks each get their own
     * message and are left alone. Only then is cancellation requested, and the message reports the
     * request, not that the task stopped.
     */
    public static void cancel(final ScriptRunnerContext ctx, final Integer id, final String taskName) {
        RaptorTask<?> task = checkGetTask(ctx, id, taskName);
        if (task != null) {
            IRaptorTaskStatus status = task.getStatus();
            if (status == IRaptorTaskStatus.FINISHED) {
                ctx.writeln(JobsMessages.getString("Jobs.Cancel.Finished"));
                return;
            }
            if (status == IRaptorTaskStatus.FAILED) {
                ctx.writeln(JobsMessages.getString("Jobs.Cancel.Failed"));
                return;
            }
            if (status == IRaptorTaskStatus.PAUSED) {
                ctx.writeln(JobsMessages.getString("Jobs.Cancel.Paused"));
                return;
            }
            if (! task.isCancellable()) {
                ctx.writeln(JobsMessages.getString("Jobs.Cancel.NotCancellable"));
                return;
            }
            
            task.requestCancel();
            ctx.writeln(JobsMessages.getString("Jobs.Cancel.Request"));
        }
    }

    /**
     * Needs at least one selector. If an id or name is given, it must resolve first or nothing is
     * deleted. Matching is an OR of all, finished status, equal id and equal name, so id 2 with
     * finished=true removes job 2 and every finished job. Removal only drops the Job from this
     * list; its task is not cancelled here.
     */
    public static void delete(final ScriptRunnerContext ctx, final Integer id, final String taskName, final boolean all, final boolean finished) {
        if (! all && ! finished && id == null && taskName == null) {
            ctx.writeln(JobsMessages.getString("Jobs.Delete.NoJobs")); 
            return;
        }
        if (id != null || taskName != null) {
            RaptorTask<?> task = checkGetTask(ctx, id, taskName);
            if (task == null) {
                return;
            }
        }
        int cnt = 0;
        synchronized (jobs) {
            for (Iterator<Job> iter = jobs.iterator(); iter.hasNext();) {
                Job job = iter.next();
                // Name matching removes every job with that name, while checkGetTask only
                // confirmed the first one.
                if ((all  || (finished && job.getTask().getStatus() == IRaptorTaskStatus.FINISHED)) 
                    || (id != null && job.getId() == id) 
                    || (taskName != null && job.getTask().getDescriptor().getName().equals(taskName))) {
                    iter.remove();
                    cnt++;
                }
            }
        }
        ctx.writeln(JobsMessages.format("Jobs.Delete.Deleted", cnt));
    }

    /**
     * Jobs whose task is not a CommandTask produce no output.
     */
    public static void showLogs(final ScriptRunnerContext ctx, final Integer id, final String taskName) {
        RaptorTask<?> task = checkGetTask(ctx, id, taskName);
        if (task == null) {
            return;
        }
        if (task instanceof CommandTask) {
            CommandTask commandTask = (CommandTask)task;
            try {
                // The task's context stream is flushed before the log file is copied byte for byte
                // to the caller's output.
                commandTask.getCtx().getOutputStream().flush();
                Files.copy(commandTask.getLog(), ctx.getOutputStream());
            } catch (IOException e) {
                ctx.writeln(JobsMessages.format("Jobs.Logs.ShowError", e.getMessage()));
            }
        }
    }

    /**
     * Post-order traversal deletes files before their directories, so each directory is already
     * emptied when its turn comes. The log root itself is deleted last.
     */
    public static void deleteLogs(final ScriptRunnerContext ctx) {
        try {
            Files.fileTraverser().depthFirstPostOrder(new File(CommandTask.getLogPath())).forEach(File::delete);
            ctx.writeln(JobsMessages.format("Jobs.Logs.DeleteOk", CommandTask.getLogPath()));
        } catch (Exception e) {
            ctx.writeln(JobsMessages.format("Jobs.Logs.DeleteError", e.getMessage()));
        }
    }

    /**
     * cmdToRun must be non-blank. Without a task name, the name is cmdToRun with every run of
     * non-alphanumerics removed, so "select * from dual;" becomes "selectfromdual". The method
     * returns after printing the job id.
     */
    public static void run(final ScriptRunnerContext ctx, final Connection conn, final ISQLCommand cmd, final String cmdToRun, String taskname, final List<String> wait4) { 
        if (cmdToRun == null || cmdToRun.isBlank()) {
            ctx.writeln(JobsMessages.format("Jobs.Run.NoCommand"));
            return;
        }
        
        String tname = taskname;
        if (tname == null || tname.isBlank()) {
            tname = cmdToRun.replaceAll("[^a-zA-Z0-9]+","");
        }
        
        CommandTask task = new CommandTask(tname, false) {
            @Override
            protected Void doWork () throws TaskException {
                // The one-argument wait4 resolves to the task's inherited method, not this class's
                // static two-argument wait4. After it, a failed dependency throws, and a failing
                // checkCanProceed ends the work quietly with null.
                if (wait4 != null && ! wait4.isEmpty()) {
                    wait4(wait4);
                    checkFailedTasks(this, wait4); 
                    try {
                        checkCanProceed();
                    } catch (ExecutionException e) {
                        return null;
                    }
                }
                
                // The script runs on the task's connection and context, which run set to the
                // caller's. The error flag and last message are read back from that context
                // afterwards.
                ScriptExecutor scriptExecutor = new ScriptExecutor(getConn());
                scriptExecutor.setScriptRunnerContext(getCtx());
                scriptExecutor.setStmt(cmdToRun);
                scriptExecutor.run();
                // On error the message is stored in the descriptor and thrown, so the task fails;
                // checkFailedTasks in dependent jobs looks for that failed status.
                if ((Boolean)getCtx().getProperty("sqldev.error")) {
                    String errorMsg = (String)getCtx().getProperty("sqldev.last.err.message");
                    getDescriptor().setMessage(errorMsg);
                    throw new TaskException(errorMsg);
                }
                getDescriptor().setMessage(JobsMessages.getString("Jobs.Run.Successful"));
                getDescriptor().makeProgress(1);
                return null;
            }
        };
        
        // After this setup the task is added to the manager, and the installed tracker wraps it in
        // a Job.
        task.setCancellable(true);
        task.setPausable(true);

        task.setCtx(ctx);
        task.setConn(conn);
        task.setCmd(cmdToRun);
        
        RaptorTaskManager.getInstance().addTask(task);
        
        showIdForNewTask(ctx, task);
    }

    /**
     * Throws at the first job that has one of the given names and FAILED status. The lock is taken
     * again for each name.
     */
    private static void checkFailedTasks(CommandTask commandTask, List<String> tasks) throws TaskException {
        for (String task : tasks) {
            synchronized (jobs) {
                for (Job job: jobs) {
                    if (task.equals(job.getTask().getDescriptor().getName()) && job.getTask().getStatus() == IRaptorTaskStatus.FAILED) {
                        String message = JobsMessages.format("Jobs.Run.FailDependent", job.getTask().getDescriptor().getName());
                        commandTask.getDescriptor().setMessage(message);
                        commandTask.getCtx().writeln(message);
                        throw new TaskException(message);
                    }
                }
            }
        }
    }

    /**
     * Polls every 100 ms with no upper limit. An interrupt ends it and keeps the flag set; one more
     * sleep follows after the id is printed.
     */
    private static void showIdForNewTask(final ScriptRunnerContext ctx, CommandTask task) {
        boolean found = false;
        while (! found) {
            synchronized (jobs) {
                for (Job job: jobs) {
                    // Compared by identity, because task names can repeat.
                    if (task == job.getTask()) {
                        ctx.writeln(JobsMessages.format("Jobs.Run.Started", job.getId()));
                        found = true;
                        break;
                    }
                }
            }
            try {
                Thread.sleep(100);     // wait until job start is registered by ITaskTracker
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The delay is in milliseconds and may be null or 0. An interrupt ends it early, keeps the flag
     * set and skips the waiting.
     */
    public static void wait4(List<String> tasklist, Integer delay) {
        if (delay != null && delay > 0) {
            try {
                Thread.sleep(delay); // wait some milliseconds before start waiting for processes
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (tasklist != null && ! tasklist.isEmpty()) {
            RaptorTaskManager.getInstance().wait4Tasks(tasklist, _waitLock);
        }
    }

    /**
     * An id wins over a name, and the first matching job is returned. A not-found message is
     * printed for an unmatched id or non-blank name, but null comes back silently when neither is
     * given or the name is blank, which is what lets list fall through to the summary.
     */
    private static RaptorTask<?> checkGetTask(final ScriptRunnerContext ctx, Integer id, String taskName) {
        if (id != null) {
            synchronized (jobs) {
                for (Job job: jobs) {
                    if (job.getId() == id) {
                        return job.getTask();
                    }
                }
            }
            ctx.writeln(JobsMessages.format("Jobs.NoJobWithId", id));
        } else if (taskName != null && ! taskName.isBlank()) {
            synchronized (jobs) {
                for (Job job: jobs) {
                    if (job.getTask().getDescriptor().getName().equals(taskName)) {
                        return job.getTask();
                    }
                }
            }
            ctx.writeln(JobsMessages.format("Jobs.NoJobWithName", taskName));
        }
        return null;
    }

    /*
     * formatting
     */
    
    private static String toDateTimeString(long millis) {
        // Local time in the JVM's default zone with millisecond precision. For example, 0 gives
        // "1970-01-01 00:00:00.000" under UTC.
        return  LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /*
     * Helper classes
     */
    
    private static class JobsTaskTracker <V> implements ITaskTracker<V> {
        /**
         * Active once init installs this tracker. Creating the Job while holding the jobs lock
         * also serialises the nextId increment.
         */
        public void add(RaptorTask<V> task, FutureTask<V> rfTask) {
            if (! isRaptorTaskCleanup(task)) {      // do not add RaptorTaskCleanup tasks
                synchronized (jobs) {
                    jobs.add(new Job(task, rfTask));
                }
            }
        }

        /**
         * Matches on the exact runtime class name, so only that one class is filtered out.
         */
        private boolean isRaptorTaskCleanup(RaptorTask<?> task) {
            return task.getClass().getName().equals("oracle.dbtools.raptor.backgroundTask.RaptorTaskManager$RaptorFutureTask$1$1"); 
        }
    }
    
    static class Job {
        private final RaptorTask<?> task;
        private final FutureTask<?> rfTask;
        /**
         * Ids start at 0, rise by one per Job and are never reused after a delete.
         */
        private final int id = nextId++;
        private static int nextId = 0;
        
        public Job(RaptorTask<?> task, FutureTask<?> rfTask) {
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
    
}
