package oracle.dbtools.migration.datamove.online;

/**
 * What a data move drone is doing: its id, its state (initialising, moving, finished, ...), the
 * table it is on, the rows moved of that table and the table's row count (-1 when not known), the
 * errors in that table and in all, and the tables moved so far.
 */
public interface DroneState {
    String getId();

    String getProcessState();

    String getCurrentTable();

    long getRowsMoved();

    long getTableRowCount();

    int getThisErrorCount();

    int getTotalErrorCount();

    int getTotalTablesMoved();
}
