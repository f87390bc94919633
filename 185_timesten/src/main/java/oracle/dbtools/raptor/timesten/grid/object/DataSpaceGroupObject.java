/*
 * Represents a data space group as a grid object that carries only its name and a localized type
 * label.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import oracle.dbtools.raptor.timesten.Messages;

public class DataSpaceGroupObject extends TTGridObject{

    public DataSpaceGroupObject(String name) {
        this.name = name;
    }
    
    @Override
    public String getObjectType() {
        return Messages.getString("TimesTenGrid.DataSpaceGroupObjectName");
    }
}
