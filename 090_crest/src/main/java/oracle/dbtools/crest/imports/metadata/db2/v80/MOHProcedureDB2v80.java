/*
 * Imports DB2 SQL-language stored procedures into a DB2 storage design. extract expands each
 * selected schema entry into one PROCEDURE DBObject per row of SYSIBM.SYSROUTINES with routine
 * type P and language SQL. generate takes the PROCEDURE entries and joins SYSROUTINES with
 * SYSROUTINES_SRC to gather the create-statement text. It then creates a StoredProcedureDB2 with
 * that body and the schema's owner. A query failure is logged and leaves the body empty; it does
 * not stop the import.
 */
package oracle.dbtools.crest.imports.metadata.db2.v80;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.db2.MOHProcedureDB2;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.AbstractStorageDesignDB2;
import oracle.dbtools.crest.model.design.storage.db2.Owner;
import oracle.dbtools.crest.model.design.storage.db2.StoredProcedureDB2;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class MOHProcedureDB2v80 extends AbstractMOHandler {
	/**
	 * Used both as the type label on extracted entries and as the filter in generate, which keeps
	 * the two passes matched.
	 */
	public static final String OBJECT_TYPE = "PROCEDURE"; //$NON-NLS-1$
    private static final Logger LOGGER = 
    	new Logger(MOHProcedureDB2.class);
    
    public MOHProcedureDB2v80(final AbstractDBMExtractionHandler mh, final ApplicationView appView) {
        super(mh, appView);
    }

    @Override
	public String getType() {
		return OBJECT_TYPE;
	}
    
    @Override
    public void generate(Connection conn, List list, ImportLogger il)
    throws Exception {
        // Entries of any other type are ignored. A procedure object is created whenever the
        // storage design is DB2, even if the source query failed or returned no rows; its body is
        // then the empty string.
        for (int i = 0; i < list.size(); i++) {
            DBObject dbo = (DBObject)list.get(i);
            String procedureName = dbo.getName();
            String schemaName = dbo.getSchema();
            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
	            PreparedStatement ps = null;
	            ResultSet rs = null;
	            try {
		            StringBuffer sb = new StringBuffer();
	                sb.append("SELECT s.CREATESTMT ");
	                sb.append("from SYSIBM.SYSROUTINES r, SYSIBM.SYSROUTINES_SRC s ");
	                sb.append("WHERE r.NAME = ?");
	                sb.append(" AND r.SCHEMA = ?");
	                sb.append(" AND r.ROUTINETYPE = 'P'");
	                sb.append(" AND r.NAME = s.ROUTINENAME");
	                sb.append(" AND r.LANGUAGE = 'SQL'");
	                sb.append(" AND r.SCHEMA = s.SCHEMA");
	                // Ordering by SEQNO makes the source pieces concatenate in order; e.g. rows 1
	                // "CREATE PROCEDURE P1 " and 2 "BEGIN ... END" give one body, "CREATE
	                // PROCEDURE P1 BEGIN ... END".
	                sb.append(" ORDER BY s.SEQNO ");
		            ps = conn.prepareStatement(sb.toString());
		            ps.setString(1, procedureName);
		            ps.setString(2, schemaName);
		            rs = ps.executeQuery();
	            }
	            catch (SQLException e) {
	            	LOGGER.error("MOHProcedureDB2v80.generate():", e);
	            }
	            
	            StringBuffer sb = new StringBuffer();
	            try {
		            if (rs != null) {
		                while (rs.next()) {
		                	sb.append(rs.getString(1).toString());
		                }
		            }
	            } finally {
		            // Runs whether or not reading a row throws, so the result set and statement
		            // are released either way.
		            if (rs != null) rs.close();
		            if (ps != null) ps.close();
	            }
	            	            
            	// If the design is not DB2 no procedure is created and an error is logged, but the
            	// entry is still counted and marked handled below.
            	StorageDesign sd = getStorageDesign();
            	if (sd != null && sd instanceof AbstractStorageDesignDB2) {
            		AbstractStorageDesignDB2 sd2 = (AbstractStorageDesignDB2)sd;
            		StoredProcedureDB2 procedure = sd2.getStoredProcedureSet().createStoredProcedure();
            		procedure.setName(procedureName);
                    procedure.setBody(sb.toString());
        			stampModelObject(procedure, dbo);
            		// An existing owner is set on this procedure; otherwise a new owner is added
            		// to the owner set and set on this procedure.
            		Owner owner = (Owner) sd2.getOwnerSet().getByName(schemaName);
            		if (owner != null) {
                		procedure.setOwner(owner);
            		} else {
            			owner = (Owner) sd2.getOwnerSet().createElement(schemaName);
                    	owner.setName(schemaName);
                    	stampModelObject(owner, "", schemaName);
                    	procedure.setOwner(owner);
            		}
            	} else {
            		LOGGER.error("Unable to find Storage Design!");
            	}
            	il.incrementImportedStatements();
	            addToHandledObjects(dbo);

            }
        }
    }

    /**
     * Unselected schema entries are skipped. Each returned entry takes the schema entry's name as
     * its schema and its selected flag from isAllSelected().
     */
    @Override
    public List extract(Connection conn, List list)
    throws Exception {
    	/*
    	 * return the procedures of the schemas selected in the wizard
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
	 	            sb.append("SELECT NAME from SYSIBM.SYSROUTINES ");
	 	            sb.append("WHERE SCHEMA = ?");
	 	            sb.append(" AND LANGUAGE = 'SQL'");
	 	            sb.append(" AND ROUTINETYPE = 'P'");
	            	ps = conn.prepareStatement(sb.toString());
	            	ps.setString(1, dbo.getName());
	            	rs = ps.executeQuery();
	            }
	            catch (SQLException e) {
	            	// Only logged: rs stays null, so this schema contributes no procedures.
	            	LOGGER.error("MOHProcedureDB2v80.extract(): " + e.getMessage());
	            }
		
	        	if (rs != null) {
	        	    while (rs.next()) {
	        	    	String name = rs.getString(1);
	        	    	comply_list.add(new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
	        	    			name, OBJECT_TYPE, dbo.getName()));
                    }
	        	    rs.close();
	        	}
	            if (ps != null) ps.close();
        	}
        }
        return comply_list;
    }

}
