package oracle.dbtools.extension.mdb.core;

/**
 * Works out the copy state from the -views and -tables flags and the -table name.
 */
public class CopyConditionHandler {

    private final boolean views;
    private final boolean tables;
    private final String tableName;

    public CopyConditionHandler(boolean views, boolean tables, String tableName) {
        this.views = views;
        this.tables = tables;
        this.tableName = tableName;
    }

    /**
     * Both flags: views and tables; -views: the views (and the -table named); -tables: all tables;
     * only -table: that table; nothing: NONE.
     */
    public CopyState getCopyState() {
        if (views && tables) {
            return CopyState.VIEWS_TABLES;
        } else if (views) {
            return CopyState.VIEWS;
        } else if (tables) {
            return CopyState.TABLES;
        } else if (tableName != null) {
            return CopyState.TABLE;
        }
        return CopyState.NONE;
    }
}
