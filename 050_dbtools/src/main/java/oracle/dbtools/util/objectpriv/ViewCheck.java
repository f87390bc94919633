/*
 * Permission handler for views that denies altering editioning views and otherwise defers to
 * PrivCheck with view-specific privilege names.
 */
package oracle.dbtools.util.objectpriv;

import oracle.dbtools.raptor.utils.DBObject;

class ViewCheck extends PrivCheck {
	static boolean isEditioningView(DBObject obj) {
		// editioning views are flagged with EDITIONING_VIEW = 'Y' in the dictionary
		return "Y".equals(obj.getDictionary().get("EDITIONING_VIEW"));
	}

	@Override
	public boolean canAlter(DBObject obj) {
		// Editioning views can never be altered here, whatever privileges are held.
		return !isEditioningView(obj) && super.canAlter(obj);
	}

	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY VIEW";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY VIEW";
	}
}
