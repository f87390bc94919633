/*
 * Common base for the SQL Server object handlers. It adds a check for an earlier selected entry
 * with the same database and name, and a find-or-create lookup for relational schema objects.
 */
package oracle.dbtools.crest.imports.metadata.sqlserver;

import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.swingui.ApplicationView;

public abstract class MOHandlerSqlServer extends AbstractMOHandler
{

  public MOHandlerSqlServer(AbstractDBMExtractionHandler eh, ApplicationView view)
  {
    super(eh, view);
  }

  /**
   * Looks only at entries before the last occurrence of schemaUser, and returns true on a selected
   * DBUserSqlServer whose database and name match, ignoring case. If schemaUser is absent,
   * lastIndexOf gives -1 and the result is false.
   */
  protected boolean containsDboForDb(List list, DBUserSqlServer schemaUser)
  {
    int index = list.lastIndexOf(schemaUser);
    for (int ii = 0; ii < index; ii++)
    {
      DBObject dbo = (DBObject)list.get(ii);
      if (dbo instanceof DBUserSqlServer)
      {
        if (dbo.isSelected() && ((DBUserSqlServer)dbo).getDb().equalsIgnoreCase(schemaUser.getDb()) && ((DBUserSqlServer)dbo).getName().equalsIgnoreCase(schemaUser.getName()))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reuses an existing schema object with this name. Otherwise it creates one, names it, and
   * stamps it with the login and schema name.
   */
  protected SchemaObject getSchemaSqlServer(String schemaName, String login)
  {
    RelationalDesign design = getDesign().getRelationalDesign();
    SchemaObject schemaObject = (SchemaObject)design.getSchemaObjectSet().getByName(schemaName);
    if (schemaObject == null)
    {
      schemaObject = design.getSchemaObjectSet().createSchemaObject(null);
      schemaObject.setName(schemaName);
      stampModelObject(schemaObject, login, schemaName);
    }
    return schemaObject;
  }

}
