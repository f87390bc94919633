package oracle.dbtools.extension.rcv.check;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.CheckResult.Status;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.LogManager;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

/**
 * An abstract class from which all check objects must inherit.
 */
public abstract class Check {
    private String name;
    private String id;
    private Status status;
    private WorkflowLogger logger;
    private Connection conn;
    private boolean runOnRemoteNodes;

    /**
     * Creates a check object with {@code runOnRemoteNodes} set to {@code false}.
     *
     * @param conn          the connection
     * @param name          the name of this check
     * @param id            the ID of this check
     */
    public Check(Connection conn, String name, String id) {
        this(conn, name, id, false);
    }

    /**
     * Creates a check object.
     *
     * @param conn              the connection
     * @param name              the name of this check
     * @param id                the ID of this check
     * @param runOnRemoteNodes  the flag indicating whether this check needs to be run
     *                          on every node in the cluster or just the local node
     */
    public Check(Connection conn, String name, String id, boolean runOnRemoteNodes) {
        // The connection is stored here only to build the default logger; subclasses keep their
        // own copy for queries.
        this.conn = conn;
        this.name = name;
        this.id = id;
        this.runOnRemoteNodes = runOnRemoteNodes;
    }

    /**
     * Runs this check.
     *
     * @return the result of this check
     */
    public abstract CheckResult run();

    /**
     * Returns the name of this check.
     *
     * @return the name of this check
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the ID of this check.
     *
     * @return the ID of this check
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the flag indicating whether this check needs to be run on every node
     * in the cluster or just the local node.
     *
     * @return {@code true} if this check needs to be run on every node in the cluster,
     *         {@code false} otherwise
     */
    public boolean getRunOnRemoteNodes() {
        return runOnRemoteNodes;
    }

    /**
     * Null until a subclass or caller sets it; nothing in this class assigns it, so callers must
     * not rely on a non-null value here.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Returns the logger for this check.
     *
     * @return the logger for this check
     */
    public WorkflowLogger getLogger() {
        // Built lazily on first use, so the log file name needs the connection only at that point;
        // a logger set through setLogger is kept and never replaced.
        if (logger == null) {
            String logFile = LogManager.getLogFile(id, DatabaseUtils.getDbUniqueName(conn));
            logger = LogManager.getLogger(logFile);
        }
        return logger;
    }

    /**
     * Sets the logger for this check.
     *
     * @param logger the logger for this check
     */
    public void setLogger(WorkflowLogger logger) {
        this.logger = logger;
    }
}
