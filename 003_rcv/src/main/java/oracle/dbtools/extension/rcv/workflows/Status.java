package oracle.dbtools.extension.rcv.workflows;

/**
 * Status of a workflow step, carried by a {@link Result}.
 */
public enum Status {
    NOT_STARTED,
    SUCCESS,
    FAILED,
    SKIPPED,
    TIMED_OUT
}
