/*
 * Supplies DDL text for a TimesTen PL/SQL object through IObjectDDL. getDDL and getScriptDDL both
 * end in TTSchemaSQLTab.getSchema, given a null first argument and a DBObject built from the
 * object's URL. The copy and grants calls and the schema-object listing return null.
 */
package oracle.dbtools.raptor.timesten.plsql;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.common.ddl.IObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.timesten.editors.TTSchemaSQLTab;
import oracle.dbtools.raptor.utils.DBObject;

public class PlSqlDDL implements IObjectDDL
{

	public String getCopyDDL(BasicDBObject dbObject) throws Exception {
		//Not implemented
		return null;
	}

	public String getDDL(BasicDBObject dbObject) throws Exception {
		return getDDL(dbObject, null);
	}

	public String getDDL(BasicDBObject dbObject, String variant) throws Exception
	{
		// The variant argument is ignored, so every variant yields the same text.
		return TTSchemaSQLTab.getSchema(null, new DBObject(dbObject.getURL()));
	}

	public String getGrantsDDL(BasicDBObject dbObject) throws Exception
	{
		return null;
	}

	public String getScriptDDL(BasicDBObject dbObject) throws Exception
	{
		return getDDL(dbObject);
	}

	// no filter needed
	public void setFilter(String filter) {}

	public ArrayList<BasicDBObject> getSchemaObjects(Connection cnn, String dbType, String filter) throws Exception {
		// no objects for now
		return null;
	}
}
