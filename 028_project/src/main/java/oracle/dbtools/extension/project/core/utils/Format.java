package oracle.dbtools.extension.project.core.utils;

import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;

/**
 * Formats the SQL the project commands write (exported DDL, staged changes) when the project's
 * {@code export.format.enable} setting is on. The command line's SQL formatter and the grammar
 * it formats by are not in this tree, so the text is written as the database gave it.
 */
public final class Format {
    private static boolean verbose;

    private Format() {
    }

    /** Prepares formatting for one command; verbose commands say when text is left unformatted. */
    public static void init(boolean verbose) {
        Format.verbose = verbose;
    }

    /** The statement formatted by the project's rules; here, the statement as it is. */
    public static String format(String statement) {
        if (verbose && Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.format.enable"))) {
            GeneralMessages.debugMessage("SQL formatter not available: text kept as written");
        }
        return statement;
    }
}
