package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ProviderForSQLPATH;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPlusProviderForSQLPATH;

/**
 * Helpers for the classic-style commands of the script engine.
 */
public final class SQLPLUSUtil {

    private static volatile ProviderForSQLPATH s_sqlpathProvider = new SQLPlusProviderForSQLPATH();

    private SQLPLUSUtil() {
    }

    /** Where the SQLPATH comes from (by default the environment, as SQL*Plus reads it). */
    public static ProviderForSQLPATH getSqlpathProvider() {
        return s_sqlpathProvider;
    }

    public static void setSqlpathProvider(ProviderForSQLPATH provider) {
        s_sqlpathProvider = provider;
    }

    /** The product's name, the session's module when no script runs. */
    public static String getProductName() {
        return oracle.dbtools.raptor.newscriptrunner.SQLPLUS.PRODUCT_NAME;
    }

    /**
     * A copy of the command whose text is the typed command as the command parsers read it: the
     * lines joined (a line continued with a trailing "-" goes on after it), trimmed, and without
     * a closing ";".
     */
    public static ISQLCommand cleanCommand(ISQLCommand cmd) {
        String sql = cmd.getSQLOrig() == null ? cmd.getSql() : cmd.getSQLOrig();
        String clean = sql == null ? "" : sql.replaceAll("\\s-\\r?\\n", " ").trim();
        while (clean.endsWith(";")) {
            clean = clean.substring(0, clean.length() - 1).trim();
        }
        SQLCommand copy = new SQLCommand(cmd.getStmtType(), cmd.getStmtSubType(), cmd.getResultsType(), cmd.getExecutable());
        copy.setSQLOrig(clean);
        copy.setSql(clean);
        return copy;
    }
}
