package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

/**
 * A kind of child of a database object of the navigator (a view's columns): what shows its items.
 */
public class ChildType extends DatabaseItem {
    public ChildType(String type, String label, Icon icon) {
        super(type, label, icon);
    }
}
