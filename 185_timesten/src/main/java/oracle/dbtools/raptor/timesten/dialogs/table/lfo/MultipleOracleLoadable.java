/*
 * Contract for running a load over a LoadTablesTable's rows through a LoaderPanel host.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

public interface MultipleOracleLoadable {
    public void loadData(LoadTablesTable load_table, LoaderPanel panel) throws Exception;
}
