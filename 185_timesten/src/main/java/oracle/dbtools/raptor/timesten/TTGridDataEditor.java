/*
 * Extends the table data grid editor for TimesTen result sets. open installs the model's
 * X10DataTabGridUpdater and subscribes a change listener to the X10ERSTM model. Each change event
 * prompts the user to save or roll back unsaved grid edits. cleanUp unsubscribes after the base
 * cleanup, and the base class's database object listener is not installed.
 */
package oracle.dbtools.raptor.timesten;

import java.text.MessageFormat;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.oviewer.table.GridDataEditor;
import oracle.ide.Ide;
import oracle.ide.resource.IdeArb;
import oracle.javatools.dialogs.MessageDialog;

public class TTGridDataEditor extends GridDataEditor{

	/**
	 * Every change event from the model is routed to the no-argument handleResultSetInvalidEvent.
	 */
	private ChangeListener theChangeListener = new ChangeListener(){
    	EditableResultSetTableModel model = _grid.getGridModel();
    	
    	public void stateChanged(ChangeEvent e) {
    		handleResultSetInvalidEvent();
    	}
    };
    
    private void addResultSetInvalidEventHandler(){
    	if (_grid.getGridModel() instanceof X10ERSTM) {
    		X10ERSTM egm = (X10ERSTM) _grid.getGridModel();
    		egm.addChangeListener(theChangeListener);
    	}
    }
    
    private void removeResultSetInvalidEventHandler(){
    	if (_grid.getGridModel() instanceof X10ERSTM) {
    		X10ERSTM egm = (X10ERSTM) _grid.getGridModel();
    		egm.removeChangeListener();
    	}
    }
    
    @Override
	public void open(boolean readOnly) {
		super.open(readOnly);
		_grid.registerGridUpdater(((X10ERSTM)_grid.getGridModel()).new X10DataTabGridUpdater());
		addResultSetInvalidEventHandler();
	}

	@Override
    protected void addDbObjectListener() {}
    
    /**
     * Returns at once if the grid has no changes. Otherwise, answer 1 saves, while 0 or -1 roll
     * back; other answers and any exception leave the grid as it is.
     */
    public void handleResultSetInvalidEvent(boolean resetOnly) {
    	try{
    		if (!_grid.isChanged()) return;
    		
    		String tName = _grid.getGridModel().getTableName();

    		String msg = MessageFormat.format(IdeArb.getString(216), tName);
    		
    		switch (MessageDialog.confirmOrCancel(Ide.getMainWindow(), msg, tName, null)) {
    			case 1:
    				_grid.save();
    				break;
    			case -1:
    			case 0:
    				_grid.rollback();
    				break;
    			default:
    				break;
    		}
    	}catch(Exception e){}
    }

    /**
     * A true confirmation saves the pending edits and any other answer rolls them back; errors
     * from save or rollback are shown in an error dialog rather than thrown.
     */
    public void handleResultSetInvalidEvent() {
        try {
            if (_grid.isChanged()) {
                String tName = _grid.getGridModel().getTableName();

                String msg = Messages.getString("TTDataGridEditor.invalidresultset.saveprompt");

                if (MessageDialog.confirm(Ide.getMainWindow(), msg, tName, null)) {
                    _grid.save();
                } else {
                    _grid.rollback();
                }
            }
        } catch (Exception e) {
            MessageDialog.error(Ide.getMainWindow(), String.valueOf(e.getLocalizedMessage()), Messages.getString("TimesTen.common.error"), null);
        }
    }

	@Override
	protected void cleanUp() {
		super.cleanUp();
		removeResultSetInvalidEventHandler();
	}
	
}
