/*
 * Base for the spatial toolbar tools: holds each tool's type key, group number and lazily created
 * IDE action, and keeps an enabled flag alongside that action's own state.
 */
package oracle.dbtools.spatial.tools;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public abstract class SpatialTool implements Controller, ISpatialTool {

	protected String _type;

	protected int _group;

	protected IdeAction _action;

	/**
	 * Group numbers that SpatialToolRegistry.getTypes(int) filters on.
	 */
	public static final int BASE = 0;

	public static final int UTILITY = 1;

	public static final int VISUALIZATION = 2;

	public static final int GEOMETRY = 3;

	public static final int RENDER = 4;
	
	protected boolean _isEnabled = false;
	
	public SpatialTool(String type, int group) {
		_type = type;
		_group = group;
	}

	public boolean update(IdeAction ideAction, Context context) {
		return false;
	}


	public String getType() {
		return _type;
	}

	public int getGroup() {
		return _group;
	}
	
	public boolean isVisible() {
		return true;
	}

	public boolean isAlwaysEnabled() {
		return false;
	}

	public boolean isAnyCartenabled() {
		return false;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}
	
	/**
	 * Creates the action through getAction when no toolbar has asked for it yet.
	 */
	public void setEnabled(boolean flag) {
		// getAction in each subclass shown assigns _action before calling setEnabled(true), so
		// this nested call finds the action already made.
		_isEnabled = flag;
		getAction().setEnabled(flag);
	}
	
	public boolean validateObjects() {
		return false;		
	}	
	
}
