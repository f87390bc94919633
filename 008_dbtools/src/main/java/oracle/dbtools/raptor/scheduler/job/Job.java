package oracle.dbtools.raptor.scheduler.job;

import java.util.Objects;

/**
 * One job of the scheduler file: its name, when it runs (a Quartz cron expression: seconds,
 * minutes, hours, day of month, month, day of week and an optional year), the stored connection it
 * connects with (none: the payload runs without a connection) and the commands it runs.
 * <pre>
 * jobs:
 * - name: nightly
 *   cron: 0 0 1 * * ? *
 *   connection: hr
 *   payload: exec refresh_totals
 * </pre>
 * A bean, so that the file's reader fills it and its writer writes it; {@link #toString()} names
 * every field, which gives the job its identity in the scheduler.
 */
public class Job {
    private String name;
    private String cron;
    private String payload;
    private String connection;

    public Job() {
    }

    public Job(String name, String cron, String payload, String connection) {
        this.name = name;
        this.cron = cron;
        this.payload = payload;
        this.connection = connection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Job)) {
            return false;
        }
        Job other = (Job) o;
        return Objects.equals(name, other.name) && Objects.equals(cron, other.cron)
                && Objects.equals(payload, other.payload) && Objects.equals(connection, other.connection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, cron, payload, connection);
    }

    @Override
    public String toString() {
        return "Job(name=" + name + ", cron=" + cron + ", connection=" + connection + ", payload=" + payload + ")";
    }
}
