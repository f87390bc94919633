package oracle.dbtools.raptor;

/**
 * Where the database tools' extensions hand each other the editors they open: the SQL editor (the
 * worksheet registers it).
 */
public final class RaptorDBAddin {
    private static ISQLEditor s_sqlOpener;

    private RaptorDBAddin() {
    }

    public static void registerSqlOpener(ISQLEditor opener) {
        s_sqlOpener = opener;
    }

    /** The registered SQL editor, or null. */
    public static ISQLEditor getSqlOpener() {
        return s_sqlOpener;
    }
}
