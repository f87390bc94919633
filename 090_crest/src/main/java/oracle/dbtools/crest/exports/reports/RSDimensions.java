/*
 * Writes the dimensions of every multidimensional design into DMRS_DIMENSIONS, then their levels
 * into DMRS_DIMENSION_LEVELS and their permanent calculated members into
 * DMRS_DIMENSION_CALC_ATTRS. Rows are queued with addBatch and sent every 1000 rows, with one more
 * flush for the remainder. The notes, comments and dynamic properties of each dimension are
 * exported only after the batch holding that dimension's row has run. All three methods share
 * ovidsMap: export must place each dimension's OVID there before the two private helpers read it
 * back with a plain get.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.logical.Entity;
import oracle.dbtools.crest.model.design.multidimensional.Dimension;
import oracle.dbtools.crest.model.design.multidimensional.Level;
import oracle.dbtools.crest.model.design.multidimensional.MultidimensionalDesign;

/**
 * <p><b>Feature:   </b> Star Schema </p>
 * <p><b>Description:</b> Saves star schema objects into reports repository</p>
 */

public class RSDimensions extends RSGeneral {

	/**
	 * Reads each multidimensional design's OVID and its parent design's OVID from ovidsMap with a
	 * plain get, so these entries must exist beforehand. A missing entry binds null. The statement
	 * is closed in the finally block even if a batch fails.
	 */
	public static void export(Design d, Map ovidsMap, Connection repConnection) throws Exception {
		
		// ***************************
		// *** Export Dimensions
		// ***************************
		
		// Batching
		int batchSize = 1000;
		// Holds the dimensions whose rows are in the pending batch, so their notes, comments and
		// dynamic properties can follow once that batch is executed.
		List exportableObjects = new ArrayList<Dimension>(batchSize);
		
		// Counts rows added since the last executeBatch. It is not reset per multidimensional
		// design, so one batch can mix dimensions from several designs.
		int batchCounter = 0;
			
		// Reused for each multidimensional design and cleared at its start, so exportLevels and
		// exportCalcMembers see only that design's dimensions.
		List dimensionsOfDesign = new ArrayList();

		String sql = "INSERT INTO DMRS_DIMENSIONS (Dimension_ID, Dimension_Name, Dimension_OVID, Model_ID, Model_Name, Model_OVID, Base_Entity_ID, Base_Entity_Name, Base_Entity_OVID, Base_Level_ID, Base_Level_Name, Base_Level_OVID, Oracle_Long_Name, Oracle_Plural_Name, Oracle_Short_Name, Description, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);		
		try {
		for(Iterator it = d.getMultidimensionalDesigns().iterator(); it.hasNext();) {
			MultidimensionalDesign msDesign = (MultidimensionalDesign) it.next();
			
			String msdID = (String)ovidsMap.get(msDesign.getObjectID());
			
			String designID = (String)ovidsMap.get(msDesign.getDesign().getObjectID());
						
			Iterator dimensions = msDesign.getDimensionSet().iterator();
			dimensionsOfDesign.clear();
			while (dimensions.hasNext()) {
				// ***************************
				// *** Export Dimension
				// ***************************
				Dimension dimension = (Dimension) dimensions.next();
				
				// exportLevels and exportCalcMembers read this dimension's OVID back with
				// ovidsMap.get, so this call has to run before them.
				String dimensionID = getOrCreateOVID(ovidsMap, dimension.getObjectID());
				dimensionsOfDesign.add(dimension);
				
				Entity entity = dimension.getBaseEntity();
				Level level = dimension.getBaseLevel();
				
	        	stmt.setString(1, dimension.getObjectID());
	        	stmt.setString(2, dimension.getName());
	        	stmt.setString(3, dimensionID);
	        	stmt.setString(4, msDesign.getObjectID());
	        	stmt.setString(5, msDesign.getName());
	        	stmt.setString(6, msdID);
				
	        	// Base entity
	        	if(entity!=null) {
		        	stmt.setString(7, entity.getObjectID());
		        	stmt.setString(8, entity.getName());
		        	stmt.setString(9, getOrCreateOVID(ovidsMap, entity.getObjectID()));
	        	}
	        	else {
		        	stmt.setString(7, null);
		        	stmt.setString(8, null);
		        	stmt.setString(9, null);
	        	}
	        	
	        	// Base level
	        	if(level!=null) {
		        	stmt.setString(10, level.getObjectID());
		        	stmt.setString(11, level.getName());
		        	stmt.setString(12, getOrCreateOVID(ovidsMap, level.getObjectID()));		        	
	        	}
	        	else {
		        	stmt.setString(10, null);
		        	stmt.setString(11, null);
		        	stmt.setString(12, null);
	        	}
	        	
	        	stmt.setString(13, dimension.getOracleLongName());
	        	stmt.setString(14, dimension.getOraclePluralName());	    	        	
	        	stmt.setString(15, dimension.getOracleShortName());
	        	stmt.setString(16, dimension.getDescription());
	        	stmt.setString(17, designID);
	        	
	        	stmt.addBatch();
	        	
				    	
				  // Batching
		    	exportableObjects.add(dimension);
		    	batchCounter++;
		    	
		        // With 2,500 dimensions, batches run at the 1,000th and 2,000th rows, and the
		        // remaining 500 are sent by the block after the loop.
		        if(batchCounter == batchSize){
		        	batchCounter = 0;
		        	stmt.executeBatch();

		        	// *** Comments, Notes, DynProperties	 
		    		for(Iterator<Dimension> iter = exportableObjects.iterator(); iter.hasNext();) {
		    			Dimension obj = (Dimension) iter.next();
		    			RSObjectNotes.export(ovidsMap, repConnection, obj);
		    			RSComments.export(ovidsMap, repConnection, obj);
		    			RSDynamicProperties.export(d, ovidsMap, repConnection, obj);		    			
		    		}

		    		// Emptied so the next batch does not export the same objects again.
		    		exportableObjects.clear();
		        }			
						
			}
			
			// Export levels and calculated members of the dimensions of this design
			exportLevels(ovidsMap, repConnection, dimensionsOfDesign, designID);
			
			exportCalcMembers(ovidsMap, repConnection, dimensionsOfDesign, designID);
		}

        // Sends the leftover rows, fewer than 1000. When the count is exactly zero, nothing is
        // sent.
        if (batchCounter > 0){
            batchCounter = 0;
			stmt.executeBatch();
			
        	// *** Comments, Notes, DynProperties	 
    		for(Iterator<Dimension> iter = exportableObjects.iterator(); iter.hasNext();) {
    			Dimension obj = (Dimension) iter.next();
    			RSObjectNotes.export(ovidsMap, repConnection, obj);
    			RSComments.export(ovidsMap, repConnection, obj);
        		RSDynamicProperties.export(d, ovidsMap, repConnection, obj);    		        			
    		}

    		exportableObjects.clear();
		}

		} finally {
		stmt.close();
		stmt = null;
		}
		
	}

