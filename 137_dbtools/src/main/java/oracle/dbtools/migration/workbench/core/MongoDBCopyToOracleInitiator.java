/*
 * Builds one BRIDGE command per selected element, copying the result of db.<name>.find() into a
 * table <name> declared under tablePrefix.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Element;

public class MongoDBCopyToOracleInitiator extends QuickMigrateInitiator {

    @Override
    public ArrayList<String> getArrayListOfBridges(String tablePrefix, boolean truncateFirst, boolean append, boolean replace, Element[] selection) {
        ArrayList<String> selections = new ArrayList<String>();
        String table = "";
        for (Element e : selection) {
            DBObject dbo = new DBObject(e);
            table = dbo.getObjectName();
            String limit = "";
            String bridgeType = "";
            // When truncateFirst is false, .limit(-2) is added to the find call.
            if (!truncateFirst)
                limit = ".limit(-2)";
            // append wins when both flags are set; with neither, the declaration ends in a bare
            // bracket.
            if (append)
                bridgeType = "append";
            else if (replace)
                bridgeType = "replace";
            // For prefix P, table T and append this gives "BRIDGE P(T) AS
            // (db.T.find().limit(-2))append;", which BridgeParser reads as schema P, target T, no
            // source table and no trailing query.
            selections.add("BRIDGE " + tablePrefix + "(" + table + ") AS ("+ "db." + table + ".find()" + limit + ")" + bridgeType + ";"+"\n");
        }
        return selections;
    }

}
