/*
 * Base for editable grid tables: it holds four permission flags, all true by default, and edit
 * hooks that subclasses override. As written here, save, rollback, addRow and deleteRow do
 * nothing, and isChanged returns false. Insert and delete also require isEditable, while the
 * commit and rollback flags are read on their own.
 */
package oracle.dbtools.raptor.controls.grid;

public abstract class RaptorEditableGridTable extends RaptorGridTable {

	private boolean _isInsertAllowed = true;
	private boolean _isDeleteAllowed = true;
	private boolean _isCommitActionAllowed = true;
	private boolean _isRollbackActionAllowed = true;
	
	public void save() {	
	}
	
	public void rollback() {		
	}
	
	public void addRow() {
	}
	
	public void deleteRow() {
	}
	
	public boolean isChanged() {
		// While this returns false, the controller keeps commit and rollback disabled.
		return false;
	}
	
	public boolean isInsertAllowed() {
		return isEditable() && this._isInsertAllowed;
	}		
	
	public void setInsertAllowed(boolean insertAllowed) {
		this._isInsertAllowed = insertAllowed;		
	}
	
	public boolean isDeleteAllowed() {
		return isEditable() && this._isDeleteAllowed;
	}		
	
	public void setDeleteAllowed(boolean deleteAllowed) {
		this._isDeleteAllowed = deleteAllowed;		
	}
	
	public boolean isCommitActionAllowed() {
		return this._isCommitActionAllowed;
	}		
	
	public void setCommitActionAllowed(boolean allowCommitAction) {
		this._isCommitActionAllowed = allowCommitAction;		
	}
	
	public boolean isRollbackActionAllowed() {
		return this._isRollbackActionAllowed;
	}		
	
	public void setRollbackActionAllowed(boolean allowRollbackAction) {
		this._isRollbackActionAllowed = allowRollbackAction;		
	}	
	
}
