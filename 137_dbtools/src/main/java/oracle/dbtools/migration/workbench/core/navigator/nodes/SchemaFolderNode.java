/*
 * Navigator folder for schemas in the migration repository that answers its node queries from the
 * repository connection. getConn and getConnectionName use the repository, and getSchemaName reads
 * the user of that connection's database. getDict builds a bind map once: it starts from the
 * default binds, adds every property of the schema instance, and stores the captured connection id
 * under an extra key.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class SchemaFolderNode extends SchemaFolder implements CustomNode, ViewableElement {
	
	protected final static Logger LOGGER = Logger.getLogger(CatalogFolderNode.class.getName());
	
	private HashMap<String, Object> _dict = null;

	protected static void log(Throwable e) {
		String s = e.getMessage() + " - " + e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, s, e);
	}

    public SchemaFolderNode(URL url, DBSchemaInstance instance, String name) {
        super(url, instance, name);
    }    
    @Override
	public String getObjectName() {
        return "MD_SCHEMAS";                  
	}
	
	@Override
	public String getSchemaName() {
		String schemaName = "";

		try {
			// A missing connection or database leaves the schema name empty.
			Connection conn = getConn();
			if (conn != null && Connections.getInstance().getDatabase(conn) != null) {
				schemaName = Connections.getInstance().getDatabase(conn).getUserName();
			}
		} catch (DBException e) {
			log(e);
		}
		return schemaName;
	}

	
	
	@Override
	public String getObjectId() {
		return null;
	}
	
	@Override
	public String getChildName() {
		return null;
	}
	@Override
	public Object getObject() {
		return null;
	}
	@Override
	public Connection getConn() {
		// No repository connection (no persistence manager) gives a null connection, as the projects folder's does.
		return MigrationAddin.getPersistenceManager() != null ? MigrationAddin.getPersistenceManager().getConn() : null;
	}

	@Override
	public String getConnectionName() {
		return MigrationAddin.getRepositoryConnectionName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> getDict() {
		if (null==_dict){
		    _dict = (HashMap<String, Object>)DefaultContainerCustomNode.getBinds(null);		
			// Each property of the schema instance is copied under its own key, and the keys are
			// cast to String.
			for(String key: (Set<String>)(Set)getSchemaInstance().getPropertyKeys()){
				// The captured-connection key also yields IDCAPCONNECTION, holding the id as a
				// decimal string. When the property value is null, CONNECTION_OBJID is used
				// instead, and a value that is not a DBObjectId adds nothing. Example: an id of 42
				// stores "42".
				if(key.equals("CAPT_CONNECTION_OBJID"))
				{
					Object obj = getSchemaInstance().getProperty(key);
					if (obj == null)
					{
						obj = getSchemaInstance().getProperty("CONNECTION_OBJID");
					}
					if (obj instanceof DBObjectId)
					{
						DBObjectId capconobjid_ = (DBObjectId)obj;
						String capconobjid = new Long(capconobjid_.getId()).toString();
						_dict.put("IDCAPCONNECTION", capconobjid);
					}
				}
		    	// The property is copied as it stands even when it is null, after any derived
		    	// entry.
		    	_dict.put(key, getSchemaInstance().getProperty(key));
		    }
	    }	    		
		
		return _dict;
	}

	@Override
	public String getConnType() {		
		// The value is read from this node's ConnectionType property and cast to String.
		return (String)getProperty("ConnectionType");
	}

	@Override
	public String getCatalog() {
		return null;
	}
}
