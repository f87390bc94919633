package oracle.dbtools.raptor.newscriptrunner;

/**
 * Gives the SQLPATH the script engine searches for scripts: the folders, joined with the
 * platform's path separator.
 */
public interface ProviderForSQLPATH {
    String getSQLPATHsetting();
}
