/*
 * Table model for the list of startup code hooks, built on the row list kept by
 * CodeHookListTableModel. Column 0 is a blank read-only cell, while column 1 shows the IStartup
 * object itself and can be edited; an edit replaces the matching entry in the row list.
 */
package oracle.dbtools.unit_test.editor;

import java.util.List;

import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.StartupArb;

public class StartupListTableModel extends CodeHookListTableModel<IStartup> {

    private static final int STARTUP = 1;

    private static final String[] COL_NAMES =
    {
        "",
        StartupArb.getString("STARTUP_LABEL")
    };
    
    public StartupListTableModel(CodeHookLookup lookup) {
        // The lookup is stored in the inherited _lookup field only after the superclass
        // constructor has run.
        super(COL_NAMES,  null);
        _lookup = lookup;
    }

    @Override
    protected Object getValueAt(IStartup startup, int col) {
        switch(col) {
            // Returns the IStartup itself rather than text, so the renderer and editor of column 1
            // receive the whole object.
            case 1 : return startup;
            case 0 : return "";
                       
            default : return null;
        }
    }
    
    @Override
    protected boolean isCellEditable(IStartup startup, int col) {
        switch(col) {
            case 0 : return false;
            case 1 : return true;
            default : return false;
        }
    }
    
    @Override
    protected void setValueAt(Object aValue, IStartup startup, int col) {
        switch(col) {
            case 1 :
                // An edit that equals the current startup changes nothing. Otherwise the first row
                // equal to the old startup is replaced with the new value and the search stops; a
                // value that is not an IStartup throws ClassCastException.
                if(!aValue.equals(startup)) {
                    IStartup newStartup = (IStartup)aValue;
                    List rowList = getRowList();
                    for(int i=0; i<rowList.size(); i++) {
                        IStartup cursorStartup = (IStartup)rowList.get(i);
                        if(cursorStartup.equals(startup)) {
                            rowList.set(i, newStartup);
                            break;
                        }
                    }
                }
            default : break;
        }
    }
}
