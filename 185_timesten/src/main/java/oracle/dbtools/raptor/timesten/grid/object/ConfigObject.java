/*
 * Holds one export/import configuration item as a grid object: its kind and its text content,
 * which callers can read or replace. The display name comes from the kind's toString, and the item
 * starts out marked as applied to the current state.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.ExportImportPanel;

public class ConfigObject extends TTGridObject{

    ExportImportPanel.ExportImportObject type;
    String content;
    
    public ConfigObject( ExportImportPanel.ExportImportObject type, String content) {
        this.type = type;
        this.content = content;
        name = type.toString();
        appliedToCurrent = true;
    }
    
    public String getContent(){
        return content;
    }
    
    public void setContent(String content){
        this.content = content;
    }
    
    @Override
    public String getObjectType() {
        return Messages.getString("TimesTenGrid.ConfigObjectName");
    }

}
