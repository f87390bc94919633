/*
 * Imports DB2 sequences into a DB2 storage design. extract lists, for each selected schema entry,
 * the names in SYSIBM.SYSSEQUENCES with SEQTYPE 'S'. generate takes the SEQUENCE entries and reads
 * their type ids, start, increment, bounds, cycle, cache and order from that table. From these it
 * creates a SequenceDB2 owned by the schema's owner. When the sequence has a source type id, the
 * datatype comes from SYSIBM.SYSDATATYPES through initDatatype; otherwise it comes from a fixed
 * mapping of built-in ids.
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
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.AbstractStorageDesignDB2;
import oracle.dbtools.crest.model.design.storage.db2.Owner;
import oracle.dbtools.crest.model.design.storage.db2.SequenceDB2;
import oracle.dbtools.crest.model.design.storage.db2.v80.StorageDesignDB2v80;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class MOHSequenceDB2v80 extends AbstractMOHandler {
	public static final String OBJECT_TYPE = "SEQUENCE"; //$NON-NLS-1$
    private static final Logger LOGGER = 
    	new Logger(MOHSequenceDB2v80.class);
    
    public MOHSequenceDB2v80(final AbstractDBMExtractionHandler mh, final ApplicationView appView) {
        super(mh, appView);
    }
    
    @Override
	public String getType() {
		return OBJECT_TYPE;
	}

    @Override
    public void generate(Connection conn, List list, ImportLogger il)
    throws Exception {
        // Only the first catalog row for each name and schema is used. The statement count and
        // handled list are updated for every SEQUENCE entry, whether or not a sequence was
        // created.
        for (int i = 0; i < list.size(); i++) {
            DBObject dbo = (DBObject)list.get(i);
            String sequenceName = dbo.getName();
            String schemaName = dbo.getSchema();
            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
	            PreparedStatement ps = null;
	            ResultSet rs = null;
	            try {
		            StringBuffer sb = new StringBuffer();
		            sb.append("SELECT DATATYPEID, SOURCETYPEID, ");
		            // The bounds are cast to char(20) and trimmed below, so they are kept as
		            // strings without the blank padding of a fixed-length char.
		            sb.append("START, INCREMENT, cast(MINVALUE as char(20)), ");
		            sb.append("cast(MAXVALUE as char(20)), CYCLE, CACHE, ORDER ");
		            sb.append("from SYSIBM.SYSSEQUENCES").append(' ');
	                sb.append("WHERE NAME = ?");
	                sb.append(" AND SEQTYPE = 'S'");
	                sb.append(" and SCHEMA = ?");
		            ps = conn.prepareStatement(sb.toString());
		            ps.setString(1, sequenceName);
		            ps.setString(2, schemaName);
		            rs = ps.executeQuery();
	            }
	            catch (SQLException e) {
	            	LOGGER.error("MOHSequencesDB2.generate():", e);
	            }
            
	            try {
	            if (rs != null) {
	                if (rs.next()) {
	                	StorageDesign sd = getStorageDesign();
	                	if (sd != null && sd instanceof AbstractStorageDesignDB2) {
	                		StorageDesignDB2v80 sd2 = (StorageDesignDB2v80)sd;
	                		
	                		// JDBC getInt returns 0 for SQL NULL, so a null type id, source id,
	                		// start, increment or cache reads as 0.
	                		int typeId = rs.getInt(1);
	                		int sourceId = rs.getInt(2);
		                    int startWith = rs.getInt(3);
		                    int incrBy = rs.getInt(4);
		                    String minValue = rs.getString(5).trim();
		                    String maxValue = rs.getString(6).trim();
		                    String cycle = rs.getString(7);
		                    int cache = rs.getInt(8);
		                    String order = rs.getString(9);
		            		
		            		SequenceDB2 sequence = sd2.getSequenceSet().createSequence();
		            		sequence.setName(sequenceName);
		        			stampModelObject(sequence, dbo);
		            		// An existing owner is attached; otherwise a new owner is registered
		            		// and attached.
		            		Owner owner = (Owner) sd2.getOwnerSet().getByName(schemaName);
		            		if (owner != null) {
		                		sequence.setOwner(owner);
		            		} else {
		            			owner = (Owner) sd2.getOwnerSet().createElement(schemaName);
		                    	owner.setName(schemaName);
		                    	stampModelObject(owner, "", schemaName);
		                    	sequence.setOwner(owner);
		            		}
		                    // A nonzero source type id sends the type id to initDatatype. With
		                    // zero, only the three listed ids set a datatype; any other id leaves
		                    // it unset.
		                    if (sourceId != 0) {
		                    	initDatatype(conn, sequence, typeId);
		                    } else {
		                    	/*
		                    	 * no source type: map the built-in
		                    	 * DB2 type id directly
		                    	 */
		                    	if (typeId == 496) // INT
		                    		sequence.setDatatype("INTEGER");
		                    	else if (typeId == 500) // SMALLINT
		                    		sequence.setDatatype("SMALLINT");
		                    	else if (typeId == 484) // DECIMAL
		                    		sequence.setDatatype("DECIMAL");
		                    }
		                    sequence.setStartWith(startWith);
		                    sequence.setIncrementBy(incrBy);
		            		sequence.setMinValue(minValue);
		            		sequence.setMaxValue(maxValue);
		                    // Only N in either case maps to NO; any other value, null included,
		                    // maps to YES. Order below follows the same rule.
		                    if ("N".equalsIgnoreCase(cycle)) {
		                    	sequence.setCycle("NO");
		                    } else {
		                    	sequence.setCycle("YES");
		                    }
		            		sequence.setCache(cache);
		                    if ("N".equalsIgnoreCase(order)) {
		                    	sequence.setOrder("NO");
		                    } else {
		                    	sequence.setOrder("YES");
		                    }
	                	} else {
	                		LOGGER.error("Unable to find Storage Design!");
	                	}
	                }
	                rs.close();
	            }
	            } finally {
	            	// Closes the statement, and the result set, even when reading a row throws.
	            	if (rs != null) rs.close();
	            	if (ps != null) ps.close();
	            }
	            // Counted even when no sequence was created for this entry.
	            il.incrementImportedStatements();
	            addToHandledObjects(dbo);
            }
        }
    }
    
    /**
     * Sets the sequence's datatype to the NAME of the first SYSIBM.SYSDATATYPES row with this
     * DATATYPEID. If the query fails or finds no row, the datatype stays as it was. The id is
     * appended to the SQL as an int literal rather than bound as a parameter.
     */
    private void initDatatype(Connection conn, SequenceDB2 sequence, int typeId)
    throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT NAME ");
            sb.append("from SYSIBM.SYSDATATYPES ");
            sb.append("WHERE DATATYPEID = ").append(typeId);
            ps = conn.prepareStatement(sb.toString());
            rs = ps.executeQuery();
        }
        catch (SQLException e) {
        	LOGGER.error("MOHSequenceDB2v80.initDatatype():", e);
        }
        if (rs != null) {
            if (rs.next()) {
            	sequence.setDatatype(rs.getString(1));
            }
            rs.close();
        }
        if (ps != null) ps.close();
    }
    
    /**
     * Unselected schema entries are skipped. Each selected one yields one SEQUENCE entry per name
     * found, with the schema entry's name as its schema and its selected flag from
     * isAllSelected().
     */
    @Override
    public List extract(Connection conn, List list)
    throws Exception {
    	/*
    	 * return the sequences of the schemas selected in the wizard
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
	 	            sb.append("SELECT name from SYSIBM.SYSSEQUENCES").append(' ');
	 	            sb.append("WHERE SEQTYPE = 'S' and SCHEMA = ?");
	            	ps = conn.prepareStatement(sb.toString());
	            	ps.setString(1, dbo.getName());
	            	rs = ps.executeQuery();
	            }
	            catch (SQLException e) {
	            	// Only logged: rs stays null, so this schema contributes no sequences and the
	            	// next entry is processed.
	            	LOGGER.error("MOHSequenceDB2v80.extract(): " + e.getMessage());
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
