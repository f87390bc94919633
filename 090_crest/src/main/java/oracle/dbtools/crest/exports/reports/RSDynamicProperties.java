/*
 * Writes each named dynamic property of one model object as a row in DMRS_DYNAMIC_PROPERTIES. The
 * other exporters call it per object after that object's own batch has run.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;

/**
 * <p><b>Feature:   </b> Dynamic Properties </p>
 * <p><b>Description:</b> Saves Dynamic Properties into reports repository</p>
 */

public class RSDynamicProperties extends RSGeneral {

	/**
	 * Prepares a new statement on every call and closes it in the finally block. The design and
	 * object OVIDs are read from ovidsMap, and a missing entry binds null. An object with no
	 * properties sends nothing.
	 */
	public static void export(Design dsgnDestination, Map ovidsMap, Connection repConnection, ModelIDObject o) throws Exception {
		
		// Batching
		int iBatchSize = 1000; 
		int iBatchCounter = 0;
		
		// ***************************
		// *** Export Dynamic Properties
		// ***************************
		String sql = "INSERT INTO DMRS_DYNAMIC_PROPERTIES (Design_OVID, Object_ID, Object_OVID, Object_Name, Object_Type, Name, Value) VALUES (?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmtDPS = repConnection.prepareStatement(sql);
		try {
			
		Iterator it = o.getPropertyNames();
		while(it.hasNext()) {
			String pName = (String)it.next();
			String pVal = o.getProperty(pName);
					
			stmtDPS.setString(1, (String)ovidsMap.get(dsgnDestination.getObjectID()));
			stmtDPS.setString(2, o.getObjectID());
			stmtDPS.setString(3, (String)ovidsMap.get(o.getObjectID()));
			stmtDPS.setString(4, o.getName());
			stmtDPS.setString(5, o.getObjectTypeName());
			stmtDPS.setString(6, pName);
			stmtDPS.setString(7, pVal);

			stmtDPS.addBatch();
	        
			iBatchCounter++;
			
	        // Sends a batch every 1000 properties. The block after the loop sends the remainder.
	        if(iBatchCounter == iBatchSize){
	        	iBatchCounter = 0;
	        	stmtDPS.executeBatch();
	        }		
		}
		
        if (iBatchCounter > 0){
        	iBatchCounter = 0;
			stmtDPS.executeBatch();
		}
			
		} finally {
			stmtDPS.close();
			stmtDPS = null;
		}
		
	}

}
