package oracle.dbtools.rdfgraph.ui;

import java.awt.EventQueue;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.javatools.ui.search.SearchCategory;
import oracle.javatools.ui.search.SearchProgress;

/**
 * A runnable executed in the search job to actually find matches.
 */
public class TableSearchRunnable implements Runnable {

    /**
     * The progress bar.
     */
    private final SearchProgress _progress;
 
    /**
     * The search category.
     */
    private final SearchCategory _category;
    
    /**
     * The search text.
     */
    private final String _text;
    
    /*
     * Column names to display in result table
     */
    private String[] columnNames;

	private String querySource;
	
	private String searchCol;
	
	public void setSearchCol(String searchCol) {
		this.searchCol = searchCol;
	}

	public String getSearchCol() {
		return searchCol;
	}

	public void setQuerySource(String querySource) {
		this.querySource = querySource;
	}

	public String getQuerySource() {
		return querySource;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
     * The initial capacity of the list of match rows.
     */
    private final int BATCH_COUNT = 10;
    
    // Result control
    private TableActionControl resultTablecontrol;
	private Connection connection;
    
    /**
     * Creates a new search runnable.
     *
     * @param progress The search progress.
     * @param category The search category.
     * @param text The text to search for.
     */
    public TableSearchRunnable(final SearchProgress progress, final SearchCategory category, final String text) {
        _progress = progress;
        _category = category;
        // The text is uppercased once here, so the bound search value is always uppercase; a null
        // text throws before any field is usable.
        _text = text.toUpperCase();
    }
    
    public void setResultTablecontrol(TableActionControl resultTablecontrol) {
    	this.resultTablecontrol=resultTablecontrol;
    }
    public TableActionControl getResultTablecontrol() {
    	return resultTablecontrol;
    }
    
    /**
     * Does the work to find matches. Notifies the progress bar the amount of work to be performed. Then,
     * runs the query source with the search text bound to the search column and collects one row per
     * result, taking the values of the display columns. All rows found are added to the model at the end.
     */
    public void run() {
        // Ten is only the starting capacity; the list grows to hold every result row.
        List<SourceRow> matches = new ArrayList<SourceRow>(BATCH_COUNT);
        try {
            int expected = getNumberOfThingsToSearch();
            _progress.setDeterminate(expected);
            int count=0;
            
            DBUtil dbUtil = DBUtil.getInstance(connection);
        	String querySource = getQuerySource();
			
			Map params = new HashMap();
			// The search column name is the parameter key, so the query source must declare a bind
			// of that same name.
			params.put(getSearchCol(), _text);
			
            List res  = dbUtil.executeReturnList(querySource, params);
            for(Map rsRow:(List<Map>) res) {
            	Object[] row = new Object[getColumnNames().length];
            	for(int i=0;i<row.length;i++) {
            		// always make uppercase!
            		row[i]=rsRow.get(getColumnNames()[i].toUpperCase());
            	}
            	matches.add(new SourceRow(row));
            	count++;
            
            // The expected total is fixed at 50, so progress only advances for the first 49 rows
            // and stays there for larger result sets.
            if(count < expected) {
            	_progress.setProgress(count);
          }
            }
            
        } finally {
            // Runs even when the query throws, so the table is always replaced, possibly with an
            // empty or partial list, and the progress bar always finishes.
            addToModel(matches);
            _progress.finish();
        }
    }
    
    /**
     * Returns the number of things to search.
     *
     * @return Returns a fixed number of expected rows.
     */
    private int getNumberOfThingsToSearch() {
        // A fixed estimate used only to size the progress bar; it does not limit how many rows are
        // read.
        return 50;
    }
    
    /**
     * This method is not required since we need no further evaluation.
     *
     * @param sourceRow The source row.
     * @param category The current search category to use.
     * @param text The text to match.
     * @return Always false.
     */
    private boolean isMatch(RDFSourceTable sourceRow, SearchCategory category, String text) {
        return false;
    }

   
    
    /**
     * Sets the matches as the rows of the result table.
     *
     * @param finalMatches The matches to add to the model.
     */
    private void addToModel(final List<SourceRow> finalMatches) {
        		// add directly to the model
        		 EventQueue.invokeLater(new Runnable() {
                     public void run() {
                    	 // Runs on the event dispatch thread because Swing components must only be
                    	 // changed there, while the search itself runs on the job's thread.
                    	 getResultTablecontrol().setRows(finalMatches);
                     }
                 });
    }

	void setConnection(Connection c) {
		this.connection=c;
		
	}
}
