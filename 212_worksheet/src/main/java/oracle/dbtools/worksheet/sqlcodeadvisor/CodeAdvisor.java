package oracle.dbtools.worksheet.sqlcodeadvisor;

/**
 * The SQL code advisor: its status display (set by {@link CodeAdvisorLogPageAddin}) and whether
 * it is on (its addin has started it). Its own trace messages go to the display.
 */
public class CodeAdvisor {
    static CodeAdvisorStatusDisplay display;

    public static boolean isCodeAdvisorEnabled() {
        return display != null;
    }

    static void displayWarning(int line, int offsetInLine, int messageId, String message) {
        if (isCodeAdvisorEnabled()) {
            display.warning(line, offsetInLine, messageId, message);
        }
    }
}
