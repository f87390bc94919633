/*
 * Writes each distinct type of the given data-types design into DMRS_DISTINCT_TYPES, in batches of
 * 1000. Each type is given a freshly generated GUID as its OVID, stored in ovidsMap under the
 * type's object ID. That entry is what the notes, comments, RDBMS comments and dynamic-properties
 * exporters read once the batch containing the type has been executed.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.util.GUID;

/**
 * <p><b>Feature:   </b> Distinct Types </p>
 * <p><b>Description:</b> Saves Distinct Types into reports repository</p>
 */

public class RSDistinctTypes extends RSGeneral {

	/**
	 * modelID is written unchanged into Model_OVID. The destination design's OVID is read from
	 * ovidsMap and is null if absent.
	 */
	public static void export(Design dsgnDestination, Map ovidsMap, Connection repConnection, DataTypesDesign dtd, String modelID) throws Exception {
		
		// ***************************
		// *** Export Distinct Types
		// ***************************
		
		// Batching
		int iBatchSize = 1000;
		int iBatchCounter = 0;
		List exportableObjects = new ArrayList<DistinctType>(iBatchSize);
			
		String designID = (String)ovidsMap.get(dsgnDestination.getObjectID());

		String sql = "INSERT INTO DMRS_DISTINCT_TYPES (Design_ID, Design_OVID, Design_Name, Distinct_Type_ID, Distinct_Type_OVID, Distinct_Type_Name, Logical_Type_ID, Logical_Type_OVID, Logical_Type_Name, T_Size, T_Precision, T_Scale, Model_OVID, Model_Name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);

		for(Iterator it = dtd.getDistinctTypeSet().iterator(); it.hasNext();) {
			DistinctType dt = (DistinctType) it.next();			
			
       	    // A new GUID is generated on every call, and put replaces any earlier entry. Exporting
       	    // the same type twice therefore leaves the map with the second OVID.
       	    String dtID = new GUID().toString();

       	    ovidsMap.put(dt.getObjectID(), dtID);

       	    stmt.setString(1, dsgnDestination.getObjectID());
       	    stmt.setString(2, designID);
       	    stmt.setString(3, dsgnDestination.getName());
       	    stmt.setString(4, dt.getObjectID());
       	    stmt.setString(5, dtID);
       	    stmt.setString(6, dt.getName());
       	    // Without a logical type, columns 7 to 9 are set to null explicitly, because values
       	    // bound for the previous row would otherwise remain. Otherwise the logical type's OVID
       	    // must already be in ovidsMap.
       	    if (dt.getLogicalDataType() != null) {
               	stmt.setString(7, dt.getLogicalDataType().getObjectID());
           	    stmt.setString(8, (String)ovidsMap.get(dt.getLogicalDataType().getObjectID()));
               	stmt.setString(9, dt.getLogicalDataType().getName());
       	    }
       	    else {			        	
               	stmt.setString(7, null);
           	    stmt.setString(8, null);
               	stmt.setString(9, null);
       	    }

       	    stmt.setString(10, dt.getSize());
       	    // Size is bound as a string, while precision and scale are bound as ints.
       	    stmt.setInt(11, dt.getPrecision());
       	    stmt.setInt(12, dt.getScale());       	    
       	    stmt.setString(13, modelID);
       	    stmt.setString(14, dt.getDesignPart().getName());

		   
       	    stmt.addBatch();

		    // Batching
	    	exportableObjects.add(dt);
	    	iBatchCounter++;
	    	
	        // After each full batch of 1000 rows, the queued types get their notes, comments,
	        // RDBMS comments and dynamic properties exported, and the queue is emptied.
	        if(iBatchCounter == iBatchSize){
	        	iBatchCounter = 0;
	        	stmt.executeBatch();

	        	// *** Comments, Notes, DynProperties	 
	    		for(Iterator<DistinctType> iter = exportableObjects.iterator(); iter.hasNext();) {
	    			DistinctType obj = (DistinctType) iter.next();
	    			RSObjectNotes.export(ovidsMap, repConnection, obj);
	    			RSComments.export(ovidsMap, repConnection, obj);
	    			RSCommentsInRDBMS.export(ovidsMap, repConnection, obj);
	    			RSDynamicProperties.export(dsgnDestination, ovidsMap, repConnection, obj);
	    		}

	    		exportableObjects.clear();
	        }				       	    

		}
		
        // Flushes the final partial batch and runs the same follow-up exports for it.
        if (iBatchCounter > 0){
            iBatchCounter = 0;
			stmt.executeBatch();
			
        	// *** Comments, Notes, DynProperties	 
    		for(Iterator<DistinctType> iter = exportableObjects.iterator(); iter.hasNext();) {
    			DistinctType obj = (DistinctType) iter.next();
    			RSObjectNotes.export(ovidsMap, repConnection, obj);
    			RSComments.export(ovidsMap, repConnection, obj);
    			RSCommentsInRDBMS.export(ovidsMap, repConnection, obj);
    			RSDynamicProperties.export(dsgnDestination, ovidsMap, repConnection, obj);
    		}

    		exportableObjects.clear();
		}

		stmt.close();
		stmt = null;
		
	}
}
