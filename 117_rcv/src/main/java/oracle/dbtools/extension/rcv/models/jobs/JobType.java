/*
 * Kinds of job that FleetAgentJobs.get turns into job objects.
 */
package oracle.dbtools.extension.rcv.models.jobs;

public enum JobType {
  BACKUP,
  ROTATE_VPC_CREDS,
  REMOVE_LOGS
}
