/*
 * Exports the destination design's domains in four consecutive passes over getDomainSet. The first
 * pass writes the domain rows and their follow-up data, then come the value lists, the check
 * constraints and the value ranges. Each pass prepares its own insert statement, batches rows in
 * groups of 1000, and flushes and resets the shared counter before the next pass starts. The first
 * pass stores a new GUID per domain in ovidsMap, and the later passes read it back from there.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.util.GUID;

/**
 * <p><b>Feature:   </b> Domains </p>
 * <p><b>Description:</b> Saves Domains into reports repository</p>
 */

public class RSDomains extends RSGeneral {

	/**
	 * The first pass's statement is closed in its finally block. The other three passes close
	 * theirs after their final flush.
	 */
	public static void export(Design dsgnDestination, Map ovidsMap, Connection repConnection) throws Exception {
		
		// ***************************
		// *** Export Domains
		// ***************************
		
		// Batching
		int iBatchSize = 1000;
		int iBatchCounter = 0;
		// Holds the domains in the pending batch, so their notes, comments and dynamic properties
		// can be exported once their rows have been executed.
		List exportableObjects = new ArrayList<Domain>(iBatchSize);
			
		String designID = (String)ovidsMap.get(dsgnDestination.getObjectID());

		String sql = "INSERT INTO DMRS_DOMAINS (Domain_ID, Domain_Name, OVID, Synonyms, Logical_Type_ID, Logical_Type_OVID, T_Size, T_Precision, T_Scale, Native_Type, LT_Name, Design_ID, Design_OVID, Design_Name, Default_Value, Unit_Of_Measure, Char_Units) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);
		try {
		for(Iterator it = dsgnDestination.getDomainSet().iterator(); it.hasNext();) {		
			Domain domain = (Domain) it.next();
			
        	// A fresh GUID on each run replaces any existing map entry for this domain. The three
        	// later passes and the follow-up exporters read this entry.
        	String domainID = new GUID().toString();
        	
        	ovidsMap.put(domain.getObjectID(), domainID);	    		    		

        	stmt.setString(1, domain.getObjectID());			        	
        	stmt.setString(2, domain.getName());
        	stmt.setString(3, domainID);			        	
        	stmt.setString(4, domain.getSynonym());
        	// getLogicalDatatype() and getDataType() are dereferenced without a check, so every
        	// domain must have both. The logical type's OVID must already be in ovidsMap;
        	// otherwise null is written.
        	stmt.setString(5, domain.getLogicalDatatype().getObjectID());
        	stmt.setString(6, (String)ovidsMap.get(domain.getLogicalDatatype().getObjectID()));
        	stmt.setInt(7, getIntValue(domain.getSize()));
        	stmt.setInt(8, getIntValue(domain.getPrecision()));
        	stmt.setInt(9, getIntValue(domain.getScale()));
        	stmt.setString(10, domain.getDataType().getName());
        	stmt.setString(11, domain.getLogicalDatatype().getName());
        	stmt.setString(12, dsgnDestination.getObjectID());
        	stmt.setString(13, designID);
        	stmt.setString(14, dsgnDestination.getName());			        	
        	stmt.setString(15, domain.getDefaultValue());
        	stmt.setString(16, domain.getUnitOfMeasure());
        	stmt.setString(17, domain.getUnits());
        	
        	stmt.addBatch();
			
    
        	// Batching
	    	exportableObjects.add(domain);
	    	iBatchCounter++;
	    	
	        // After a full batch, notes, comments and dynamic properties are exported for the
	        // queued domains, and the queue is emptied.
	        if(iBatchCounter == iBatchSize){
	        	iBatchCounter = 0;
	        	stmt.executeBatch();
	        	
	    		// *** Notes, Comments, DP
	    		for(Iterator<Domain> iter = exportableObjects.iterator(); iter.hasNext();) {
	    			Domain obj = (Domain) iter.next();
	    			RSObjectNotes.export(ovidsMap, repConnection, obj);	    			
	    			RSComments.export(ovidsMap, repConnection, obj);
	    			RSDynamicProperties.export(dsgnDestination, ovidsMap, repConnection, obj);
	    		}

	    		exportableObjects.clear();
	        }				        			        	
			
		}

        // Resetting here guarantees that the value-list pass begins counting from zero.
        if (iBatchCounter > 0){
        	iBatchCounter = 0;
			stmt.executeBatch();
			
    		// *** Notes, Comments, DP
    		for(Iterator<Domain> iter = exportableObjects.iterator(); iter.hasNext();) {
    			Domain obj = (Domain) iter.next();
    			RSObjectNotes.export(ovidsMap, repConnection, obj);	    			
    			RSComments.export(ovidsMap, repConnection, obj);
    			RSDynamicProperties.export(dsgnDestination, ovidsMap, repConnection, obj);
    		}

    		exportableObjects.clear();			
		}
			
		} finally {
			stmt.close();
		}
		stmt = null;
		
		// ***************************
		// *** Export Domain Value List (AVT)
		// ***************************
		sql = "INSERT INTO DMRS_DOMAIN_AVT (Domain_ID, Domain_OVID, Sequence, Value, Short_Description, Domain_Name, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?)";
		stmt = repConnection.prepareStatement(sql);
		for(Iterator it = dsgnDestination.getDomainSet().iterator(); it.hasNext();) {		
			Domain domain = (Domain) it.next();
			
        	// Domains without a value list add no rows. sequence restarts for each domain, so
        	// values A, B and C are numbered 1, 2 and 3.
        	if(domain.getValueList()!=null) {
				int sequence = 0;
				
				Iterator itVls = domain.getValueIterator();				
				while (itVls.hasNext()) {
					sequence++;
					
					Object value = itVls.next();
					// A value missing from the descriptions map gives a null Short_Description.
					String description = (String)domain.getValueList().getValuesDescriptionMap().get(value); 
					
		    		stmt.setString(1, domain.getObjectID());		    		
		    		stmt.setString(2, (String)ovidsMap.get(domain.getObjectID()));
		    		stmt.setInt(3, sequence);
		    		stmt.setString(4, value.toString());
		    		stmt.setString(5, description);		    		
		    		stmt.setString(6, domain.getName());
		    		stmt.setString(7, designID);
			        
		    		stmt.addBatch();
	
		    		// Batching
		    		iBatchCounter++;
		    		
			        if(iBatchCounter == iBatchSize){
			        	iBatchCounter = 0;
			        	stmt.executeBatch();
			        }				        			        	
				}
        	}
		}

        if (iBatchCounter > 0){
        	iBatchCounter = 0;
			stmt.executeBatch();			
		}
			
		stmt.close();
		stmt = null;

		// ***************************	
		// *** Export Domain Check Constraints
		// ***************************	
		sql = "INSERT INTO DMRS_DOMAIN_CHECK_CONSTRAINTS (Domain_ID, Domain_OVID, Sequence, Text, Database_Type, Domain_Name, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?)";
		stmt = repConnection.prepareStatement(sql);
		
		for(Iterator it = dsgnDestination.getDomainSet().iterator(); it.hasNext();) {	
			Domain domain = (Domain) it.next();
			
			CheckConstraint cc = domain.getCheck(); 
			
			// A single sequence covers the generic text and every RDBMS-specific text of the
			// domain. A generic constraint plus two implementations are numbered 1, 2 and 3; two
			// implementations alone are numbered 1 and 2.
			int sequence = 0;
			
			if(cc!=null) {
				// 1) Generic Constraint
				String constraintTxt = cc.getGenericConstraint();
				// Null or empty text produces no row, because "".equalsIgnoreCase is true only for
				// an empty string.
				if(constraintTxt!=null && !"".equalsIgnoreCase(constraintTxt)) {
					
					sequence++;
					
		    		stmt.setString(1, domain.getObjectID());		    		
		    		stmt.setString(2, (String)ovidsMap.get(domain.getObjectID()));
		    		stmt.setInt(3, sequence);
		    		stmt.setString(4, constraintTxt);
		    		// The generic text is labeled GENERIC, while the RDBMS-specific rows below
		    		// carry the type's name.
		    		stmt.setString(5, "GENERIC");
		    		stmt.setString(6, domain.getName());
		    		stmt.setString(7, designID);
			        
		    		stmt.addBatch();
			        
		    		// Batching
		    		iBatchCounter++;
		    		
			        if(iBatchCounter == iBatchSize){
			        	iBatchCounter = 0;
			        	stmt.executeBatch();
			        }				        			        					
				}
				
				// 2) RDBMS specific constraint
	            Object[] types = cc.getTypes();
	            
	            // One row is written for each type in getTypes that has a non-empty
	            // implementation. Types whose implementation is null or empty are skipped without
	            // using up a sequence number.
	            for (int i=0;i<types.length;i++){
	                RDBMSType dt = (RDBMSType) types[i];
	                String implementation = cc.getImplementationFor(dt);
	                if (implementation != null && !"".equalsIgnoreCase(implementation)){

	                	sequence++;
	                	
	                	stmt.setString(1, domain.getObjectID());		    		
			    		stmt.setString(2, (String)ovidsMap.get(domain.getObjectID()));
			    		stmt.setInt(3, sequence);
			    		stmt.setString(4, implementation);
			    		stmt.setString(5, dt.getName());
			    		stmt.setString(6, domain.getName());
			    		stmt.setString(7, designID);
				        
			    		stmt.addBatch();
				        
			    		// Batching
			    		iBatchCounter++;
			    		
				        if(iBatchCounter == iBatchSize){
				        	iBatchCounter = 0;
				        	stmt.executeBatch();
				        }				        			        	
	                }
	            }
			}
		}

        if (iBatchCounter > 0){
        	iBatchCounter = 0;
			stmt.executeBatch();			
		}
			
		stmt.close();
		stmt = null;
		
		// ***************************
		// *** Export Domain VALUE RANGES (AVT)
		// ***************************
		sql = "INSERT INTO DMRS_DOMAIN_VALUE_RANGES (Domain_ID, Domain_OVID, Sequence, Begin_Value, End_Value, Short_Description, Domain_Name, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		stmt = repConnection.prepareStatement(sql);
		for(Iterator it = dsgnDestination.getDomainSet().iterator(); it.hasNext();) {		
			Domain domain = (Domain) it.next();
			
			Iterator itAVTs = domain.getAVTs().iterator();
			
			// Numbering starts over for each domain, and a domain with no AVTs adds no rows.
			int sequence=0;
			
			while (itAVTs.hasNext()) {
				sequence++;
				AVT avt = (AVT)itAVTs.next();
				
        		stmt.setString(1, domain.getObjectID());		    		
        		stmt.setString(2, (String)ovidsMap.get(domain.getObjectID()));
        		stmt.setInt(3, sequence);
        		stmt.setString(4, avt.getBeginValue());
        		stmt.setString(5, avt.getEndValue());		    		
        		stmt.setString(6, avt.getDescription());
        		stmt.setString(7, domain.getName());
        		stmt.setString(8, designID);
        
	       		stmt.addBatch();

	    		// Batching
	    		iBatchCounter++;
	    		
		        if(iBatchCounter == iBatchSize){
		        	iBatchCounter = 0;
		        	stmt.executeBatch();
		        }				        			        	
				
			}
		}

        // Flushes the last partial batch of value ranges.
        if (iBatchCounter > 0){
        	iBatchCounter = 0;
			stmt.executeBatch();			
		}
			
		stmt.close();
		stmt = null;

	}
	
}
