package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

/** A lookup category: its data types are listed under it. */
public class UtLookupCategoryFolder extends UtDefaultFolder {
    private String _category;

    public UtLookupCategoryFolder(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }


    public void setCategory(String category) {
        _category = category;
    }
}
