/*
 * Builds a new job object for a database unique name and a job type; a type with no case returns
 * null.
 */
package oracle.dbtools.extension.rcv.models.jobs;

public class FleetAgentJobs {
  public static FleetAgentJob get(String dbUniqueName, JobType jobType) {
    switch (jobType) {
      case BACKUP:
        return new BackupJob(dbUniqueName);
      case REMOVE_LOGS:
        return new RemoveLogsJob(dbUniqueName);
      case ROTATE_VPC_CREDS:
        return new RotateVpcCredentialsJob(dbUniqueName);
      default:
        return null;
    }
  }
}
