/*
 * Checks that a job is not null and that its name, cron and payload are neither null nor blank.
 * Any failure throws InvalidJobException, whose message describes every problem found.
 */
package oracle.dbtools.raptor.scheduler.job;

import oracle.dbtools.raptor.scheduler.SchedulerMessages;
import oracle.dbtools.raptor.scheduler.exceptions.InvalidJobException;

/**
 * Verifies {@link Job} attributes are non-null and non-blank.
 *
 */
public class JobValidator {
    private static final String NEW_LINE = System.lineSeparator();

    public void validate(Job job) {
        // A null job fails at once, since it has no fields to check.
        if (job == null) {
            throw new InvalidJobException(SchedulerMessages.getString("JOB_IS_NULL"));
        } else {
            // Missing fields are collected one line each, so a single exception lists them all;
            // e.g. a blank name and a null payload give two lines, each showing the job and the
            // field.
            StringBuilder errors = new StringBuilder();

            String name = job.getName();
            if (name == null || name.isBlank()) {
                errors.append(SchedulerMessages.format("REQUIRED_JOB_FIELD", job, "name")).append(NEW_LINE);
            }

            String cron = job.getCron();
            if (cron == null || cron.isBlank()) {
                errors.append(SchedulerMessages.format("REQUIRED_JOB_FIELD", job, "cron")).append(NEW_LINE);
            }

            String payload = job.getPayload();
            if (payload == null || payload.isBlank()) {
                errors.append(SchedulerMessages.format("REQUIRED_JOB_FIELD", job, "payload")).append(NEW_LINE);
            }

            if (errors.length() > 0) {
                throw new InvalidJobException(errors.toString());
            }
        }
    }
}
