/*
 * Shows the schedule of this database's backup and VPC-credential-rotation jobs by matching the
 * fleet-agent job for each type against the jobs loaded from the scheduler file. For each match it
 * logs the name, cron and payload, the most recent job log if there is one, and the next run time
 * when the cron string parses. If the scheduler file cannot be created or its jobs cannot be
 * loaded, it returns an error result before printing anything. A job syntax error gets its own
 * result. The command succeeds even when no job matches.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.nio.file.Path;
import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJob;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJobs;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scheduler.SchedulerFile;
import oracle.dbtools.raptor.scheduler.exceptions.InvalidJobException;
import oracle.dbtools.raptor.scheduler.job.Job;

import org.apache.logging.log4j.core.util.CronExpression;

public class ShowScheduleWorkflow extends ProtectedDatabaseWorkflow {

	public ShowScheduleWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.SHOW_SCHEDULE, conn, ctx);
	}

	@Override
	public Result run(boolean verbose) {
		WorkflowLogger logger = getWorkflowLogger();

		SchedulerFile schedulerFile;

		try {
			schedulerFile = new SchedulerFile();
		} catch (Exception e) {
			logException(e);
			return Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_INIT_ERROR_MSG"));
		}

		getDatabase();

		// Which job types to display.
		JobType[] jobTypes = { JobType.BACKUP, JobType.ROTATE_VPC_CREDS };

		// Jobs managed by fleet-agent.
		List<FleetAgentJob> fleetAgentJobs = new ArrayList<>();
		// One fleet-agent job per type, in the order of jobTypes, so this array also sets the
		// order of the output.
		for (JobType type : jobTypes) {
			fleetAgentJobs.add(FleetAgentJobs.get(getDbUniqueName(), type));
		}

		List<Job> jobs;

		try {
			jobs = schedulerFile.loadJobs();
		} catch (InvalidJobException e) {
			logException(e);
			return Result.schedulerLoadJobsSyntaxError();
		} catch (Exception e) {
			logException(e);
			return Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_LOAD_JOBS_ERROR_MSG"));
		}

		boolean foundJobs = false;

		// The outer loop runs over fleet-agent jobs, not over scheduler jobs, so the output
		// follows jobTypes order whatever the order of the file.
		for (FleetAgentJob fleetAgentJob : fleetAgentJobs) {
			for (Job job : jobs) {
				// Names are matched exactly, so a case difference means the job is not shown.
				if (job.getName().equals(fleetAgentJob.getJobName())) {
					foundJobs = true;
					logger.log(Level.INFO, "Name:                  " + job.getName());
					logger.log(Level.INFO, "Cron:                  " + job.getCron());
					logger.log(Level.INFO, "Payload:               " + job.getPayload());

					// Show most recent job log.
					Optional<Path> lastLogOptional = fleetAgentJob.getLastExecutedLog();
					lastLogOptional.ifPresent(path -> logger.log(Level.INFO, "Most recent job log:   " + path));

					// Show next scheduled execution time, if valid crontab expression.
					CronExpression quartzCron = null;
					// A cron string that CronExpression rejects leaves quartzCron null, so the
					// next-time line is left out instead of failing the whole command.
					try {
						quartzCron = new CronExpression(job.getCron());
					} catch (ParseException e) {
					}

					if (quartzCron != null) {
						Date now = new Date();
						Date nextScheduledTime = quartzCron.getNextValidTimeAfter(now);
						logger.log(Level.INFO,
								"Next execution time:   " + nextScheduledTime + System.lineSeparator());
					}

					// Only the first scheduler job with a matching name is shown for each
					// fleet-agent job.
					break;
				}
			}

		}

		if (!foundJobs) {
			logger.log(Level.INFO, "No schedule found for this database.");
		}

		// Returns SUCCESS even when foundJobs stayed false, because an empty schedule is reported
		// as a message, not as an error.
		return new Result(Status.SUCCESS);
	}
}
