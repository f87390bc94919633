package oracle.dbtools.data.loadservice;

/**
 * How a load or an unload ended, from the best to the worst: all rows loaded, some rows failed,
 * an object failed, the load could not go on.
 */
public enum ExitCode {
    EXIT_SUCCESS, EXIT_WARNING, EXIT_ERROR, EXIT_SEVERE;

    /** The worse of the two. */
    public ExitCode highest(ExitCode other) {
        return other != null && other.ordinal() > ordinal() ? other : this;
    }
}
