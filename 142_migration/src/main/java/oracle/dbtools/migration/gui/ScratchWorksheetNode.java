/*
 * Worksheet node for scratch worksheets, with a localized short label; it always reports itself as
 * not dirty, so it never counts as having unsaved changes.
 */
package oracle.dbtools.migration.gui;

import java.net.URL;

import oracle.dbtools.worksheet.extension.WorksheetNode;

public class ScratchWorksheetNode extends WorksheetNode {

    @Override
    public String getShortLabel() {
        return SEMessages.getString("ScratchNode.0");
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    public ScratchWorksheetNode() {
        super();
    }
    
    public ScratchWorksheetNode(URL url) {
        super(url);
    }

}
