package oracle.arbori.util;

/**
 * Database object name helpers (case folding outside double quotes, quoting), handed on to the
 * engine's {@link oracle.dbtools.util.Service}.
 */
public class DbObjNames {
    private DbObjNames() {
    }

    /** Upper-cases the name outside double-quoted parts and strips the quotes. */
    public static String handleMixedCase(String name) {
        return oracle.dbtools.util.Service.handleMixedCase(name);
    }

    /** The name in double quotes, embedded quotes doubled. */
    public static String addDoubleQuote(String name) {
        return oracle.dbtools.util.Service.addDoubleQuote(name);
    }
}
