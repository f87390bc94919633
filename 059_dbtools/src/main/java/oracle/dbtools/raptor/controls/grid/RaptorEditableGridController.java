/*
 * Adds insert, delete, commit and rollback actions for an editable grid to the toolbar and context
 * menu of the grid controller. Each action is created the first time its getter is called: a local
 * action for the view is taken from the command registered under its id, given its accelerator
 * tooltip, and given a controller. That controller's handleEvent calls the matching grid method,
 * and its update decides whether the action is enabled. isGridReady is the shared gate for all
 * four actions: there must be a grid and a model, and the model must not be busy.
 * clearLocalActions drops the cached actions so the getters build new ones, and
 * updateControllerActions only touches the actions already built.
 */
package oracle.dbtools.raptor.controls.grid;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;

public class RaptorEditableGridController<T extends RaptorEditableGridTable> extends RaptorGridController<T> {

	private static final String ROLLBACK_CHANGES_CMD = "raptor.dataeditor.rollback";
	private static final String COMMIT_CHANGES_CMD = "raptor.dataeditor.commit";
	private static final String DELETE_ROW_CMD = "raptor.dataeditor.delete";
	private static final String INSERT_ROW_CMD = "raptor.dataeditor.insert";
	/**
	 * Command ids are looked up or registered once, when the class loads, and are shared by every
	 * controller instance.
	 */
	private static final int INSERT_ROW_CMD_ID = Ide.findOrCreateCmdID(INSERT_ROW_CMD);
	private static final int DELETE_ROW_CMD_ID = Ide.findOrCreateCmdID(DELETE_ROW_CMD);
	private static final int COMMIT_CHANGES_CMD_ID = Ide.findOrCreateCmdID(COMMIT_CHANGES_CMD);
	private static final int ROLLBACK_CHANGES_CMD_ID = Ide.findOrCreateCmdID(ROLLBACK_CHANGES_CMD);
	
	private IdeAction m_INSERT_ACTION;
	private IdeAction m_DELETE_ACTION;
	private IdeAction m_COMMIT_ACTION;
	private IdeAction m_ROLLBACK_ACTION;
	
	private IdeAction getInsertAction() {
		if (null == m_INSERT_ACTION) {
			m_INSERT_ACTION = IdeAction.find(INSERT_ROW_CMD_ID).newLocalAction(_view);
			setupAccelaratorToolTip(m_INSERT_ACTION);
			m_INSERT_ACTION.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					_grid.addRow();					
					return true;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					// Insert also needs the grid to allow it, and that in turn needs the grid to
					// be editable.
					action.setEnabled(isGridReady() && _grid.isInsertAllowed());
					return true;
				} 	
			}); 	
		}
		return m_INSERT_ACTION;
	}
	
	private IdeAction getDeleteAction() {
		if (null == m_DELETE_ACTION) {
			m_DELETE_ACTION = IdeAction.find(DELETE_ROW_CMD_ID).newLocalAction(_view);
			setupAccelaratorToolTip(m_DELETE_ACTION);
			m_DELETE_ACTION.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					_grid.deleteRow();					
					return true;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					
					// Delete also needs a selected row; -1 means no row is selected.
					action.setEnabled(isGridReady() && _grid.isDeleteAllowed() && _grid.getSelectedRow() != -1);
					return true;
				} 	
			}); 	
		}
		return m_DELETE_ACTION;
	}
	
	public IdeAction getCommitAction() {
		if (null == m_COMMIT_ACTION) {
			m_COMMIT_ACTION = IdeAction.find(COMMIT_CHANGES_CMD_ID).newLocalAction(_view);
			setupAccelaratorToolTip(m_COMMIT_ACTION);
			m_COMMIT_ACTION.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					_grid.save();					
					return true;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					// Commit and rollback are both enabled only while the grid reports unsaved
					// changes.
					action.setEnabled(isGridReady() && _grid.isChanged());
					return true;
				} 	
			}); 	
		}
		return m_COMMIT_ACTION;
	}
	
	public IdeAction getRollbackAction() {
		if (null == m_ROLLBACK_ACTION) {
			m_ROLLBACK_ACTION = IdeAction.find(ROLLBACK_CHANGES_CMD_ID).newLocalAction(_view);
			setupAccelaratorToolTip(m_ROLLBACK_ACTION);
			m_ROLLBACK_ACTION.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					_grid.rollback();					
					return true;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					action.setEnabled(isGridReady() && _grid.isChanged());
					return true;
				} 	
			}); 	
		}
		return m_ROLLBACK_ACTION;
	}
	
	
	@Override
	public boolean isGridReady() {
		// The checks run in this order so that the model is never read from a null grid, and a
		// busy model disables every action before the base checks run.
		if (_grid == null) {
			return false;
		}
		if (_grid.getGridModel() == null) {
			return false;
		}
		if (_grid.getGridModel().isBusy()) {
			return false;
		}
		return super.isGridReady();
	}	
	
	@Override
	public void updateControllerActions(boolean enableStatus) {
		super.updateControllerActions(enableStatus);
        // These use the fields, not the getters, so no action is created here.
        setEnabled(m_INSERT_ACTION, enableStatus);		
        setEnabled(m_DELETE_ACTION, enableStatus);		
        setEnabled(m_COMMIT_ACTION, enableStatus);		
        setEnabled(m_ROLLBACK_ACTION, enableStatus);		
	}

	@Override
	protected void clearLocalActions() {
		// Setting the fields to null makes the next getter call build a fresh action with its own
		// controller.
		super.clearLocalActions();	
		m_INSERT_ACTION = null;
		m_DELETE_ACTION = null;
		m_COMMIT_ACTION = null;
		m_ROLLBACK_ACTION = null;
	}
	
	@Override
	protected boolean addFirstToolbarActions(Toolbar toolbar) {
		// Returns true if the base class or any of the four actions added something to the
		// toolbar.
		boolean added = super.addFirstToolbarActions(toolbar);
    	if (_grid != null && toolbar != null) {
    		if (this.addToToolbar(this.getInsertAction(), toolbar)) {
    			added = true;
    		}
    		if (this.addToToolbar(this.getDeleteAction(), toolbar)) {
    			added = true;
    		}
    		if (this.addToToolbar(this.getCommitAction(), toolbar)) {
    			added = true;
    		}
    		if (this.addToToolbar(this.getRollbackAction(), toolbar)) {
    			added = true;
    		}    		    		
    	}
		return added;
	}
	
	@Override
	public void addContextMenuActions(ContextMenu menu) {
    	if (_grid != null && menu != null) {
    		// The base items come first, and an edit item is added only when the grid is editable
    		// and that action is allowed.
    		super.addContextMenuActions(menu);
    		if (_grid.isEditable()) {
	    		if (_grid.isInsertAllowed()) {
	    			menu.add(menu.createMenuItem(this.getInsertAction()));
	    		}
	    		if (_grid.isDeleteAllowed()) {
	    			menu.add(menu.createMenuItem(this.getDeleteAction()));
	    		}
	    		if (_grid.isCommitActionAllowed()) {
	    			menu.add(menu.createMenuItem(this.getCommitAction()));
	    		}
	    		if (_grid.isRollbackActionAllowed()) {
	    			menu.add(menu.createMenuItem(this.getRollbackAction()));
	    		}
    		}
    	}
	}	
}
