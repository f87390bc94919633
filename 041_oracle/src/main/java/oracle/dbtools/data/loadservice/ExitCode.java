package oracle.dbtools.data.loadservice;

/**
 * How a load ended, from the best to the worst: all rows loaded, some rows failed, the load
 * could not go on.
 */
public enum ExitCode {
    EXIT_SUCCESS, EXIT_WARNING, EXIT_SEVERE;

    /** The worse of the two. */
    public ExitCode highest(ExitCode other) {
        return other != null && other.ordinal() > ordinal() ? other : this;
    }
}
