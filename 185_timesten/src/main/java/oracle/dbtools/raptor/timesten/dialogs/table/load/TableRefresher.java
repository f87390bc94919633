package oracle.dbtools.raptor.timesten.dialogs.table.load;

/**
 * This interface serves the refreshing of table rows
 */
public interface TableRefresher {
    void refreshTheCompleteTable();

    void refreshRow(int rowIndex);
}
