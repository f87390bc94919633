/*
 * Base type for scheduled jobs tied to one job name and one command. getCurrentJob looks that name
 * up among the jobs a scheduler file loads, and getSchedule reads a start and an interval back out
 * of one field of a job's cron string. Subclasses choose the time unit, the default interval, the
 * log lookup and whether the job is local only, and they build the Job itself in createJob.
 */
package oracle.dbtools.extension.rcv.models.jobs;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.raptor.scheduler.SchedulerFile;
import oracle.dbtools.raptor.scheduler.job.Job;

public abstract class FleetAgentJob {
  private String jobName;
  private RCVCommand rcvCommand;

  public FleetAgentJob(String jobName, RCVCommand rcvCommand) {
    this.jobName = jobName;
    this.rcvCommand = rcvCommand;
  }

  public String getJobName() {
    return jobName;
  }

  public RCVCommand getCommand() {
    return rcvCommand;
  }

  /**
   * Scans the jobs in the order loadJobs returns them and gives back the first whose name equals
   * jobName exactly, or null when none does.
   */
  public Job getCurrentJob(SchedulerFile schedulerFile) {
    List<Job> jobs = schedulerFile.loadJobs();
    for (Job job : jobs) {
      if (job.getName().equals(jobName)) {
        return job;
      }
    }
    return null;
  }

  public static int[] getSchedule(Job job, TimeUnit timeUnit) {
    if (job == null) {
      return null;
    }
    String cron = job.getCron();
    String[] fields = cron.split("\\s+");
    int index = -1;
    if (timeUnit.equals(TimeUnit.SECOND)) {
      index = 0;
    } else if (timeUnit.equals(TimeUnit.MINUTE)) {
      index = 1;
    } else if (timeUnit.equals(TimeUnit.HOUR)) {
      index = 2;
    } else if (timeUnit.equals(TimeUnit.DAY)) {
      index = 3;
    } else if (timeUnit.equals(TimeUnit.MONTH)) {
      index = 4;
    } else if (timeUnit.equals(TimeUnit.WEEK)) {
      index = 5;
    } else if (timeUnit.equals(TimeUnit.YEAR)) {
      index = 6;
    }
    if (index == -1) {
      return null;
    }
    int currentStart = 0;
    int currentInterval = 0;
    if (fields[index].contains("/")) {
      String[] strings = fields[index].split("/");
      if (strings.length == 2) {
        try {
          currentInterval = Integer.parseInt(strings[1]);
          if (!strings[0].equals("*")) {
            currentStart = Integer.parseInt(strings[0]);
          }
        } catch (NumberFormatException e) {
          return null;
        }
        return new int[] {currentStart, currentInterval};
      }
      return null;
    }
    if ((fields[index].equals("*")) || (fields[index].equals("?"))) {
      return new int[] {0, 0};
    }
    return null;
  }

  public abstract java.util.Optional<Path> getLastExecutedLog();

  public abstract boolean isLocalOnly();

  public abstract TimeUnit getTimeUnit();

  public abstract int getDefaultInterval();

  public abstract Job createJob(Integer start, Integer interval);
}
