/*
 * Worksheet action provider with a single test action, enabled only while the editor holds
 * non-blank text; doAction never returns a task, so nothing is queued for the background.
 */
package oracle.dbtools.rest.editor;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;

public class RestWorksheetProvider implements ActionProvider<Void> {

	public final static String TEST_CMD = "rest.TEST";
    /**
     * Per-instance list holding this provider's actions.
     */
    private final List<WorksheetAction> _actionList = new ArrayList<WorksheetAction>();
    private RestResourceHandler _handler;
    
    public RestWorksheetProvider() {
        super();
        
        // Created per instance, unlike the shared static action list in
        // RestSaveHandlerActionProvider.
        WorksheetAction actn = WorksheetAction.createWorksheetAction(TEST_CMD, WorksheetAction.ActionType.BOTH, 3, 1.0);
        _actionList.add(actn);
    }

    public void setResourceHandler(RestResourceHandler handler) {
    	_handler =  handler;
    }
    
    @Override
    public WorksheetTaskWrapper<Void> doAction(String id, WorksheetContext ctx) {
    	// Any id, matched or not, yields null, so callers get no task to run.
    	if (id.equals(TEST_CMD)) {
    		showTestHandlerDialog();
    	}
        return null;
    }

    private void showTestHandlerDialog() {
    }
    
    /**
     * Only TEST_CMD depends on the editor text, and text of only spaces and newlines gives false;
     * every other id is always enabled.
     */
    public boolean checkActionEnabled(String id, WorksheetContext ctx) {
    	if (id.equals(TEST_CMD)) {
	    	String stmt = ctx.getEditor().getText();
	    	return (stmt != null && !stmt.isEmpty() && stmt.trim().length() != 0);
    	}
    	return true;
    }

    @Override
    public int getActionsCount() {
        return _actionList.size();
    }

    @Override
    public WorksheetAction getActionAt(int index) {
        return _actionList.get(index);
    }

    public int getPanelCount() {
        return 0;
    }

    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

}
