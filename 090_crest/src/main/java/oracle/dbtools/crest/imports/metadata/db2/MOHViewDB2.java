/*
 * Imports DB2 views into the design model in two passes driven by the caller. extract turns each
 * selected schema entry into one VIEW DBObject per row of SYSIBM.SYSTABLES with type 'V' and that
 * creator. generate then takes the VIEW entries and reads each one's check flag from
 * SYSIBM.SYSVIEWS. For each row found it creates a relational TableView and, when the storage
 * design is a DB2 one, fills the matching proxy with check option, owner and synonyms.
 * initViewBody and initSynonyms are called only from generate, after the view exists. An
 * SQLException while preparing or running a query is logged, and that object is then treated as
 * having no rows.
 */
package oracle.dbtools.crest.imports.metadata.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHView;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.AbstractStorageDesignDB2;
import oracle.dbtools.crest.model.design.storage.db2.Owner;
import oracle.dbtools.crest.model.design.storage.db2.SynonymDB2;
import oracle.dbtools.crest.model.design.storage.db2.TableViewProxyDB2;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class MOHViewDB2 extends MOHView {
    private static final Logger LOGGER = 
    	new Logger(MOHViewDB2.class);
    
    public MOHViewDB2(final AbstractDBMExtractionHandler mh, final ApplicationView appView) {
        super(mh, appView);
    }
    
    /**
     * Each element of list is taken as a schema entry. Its name is bound as CREATOR, and it also
     * becomes the schema of every entry returned; unselected entries are skipped. Example: a
     * selected entry SALES with views V1 and V2 yields (V1, VIEW, SALES) and (V2, VIEW, SALES),
     * each selected according to isAllSelected().
     */
    @Override
    public List extract(Connection conn, List list) 
    throws Exception {
    	/*
    	 * return the views of the schemas selected in the wizard
    	 */
    	List comply_list = new ArrayList();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
        	DBObject dbo = (DBObject)iter.next();
        	if (dbo.isSelected()) {
	        	PreparedStatement ps = null;
	        	ResultSet rs = null;
	            try { 
	 	            StringBuffer sb = new StringBuffer();
	 	            sb.append("SELECT name from SYSIBM.SYSTABLES").append(' ');
	 	            sb.append("WHERE TYPE = 'V' and CREATOR = ?");
	            	ps = conn.prepareStatement(sb.toString());
	            	ps.setString(1, dbo.getName());
	            	rs = ps.executeQuery();
	            }
	            catch (SQLException e) {
	            	// Only logged: rs stays null, so this schema adds no views and the loop goes
	            	// on with the next entry.
	            	LOGGER.error("MOHViewDB2.extract(): " + e.getMessage());
	            }
		
	        	if (rs != null) {
	        	    while (rs.next()) {
	        	    	String name = rs.getString(1);
	        	    	comply_list.add(new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
	        	    			name, "VIEW", dbo.getName()));
                    }
	        	    // Closing per schema keeps at most one statement and result set open at a
	        	    // time.
	        	    rs.close();
	        	}
	            if (ps != null) ps.close();
        	}
        }
        return comply_list;
    }
    
    /**
     * Only entries whose type is VIEW in any case are handled, so a list with other object types
     * can be passed in. The name and schema select the view's SYSIBM.SYSVIEWS row, and a TableView
     * is created only when that row exists. The statement count and handled list are updated for
     * every VIEW entry, including ones whose query failed or found no row.
     */
    @Override
    public void generate(Connection conn, List list, ImportLogger il)
    throws Exception {
        for (int i = 0; i < list.size(); i++) {
            DBObject dbo = (DBObject)list.get(i);
            String viewName = dbo.getName();
            String schemaName = dbo.getSchema();
            if ("VIEW".equalsIgnoreCase(dbo.getType())) {
	            PreparedStatement ps = null;
	            ResultSet rs = null;
	            try {
		            StringBuffer sb = new StringBuffer();
	                sb.append("SELECT CHECK from SYSIBM.SYSVIEWS").append(' ');
	                sb.append("WHERE NAME = ?");
	                sb.append(" AND CREATOR = ?");
		            ps = conn.prepareStatement(sb.toString());
		            ps.setString(1, dbo.getName());
		            ps.setString(2, schemaName);
		            rs = ps.executeQuery();
	            }
	            catch (SQLException e) {
	            	LOGGER.error("MOHViewDB2.generate():", e);
	            	LOGGER.error("MOHViewDB2: name: " + viewName);
	            }
            
	            if (rs != null) {
	                // Only the first row is read; a view with no catalog row gets no model object.
	                if (rs.next()) {
	            		TableView view = getDesign().getRelationalDesign().getTableViewSet().createTableView(null);
	            		view.setName(viewName);
	            		view.setSchema(schemaName);
	                    stampModelObject(view, dbo);
	                    view.setSyntaxProvider("DB2");
	                    String check = rs.getString(1);
	            		// The body is fetched with its own statements while rs is still open on
	            		// the check row.
	            		initViewBody(conn, view, schemaName);

		            	StorageDesign sd = getStorageDesign();
		            	if (sd != null && sd instanceof AbstractStorageDesignDB2) {
		            		AbstractStorageDesignDB2 sd2 = (AbstractStorageDesignDB2)sd;
		            		// The DB2 proxy is found by the object ID of the view just created;
		            		// check option, owner and synonyms are stored on the proxy, not on the
		            		// TableView.
		            		TableViewProxyDB2 proxy = 
		            			(TableViewProxyDB2) sd2.getTableViewProxySet().getProxy(view.getObjectID());
		                    // Only N in either case turns the check option off; any other value,
		                    // null included, turns it on.
		                    if ("N".equalsIgnoreCase(check)) {
		                    	proxy.setCheckOption(false);
	                    	} else {
	                    		proxy.setCheckOption(true);
		                    }
		            		
		            		// The schema's owner is reused when found by name; otherwise it is
		            		// created and stamped with an empty first argument and the schema
		            		// name, so later objects of the same schema find it.
		            		Owner owner = (Owner) sd2.getOwnerSet().getByName(schemaName);
		            		if (owner == null) {
			            		owner = (Owner) sd2.getOwnerSet().createElement(schemaName);
		    	            	owner.setName(schemaName);
		    	            	stampModelObject(owner, "", schemaName);
		            		}
		            		if (owner != null) {
		            			proxy.setOwner(owner);
		            		}
		            		
		            		initSynonyms(conn, proxy, schemaName);
	                	}

	                }
	                rs.close();
	            }
	            if (ps != null) ps.close();
                // Counted even when no view was created for this entry.
                il.incrementImportedStatements();
	            addToHandledObjects(dbo);
            }
        }
    }
    
    /**
     * Rebuilds the view's SQL by joining its SYSIBM.SYSVIEWS rows in SEQNO order. The column read
     * is TEXT when the database major version is below 10 and statement otherwise; the two
     * branches are identical apart from that column. The joined text is stored as user-defined
     * SQL, and a whitespace-flattened copy is passed to getColumns.
     */
    private void initViewBody(Connection conn, TableView view, String schemaName)
    throws Exception {
    	if (conn.getMetaData().getDatabaseMajorVersion() < 10) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT TEXT ");
                sb.append("FROM SYSIBM.SYSVIEWS ");
                sb.append("WHERE NAME = ?");
                sb.append(" AND CREATOR = ?");
                sb.append(" ORDER BY SEQNO ");
                ps = conn.prepareStatement(sb.toString());
                ps.setString(1, view.getName());
                ps.setString(2, schemaName);
                rs = ps.executeQuery();
            }
            catch (SQLException e) {
            	LOGGER.error("MOHViewDB2.initViewBody():", e);
            }
            // If the query failed this stays empty, yet it is still stored and the view is still
            // marked user-defined.
            StringBuffer sb = new StringBuffer();
            if (rs != null) {
                while (rs.next()) {
                	sb.append(rs.getString(1));
                }
                rs.close();
            }
            if (ps != null) ps.close();
            view.setUserDefinedSQL(sb.toString());
            view.setUserDefined(true);
            // Newlines, carriage returns and tabs become spaces, then runs of three and of two
            // spaces are replaced by one. Example: "SELECT\n\tA" becomes "SELECT  A" and then
            // "SELECT A". Each replaceAll is a single pass, so a run of five spaces ends as two.
            view.getColumns(sb.toString().replaceAll("\n", " ").replaceAll("\r", " ").
            		replaceAll("\t", " ").replaceAll("   ", " ").replaceAll("  ", " "));
    	} else {
            // Major version 10 or above: same lookup, reading the statement column.
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT statement ");
                sb.append("FROM SYSIBM.SYSVIEWS ");
                sb.append("WHERE NAME = ?");
                sb.append(" AND CREATOR = ?");
                sb.append(" ORDER BY SEQNO ");
                ps = conn.prepareStatement(sb.toString());
                ps.setString(1, view.getName());
                ps.setString(2, schemaName);
                rs = ps.executeQuery();
            }
            catch (SQLException e) {
            	LOGGER.error("MOHViewDB2.initViewBody():", e);
            }
            StringBuffer sb = new StringBuffer();
            if (rs != null) {
                while (rs.next()) {
                	sb.append(rs.getString(1));
                }
                rs.close();
            }
            if (ps != null) ps.close();
            view.setUserDefinedSQL(sb.toString());
            view.setUserDefined(true);
            view.getColumns(sb.toString().replaceAll("\n", " ").replaceAll("\r", " ").
            		replaceAll("\t", " ").replaceAll("   ", " ").replaceAll("  ", " "));
    	}
    }
    
    /**
     * Synonyms are matched on TBNAME and TBCREATOR, so only synonyms of the view in its own
     * schema are attached to this proxy.
     */
    private void initSynonyms(Connection conn, TableViewProxyDB2 proxy, String schemaName)
    throws Exception {
         PreparedStatement ps = null;
         ResultSet rs = null;
         try {
         	StringBuffer sb = new StringBuffer();
         	sb.append("SELECT NAME, CREATOR ");
         	sb.append("from SYSIBM.SYSSYNONYMS ");
         	sb.append("WHERE TBNAME = ?");
         	sb.append(" AND TBCREATOR = ?");
         	ps = conn.prepareStatement(sb.toString());
         	// The proxy's name is bound as the table name. Each matching row becomes a SynonymDB2
         	// that points at this proxy.
         	ps.setString(1, proxy.getName());
         	ps.setString(2, schemaName);
         	rs = ps.executeQuery();
         }
         catch (SQLException e) {
         	LOGGER.error("MOHViewDB2.initSynonyms():", e);
         }

    	if (rs != null) {
	        while (rs.next()) {
	            String synonymName = rs.getString(1);
	            String synonymOwner = rs.getString(2);
				// The storage design is fetched for every row. If it is not a DB2 design, the row
				// is logged and no synonym is made.
				StorageDesign sd = getStorageDesign();
				AbstractStorageDesignDB2 sd2 = null;
				if (sd != null && sd instanceof AbstractStorageDesignDB2) {
					sd2 = (AbstractStorageDesignDB2) sd;
				}
	        	if (sd2 != null) {
	        		SynonymDB2 synonym = sd2.getSynonymSet().createSynonym();
        			synonym.setName(synonymName);
			        synonym.setView(proxy);
	                stampModelObject(synonym, synonymOwner, synonymName);
	                // Unlike the view's owner, a missing synonym owner is not created; the synonym
	                // is then left without one.
	                Owner owner = (Owner)sd2.getOwnerSet().getByName(synonymOwner);
	                if (owner != null) {
	                	synonym.setOwner(owner);
	                }
	        	} else {
	        		LOGGER.error("Unable to find Storage Design!");
	        	}
	        }
	        rs.close();
    	}
	    if (ps != null) ps.close();
    }
}
