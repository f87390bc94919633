package oracle.dbtools.raptor.nls;

/**
 * What a value is formatted for: the session's own formats (DEFAULT), the user's preferred ones,
 * a fixed format any database reads back (GENERIC), or the format of data loads (LOADER).
 */
public enum FormatType {
    DEFAULT, PREFERRED, GENERIC, LOADER
}
