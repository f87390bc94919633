package oracle.dbtools.extension.rcv.check;

/**
 * Outcome of one check (or of a list of checks folded by {@link Checks#runChecks}): PASS or FAIL
 * with a message.
 */
public class CheckResult {
    public enum Status {
        PASS,
        FAIL
    }

    private final Status status;
    private final String message;

    public CheckResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
