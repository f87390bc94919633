package oracle.dbtools.extension.project.core.utils;

import oracle.dbtools.extension.project.commands.export.Export;

/**
 * Formats the SQL the project commands write (exported DDL, staged changes) when the project's
 * {@code export.format.enable} setting is on, by the project's formatter rules, as export does.
 */
public final class Format {
    private static boolean verbose;

    private Format() {
    }

    /** Prepares formatting for one command (verify formats verbosely). */
    public static void init(boolean verbose) {
        Format.verbose = verbose;
    }

    /** The statement formatted by the project's rules (as written where it does not parse). */
    public static String format(String statement) {
        return Export.format(statement);
    }
}
