package oracle.dbtools.data.loadservice;

/**
 * How a load or an unload ended, from the best to the worst: all rows loaded, some rows failed,
 * an object failed, the load could not go on.
 */
public enum ExitCode {
    EXIT_SUCCESS, EXIT_WARNING, EXIT_ERROR, EXIT_SEVERE;

    /** What the last run that ended so said: a short line and the whole message. */
    private String shortMessage = "";
    private String message = "";

    /** The rank of the exit, from the best (0). */
    public int getSeverity() {
        return ordinal();
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The worse of the two. */
    public ExitCode highest(ExitCode other) {
        return other != null && other.ordinal() > ordinal() ? other : this;
    }
}
