package oracle.dbtools.common.ddl;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.common.utils.BasicDBObject;

/** Gives the DDL of the objects of one type of one database (registered in {@link DDLRegistry}). */
public interface IObjectDDL {
    String getDDL(BasicDBObject dbObject) throws Exception;

    String getDDL(BasicDBObject dbObject, String variant) throws Exception;

    String getCopyDDL(BasicDBObject dbObject) throws Exception;

    String getScriptDDL(BasicDBObject dbObject) throws Exception;

    String getGrantsDDL(BasicDBObject dbObject) throws Exception;

    void setFilter(String filter);

    ArrayList<BasicDBObject> getSchemaObjects(Connection cnn, String dbType, String filter) throws Exception;
}
