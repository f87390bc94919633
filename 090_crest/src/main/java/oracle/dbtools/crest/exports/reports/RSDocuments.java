/*
 * Writes the business-info design's documents into DMRS_DOCUMENTS and each document's elements
 * into DMRS_DOCUMENT_ELEMENTS. Document rows are batched in groups of 1000. Once a batch runs, the
 * comments and dynamic properties of the documents in it are exported. export collects every
 * document and hands the list to exportElements. exportElements reads the document OVIDs back from
 * ovidsMap, so export has to place them there first.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.businessinfo.BIDocument;
import oracle.dbtools.crest.model.businessinfo.BusinessInfoDesign;
import oracle.dbtools.crest.model.design.Design;

/**
 * <p><b>Feature:   </b> BI Documents </p>
 * <p><b>Description:</b> Saves BI Documents into reports repository</p>
 */

public class RSDocuments extends RSGeneral {

	/**
	 * getBusinessInfoDesign() is dereferenced without a check, so the design must have one. The
	 * design and business-info OVIDs come from plain map lookups, and null is written if an entry
	 * is missing.
	 */
	public static void export(Design dsgnDestination, Map ovidsMap, Connection repConnection) throws Exception {
		
		// ***************************
		// *** Export BI Documents
		// ***************************
		
		// Batching
		int iBatchSize = 1000;
		int iBatchCounter = 0;
		List exportableObjects = new ArrayList<BIDocument>(iBatchSize);
		
		// Collects every document, not just the current batch, so that exportElements covers all
		// of them.
		List documentsOfType = new ArrayList();
		
		String sql = "INSERT INTO DMRS_DOCUMENTS (Document_ID, Document_OVID, Document_Name, Business_Info_ID, Business_Info_OVID, Business_Info_Name, Parent_ID, Parent_OVID, Parent_Name, Doc_Reference, Doc_Type, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);

		BusinessInfoDesign biDesign = dsgnDestination.getBusinessInfoDesign(); 
		
    	String designID = (String)ovidsMap.get(dsgnDestination.getObjectID());
    	String biID = (String)ovidsMap.get(biDesign.getObjectID());

    	
		Iterator documents = biDesign.getDocumentSet().iterator();
		while (documents.hasNext()) {
			BIDocument document = (BIDocument) documents.next();
			// exportElements later reads this value with ovidsMap.get, so this call must come
			// before it.
			String documentID = getOrCreateOVID(ovidsMap, document.getObjectID());

			documentsOfType.add(document);
			
			BIDocument parentDoc = document.getParentDocument(); 
			
        	stmt.setString(1, document.getObjectID());
        	stmt.setString(2, documentID);
        	stmt.setString(3, document.getName());
        	stmt.setString(4, biDesign.getObjectID());
        	stmt.setString(5, biID);
        	stmt.setString(6, biDesign.getName());
        	
        	// A parent's OVID is obtained here through getOrCreateOVID, so it can be set before
        	// the parent's own row is reached. With no parent, nulls are bound explicitly so that
        	// the previous row's parent columns are not reused.
        	if(parentDoc!=null) {
	        	stmt.setString(7, parentDoc.getObjectID());
	        	stmt.setString(8, getOrCreateOVID(ovidsMap, parentDoc.getObjectID()));
	        	stmt.setString(9, parentDoc.getName());			        	
        	}
        	else {
	        	stmt.setString(7, null);
	        	stmt.setString(8, null);
	        	stmt.setString(9, null);			        	
        	}
        	
        	stmt.setString(10, document.getReference());
        	stmt.setString(11, document.getType());
        	
        	stmt.setString(12, designID);
        	        	        	
        	stmt.addBatch();
	    
        	// Batching
	    	exportableObjects.add(document);
	    	iBatchCounter++;
	    	
	        // Documents get comments and dynamic properties only; no notes are exported for them.
	        if(iBatchCounter == iBatchSize){
	        	iBatchCounter = 0;
	        	stmt.executeBatch();
	        	
	        	// *** Comments, DP
	    		for(Iterator<BIDocument> iter = exportableObjects.iterator(); iter.hasNext();) {
	    			BIDocument obj = (BIDocument) iter.next();
	    			RSComments.export(ovidsMap, repConnection, obj);	        		
	    			RSDynamicProperties.export(dsgnDestination, ovidsMap, repConnection, obj);
	    		}

	    		exportableObjects.clear();
	        }				        			        	
		}
		
		// Runs before the last partial batch of documents is flushed. With 1,500 documents, 1,000
		// rows have been executed, the element rows are written, and only then are the other 500
		// document rows sent.
		exportElements(ovidsMap, repConnection, documentsOfType, designID);
		
        // Sends the remaining document rows and exports their comments and dynamic properties.
        if (iBatchCounter > 0){
			stmt.executeBatch();
        	// *** Comments, DP
    		for(Iterator<BIDocument> iter = exportableObjects.iterator(); iter.hasNext();) {
    			BIDocument obj = (BIDocument) iter.next();
    			RSComments.export(ovidsMap, repConnection, obj);	        		
    			RSDynamicProperties.export(dsgnDestination, ovidsMap, repConnection, obj);
    		}

    		exportableObjects.clear();
		}
		
		stmt.close();
		stmt = null;
			
	}

	/**
	 * types holds BIDocument objects. Each element can be any ModelIDObject, and its kind is
	 * recorded through getObjectTypeName.
	 */
	private static void exportElements(Map ovidsMap, Connection repConnection, List types, String designID) throws Exception {
		// ***************************
		// *** Export Business Elements
		// ***************************
		
		// Batching
		int batchSize = 1000;
		int batchCounter = 0;
					
		String sql = "INSERT INTO DMRS_DOCUMENT_ELEMENTS (Document_ID, Document_OVID, Document_Name, Element_ID, Element_OVID, Element_Name, Element_Type, Design_OVID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = repConnection.prepareStatement(sql);		
		
		Iterator docs = types.iterator();
		while (docs.hasNext()) {
			BIDocument type = (BIDocument) docs.next();			
			
			Iterator elements = type.getElements().iterator();
			while (elements.hasNext()) {
				ModelIDObject element = (ModelIDObject) elements.next();
				
				String elementID = getOrCreateOVID(ovidsMap, element.getObjectID());
				
		    	stmt.setString(1, type.getObjectID());
		    	// A plain lookup that relies on export having already handled this document.
		    	stmt.setString(2, (String)ovidsMap.get(type.getObjectID()));
		    	stmt.setString(3, type.getName());
		    	stmt.setString(4, element.getObjectID());
		    	stmt.setString(5, elementID);
		    	stmt.setString(6, element.getName());
		    	stmt.setString(7, element.getObjectTypeName());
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
