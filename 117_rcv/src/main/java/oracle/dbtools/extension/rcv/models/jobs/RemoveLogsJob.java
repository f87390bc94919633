/*
 * Daily job named "clean_logs" that runs the REMOVE_LOG subcommand on the connection for one
 * database unique name. createJob checks the start day and the interval, fills in defaults, and
 * writes both into the day field of a cron string.
 */
package oracle.dbtools.extension.rcv.models.jobs;

import java.nio.file.Path;
import java.util.Optional;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.raptor.scheduler.job.Job;

public class RemoveLogsJob extends FleetAgentJob {
  private String dbUniqueName;

  public RemoveLogsJob(String dbUniqueName) {
    super("clean_logs", new RCVCommand(RCVCommand.SubCommand.REMOVE_LOG));
    this.dbUniqueName = dbUniqueName;
  }

  /**
   * This job tracks no log file, so the result is always empty.
   */
  @Override
  public java.util.Optional<Path> getLastExecutedLog() {
    return java.util.Optional.empty();
  }

  @Override
  public boolean isLocalOnly() {
    return false;
  }

  @Override
  public TimeUnit getTimeUnit() {
    return TimeUnit.DAY;
  }

  @Override
  public int getDefaultInterval() {
    return 1;
  }

  @Override
  public Job createJob(Integer start, Integer interval) {
    // The interval must be within 1..31 days before it goes into the cron string.
    if (interval != null && (interval <= 0 || interval > 31)) {
      String error =
          String.format(
              "Invalid interval %d. The log cleanup job interval must be between 1 to 31 days.",
              interval);
      throw Result.invalidOptionException(error);
    }
    // The start day gets the same 1 to 31 check, and both checks run before the defaults apply, so
    // null passes them.
    if (start != null && (start <= 0 || start > 31)) {
      String error =
          String.format(
              "Invalid start day %d. The log cleanup job's start day must be between 1 to 31.",
              start);
      throw Result.invalidOptionException(error);
    }

    if (start == null) {
      start = 1;
    }
    if (interval == null) {
      interval = getDefaultInterval();
    }
    // With start 5 and interval 7 this gives "0 0 0 5/7 * ?", which is midnight every 7 days from
    // day 5; getSchedule with DAY reads that back as {5, 7}. With both null the string is "0 0 0
    // 1/1 * ?".
    String cron = String.format("0 0 0 %d/%d * ?", start, interval);

    return new Job(getJobName(), cron, this.getCommand().toString(), FleetAgentContext.getConnectionName(dbUniqueName));
  }
}
