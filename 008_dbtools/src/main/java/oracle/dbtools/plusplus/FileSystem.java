package oracle.dbtools.plusplus;

/**
 * The file modes and outcomes of the SQL buffer's SAVE, GET and STORE.
 */
public final class FileSystem {
    private FileSystem() {
    }

    /**
     * How a file is written; the ordinal is the mode number that
     * {@code ScriptRunnerContext.save(String, int)} takes (0 and 1 create, 2 appends, 3 replaces).
     */
    public enum State {
        UNKNOWN, CREATE, APPEND, REPLACE, BADMODE
    }

    /** How reading a file into the buffer went. */
    public enum Results {
        OK, FILE_NOT_FOUND, FILE_NOT_ACCESSIBLE
    }
}
