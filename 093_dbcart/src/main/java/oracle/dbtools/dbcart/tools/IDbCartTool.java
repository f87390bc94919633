/*
 * Contract for a cart tool: its type, group and IDE action, its visibility and enabled state, and
 * hooks for opening and saving configuration.
 */
package oracle.dbtools.dbcart.tools;

import oracle.ide.controller.IdeAction;

public interface IDbCartTool {
    public String getType();
    public int getGroup();
    
    public IdeAction getAction();
    
    public boolean isVisible();

    public void toolWillEnable();
    public boolean isEnabled();
    public void setEnabled(boolean flag);
    
    public void openConfigOptions();
    public void saveConfigOptions();
}
