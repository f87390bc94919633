package oracle.dbtools.worksheet.sqlcodeadvisor;

import oracle.dbtools.raptor.config.DBConfig;

/**
 * The SQL code advisor: its status display (set by {@link CodeAdvisorLogPageAddin}) and whether
 * it is on. Its own trace messages go to the display only while it is on.
 */
public class CodeAdvisor {
    /** The setting that turns the advisor on. */
    public static final String CODE_ADVISOR_ENABLED = "CODE_ADVISOR_ENABLED"; //$NON-NLS-1$

    static CodeAdvisorStatusDisplay display;

    public static boolean isCodeAdvisorEnabled() {
        return DBConfig.getInstance().getBoolean(CODE_ADVISOR_ENABLED);
    }

    static void displayWarning(int line, int offsetInLine, int messageId, String message) {
        if (display != null && isCodeAdvisorEnabled()) {
            display.warning(line, offsetInLine, messageId, message);
        }
    }
}
