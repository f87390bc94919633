package oracle.dbtools.data.loadservice;

/** A reason to stop a load, with how the load ends because of it. */
public class DataLoadException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ExitCode m_exitCode;

    public DataLoadException(String message, ExitCode exitCode) {
        super(message);
        m_exitCode = exitCode;
    }

    public ExitCode getExitCode() {
        return m_exitCode;
    }
}
