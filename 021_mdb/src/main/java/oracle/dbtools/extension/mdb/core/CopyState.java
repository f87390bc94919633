package oracle.dbtools.extension.mdb.core;

/**
 * What mdb copy copies: all tables, the saved queries (views), both, one table, or (nothing
 * chosen) everything.
 */
public enum CopyState {
    TABLES,
    VIEWS,
    VIEWS_TABLES,
    TABLE,
    NONE
}
