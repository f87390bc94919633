/*
 * Contract for a spatial toolbar tool: type key, group, IDE action and enablement flags.
 */
package oracle.dbtools.spatial.tools;

import oracle.ide.controller.IdeAction;

public interface ISpatialTool {
	String getType();
	int getGroup();
	IdeAction getAction();
	
	boolean isVisible();
	boolean isAlwaysEnabled();
	boolean isAnyCartenabled();
	boolean isEnabled();
	void setEnabled(boolean enable);
}
