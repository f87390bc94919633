/*
 * Configures a search panel for finding database objects by schema and type, with connection,
 * usage and synonym options turned off. Each query it creates uses the panel's row limit, which is
 * 500 by default and raised by the no-argument constructor. The query's object listing also leaves
 * out TABLE rows that match a materialized view or a queue table of the same owner.
 */
package oracle.dbtools.raptor.ui.panels;

import javax.swing.JList;

import oracle.dbtools.parser.plsql.Query;
import oracle.dbtools.raptor.controls.search.SearchPanel;

public class ByTypeSearchPanel extends SearchPanel {

    /**
     * Row cap returned by each query's limit().
     */
    private int limit = 500;

    private static final long serialVersionUID = 0x1l;

    public ByTypeSearchPanel(boolean hasTablespaceOption,boolean hasMultipleSchemasOption) {
        super();
        setAddTableSpace(hasTablespaceOption);
        setAddMultipleSchemas(hasMultipleSchemasOption);
    }

    /**
     * Raises only the limit; the tablespace and multiple-schema setters are not called here.
     */
    public ByTypeSearchPanel() {
    	limit = 99999999;
    }
	
    protected boolean isAddConnection() {
        return false;
    }

    protected boolean isAddSchema() {
        return true;
    }

    protected boolean isAddType() {
        return true;
    }

    protected boolean isAddUsage() {
        return false;
    }

    protected boolean isShowSynonyms() {
        return false;
    }

    @Override
    protected int getSelectionMode() {
        return (2);
    }

    public boolean isAddTableSpace() {
        return (_isTablespaceEnabled);
    }
    
    public boolean isAddMultipleSchemas() {
        return (_isMultipleSchemasEnabled);
    }
 
    /**
     * Overridden with an empty body, so this class attaches no click handling to the result list.
     */
    @Override
	protected void attachOnClick(JList list) {
    	
    }

	/**
	 * Uses the Query constructor that takes a tablespace name only when the tablespace option is
	 * on; both anonymous subclasses override limit and QUERY_ALL_OBJECTS in the same way.
	 */
	protected Query newQuery( String curConnection, String name) {
        return (isAddTableSpace()) ? new Query(curConnection, name, getTableSpaceName()) {
            public @Override
			int limit() {
                // Reads the panel's field at call time, so it reflects the constructor that built
                // the panel.
                return (ByTypeSearchPanel.this.limit);
            }

            public @Override
			String QUERY_ALL_OBJECTS() {
                // Appends NOT EXISTS conditions that drop rows of type TABLE whose owner and name
                // appear in SYS.ALL_MVIEWS or all_queue_tables.
                return (super.QUERY_ALL_OBJECTS() + " AND NOT EXISTS (SELECT 1 FROM SYS.ALL_MVIEWS WHERE MVIEW_NAME = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE')"
                        +" AND NOT EXISTS (SELECT 1 from all_queue_tables WHERE QUEUE_TABLE = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE')");
            }
        } : new Query(curConnection, name) {
            public @Override
			int limit() {
                return (ByTypeSearchPanel.this.limit);
            }

            public @Override
			String QUERY_ALL_OBJECTS() {
                return (super.QUERY_ALL_OBJECTS() + " AND NOT EXISTS (SELECT 1 FROM SYS.ALL_MVIEWS WHERE MVIEW_NAME = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE')"
                        +" AND NOT EXISTS (SELECT 1 from all_queue_tables WHERE QUEUE_TABLE = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE')");
            }
        };
    }
}