	/**
	 * Writes one row per level returned by getAllLevels for each given dimension. It uses its own
	 * statement and batch counter, independent of export's.
	 */
	private static void exportLevels(Map ovidsMap, Connection repConnection, List dimensionsOfDesign, String designID) throws Exception {
		// ***************************
		// *** Export Dimension LEVELS
		// ***************************
		
		// Batching
		int batchSize = 1000;
		int batchCounter = 0;
		
		String sql = "INSERT INTO DMRS_DIMENSION_LEVELS (Dimension_ID, Dimension_Name, Dimension_OVID, Level_ID, Level_Name, Level_OVID, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);		
		try {
						
		Iterator dimensions = dimensionsOfDesign.iterator();
		while (dimensions.hasNext()) {
			Dimension dimension = (Dimension) dimensions.next();
			
			List levels = dimension.getAllLevels();
			Iterator iterLevels = levels.iterator();
			while (iterLevels.hasNext()) {
				Level level = (Level) iterLevels.next();
				
				String levelID = getOrCreateOVID(ovidsMap, level.getObjectID());
				
		    	stmt.setString(1, dimension.getObjectID());
		    	stmt.setString(2, dimension.getName());
		    	// A plain lookup that relies on export having already handled this dimension.
		    	stmt.setString(3, (String)ovidsMap.get(dimension.getObjectID()));
		    	stmt.setString(4, level.getObjectID());
		    	stmt.setString(5, level.getName());
		    	stmt.setString(6, levelID);
		    	stmt.setString(7, designID);
	
		    	stmt.addBatch();
	        				    	
		        batchCounter++;
	        				    	
		        if(batchCounter == batchSize){
		        	batchCounter = 0;
		        	stmt.executeBatch();
		        }
			}
		}
				  
        if (batchCounter > 0){
        	batchCounter = 0;
			stmt.executeBatch();
		}
		
		} finally {
		stmt.close();
		stmt = null;
		}

	}
	
	/**
	 * Follows the same pattern as exportLevels, but over getPermanentCalcMembers. pc.getId()
	 * serves both as the written ID and as the key for the member's OVID.
	 */
	private static void exportCalcMembers(Map ovidsMap, Connection repConnection, List dimensionsOfDesign, String designID) throws Exception{
		
		// ***************************
		// *** Export Dimension Calculated Members
		// ***************************
		
		// Batching
		int batchSize = 1000;
		int batchCounter = 0;
		
		String sql = "INSERT INTO DMRS_DIMENSION_CALC_ATTRS (Dimension_ID, Dimension_Name, Dimension_OVID, Calc_Attribute_ID, Calc_Attribute_Name, Calc_Attribute_OVID, Calculated_Expr, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);		
		
		Iterator dimensions = dimensionsOfDesign.iterator();
		while (dimensions.hasNext()) {
			Dimension dimension = (Dimension) dimensions.next();

			List calcMembers = dimension.getPermanentCalcMembers();
			Iterator iterCalcs = calcMembers.iterator();
			
			while (iterCalcs.hasNext()) {
				Dimension.PermanentCalcMember pc = (Dimension.PermanentCalcMember) iterCalcs.next();
				
				String calcAttributeID = getOrCreateOVID(ovidsMap, pc.getId());
				
		    	stmt.setString(1, dimension.getObjectID());
		    	stmt.setString(2, dimension.getName());
		    	stmt.setString(3, (String)ovidsMap.get(dimension.getObjectID()));
		    	stmt.setString(4, pc.getId());
		    	stmt.setString(5, pc.getName());
		    	stmt.setString(6, calcAttributeID);
		    	stmt.setString(7, pc.getExpression());
		    	stmt.setString(8, designID);
		    	
		    	stmt.addBatch();
	        				    	
		        batchCounter++;
	        				    	
		        if(batchCounter == batchSize){
		        	batchCounter = 0;
		        	stmt.executeBatch();
		        }
			}			
		}
				  
        if (batchCounter > 0){
        	batchCounter = 0;
			stmt.executeBatch();
		}
		
		stmt.close();
		stmt = null;

	}	
}
