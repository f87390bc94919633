/*
 * Finds tables and views whose names contain the search text and loads up to 50 of them into a
 * result table as RDFSourceTable rows. The caller sets the connection and the result table
 * control, then runs the object, normally on a background thread. run queries ALL_OBJECTS with
 * bind variables and reports progress per row. Whether the query succeeds or fails, it hands the
 * collected rows to the Swing event thread and marks the search finished.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.EventQueue;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.javatools.ui.search.SearchCategory;
import oracle.javatools.ui.search.SearchProgress;

public class RDFSourceTableSearchRunnable implements Runnable {
    private final SearchProgress _progress;
    private final SearchCategory _category;
    private final String _text;
    /**
     * Used only as the starting capacity of the result list.
     */
    private final int BATCH_COUNT = 10;
    private TableActionControl resultTablecontrol;
    private Connection connection;


    RDFSourceTableSearchRunnable(SearchProgress progress, SearchCategory category,
                                String text) {
        _progress = progress;
        _category = category;
        // The text is upper-cased once here, so the LIKE match below uses the upper-case form; for
        // example "emp" searches for "EMP".
        _text = text.toUpperCase();
    }

    public void setResultTablecontrol(TableActionControl resultTablecontrol) {
        this.resultTablecontrol = resultTablecontrol;
    }

    public TableActionControl getResultTablecontrol() {
        return resultTablecontrol;
    }

    public void run() {
        // Prepare for and start running the search
        List<RDFSourceTable> inList = new ArrayList(BATCH_COUNT);
        try {
            // Set the total progress
            _progress.setDeterminate(getNumberOfThingsToSearch());
            String schema = null;
            String tableName = _text;
            // Only the first dot splits the text: "HR.EMP" gives schema "HR" and table "EMP",
            // while "HR.A.B" gives schema "HR" and table "A.B".
            if (_text.contains( "." )) {
                String [] values = _text.split( Pattern.quote( "." ),2 );
                if (values.length >1) {
                    schema = values[0];
                    tableName = values[1];
                }
            }
            DBUtil dbu = DBUtil.getInstance( connection );
            // The names go in as bind variables wrapped in '%' wildcards, so the text can match
            // anywhere in a name and never becomes part of the SQL text. An empty part, as in
            // ".EMP" or "HR.", matches every name.
            String sql = "SELECT owner, object_name, object_type from all_objects where object_name like '%' || :tname || '%'";
            Map<String,String> values = new HashMap<String, String>(  );
            if (schema !=null) {
                sql = sql+" AND owner like '%' || :sname || '%'";
                values.put( "sname",schema );
            }
            // ROWNUM<= 50 limits the rows to the same 50 that getNumberOfThingsToSearch reports as
            // the progress total.
            sql = sql+" AND object_type IN ('TABLE', 'VIEW') AND ROWNUM<= 50";
            values.put( "tname",tableName );
            List<Map<String, ?>> execResults = dbu.executeReturnList( sql,values );
            int count=0;
            for (Map<String, ?> result : execResults) {
                // Each result map is keyed by the upper-case column names OWNER and OBJECT_NAME.
                inList.add( new RDFSourceTable( (String) result.get( "OWNER"),(String) result.get( "OBJECT_NAME" ) ) );
                // Increment values
                count++;
                // Progress advances for rows 1 to 49; the 50th step is left to finish in the
                // finally block.
                if (count < 50) {
                    // don't update progress if finished.
                    _progress.setProgress(count);
                }
            }

        } finally {
            // Because this runs in finally, the table is updated and the progress closed even when
            // the query throws; the exception still propagates afterwards.
            addToModel(inList);
            _progress.finish();
        }
    }

    private int getNumberOfThingsToSearch() {
        // 50 is the max number of rows per search
        return 50;
    }

    private boolean isMatch(RDFSourceTable rdfSourceTable,SearchCategory category,String text) {
        boolean isMatch = false;
        return isMatch;
    }



    private void addToModel(List<RDFSourceTable> rdfSourceTables) {
        Runnable r = new Runnable() {
            public void run() {
                getResultTablecontrol().setRows( rdfSourceTables );
            }
        };
        // setRows runs on the event dispatch thread, because Swing components must be changed
        // there rather than on the search thread.
        EventQueue.invokeLater(r);
    }

    void setConnection(Connection connection) {
        this.connection = connection;
    }
}
