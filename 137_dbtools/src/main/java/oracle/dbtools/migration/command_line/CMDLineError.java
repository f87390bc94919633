package oracle.dbtools.migration.command_line;

/** A migration command that failed: the command's name, what went wrong, and the cause if any. */
public class CMDLineError extends Exception {
    private final String m_command;

    public CMDLineError(String command, String message, Throwable cause) {
        super(message, cause);
        m_command = command;
    }

    public String getCommand() {
        return m_command;
    }
}
