/*
 * Imports views into the relational design. extract lists the views of each selected schema, and
 * generate builds a TableView per VIEW entry, fetching its SQL text from information_schema.views
 * and adding one view element per reported column. The view-definition statements are instance
 * state: they are reset at the start of generate, prepared on first use, reused across views and
 * closed after the loop. The information_schema query is gated the same way as check constraints
 * for tables.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;

public class MOHView extends AbstractMOHandler {

    PreparedStatement viewDefSt;
    PreparedStatement nullSchemaSt;

    public static final String OBJECT_TYPE = "VIEW";
    public MOHView(AbstractDBMExtractionHandler dbme, ApplicationView appView) {
        super(dbme, appView);
    }

	@Override
	public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * As for tables, all treats the entry's name as a schema pattern and lists every view in it;
     * otherwise the schema and name select one view.
     */
    protected ResultSet getTables(DatabaseMetaData metadata, DBObject object, boolean all) throws Exception{
        if(all)
            return metadata.getTables(null, object.getName(), "%", new String[]{OBJECT_TYPE});
        else
            return  metadata.getTables(null, object.getSchema(), object.getName(), new String[]{OBJECT_TYPE});

    }
    protected ResultSet getColumns(DatabaseMetaData metadata, DBObject object) throws Exception{
        return metadata.getColumns(null, object.getSchema(), object.getName(), "%");
    }


	@Override
	public List extract(Connection connection, List objects) throws Exception {
        List extracted = new ArrayList();
        DatabaseMetaData metadata = connection.getMetaData();

		for (int i=0;i<objects.size();i++) {
			DBObject dbObject = (DBObject)objects.get(i);

			if (!dbObject.isSelected())
		        continue;

			ResultSet rs = getTables(metadata, dbObject, true);

			while(rs.next()){
				String tName = rs.getString("TABLE_NAME");
				String tSch = rs.getString(2);
				// A null schema from the driver falls back to the parent entry's name. Unlike
				// table extraction, every returned row is kept without checking its name or type.
				if(tSch == null) tSch = dbObject.getName();
				DBObject treeObject = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), tName, OBJECT_TYPE, tSch);
				extracted.add(treeObject);
			}
			rs.close();
		}

        return extracted;
    }


	@Override
	public void generate(Connection connection, List objects, ImportLogger logger) throws Exception {
		viewDefSt=null;
		nullSchemaSt=null;
		boolean supportInformationSchema = true;
        DatabaseMetaData metadata = connection.getMetaData();
        String dbName = metadata.getDatabaseProductName();
        dbName = dbName.toUpperCase();
        // The first provider whose upper-cased name is a prefix of the upper-cased product name is
        // used; if none matches, no syntax provider is set on any view.
        String syntaxProvider = null;
    	for (int i=0;i<AbstractView.DB_SYNTAX_PROVIDERS.length;i++) {
    		if (dbName.startsWith (AbstractView.DB_SYNTAX_PROVIDERS[i].toUpperCase())) {
        		syntaxProvider = AbstractView.DB_SYNTAX_PROVIDERS[i];
        		break;
        	}
        }
		for (int i=0;i<objects.size();i++) {
        	DBObject dbObject = (DBObject)objects.get(i);

            if(!OBJECT_TYPE.equalsIgnoreCase(dbObject.getType())) {
                continue;
            }

            ResultSet rs = getTables(metadata, dbObject, false);
            if(rs.next() || rs != null){
                TableView tv = getDesign().getRelationalDesign().getTableViewSet().createTableView(null);
                tv.setSchema(dbObject.getSchema());
                tv.setName(dbObject.getName());
                stampModelObject(tv,dbObject);
                
            	// The first view always tries information_schema; later views try it only if the
            	// previous attempt succeeded, because getViewDefinition sets the shared flag on
            	// each try.
            	if (supportInformationSchema || isSupportInformation_Schema()) {
            		supportInformationSchema = false;
                	getViewDefinition(connection, tv, dbObject);
                	// The syntax provider is attached only when the view's user-defined SQL is not
                	// the empty string.
                	if (syntaxProvider != null && !"".equals(tv.getUserDefinedSQL())) {
            			tv.setSyntaxProvider(syntaxProvider);
                	}
                }

                ResultSet cRS = getColumns(metadata, dbObject);
                if(cRS!= null)
                {
                    while(cRS.next()){
                        // Column 4 is COLUMN_NAME in the standard getColumns layout; the view
                        // element takes it as both name and alias.
                        String aName = cRS.getString(4);
                        String dbDataType = cRS.getString(5);
                        String typeName = cRS.getString(7);
                        typeName = cRS.getString(10);
                        String colType = cRS.getString(9);

                        AbstractViewElement ae = tv.createViewElement(tv.getDesignPart());
                        ae.setName(aName);
                        stampModelObject(ae,tv.getName(),aName);
                        ae.setDesign(tv.getDesign());
                        ae.setAlias(aName);
                        ae.setContainer(tv);

                        tv.add(ae);
                    }
                    cRS.close();
                    cRS = null;
                }
            }
            if(rs != null){
                rs.close();
                rs = null;
            }
            logger.incrementImportedStatements();
        }
		if (viewDefSt != null) {
			viewDefSt.close();
			viewDefSt=null;
		}
		if (nullSchemaSt != null) {
			nullSchemaSt.close();
			nullSchemaSt=null;
		}
    }
    
    /**
     * Reads only the first matching row and wraps its text as "CREATE VIEW <name> \nAS
     * \n<definition>", marking the view user-defined; when no row matches, the view is left
     * unchanged. A SQLException marks information_schema as unsupported, so generate stops asking
     * for later views.
     */
    private void getViewDefinition(Connection connection, TableView tv, DBObject dbObject) {
    	try {
			ResultSet rs = null;
			// Entries without a schema are looked up by view name alone, across all schemas.
			if (dbObject.getSchema() == null || "".equals(dbObject.getSchema())) {
				if (nullSchemaSt == null) {
					nullSchemaSt=connection.prepareStatement("select view_definition from information_schema.views where table_name = ?");
				}
				nullSchemaSt.setString(1, dbObject.getName());
				rs=nullSchemaSt.executeQuery();
			} else {
				if (viewDefSt == null) {
					viewDefSt=connection.prepareStatement("select view_definition from information_schema.views where table_name = ? and table_schema = ?");
				}
				viewDefSt.setString(1, dbObject.getName());
				viewDefSt.setString(2, dbObject.getSchema());
				rs = viewDefSt.executeQuery();
			}
		    
		    if (rs != null) {
		        if (rs.next()) {
		        	String vd = rs.getString(1);
		        	String usql = "CREATE VIEW " + tv.getName();
		        	tv.setUserDefinedSQL(usql + " \nAS \n" + vd);
		        	tv.setUserDefined(true);
		        }
		        rs.close();
		    }
		    setSupportInformation_Schema(true);
	    } catch (SQLException e) {
    		setSupportInformation_Schema(false);
	    	e.printStackTrace();
		}
    }


}
