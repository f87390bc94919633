package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/**
 * The drill link of a database object named in a grid cell: its arguments are the object's owner,
 * type and name; drilling goes to the object in the grid's connection.
 */
public class DefaultDrillLink implements IDrillLink {
    protected String _conn;
    protected String owner;
    protected String objType;
    protected String objName;

    public void setConnName(String connName) {
        _conn = connName;
    }

    public void setArgs(String[] args) {
        owner = args[0];
        objType = args[1];
        objName = args[2];
    }

    public void performDrill() {
        IdentifierDefinitionLookup.goTo(DBURLFormatHelper.getURL(
                DBURLFormatHelper.getURL("sqldev.nav", _conn, null, owner, objType), objName), false);
    }
}
