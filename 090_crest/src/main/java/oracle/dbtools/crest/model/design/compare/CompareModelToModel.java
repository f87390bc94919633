package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.DDLGeneratorSpecific;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.cwddesign.CollectionTypeComparator;
import oracle.dbtools.crest.model.design.compare.cwddesign.CompareCWDDesigns;
import oracle.dbtools.crest.model.design.compare.cwddesign.DistinctTypeComparator;
import oracle.dbtools.crest.model.design.compare.cwddesign.MethodComparator;
import oracle.dbtools.crest.model.design.compare.cwddesign.StructuredTypeComparator;
import oracle.dbtools.crest.model.design.compare.cwddesign.TypeElementComparator;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBAlterTableConstraint;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterColumnOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterIndexOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBFKIndexOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBSequenceOracle10vg;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBSnapshotOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBTableViewOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v11g.CSSBAlterColumnOraclev11g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v11g.CSSBAlterIndexOraclev11g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v11g.CSSBCreateTableOraclev11g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v11g.CSSBRenameTableOraclev11g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v11g.CSSBSnapshotOraclev11g;
import oracle.dbtools.crest.model.design.compare.storage.oracle.SequenceComparator;
import oracle.dbtools.crest.model.design.compare.storage.oracle.SnapshotComparator;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.Method;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.swingui.GUIConfiguration;
import oracle.dbtools.crest.swingui.compare.ModelChooserDialog;
import oracle.dbtools.crest.util.compare.CompareMapping;
import oracle.dbtools.crest.util.compare.CompareMappingObject;

/**
 * Extends CompareObjectSelection, so the instance is itself the left root node. The folders for
 * each object kind are attached to it as children, and their right-hand twins hang under
 * rightRelationalRoot.
 */
public class CompareModelToModel extends CompareObjectSelection {

	/**
	 * Label of the placeholder right node that stands in for a source view with no target match.
	 * NEW_SNAPSHOT and NEW_SEQUENCE below play the same role for snapshots and sequences.
	 */
	private static String NEW_VIEW = Messages.getString("CompareModelToModel.NewView");
	/**
	 * Root of the right-hand tree. It and this object are each other's correspondent node, and
	 * every top-level right folder built here is attached under it.
	 */
	private CompareObjectSelection rightRelationalRoot;
	/**
	 * Holds every comparator created during the build, keyed by getID(), including the comparators
	 * of drop entries. An entry with an equal ID replaces the earlier one, and because this is a
	 * TreeMap the IDs must be mutually comparable.
	 */
	private Map comparatorsMap = new TreeMap();
	private Map leftSelectionMap = new TreeMap();
	/**
	 * Left-hand TO_DROP nodes, one for each target object left unmatched, gathered across all
	 * object kinds. Each one is created unselected.
	 */
	private List deletedMappings = new ArrayList();
	/**
	 * Left-hand nodes of source objects that found no target counterpart. Each one is created
	 * selected and marked STATE_NEW.
	 */
	private List newMappings = new ArrayList();
	private RelationalDesign sourcedes;
	private RelationalDesign targetdes;	
	/**
	 * Scratch lists that initIndexes refills for each table. pkInd receives the primary and unique
	 * keys, and indexes receives the keys that are neither of those nor FKs. They are read only
	 * inside the same addTableDetails call, so they always hold the keys of the table processed
	 * last.
	 */
	private List pkInd = new ArrayList();
	private List fkInd = new ArrayList();
	private List indexes = new ArrayList();
	private static String NEW_SNAPSHOT = Messages.getString("CompareModelToModel.NewSnapshot");
	private static String NEW_SEQUENCE = Messages.getString("CompareModelToModel.NewSequence");
	/**
	 * Maps a source object ID to its matched target object, or to null when the source object is
	 * new. Later steps depend on it: the addDeleted passes check containsValue, FK and index
	 * structure checks look up column pairs, method matching uses it to skip targets that are
	 * already paired, and the index and snapshot comparators receive it.
	 */
	private Map objectsMap;
	/**
	 * Right-hand table nodes whose isRecreateTable() returned true once their details were built.
	 */
	private List tablesToRecreate = new ArrayList();
	/**
	 * Right-hand column nodes whose ColumnComparator reports a changed data type. The list is
	 * filled in addColumn.
	 */
	private List columnsWithChangedDataType = new ArrayList();	
	/**
	 * Data-type designs of the two sides, read by addDataTypes through the private getters.
	 * buildDataTypes decides whether that branch runs at all.
	 */
	private DataTypesDesign sourceDTD;
	private DataTypesDesign targetDTD;
	private boolean buildDataTypes = false;
	/**
	 * Static so that the static matching helpers can read it. Each constructor overwrites it from
	 * the source settings, so a later instance changes the behaviour of every instance.
	 */
	private static boolean caseSensitive = false;
	/**
	 * When true, table, view, FK, snapshot and sequence matching also compares schema (long names,
	 * or schema-aware imported matching). It is static and overwritten by each constructor, like
	 * caseSensitive.
	 */
	private static boolean useSchema = true;
	/**
	 * Picks whose design judges isSameDB and whose generate flag counts. When false, the
	 * candidate's design and the target object decide; when true, the object being matched and the
	 * source object decide. Nothing in this class assigns it.
	 */
	private static boolean swapTarget = false;
	/**
	 * When true, an object whose generate flag (see isGenerateInDDL) is off is left out of both
	 * trees. A matched pair is still written to objectsMap, so its target is not offered as a
	 * drop.
	 */
	private boolean useGenerateInDDL = false; 
	/**
	 * Keys are object IDs; null means no filter. In syncMode it limits which source tables, views
	 * and snapshots are added. Whenever it is non-null it limits the deleted tables, views and
	 * snapshots and suppresses sequences entirely.
	 */
	private Map selectedIDs = null;
	/**
	 * Combined with selectedIDs to decide whether source tables, views and snapshots are filtered.
	 * When selectedIDs is null, this flag alone changes nothing.
	 */
	private boolean syncMode = false;
	
	/**
	 * The steps run in this order because addFromSourceModel, called last, depends on
	 * caseSensitive, useSchema, buildDataTypes, objectsMap and both roots already being set.
	 * sourcedes and targetdes must be non-null and have a design, a data-types design and settings
	 * reachable, since they are dereferenced without checks.
	 */
	public CompareModelToModel(RelationalDesign sourcedes, RelationalDesign targetdes, boolean syncMode, boolean useGenerateInDDL, Map selectedIDs) {
		super(sourcedes.getName());
		this.useGenerateInDDL = useGenerateInDDL;
		this.selectedIDs = selectedIDs;
		this.syncMode  =syncMode;
		sourcedes.getDesign().getDataTypesDesign().getPredefinedStCollection();
		targetdes.getDesign().getDataTypesDesign().getPredefinedStCollection();
		tablesToRecreate.clear();
		// Both flags come from the source design's settings, never from the target's.
		caseSensitive = sourcedes.getAppView().getSettings().isCaseSensitiveNamesInCompare();
		useSchema = sourcedes.getAppView().getSettings().isUseSchemaPropertyInCompare();
		sourceDTD = sourcedes.getDesign().getDataTypesDesign();
		targetDTD = targetdes.getDesign().getDataTypesDesign();
		
		// Data types are compared only when both sides have a data-types design and the two are
		// different instances. Comparing a design with itself would pair every type with itself.
		if( sourceDTD == null || targetDTD == null || sourceDTD == targetDTD ) {
			buildDataTypes = false;
		}
		else {
			buildDataTypes = true;
		}	
		// A fresh map for each comparison. It is also published to the static
		// AbstractMerging.objectsMap, so code reading that field sees the pairs of the most
		// recently constructed comparison.
		objectsMap = new TreeMap();		
		AbstractMerging.objectsMap = objectsMap;
		
		this.sourcedes = sourcedes;
		// Root labels have the form relationalName(designName); for example, relational "Rel1" in
		// design "M1" gives "Rel1(M1)".
		setName(sourcedes.getName() + "(" + sourcedes.getDesign().getName() + ")");
		this.targetdes = targetdes;
		
		rightRelationalRoot = new CompareObjectSelection(this.targetdes.getName());
		String rootName = targetdes.getName() + "(" + targetdes.getDesign().getName() + ")";
		rightRelationalRoot.setName(rootName);
		
		setCorrespondentNode(rightRelationalRoot);
		rightRelationalRoot.setCorrespondentNode(this);
		 
		// The roots get a comparator that has no objects, so every node in both trees has a
		// properties comparator to query.
		setEmptyComparator(this);
		setEmptyComparator(rightRelationalRoot);
				
		addFromSourceModel();
	}
	
	/**
	 * Gives a folder or root node an EmptyPropertiesComparator built from two nulls. It is used
	 * for grouping nodes that stand for no model object.
	 */
	private void setEmptyComparator(CompareObjectSelection root) {
		EmptyPropertiesComparator pc = new EmptyPropertiesComparator(null, null);
		root.setPropertiesComparator(pc);
	}	

	/**
	 * Matches one source table, builds its left/right node pair with a shared TableComparator, and
	 * fills in its columns, indexes, keys, FKs and check constraints before attaching both nodes
	 * to their folders. The source proxy is looked up by the table's ID in the source storage
	 * design, and the target proxy only when a target table was found.
	 */
	private void addTable(Table table, ModelIdObjectSelection tableFolder, ModelIdObjectSelection rightTablesFolder) {
		TableProxy tablep1 = (TableProxy) getSourceStorageDesign().getTableProxySet().getProxy(table.getObjectID());
		Table rightTable = (Table) getCorrespondingObject(targetdes.getTableSet(), table, useSchema);
		TableProxy tablep2 = null;
		
		if (rightTable != null) {
			tablep2 = (TableProxy) getTargetStorageDesign().getTableProxySet().getProxy(rightTable.getObjectID());
		}
		
		// With swapTarget false, isGenerateInDDL reads the target proxy, and a missing target
		// counts as generated. A new table (rightTable null) is therefore never skipped here.
		if (useGenerateInDDL && !isGenerateInDDL(tablep1, tablep2)) {
			if (table != null && rightTable != null) {
				objectsMap.put(table.getObjectID(), rightTable);
			}
			return;
		}
					
		TableSelection tableSel = new TableSelection(table);
		TableSelection rightTableSel = null;
		  
		TableComparator tableComp = null;
		// Matched table: the left node starts selected only if the comparator finds differences,
		// and the comparator remembers the left node.
		if (rightTable != null) {
			rightTableSel = new TableSelection(rightTable);
			tableComp = new TableComparator(table, rightTable, tablep1, tablep2);
			tableSel.setPropertiesComparator(tableComp);
			rightTableSel.setPropertiesComparator(tableComp);
			comparatorsMap.put(tableComp.getID(), tableComp);
			tableSel.setSelected(tableComp.isModified());
			tableComp.setLeftSelectionObject(tableSel);
			objectsMap.put(table.getObjectID(), rightTable);
		}
		else {
			// No counterpart: the right side shows a NEW_TABLE placeholder typed as Table, both
			// nodes are STATE_NEW, and the mapping to null tells later passes that this source
			// table has no target.
			rightTableSel = new TableSelection(NEW_TABLE);
			tableSel.setStatus(STATE_NEW);
			rightTableSel.setStatus(STATE_NEW);
			rightTableSel.setElementDescriptor(Table.class);
			objectsMap.put(table.getObjectID(), null);
			tableComp = new TableComparator(table, rightTable, tablep1, null);
			tableSel.setPropertiesComparator(tableComp);
			rightTableSel.setPropertiesComparator(tableComp);
			comparatorsMap.put(tableComp.getID(), tableComp);
			tableSel.setSelected(true);
			newMappings.add(tableSel);
		}
			
		rightTableSel.setCorrespondentNode(tableSel);
		tableSel.setCorrespondentNode(rightTableSel);
		// The comparator must already be on tableSel, because addTableDetails reads it back to
		// call presetColumnsOrder.
		addTableDetails(table, tableSel, rightTable, rightTableSel); 
	
		tableFolder.addChild(tableSel);
		rightTablesFolder.addChild(rightTableSel);
		
		// Checked only after addTableDetails, so the decision can reflect the child column and key
		// nodes.
		if (rightTableSel.isRecreateTable()) {
			tablesToRecreate.add(rightTableSel);
		}
		
		// A table with its own changes or changed children is selected without propagating, so
		// each child keeps the selection it was given.
		if (tableSel.isModified() || tableSel.hasChildsWithChangeStatus()) {
			tableSel.setSelectedNoPropagateSelection(true);
		}
	}

	/**
	 * Static matcher that searches set in three stages and returns the first hit: an ID link, then
	 * an imported-source-name match ignoring schema, then getByName using caseSensitive. It
	 * returns null for a null object or when all three stages fail.
	 */
	public static DesignObject getCorrespondingObject(DesignObjectSet set, DesignObject object) {
		if (object == null) {
			return null;
		}
	      Iterator iterator = set.iterator();
	      while (iterator.hasNext()) {
	    	  DesignObject obj = (DesignObject)iterator.next();
	      	// The ID link holds if either side's imported ID equals the other's object ID, if the
	      	// object IDs are equal, or if both imported IDs are non-null and equal. For example, a
	      	// target object with imported ID "X" matches a source object whose object ID is "X".
	      	if ( (obj.getImportedId() != null && obj.getImportedId().equals(object.getObjectID())) ||
	      		 (object.getImportedId() != null && object.getImportedId().equals(obj.getObjectID())) ||
	      		(object.getObjectID().equals(obj.getObjectID())) ||
	      		(( object.getImportedId() != null ) && ( obj.getImportedId() != null ) && 
	      				( object.getImportedId().equals(obj.getImportedId()) )) ) {
	      		return obj;
	      	}
	      }
		  // The iterator is fetched again because the loop above consumed the first one.
		  DesignObject obj = (DesignObject) getCorrespondingImportedObject(set.iterator(), object, false); 	      
          if (obj != null) {
        	  return obj;
  		}
	      return (DesignObject)set.getByName(object.getName(), caseSensitive);
	}

	/**
	 * Same ID and imported-name stages as the static version, but the imported stage honours
	 * matchSchema, and the final name stage depends on the kind of object. object must be
	 * non-null, because its ID and connection name are read without a check.
	 */
	public DesignObject getCorrespondingObject(DesignObjectSet set, DesignObject object, boolean matchSchema) {
	      Iterator iterator = set.iterator();
	      
	      while (iterator.hasNext()) {
	    	  DesignObject obj = (DesignObject)iterator.next();
	      	if ( (obj.getImportedId() != null && obj.getImportedId().equals(object.getObjectID())) ||
	      		 (object.getImportedId() != null && object.getImportedId().equals(obj.getObjectID())) ||
	      		(object.getObjectID().equals(obj.getObjectID())) ||
	      		(( obj.getImportedId() != null ) && ( object.getImportedId() != null ) && 
	      				( object.getImportedId().equals(obj.getImportedId()) )) ) {
	      		return obj;
	      	}
	      }
		  // A fresh iterator over the set, with matchSchema passed on so that source schema must
		  // also agree when it is true.
		  DesignObject obj = (DesignObject) getCorrespondingImportedObject(set.iterator(), object, matchSchema); 	      
          if (obj != null) {
        	  return obj;
  		}
          // With matchSchema, indexes and FK associations are looked up by getVeryLongName and
          // other objects by getLongName. Without it, indexes and FKs still use getLongName, and
          // only other objects fall back to a plain name lookup.
          if( matchSchema ) {
			  if ( object instanceof Index || object instanceof FKIndexAssociation ) {
	        	  return (DesignObject)set.getByVeryLongdName(object.getVeryLongName());		  
			  }
        	  return (DesignObject)set.getByLongName(object.getLongName());
          }
          if( !matchSchema && (object instanceof Index || object instanceof FKIndexAssociation) ) {
        	  return (DesignObject)set.getByLongName(object.getLongName());		  
		  }
	      return (DesignObject)set.getByName(object.getName(), caseSensitive);
	}

	/**
	 * List-based matcher used for PK/UK lists, plain index lists, check constraints and methods.
	 * The stages are ID link, imported name without schema, then a name scan that honours
	 * caseSensitive. It returns null when no stage finds a match.
	 */
	private DesignObject getCorrespondingObject(List list, DesignObject object) {
		
	      Iterator iterator = list.iterator();
		  
	      while (iterator.hasNext()) {
	    	  DesignObject obj = (DesignObject)iterator.next();
	      	if ( (obj.getImportedId() != null && obj.getImportedId().equals(object.getObjectID())) ||
		      		 (object.getImportedId() != null && object.getImportedId().equals(obj.getObjectID())) ||
		      		(object.getObjectID().equals(obj.getObjectID())) ||
		      		(( object.getImportedId() != null ) && ( obj.getImportedId() != null ) && 
		      				( object.getImportedId().equals(obj.getImportedId()) )) ) {
	      		return obj;
	      	}
	      }

	      // This step runs only when no ID link matched.
	      DesignObject obj = (DesignObject) getCorrespondingImportedObject(list.iterator(), object, false); 	      
          if (obj != null) {
        	  return obj;
  		}
		  
		// The name scan returns the first element with an equal name. The exception is a Method
		// whose object is already a value in objectsMap: it is passed over. For example, with
		// source methods f and f and target methods f#1 and f#2, the first source f takes f#1
		// (addMethod records it) and the second takes f#2.
		String name = object.getName();
	      iterator = list.iterator();
	      
	      // methods may be overloaded, so a method already matched is skipped
	      while (iterator.hasNext()) {
	    	  DesignObject obj1 = (DesignObject)iterator.next();
	    	  if ( caseSensitive ) {
	    		  if (obj1.getName().equals(name)) {
	    			  if (obj1 instanceof Method) {
	    				  if (!objectsMap.containsValue(obj1)) {
	    					  return obj1;
	    				  }
	    			  }
	    			  else {
	    				  return obj1;
	    			  }
	    		  }
	    	  }
	    	  else {
	    		  if (obj1.getName().equalsIgnoreCase(name)) {
	    			  if (obj1 instanceof Method) {
	    				  if (!objectsMap.containsValue(obj1)) {
	    					  return obj1;
	    				  }
	    			  }
	    			  else {
	    				  return obj1;
	    			  }
	    		  }
	    	  }
	      }

	      return null;
	}

        /**
         * Matches through the recorded source connection, name and schema. The branch depends on
         * whether obj's own source connection name equals the empty string. In that case obj's
         * current name and schema are compared with each candidate's source name and schema.
         * Otherwise obj's source name and schema are compared with candidates that have a
         * connection on the same database. Schema counts only when matchSchema is true, and the
         * first hit is returned.
         */
        private static ModelObject getCorrespondingImportedObject(Iterator iter, ModelObject obj, boolean matchSchema) {
		String connName = obj.getSourceConnName();
		
		// In this branch obj's schema comes from getSchema() only for a DesignObject; other model
		// objects compare against an empty schema.
		if ("".equals(connName)) {
			String name = obj.getName();
			String schema = "";
			
			if (obj instanceof DesignObject) {
				schema = ((DesignObject)obj).getSchema();
			}
			
			while (iter.hasNext()) {
			      ModelObject e = (ModelObject)iter.next();
			      if (caseSensitive) {
			    	  if (name.equals(e.getSourceObjName()) && (!matchSchema || schema.equals(e.getSourceObjSchema())) ) {
			    		  return e;
			    	  }
			      }
			      else {
			    	  if (name.equalsIgnoreCase(e.getSourceObjName()) && (!matchSchema || schema.equalsIgnoreCase(e.getSourceObjSchema())) ) {
			    		  return e;
			    	  }			    	  
			      }
			}
			return null;
		}
		
		// Here obj's recorded source name and schema are used, not its current name, so a renamed
		// object still matches its imported counterpart.
		String name = obj.getSourceObjName();
		String schema = obj.getSourceObjSchema();
		RelationalDesign rdes = obj.getDesign().getRelationalDesign();
		
		while (iter.hasNext()) {
		      ModelObject e = (ModelObject)iter.next();
			  // Unless swapTarget is set, the relational design that judges isSameDB is taken from
			  // each candidate in turn rather than from obj.
			  if (!swapTarget) {
				rdes = e.getDesign().getRelationalDesign();
			  }
		      // A candidate whose connection name equals the empty string cannot share obj's
		      // connection and is skipped.
		      if ("".equals(e.getSourceConnName())) {
		    	  continue;
		      }
		      
		      // isSameDB decides whether the two connection names refer to the same database; only
		      // then are name and schema compared.
		      if (rdes.isSameDB(connName, e.getSourceConnName())) {
		    	  if (caseSensitive) {
				      if (name.equals(e.getSourceObjName()) && (!matchSchema || schema.equals(e.getSourceObjSchema())) ) {
				    	  return e;
				      }
		    	  }
		    	  else {
				      if (name.equalsIgnoreCase(e.getSourceObjName()) && (!matchSchema || schema.equalsIgnoreCase(e.getSourceObjSchema())) ) {
				    	  return e;
				      }
		    		  
		    	  }
		      }
		}
		
	      return null;
	}

	/**
	 * Column variant of the connection-based match. It always requires equal source schema, and it
	 * returns null at once when the column's connection name equals the empty string, leaving name
	 * matching to getCorrespondingColumn.
	 */
	private static ModelObject getCorrespondingImportedColumn(ContainedObject[] contObjs, ModelObject obj) {
		String connName = obj.getSourceConnName();		
		if ("".equals(connName)) {
			return null;
		}
		
		String name = obj.getSourceObjName();
		String schema = obj.getSourceObjSchema();
		RelationalDesign rdes = obj.getDesign().getRelationalDesign();

		for (int i = 0; i < contObjs.length; i++) {
			ContainedObject e = contObjs[i];
			if (!swapTarget) {
				rdes = e.getDesign().getRelationalDesign();
			}
		    if ("".equals(e.getSourceConnName())) {
		    	  continue;
		    }
		      
		    if (rdes.isSameDB(connName, e.getSourceConnName())) {
		    	if (caseSensitive) {
				    // The name and schema tests follow caseSensitive; the connection test has
				    // already passed through isSameDB.
				    if (name.equals(e.getSourceObjName()) && schema.equals(e.getSourceObjSchema())) {
				    	return e;
				    }
		    	}
		    	else {
				    if (name.equalsIgnoreCase(e.getSourceObjName()) && schema.equalsIgnoreCase(e.getSourceObjSchema())) {
				    	return e;
				    }
		    		
		    	}
		    }
		  }
		
	      return null;
	}

	/**
	 * Same flow as addTable for views, using view proxies and TableViewComparator. It adds no
	 * child folders and does not check whether the view needs to be recreated.
	 */
	private void addTableView(TableView table, ModelIdObjectSelection tableViewFolder, ModelIdObjectSelection rightTabViewFolder) {
		TableView rightTable = (TableView)getCorrespondingObject(targetdes.getTableViewSet(), table, useSchema);
		TableViewProxy tablep1 = (TableViewProxy)getSourceStorageDesign().getTableViewProxySet().getProxy(table.getObjectID());
		TableViewProxy tablep2 = null;
		if (rightTable != null){
			tablep2 = (TableViewProxy)getTargetStorageDesign().getTableViewProxySet().getProxy(rightTable.getObjectID());
		}
		// As with tables, a skipped view that has a counterpart is still mapped, so
		// addDeletedTableViews will not list its target.
		if(useGenerateInDDL && !isGenerateInDDL(tablep1, tablep2)){
			if(table!=null && rightTable!=null){
				objectsMap.put(table.getObjectID(),rightTable);
			}
			return;
		}
		CompareObjectSelection tableSel = new CompareObjectSelection(table);
		CompareObjectSelection rightTableSel = null;
		TableViewComparator tableComp = null;
		if (rightTable != null) {
			rightTableSel = new CompareObjectSelection(rightTable);
			tableComp = new TableViewComparator(table, rightTable, tablep1, tablep2);
			tableSel.setPropertiesComparator(tableComp);
			rightTableSel.setPropertiesComparator(tableComp);
			this.comparatorsMap.put(tableComp.getID(), tableComp);
			tableSel.setSelected(tableComp.isModified());
			objectsMap.put(table.getObjectID(), rightTable);
		}
		else {
			// No counterpart: the view is preselected and paired with a NEW_VIEW placeholder typed
			// as TableView.
			tableSel.setSelected(true);
			rightTableSel = new CompareObjectSelection(NEW_VIEW);
			tableComp = new TableViewComparator(table, rightTable, tablep1, null);
			tableSel.setPropertiesComparator(tableComp);
			rightTableSel.setPropertiesComparator(tableComp);
			rightTableSel.setElementDescriptor(TableView.class);
			this.comparatorsMap.put(tableComp.getID(), tableComp);
			objectsMap.put(table.getObjectID(), null);
			tableSel.setStatus(STATE_NEW);
			rightTableSel.setStatus(STATE_NEW);
			newMappings.add(tableSel);
		}
		
		rightTableSel.setCorrespondentNode(tableSel);
		tableSel.setCorrespondentNode(rightTableSel);
	
		tableViewFolder.addChild(tableSel);
		rightTabViewFolder.addChild(rightTableSel);
	}

	
	/**
	 * Matches one source FK and adds a node pair to the FK folders. It relies on addColumn having
	 * already written the column pairs of the owning table into objectsMap, which the column
	 * comparison below reads.
	 */
	private void addFK(FKIndexAssociation foreignKey, CompareObjectSelection FKFolder, CompareObjectSelection rightFKFolder) {
		FKIndexAssociation rightFK = (FKIndexAssociation)getCorrespondingObject(targetdes.getFKIndexAssociationSet(),foreignKey, useSchema);
		// When the storage design has no object for the FK, the FK itself stands in, so the
		// generate check reads the model object's flag.
		ModelIDObject p1 = getSourceStorageDesign().getStorageObject(foreignKey.getObjectID());
		if (p1 == null) {
			p1 = foreignKey;
		}
		ModelIDObject p2 = null;
		if( rightFK!=null){
			p2=getTargetStorageDesign().getStorageObject(rightFK.getObjectID());
		}
		if(p2==null){
			p2=rightFK;
		}
		
		// A skipped FK with a counterpart is still mapped so that addDeletedFKAssociation leaves
		// its target alone.
		if(useGenerateInDDL && !isGenerateInDDL(p1,p2)){
			if(foreignKey!=null && rightFK!=null){
				objectsMap.put(foreignKey.getObjectID(),rightFK);
			}
			return;
		}
		
		CompareObjectSelection FKRel = new CompareObjectSelection(foreignKey);
		// Display name has the form "fk (childTable : remoteTable )"; for example, FK1 from EMP to
		// DEPT shows as "FK1 (EMP : DEPT )".
		FKRel.setName(foreignKey.getName() + " (" + foreignKey.getContainerWithKeyObject().getName() + " : "  + foreignKey.getRemoteTable().getName() + " )");
		CompareObjectSelection rightFKRel = null;
		FKComparator FKcomp = null;
	    // Preselected here; in the matched branch the selection is reset to whether the comparator
	    // found changes.
	    FKRel.setSelected(true);
		if (rightFK != null) {
			KeyObject rightKO = null;
			
			rightFKRel = new CompareObjectSelection(rightFK);
			Table rightTable = rightFK.getRemoteTable();
			if (rightTable != null) {
				// The source FK's key must have a counterpart among the PK/UK keys of the target
				// FK's remote table.
				rightKO = (KeyObject)getCorrespondingObject(rightTable.getPK_UKList(), foreignKey.getKeyObject());
				// No counterpart key: the source FK is treated as new even though a target FK
				// exists. Because the source ID maps to null, that target FK stays unmatched and
				// later appears as a drop.
				if (rightKO == null) {
					FKRel.setSelected(true);
					rightFKRel= new CompareObjectSelection(NEW_RELATION);
					FKRel.setStatus(STATE_NEW);
					rightFKRel.setStatus(STATE_NEW);
					newMappings.add(FKRel);
					rightFKRel.setElementDescriptor(FKIndexAssociation.class);
					FKcomp = new FKComparator(foreignKey, null, false, false);
			
					FKRel.setPropertiesComparator(FKcomp);
					rightFKRel.setPropertiesComparator(FKcomp);
					comparatorsMap.put(FKcomp.getID(), FKcomp);
					objectsMap.put(foreignKey.getObjectID(), null);
				}
				else {
					// The two flags passed to FKComparator: sameKeys when the target FK already
					// points at the counterpart key, and sameColumns when the columns pair up
					// position by position.
					boolean sameKeys = false;
					boolean sameColumns = false;
					
					KeyObject ko = rightFK.getKeyObject();
					
					if ( (ko != null) && (ko.getObjectID().equals(rightKO.getObjectID())) ) {
						sameKeys = true;
					}

					Column[] cols1 = foreignKey.getColumns();
					Column[] cols2 = rightFK.getColumns();
					
					// Columns agree only if the counts are equal and each source column's mapped
					// target column has the same ID as the target FK column at that position. For
					// example, source (A,B) mapped to (A',B') agrees with target (A',B') but not
					// with (B',A'), and a column mapped to null never agrees.
					if (cols1.length == cols2.length) {
						sameColumns = true;
						for (int i = 0; i < cols1.length; i++) {
							Column col = (Column)objectsMap.get(cols1[i].getObjectID());
							if ( (col == null) || (!col.getObjectID().equals(cols2[i].getObjectID())) ) {
								sameColumns = false;
								break;
							}
						}
					}
					
					FKcomp = new FKComparator(foreignKey, rightFK, sameKeys, sameColumns);
					FKRel.setPropertiesComparator(FKcomp);
					rightFKRel.setPropertiesComparator(FKcomp);
					// Both sides are selected only when the comparator reports a difference.
					rightFKRel.setSelected(FKcomp.isModified());
					FKRel.setSelected(FKcomp.isModified());
					
					Table fkTab = (Table) rightFK.getContainerWithKeyObject();
					Table refTab = rightFK.getRemoteTable();
					if (fkTab != null && refTab != null) {
						rightFKRel.setName(rightFK.getName() + " (" + fkTab.getName() + " : "  + refTab.getName() + ")");
					}
					
					comparatorsMap.put(FKcomp.getID(), FKcomp);
					objectsMap.put(foreignKey.getObjectID(), rightFK);
					// Also pairs the FK's local index with the target FK's local index, so that
					// index counts as matched wherever objectsMap values are checked.
					objectsMap.put(foreignKey.getLocalFKIndex().getObjectID(), rightFK.getLocalFKIndex());
				}
			}
		}
		else {
			// The target table has no FK to match: a NEW_RELATION placeholder and a comparator
			// with a null right side.
			FKRel.setSelected(true);
			rightFKRel= new CompareObjectSelection(NEW_RELATION);
			FKRel.setStatus(STATE_NEW);
			rightFKRel.setStatus(STATE_NEW);
			newMappings.add(FKRel);
			rightFKRel.setElementDescriptor(FKIndexAssociation.class);
			FKcomp = new FKComparator(foreignKey, null, false, false);
	
			FKRel.setPropertiesComparator(FKcomp);
			rightFKRel.setPropertiesComparator(FKcomp);
			comparatorsMap.put(FKcomp.getID(), FKcomp);
			objectsMap.put(foreignKey.getObjectID(), null);
		}
			
		rightFKRel.setCorrespondentNode(FKRel);
		FKRel.setCorrespondentNode(rightFKRel);
	
		FKFolder.addChild(FKRel);
		rightFKFolder.addChild(rightFKRel);
	}
	
	/**
	 * Builds the top-level folder pairs and fills them in this order: data types (when
	 * buildDataTypes), tables, views and, with hasDB, snapshots and sequences. The deleted passes
	 * follow, and the folders are attached to the two roots last. The deleted passes must come
	 * after all add passes, because they drop every target object not yet among objectsMap's
	 * values.
	 */
	private void addFromSourceModel() {
		boolean hasDB = false;
		FilteredSelection tableFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Tables"));
		FilteredSelection rightTablesFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Tables"));
		tableFolder.setIcon(GUIConfiguration.getInstance().getIcon("TABLE_FOLDER_ICON"));
		rightTablesFolder.setIcon(GUIConfiguration.getInstance().getIcon("TABLE_FOLDER_ICON"));
		
		FilteredSelection tableViewFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Views"));
		FilteredSelection rightTableVFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Views"));
		tableViewFolder.setIcon(GUIConfiguration.getInstance().getIcon("VIEW_FOLDER_ICON"));
		rightTableVFolder.setIcon(GUIConfiguration.getInstance().getIcon("VIEW_FOLDER_ICON"));
		
		FilteredSelection snapshotFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Snapshots"));
		FilteredSelection rightSnapshotFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Snapshots"));
		snapshotFolder.setIcon(GUIConfiguration.getInstance().getIcon("MATERIALIZED_VIEW_FOLDER_ICON"));
		rightSnapshotFolder.setIcon(GUIConfiguration.getInstance().getIcon("MATERIALIZED_VIEW_FOLDER_ICON"));
		
		FilteredSelection sequenceFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Sequences"));
		FilteredSelection rightSequenceFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Sequences"));
		sequenceFolder.setIcon(GUIConfiguration.getInstance().getIcon("SEQUENCE_FOLDER_ICON"));
		rightSequenceFolder.setIcon(GUIConfiguration.getInstance().getIcon("SEQUENCE_FOLDER_ICON"));
		
		// Snapshot and sequence folders are linked only inside the hasDB branch, because only then
		// are they filled and attached.
		tableFolder.setCorrespondentNode(rightTablesFolder);
		rightTablesFolder.setCorrespondentNode(tableFolder);
		tableViewFolder.setCorrespondentNode(rightTableVFolder);
		rightTableVFolder.setCorrespondentNode(tableViewFolder);
		
		setEmptyComparator(rightTablesFolder);
		setEmptyComparator(rightTableVFolder);
		// Right folders are unselected; selection is carried by the left folders.
		rightTablesFolder.setSelected(false);
		rightTableVFolder.setSelected(false);
		setEmptyComparator(tableFolder);
		setEmptyComparator(tableViewFolder);	
		
		// Data types are built first, and addDataTypes attaches its folder to both roots itself,
		// so it comes before the tables folder.
		if (buildDataTypes) {
			addDataTypes();
		}
		
		List tables = null;
		// For Oracle storage, source tables are gathered through the storage design's table
		// proxies; otherwise from the relational table set.
		if (getSourceStorageDesign() instanceof StorageDesignOracle) {
			tables = getTables((StorageDesignOracle)getSourceStorageDesign());
		}
		else {
			tables = new ArrayList();
			sourcedes.getTableSet().addAllElementsTo(tables);
		}
		// Sorted by name so the tree order does not depend on set iteration order.
		Collections.sort(tables, ModelObjectSet.NAME_COMPARATOR);
		
		for (Iterator iterator1 = tables.iterator(); iterator1.hasNext();) {
			Table table = (Table)iterator1.next();
			// Only when syncMode is on and a selection map exists are tables filtered by their ID.
			// syncMode with a null map, or no syncMode at all, adds every table.
			if (syncMode && selectedIDs != null) {
				if (selectedIDs.containsKey(table.getObjectID())) {
					addTable(table, tableFolder, rightTablesFolder);
				}
			}
			else {
				addTable(table, tableFolder, rightTablesFolder);
			}
		}
		
		// The same list is reused for views, then snapshots and sequences, so it is cleared before
		// each refill.
		tables.clear();
		sourcedes.getTableViewSet().addAllElementsTo(tables);		
		Collections.sort(tables, ModelObjectSet.NAME_COMPARATOR);
		
		for (Iterator iterator2 = tables.iterator(); iterator2.hasNext();) {
			TableView table = (TableView)iterator2.next();
 			if (syncMode && selectedIDs != null) {
				if (selectedIDs.containsKey(table.getObjectID())) {
					addTableView(table, tableViewFolder, rightTableVFolder);
				}
			}
			else {
				addTableView(table, tableViewFolder, rightTableVFolder);
			}
		}
				
		// Snapshots and sequences are compared only when ModelChooserDialog reports a selected
		// database and the source storage design is Oracle. addSnapshot and addSequence cast the
		// target storage design to StorageDesignOracle, so this branch expects an Oracle target
		// too.
		hasDB = ModelChooserDialog.isSelectedDatabase && sourcedes.getStorageDesign() instanceof StorageDesignOracle;
		
		if (hasDB) {
			snapshotFolder.setCorrespondentNode(rightSnapshotFolder);
			rightSnapshotFolder.setCorrespondentNode(snapshotFolder);
			sequenceFolder.setCorrespondentNode(rightSequenceFolder);
			rightSequenceFolder.setCorrespondentNode(sequenceFolder);
			

			setEmptyComparator(rightSnapshotFolder);
			setEmptyComparator(rightSequenceFolder);
			rightSnapshotFolder.setSelected(false);
			rightSequenceFolder.setSelected(false);
			setEmptyComparator(snapshotFolder);
			setEmptyComparator(sequenceFolder);
			
			StorageDesignOracle storageDes = (StorageDesignOracle)getSourceStorageDesign();
			
			SnapshotOracle snapshot;
			tables.clear();
			storageDes.getSnapshotSet().addAllElementsTo(tables);		
			Collections.sort(tables, ModelObjectSet.NAME_COMPARATOR);
			for (Iterator iterator1 = tables.iterator(); iterator1.hasNext();) {
				  snapshot = (oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle)iterator1.next();
				if (syncMode && selectedIDs != null) {
					// Snapshots are filtered by the ID of the table they implement, not by their
					// own ID.
					if (selectedIDs.containsKey(snapshot.getImplementedTable().getObjectID())) {
						addSnapshot(snapshot, snapshotFolder, rightSnapshotFolder);
					}
				}
				else {
					addSnapshot(snapshot, snapshotFolder, rightSnapshotFolder);
				}
			}
			
			// Sequences take part only when there is no selection map at all; syncMode does not
			// matter here.
			if (selectedIDs == null) {
				tables.clear();
				storageDes.getSequenceSet().addAllElementsTo(tables);		
				Collections.sort(tables, ModelObjectSet.NAME_COMPARATOR);
				for (Iterator iterator1 = tables.iterator(); iterator1.hasNext();) {
					SequenceOracle sequence = (SequenceOracle)iterator1.next();
					addSequence(sequence, sequenceFolder, rightSequenceFolder);
				}
			}
		}
			
		// The drop passes for snapshots and sequences follow the same hasDB and selectedIDs
		// conditions as the matching passes above.
		addDeletedTables(tableFolder, rightTablesFolder);
		addDeletedTableViews(tableViewFolder, rightTableVFolder);
		if (hasDB) {
			addDeletedSnapshots(snapshotFolder, rightSnapshotFolder);
			if (selectedIDs == null) {
				addDeletedSequences(sequenceFolder, rightSequenceFolder);
			}
		}
		// Attach order fixes the folder order under both roots: tables, views, then snapshots and
		// sequences when present.
		this.addChild(tableFolder);
		rightRelationalRoot.addChild(rightTablesFolder);
		this.addChild(tableViewFolder);
		rightRelationalRoot.addChild(rightTableVFolder);
		if (hasDB) {
			this.addChild(snapshotFolder);
			rightRelationalRoot.addChild(rightSnapshotFolder);
			this.addChild(sequenceFolder);
			rightRelationalRoot.addChild(rightSequenceFolder);
		}
	}

	/**
	 * Returns the Table behind each table proxy of the storage design, in the proxy set's
	 * iteration order. Callers sort the list or only iterate over it.
	 */
	private List getTables(StorageDesignOracle storageDes) {
		List result = new ArrayList();
		Iterator iter = storageDes.getTableProxySet().iterator();
		while (iter.hasNext()) {
			TableProxyOracle proxyOracle = (TableProxyOracle)iter.next();
			Table table = (Table)proxyOracle.getObject();
			result.add(table);
		}
		return result;
	}
			
	/**
	 * Matches a source sequence and adds a node pair. A matched pair gets a SequenceComparator and
	 * is preselected only when modified; an unmatched sequence gets a NEW_SEQUENCE placeholder.
	 */
	private void addSequence(SequenceOracle sequence, ModelIdObjectSelection sequenceFolder, ModelIdObjectSelection rightSequenceFolder) {
		CompareObjectSelection sequenceNode = new CompareObjectSelection(sequence);
		SequenceOracle rightSequence = null;
		StorageDesignOracle targetStorageDes = (StorageDesignOracle)getTargetStorageDesign();
		
		// First tries the connection-based match, honouring useSchema.
		rightSequence = (SequenceOracle)getCorrespondingImportedObject(targetStorageDes.getSequenceSet().iterator(), sequence, useSchema);
		if (rightSequence == null) {
			String name = sequence.getName();
			// A sequence without a user is looked up with an empty user name.
			String user = (sequence.getUser() == null) ? "" : sequence.getUser().getName();

			// Next, a target sequence with the same user name and sequence name; for example,
			// owner U1 and name S1 match only U1.S1.
			rightSequence = (SequenceOracle)targetStorageDes.getSequenceSet().getByUserSchemaAndName(user, name);
			
	    	// Only when schema is ignored may a same-named sequence of another user match.
	    	if ((rightSequence == null) && (!useSchema)) {
	    		rightSequence = (SequenceOracle)targetStorageDes.getSequenceSet().getByName(name);
	    	}
		}
		
		CompareObjectSelection rightSequenceNode = null;
		SequenceComparator sequenceComp = null;
		if (rightSequence != null) {
			rightSequenceNode = new CompareObjectSelection(rightSequence);
			sequenceComp = new SequenceComparator(sequence, rightSequence);
			sequenceNode.setPropertiesComparator(sequenceComp);
			rightSequenceNode.setPropertiesComparator(sequenceComp);
			comparatorsMap.put(sequenceComp.getID(), sequenceComp);
			sequenceNode.setSelected(sequenceComp.isModified());			
			objectsMap.put(sequence.getObjectID(), rightSequence);
		}
		else {
    		// No counterpart: preselected, with a comparator whose right side is null.
    		sequenceNode.setSelected(true);
			rightSequenceNode = new CompareObjectSelection(NEW_SEQUENCE);
			
			sequenceComp = new SequenceComparator(sequence, rightSequence);
			sequenceNode.setPropertiesComparator(sequenceComp);
			rightSequenceNode.setPropertiesComparator(sequenceComp);
			rightSequenceNode.setElementDescriptor(SequenceOracle.class);
			comparatorsMap.put(sequenceComp.getID(), sequenceComp);
			objectsMap.put(sequence.getObjectID(), null);
			sequenceNode.setStatus(STATE_NEW);
			rightSequenceNode.setStatus(STATE_NEW);
			newMappings.add(sequenceNode);			
		}

		rightSequenceNode.setCorrespondentNode(sequenceNode);
		sequenceNode.setCorrespondentNode(rightSequenceNode);
	
		sequenceFolder.addChild(sequenceNode);
		rightSequenceFolder.addChild(rightSequenceNode);
	}
	
	/**
	 * Adds drop entries for target snapshots that no source snapshot claimed. When a selection map
	 * exists, only snapshots whose implemented table ID is a key are considered.
	 */
	private void addDeletedSnapshots(ModelIdObjectSelection snapshotFolder, ModelIdObjectSelection rightSnapshotFolder) {
		StorageDesign design = targetdes.getStorageDesign();
		
		if (design instanceof StorageDesignOracle) {
			for (Iterator iter = ((StorageDesignOracle)design).getSnapshotSet().iterator(); iter.hasNext();) {
				SnapshotOracle snapshot = (SnapshotOracle)iter.next();
				if (selectedIDs != null) {
					if (!selectedIDs.containsKey(snapshot.getImplementedTable().getObjectID())) {
						continue;
					}
				}

				// Any target snapshot already paired by addSnapshot is skipped; the test is
				// identity through objectsMap's values.
				if (objectsMap.containsValue(snapshot)) {
					continue;
				}
				
				CompareObjectSelection selDrop = new CompareObjectSelection(TO_DROP);
				deletedMappings.add(selDrop);
				selDrop.setSelected(false);
				CompareObjectSelection rightSel = new CompareObjectSelection(snapshot);
				selDrop.setElementDescriptor(SnapshotOracle.class);
				// Drop entries share one comparator between both nodes, with a null source side.
				// objectsMap is passed on as for matched snapshots.
				SnapshotComparator sc = new SnapshotComparator(null, snapshot, objectsMap);
				comparatorsMap.put(sc.getID(), sc);
				selDrop.setPropertiesComparator(sc);
				rightSel.setPropertiesComparator(sc);
				selDrop.setStatus(STATE_DELETED);
				rightSel.setStatus(STATE_DELETED);
				rightSel.setCorrespondentNode(selDrop);
				selDrop.setCorrespondentNode(rightSel);
				snapshotFolder.addChild(selDrop);
				rightSnapshotFolder.addChild(rightSel);
			}
		}
	}
	
	/**
	 * Adds drop entries for unmatched target sequences. There is no selection filter here, because
	 * the caller runs it only when selectedIDs is null.
	 */
	private void addDeletedSequences(ModelIdObjectSelection sequenceFolder, ModelIdObjectSelection rightSequenceFolder) {
		StorageDesign design = targetdes.getStorageDesign();
		
		if (design instanceof StorageDesignOracle) {
			for (Iterator iter = ((StorageDesignOracle)design).getSequenceSet().iterator(); iter.hasNext();) {
				SequenceOracle sequence = (SequenceOracle)iter.next();
				if (objectsMap.containsValue(sequence)) {
					continue;
				}				
				CompareObjectSelection selDrop = new CompareObjectSelection(TO_DROP);
				deletedMappings.add(selDrop);
				selDrop.setSelected(false);
				CompareObjectSelection rightSel = new CompareObjectSelection(sequence);
				selDrop.setElementDescriptor(SequenceOracle.class);
				SequenceComparator sc = new SequenceComparator(null, sequence);
				comparatorsMap.put(sc.getID(), sc);
				selDrop.setPropertiesComparator(sc);
				rightSel.setPropertiesComparator(sc);
				selDrop.setStatus(STATE_DELETED);
				rightSel.setStatus(STATE_DELETED);
				rightSel.setCorrespondentNode(selDrop);
				selDrop.setCorrespondentNode(rightSel);
				sequenceFolder.addChild(selDrop);
				rightSequenceFolder.addChild(rightSel);
			}
		}
	}
	
	/**
	 * Matches a source snapshot and adds a node pair. SnapshotComparator receives objectsMap in
	 * both branches.
	 */
	private void addSnapshot(SnapshotOracle snapshot, ModelIdObjectSelection snapshotFolder, ModelIdObjectSelection rightSnapshotFolder) {
		CompareObjectSelection snapNode = new CompareObjectSelection(snapshot);
		SnapshotOracle rightSnapshot = null;
		StorageDesignOracle targetStorageDes = (StorageDesignOracle)getTargetStorageDesign();
		
		// Connection-based match first, honouring useSchema.
		rightSnapshot = (SnapshotOracle)getCorrespondingImportedObject(targetStorageDes.getSnapshotSet().iterator(), snapshot, useSchema);
		if (rightSnapshot == null) {
			// Fallback is a plain name lookup, with no schema or user check.
			rightSnapshot = (SnapshotOracle)targetStorageDes.getSnapshotSet().getByName(snapshot.getName());
		}
		
		CompareObjectSelection rightSnapNode = null;
		SnapshotComparator sc = null;
		// Matched: preselected only when the comparator finds differences.
		if (rightSnapshot != null) {
			rightSnapNode = new CompareObjectSelection(rightSnapshot);
			sc = new SnapshotComparator(snapshot, rightSnapshot, objectsMap);
			snapNode.setPropertiesComparator(sc);
			rightSnapNode.setPropertiesComparator(sc);
			comparatorsMap.put(sc.getID(), sc);
			snapNode.setSelected(sc.isModified());			
			objectsMap.put(snapshot.getObjectID(), rightSnapshot);
		}
		else {
    		snapNode.setSelected(true);
			rightSnapNode = new CompareObjectSelection(NEW_SNAPSHOT);
			
			sc = new SnapshotComparator(snapshot, rightSnapshot, objectsMap);
			snapNode.setPropertiesComparator(sc);
			rightSnapNode.setPropertiesComparator(sc);
			rightSnapNode.setElementDescriptor(TableView.class);
			comparatorsMap.put(sc.getID(), sc);
			objectsMap.put(snapshot.getObjectID(), null);
			snapNode.setStatus(STATE_NEW);
			rightSnapNode.setStatus(STATE_NEW);
			newMappings.add(snapNode);			
		}

		rightSnapNode.setCorrespondentNode(snapNode);
		snapNode.setCorrespondentNode(rightSnapNode);
		snapshotFolder.addChild(snapNode);
		rightSnapshotFolder.addChild(rightSnapNode);
	}
	
	/**
	 * Matches one source column against the target table's elements and adds a node pair to the
	 * column folders. index is the column's position in the source table and feeds the positional
	 * fallback in getCorrespondingColumn.
	 */
	private void addColumn(Column column, Table rightTab, FilteredSelection columnFolder, FilteredSelection rightColumnFolder, int index) {

		CompareObjectSelection columnSel = new ColumnSelection(column);
		FilteredSelection rightColumnSel = null;
		// The source proxy is looked up by column ID. The target proxy is looked up only for a
		// matched column, and the new-column comparator gets null for it.
		ColumnProxy columnp1 = (ColumnProxy)getSourceStorageDesign().getColumnProxySet().getProxy(column.getObjectID());
		Column rightCol = null;

		if(rightTab!= null)
		{
			// Column matching uses its own search rather than getCorrespondingObject, because it
			// adds compare-mapping and positional stages.
			rightCol = (Column) this.getCorrespondingColumn(rightTab.getElements(), column,index);
			if(rightCol != null){
				rightColumnSel = new FilteredSelection(rightCol);
				ColumnProxy columnp2 = (ColumnProxy)getTargetStorageDesign().getColumnProxySet().getProxy(rightCol.getObjectID());
				ColumnComparator columnComp = new ColumnComparator(column, rightCol, columnp1, columnp2);
				columnSel.setPropertiesComparator(columnComp);
				rightColumnSel.setPropertiesComparator(columnComp);
				comparatorsMap.put(columnComp.getID(), columnComp);
				columnSel.setSelected(columnComp.isModified());
				// Selection and the editable flag both follow isModified, so an unchanged column
				// starts unselected and not editable.
				columnSel.setEditable(columnComp.isModified());
				objectsMap.put(column.getObjectID(), rightCol);
			}
		}
		// Also covers a null rightTab, that is, a column of a new table: every such column is new.
		if(rightCol== null){
			columnSel.setSelected(true);
			rightColumnSel = new FilteredSelection(NEW_COLUMN);
			rightColumnSel.setStatus(STATE_NEW);
			columnSel.setStatus(STATE_NEW);
			this.newMappings.add(columnSel);
			ColumnComparator columnComp = new ColumnComparator(column, rightCol, columnp1, null);
			columnSel.setPropertiesComparator(columnComp);
			rightColumnSel.setPropertiesComparator(columnComp);
			comparatorsMap.put(columnComp.getID(), columnComp);
			objectsMap.put(column.getObjectID(), null);
		}
		rightColumnSel.setElementDescriptor(Column.class);
		columnSel.setCorrespondentNode(rightColumnSel);
		rightColumnSel.setCorrespondentNode(columnSel);
	
		columnFolder.addChild(columnSel);
		rightColumnFolder.addChild(rightColumnSel);
		// Read back from the right node so that both branches are covered by one check.
		if (((ColumnComparator)rightColumnSel.getPropertiesComparator()).isDataTypeChanged()) {
			columnsWithChangedDataType.add(rightColumnSel);
		}
	}

	
	/**
	 * Finds the target column for column in five stages, returning the first hit: ID link,
	 * connection-based source name and schema, current name honouring caseSensitive, the design's
	 * compare mapping, then the same position.
	 */
	private DesignObject getCorrespondingColumn(ContainedObject[] objects, Column column, int index) {
		// The compare mapping comes from the source design's settings and is keyed by source
		// column name.
		CompareMapping compareMapping = sourcedes.getDesign().getDLSettings().getCompareMapping();
		for (int i = 0; i < objects.length; i++) {
			DesignObject element = objects[i];
			if ( (element.getImportedId() != null && element.getImportedId().equals(column.getObjectID())) ||
			      		 (column.getImportedId() != null && column.getImportedId().equals(element.getObjectID())) ||
			      		(column.getObjectID().equals(element.getObjectID())) ||
			      		(( element.getImportedId() != null ) && ( column.getImportedId() != null ) && 
			      				( element.getImportedId().equals(column.getImportedId()) )) ) {
		      	return element;
		    }
		}
		// objects are the target table's elements and must all be columns, since the helper reads
		// their source names.
		DesignObject obj = (DesignObject) getCorrespondingImportedColumn(objects, column); 	      
        if (obj != null) {
      	  return obj;
		}
		
		// Plain name match within the target table.
		for (int i = 0; i < objects.length; i++) {
			DesignObject element = objects[i];
			if (caseSensitive) {
				if (element.getName().equals(column.getName())) {
					return element;
				}
			}
			else {
				if (element.getName().equalsIgnoreCase(column.getName())) {
					return element;
				}
			}
			
		}
				
		// A selected mapping entry applies only when the column's own table has the entry's source
		// parent name. It then looks up the target table by the entry's target parent name, so the
		// result may come from a table other than rightTab. When that target table exists, its
		// lookup result is returned even if it is null, and the positional stage is not reached.
		if (compareMapping.getCompareMap().containsKey(column.getName())) {
			Table parentTable = (Table) column.getContainer();
			CompareMappingObject compareMapColumn = (CompareMappingObject) compareMapping.getCompareMap().get(column.getName());
			if (compareMapColumn != null && compareMapColumn.isSelected()) {
				if (parentTable.getName().equals(compareMapColumn.getSourceParentName())) {
					Table targetTable = (Table) targetdes.getTableSet().getByName(compareMapColumn.getTargetParentName());
					if (targetTable != null) {
						return (Column) targetTable.getElementByName(compareMapColumn.getTargetObjectName());
					}
				}
			}					
		}
		// fall back to the column at the same position if its type matches and its name is free in the source table
		if(index<objects.length)
		{
			// The candidate at the same position must be a Column, have the same getIndex value,
			// have a data type with the same string form, and have a name that no column in the
			// source table uses. For example, source column FULL_NAME at position 1 pairs with
			// target column NAME at position 1 when their types print alike and the source table
			// has no NAME column.
			Object elementx = objects[index];
			if(elementx instanceof Column)
			{
			  Column columnx = (Column)elementx;
			  Column currentCol = column;
			  if ( columnx.getIndex() == column.getIndex() ) {
				    if( 
						columnx.getDataType().toString().equals(currentCol.getDataType().toString()) &&
						(currentCol.getContainer().getElementByName(columnx.getName()) ==null)
					)
					{
						return columnx;
					}
			  }		    	  
			}
				
		}
		
		return null;
	}

	/**
	 * Builds the columns, indexes, PK/UK, foreign key and check-constraint folder pairs under a
	 * table node pair. Columns come first because index structure checks and FK column checks read
	 * the column pairs from objectsMap. Each folder's drop pass runs only when a target table
	 * exists.
	 */
	private void addTableDetails(Table table, CompareObjectSelection tableSel, Table rightTable, CompareObjectSelection rightTableSel) {
		
		FilteredSelection columnFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Columns"));
		FilteredSelection rightColumnFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Columns"));
		columnFolder.setIcon(GUIConfiguration.getInstance().getIcon("COLUMN_FOLDER_ICON"));
		rightColumnFolder.setIcon(GUIConfiguration.getInstance().getIcon("COLUMN_FOLDER_ICON"));
		columnFolder.setCorrespondentNode(rightColumnFolder);
		rightColumnFolder.setCorrespondentNode(columnFolder);
		setEmptyComparator(columnFolder);
		setEmptyComparator(rightColumnFolder);
		rightColumnFolder.setSelected(false);
		// Counts positions in the source table's element order, starting at 0.
		int index = 0;
		for (Iterator iterator = table.getElementsCollection().iterator(); iterator.hasNext();index++) {
			 Column column = (Column) iterator.next();
			 this.addColumn(column, rightTable, columnFolder, rightColumnFolder, index);
		}
		if (rightTable != null) {
			addDeletedColumns(table, columnFolder, rightTable, rightColumnFolder);
		}

		tableSel.addChild(columnFolder);
		rightTableSel.addChild(rightColumnFolder);
		
		TableComparator tablecomp = (TableComparator) tableSel.getPropertiesComparator();
		// Called only after the column folder is filled and attached.
		tablecomp.presetColumnsOrder();

		// Refills pkInd and indexes for this table; the two loops below read them.
		initIndexes(table);
		
		FilteredSelection indexFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Indexes"));
		FilteredSelection rightIndexFolder = new FilteredSelection(Messages.getString("CompareModelToModel.Indexes"));
		indexFolder.setIcon(GUIConfiguration.getInstance().getIcon("INDEX_FOLDER_ICON"));
		rightIndexFolder.setIcon(GUIConfiguration.getInstance().getIcon("INDEX_FOLDER_ICON"));
		indexFolder.setCorrespondentNode(rightIndexFolder);
		rightIndexFolder.setCorrespondentNode(indexFolder);
		setEmptyComparator(indexFolder);
		setEmptyComparator(rightIndexFolder);
		rightIndexFolder.setSelected(false);
		// Plain indexes are matched against the target's plain index list; the last argument false
		// selects that list.
		for (Iterator iterator3 = this.indexes.iterator(); iterator3.hasNext();) {
			Index index2 = (Index) iterator3.next();
			addIndex(index2, rightTable, indexFolder, rightIndexFolder, false);
		}
		if (rightTable != null) {
			addDeletedIndexes(rightTable, indexFolder, rightIndexFolder, false);
		}
		tableSel.addChild(indexFolder);
		rightTableSel.addChild(rightIndexFolder);

		FilteredSelection PKFolder = new FilteredSelection(Messages.getString("CompareModelToModel.PKUKConstraints"));
		FilteredSelection rightPKFolder = new FilteredSelection(Messages.getString("CompareModelToModel.PKUKConstraints"));
		PKFolder.setIcon(GUIConfiguration.getInstance().getIcon("PK_ICON"));
		rightPKFolder.setIcon(GUIConfiguration.getInstance().getIcon("PK_ICON"));
		PKFolder.setCorrespondentNode(rightPKFolder);
		rightPKFolder.setCorrespondentNode(PKFolder);
		setEmptyComparator(PKFolder);
		setEmptyComparator(rightPKFolder);
		rightPKFolder.setSelected(false);
		// PK and unique keys are matched against the target's PK/UK list.
		for (Iterator iterator3 = pkInd.iterator(); iterator3.hasNext();) {
			Index index4 = (Index) iterator3.next();
			addIndex(index4, rightTable, PKFolder, rightPKFolder, true);
		}
		if (rightTable != null) {
			addDeletedIndexes(rightTable, PKFolder, rightPKFolder, true);
		}
		tableSel.addChild(PKFolder);
		rightTableSel.addChild(rightPKFolder);
		
		FilteredSelection FKFolder = new FilteredSelection(Messages.getString("CompareModelToModel.ForeignKeys"));
		FilteredSelection rightFKFolder = new FilteredSelection(Messages.getString("CompareModelToModel.ForeignKeys"));
		FKFolder.setIcon(GUIConfiguration.getInstance().getIcon("FK_ICON"));
		rightFKFolder.setIcon(GUIConfiguration.getInstance().getIcon("FK_ICON"));
		FKFolder.setCorrespondentNode(rightFKFolder);
		rightFKFolder.setCorrespondentNode(FKFolder);
		setEmptyComparator(FKFolder);
		setEmptyComparator(rightFKFolder);
		rightFKFolder.setSelected(false);
		// FKs are handled through the table's FK associations, not through the key set, which
		// initIndexes filters FKs out of.
		List FKList = Arrays.asList(table.getFKAssociations());
		for (Iterator iterator3 = FKList.iterator(); iterator3.hasNext();) {
			FKIndexAssociation fK = (FKIndexAssociation) iterator3.next();
			addFK(fK, FKFolder, rightFKFolder);
		}
		if (rightTable != null) {
			addDeletedFKAssociation(rightTable, FKFolder, rightFKFolder);
		}
		tableSel.addChild(FKFolder);
		rightTableSel.addChild(rightFKFolder);
		
		FilteredSelection constraintFolder = new FilteredSelection(Messages.getString("CompareModelToModel.TableCheckConstraints"));
		FilteredSelection rightConstraintFolder = new FilteredSelection(Messages.getString("CompareModelToModel.TableCheckConstraints"));
		constraintFolder.setIcon(GUIConfiguration.getInstance().getIcon("CONSTRAINT_ICON"));
		rightConstraintFolder.setIcon(GUIConfiguration.getInstance().getIcon("CONSTRAINT_ICON"));
		constraintFolder.setCorrespondentNode(rightConstraintFolder);
		rightConstraintFolder.setCorrespondentNode(constraintFolder);
		setEmptyComparator(constraintFolder);
		setEmptyComparator(rightConstraintFolder);
		rightConstraintFolder.setSelected(false);
		
		// Check constraints are matched by ID or name, then by equal rule.
		List constraints = table.getCheckConstraints();
		for (Iterator iterator = constraints.iterator(); iterator.hasNext();) {
			  TableLevelConstraint tableLevelConstraint = (TableLevelConstraint)iterator.next();
		    addCheckConstraint(tableLevelConstraint, rightTable, constraintFolder, rightConstraintFolder);
		}
		if (rightTable != null) {
			addDeletedCheckConstraints(rightTable, constraintFolder, rightConstraintFolder);
		}
		tableSel.addChild(constraintFolder);
		rightTableSel.addChild(rightConstraintFolder);
	}
	
	/**
	 * Adds drop entries for FKs of the target table that nothing claimed. Matched FKs are skipped
	 * through objectsMap's values, and so is any FK whose generate flag is off when
	 * useGenerateInDDL is set.
	 */
	private void addDeletedFKAssociation(Table table, FilteredSelection fkFolder, FilteredSelection rightFkFolder) {
		
		
		List FKList = Arrays.asList(table.getFKAssociations());
		for (Iterator iterator3 = FKList.iterator(); iterator3.hasNext();) {
			FKIndexAssociation fkIndex = (FKIndexAssociation) iterator3.next();
			if (objectsMap.containsValue(fkIndex)) {
				continue;
			}
			ModelIDObject p1 = null;
			if (fkIndex != null) {
				p1 = getTargetStorageDesign().getStorageObject(fkIndex.getObjectID());
			}
			if (p1 == null) {
				p1 = fkIndex;
			}
			
			// The source side is null, so with swapTarget false the target storage object, or the
			// FK itself, decides.
			if (useGenerateInDDL && !isGenerateInDDL(null, p1)) {
				continue;
			}
			
			String name = fkIndex.getName() + " (" + fkIndex.getContainerWithKeyObject().getName() + " : "  + fkIndex.getRemoteTable().getName() + " )";
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			FilteredSelection rightSel = new FilteredSelection(fkIndex);
			rightSel.setElementDescriptor(FKIndexAssociation.class);
			selDrop.setElementDescriptor(FKIndexAssociation.class);
			// In this drop entry only the right node gets the FKComparator; the left TO_DROP node
			// gets an empty comparator.
			setEmptyComparator(selDrop);
			FKComparator icomp = new FKComparator(null, fkIndex, false, false);
			comparatorsMap.put(icomp.getID(), icomp);
			rightSel.setPropertiesComparator(icomp);
			rightSel.setName(name);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			fkFolder.addChild(selDrop);
			rightFkFolder.addChild(rightSel);
		}
	}	
	
	/**
	 * Sorts the table's keys into pkInd (primary or unique) and indexes (neither those nor FK). FK
	 * keys land in neither list.
	 */
	private void initIndexes(Table table) {
		this.clearIndexList();
		for (Iterator iterator = table.getKeySet().iterator(); iterator.hasNext();) {
			KeyObject ko = (KeyObject)iterator.next();
			if (ko.isPK() || ko.isUnique()) {
				this.pkInd.add(ko);
			}
			else if (!ko.isFK()) {
				this.indexes.add(ko);
			}
		}
	}

	private void clearIndexList() {
		this.pkInd.clear();
		this.fkInd.clear();
		this.indexes.clear();
	}
	
	/**
	 * Matches one source index and adds a node pair. usePkUkList picks the target list to search
	 * and must agree with the folder pair passed in. With no target table, no search or generate
	 * check is done and the index becomes new.
	 */
	private void addIndex(Index index, Table rightTable, FilteredSelection indexFolder, FilteredSelection rightIndexFolder, boolean usePkUkList) {
			Index rightIndex = null;
			if (rightTable != null) {
				List indexList = null;

				// Searching only the list of the same kind keeps a unique key from pairing with a
				// plain index of the same name.
				if (usePkUkList) {
					indexList = rightTable.getPK_UKList();
				}
				else {
					indexList = rightTable.getIndexes_Plain_List();				
				}
				rightIndex = (Index)getCorrespondingObject(indexList , index);
				ModelIDObject p1 = getSourceStorageDesign().getStorageObject(index.getObjectID());
				if (p1 == null) {
					p1 = index;
				}
				ModelIDObject p2 = null;
				if (rightIndex != null) {
					p2 = getTargetStorageDesign().getStorageObject(rightIndex.getObjectID());
				}
				if (p2 == null) {
					p2 = rightIndex;
				}
				
				 // A skipped index with a counterpart is still mapped so the drop pass ignores its
				 // target.
				 if (useGenerateInDDL && !isGenerateInDDL(p1, p2)) {
					 if (index != null && rightIndex != null) {
						 objectsMap.put(index.getObjectID(), rightIndex);
					 }
					 return;
				 }
			}
			
			FilteredSelection indexSel = new FilteredSelection(index);
			// Preselected; a match resets the selection to whether the comparator found
			// differences.
			indexSel.setSelected(true);
			
			FilteredSelection rightIndexSel = null;
			IndexComparator indexComp = null;
			if (rightTable != null) {
				if (rightIndex == null) {
					// Without a name or ID match, an index with the same kind and same mapped
					// columns is accepted.
					rightIndex = checkForEqualStructure(index, rightTable, rightIndexFolder);
				}				
				if (rightIndex != null) {
					rightIndexSel = new FilteredSelection(rightIndex);
					indexComp = new IndexComparator(index, rightIndex, objectsMap);
					indexSel.setPropertiesComparator(indexComp);
					rightIndexSel.setPropertiesComparator(indexComp);
					comparatorsMap.put(indexComp.getID(), indexComp);
					indexSel.setSelected(indexComp.isModified());
					indexSel.setEditable(indexComp.isModified());
					indexComp.setLeftSelectionObject(indexSel);
					objectsMap.put(index.getObjectID(), rightIndex);
				}
			}
			if (rightIndex == null) {
				indexSel.setSelected(true);
				rightIndexSel = new FilteredSelection(NEW_INDEX);
				rightIndexSel.setStatus(STATE_NEW);
				indexSel.setStatus(STATE_NEW);
				newMappings.add(indexSel);
				rightIndexSel.setElementDescriptor(Index.class);
				indexComp = new IndexComparator(index, rightIndex, objectsMap);
				indexSel.setPropertiesComparator(indexComp);
				rightIndexSel.setPropertiesComparator(indexComp);
				comparatorsMap.put(indexComp.getID(), indexComp);
				objectsMap.put(index.getObjectID(), null);
			}
		indexSel.setCorrespondentNode(rightIndexSel);
		rightIndexSel.setCorrespondentNode(indexSel);
	
		rightIndexFolder.addChild(rightIndexSel);
		indexFolder.addChild(indexSel);
	}

	/**
	 * Finds a target index of the same kind whose columns line up with index's mapped columns. For
	 * a PK this is the target PK. For unique and plain indexes it is the first structural match
	 * whose name the source table does not already use for the same kind. FK indexes never match
	 * here.
	 */
	private Index checkForEqualStructure(Index index, Table rightTable, FilteredSelection indexFolder) {
		Index result = null;
		Table parentTable = (Table) index.getContainerObject();
		
		if (index.isPK()) {
			Index rIndex = (Index) rightTable.getPK();
			if ( rIndex != null ) {
				if (checkIndexes(index, rIndex)) {
					result = rIndex;
				}
			}
		}
		else if (index.isUnique()) {
			Iterator iter = rightTable.getUKeys().iterator();
			while (iter.hasNext()) {
				Index rIndex = null;
				Object obj = iter.next();
				if (obj instanceof ContainerObjectPlaceHolder) {
					rIndex = (Index) ((ContainerObjectPlaceHolder)obj).getObject();
				}
				else {
					rIndex = (Index) obj;
				}
				if (checkIndexes(index, rIndex)) {
					// The name test keeps a target key from being claimed structurally when a
					// source key with that exact name exists and would match it by name.
					if (parentTable.getUKeys().getByName(rIndex.getName()) == null) {
						result = rIndex;
						break;
					}
				}
			}
		}
		else if (!index.isFK()) {
			Iterator iter = rightTable.getIndexes().iterator();
			while (iter.hasNext()) {
				// Plain index entries are read as placeholders, while UK entries above may be
				// either placeholders or Index objects.
				ContainerObjectPlaceHolder indexPlaceHolder = (ContainerObjectPlaceHolder)iter.next();
				Index rIndex = (Index)indexPlaceHolder.getObject();
				if (checkIndexes(index, rIndex)) {
					if (parentTable.getIndexes().getByName(rIndex.getName()) == null) {
						result = rIndex;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * True when both indexes have the same number of elements and, at each position, the source
	 * column's mapped target column has the same name as the target index's column. For example,
	 * source (A,B) mapped to (A',B') matches a target index on (A',B') but not one on (B',A'). A
	 * source column mapped to null makes it false.
	 */
	private boolean checkIndexes(Index i1, Index i2) {
		ContainedObject[] elems1 = i1.getElements();
		ContainedObject[] elems2 = i2.getElements();
		
		if (elems1.length != elems2.length) {
			return false;
		}
		
		for (int i = 0; i < elems1.length; i++) {
			Column col1 = (Column)elems1[i];
			// Depends on addColumn having already run for this table, so objectsMap holds the
			// column pairs.
			Column col2 = (Column)objectsMap.get(col1.getObjectID());
			
			if (col2 == null) {
				return false;
			}
			else if (!col2.getName().equals(((Column) elems2[i]).getName())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Matches one check constraint and adds a node pair. A matched pair shares a
	 * TableConstraintComparator and is selected and editable only when modified. No match gives a
	 * NEW_CONSTRAINT placeholder.
	 */
	private void addCheckConstraint(TableLevelConstraint tlc, Table rightTable, FilteredSelection constraintFolder, FilteredSelection rightConstraintFolder) {
		FilteredSelection consSel = new FilteredSelection(tlc);
		consSel.setSelected(true);
		
		FilteredSelection rightConsSel = null;
		TableLevelConstraint rightCons = null;
		if (rightTable != null) {
			
			rightCons = (TableLevelConstraint)getCorrespondingObject(rightTable.getCheckConstraints(), tlc);
			if (rightCons == null) {
				// Falls back to an equal rule when no ID or name match exists.
				rightCons = checkForEqualRule(tlc, rightTable);
			}
			if (rightCons != null) {
				rightConsSel = new FilteredSelection(rightCons);
				TableConstraintComparator constraintComp = new TableConstraintComparator(tlc, rightCons);
				consSel.setPropertiesComparator(constraintComp);
				rightConsSel.setPropertiesComparator(constraintComp);
				comparatorsMap.put(constraintComp.getID(), constraintComp);
				consSel.setSelected(constraintComp.isModified());
				consSel.setEditable(constraintComp.isModified());
				constraintComp.setLeftSelectionObject(consSel);
				objectsMap.put(tlc.getObjectID(), rightCons);
			}
		}
		if (rightCons == null) {
			consSel.setSelected(true);
			rightConsSel = new FilteredSelection(NEW_CONSTRAINT);
			rightConsSel.setStatus(STATE_NEW);
			consSel.setStatus(STATE_NEW);
			newMappings.add(consSel);
			rightConsSel.setElementDescriptor(TableLevelConstraint.class);
			TableConstraintComparator constraintComp = new TableConstraintComparator(tlc, rightCons); 
			consSel.setPropertiesComparator(constraintComp);
			rightConsSel.setPropertiesComparator(constraintComp);
			comparatorsMap.put(constraintComp.getID(), constraintComp);
			objectsMap.put(tlc.getObjectID(), null);
		}
		consSel.setCorrespondentNode(rightConsSel);
		rightConsSel.setCorrespondentNode(consSel);
	
		rightConstraintFolder.addChild(rightConsSel);
		constraintFolder.addChild(consSel);
	}
	
	/**
	 * Returns the first target check constraint whose rule equals tlc's rule and whose name no
	 * check constraint of tlc's own table uses, compared case-insensitively. For example, source
	 * CK1 and target CK_A with the same rule pair up unless the source table also has a constraint
	 * named CK_A.
	 */
	private TableLevelConstraint checkForEqualRule(TableLevelConstraint tlc, Table rightTable) {
		Iterator iter = rightTable.getCheckConstraints().iterator();
		while (iter.hasNext()) {
			TableLevelConstraint check = (TableLevelConstraint)iter.next();
			
			if (tlc.getRule().equals(check.getRule())) {
				Iterator iter1 = tlc.getTable().getCheckConstraints().iterator();
				boolean equalName = false;
				while(iter1.hasNext()) {
					  TableLevelConstraint rightCheck = (TableLevelConstraint)iter1.next();
					// rightCheck iterates the source table's constraints here, despite its name.
					if (rightCheck.getName().equalsIgnoreCase(check.getName())) {
						equalName = true;
					}
				}
				if (!equalName) {
					return check;
				}
			}
		}
		return null;
	}


	/**
	 * Adds drop entries for target check constraints not among objectsMap's values. Unlike index
	 * and FK drops, no generate check is made.
	 */
	private void addDeletedCheckConstraints(Table rightTable, FilteredSelection constraintFolder, FilteredSelection rightConstraintFolder) {
		Iterator iter = rightTable.getCheckConstraints().iterator();
		while (iter.hasNext()) {
			TableLevelConstraint check = (TableLevelConstraint)iter.next();
			if (objectsMap.containsValue(check)) {
				continue;
			}
			
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			selDrop.setElementDescriptor(TableLevelConstraint.class);
			FilteredSelection rightSel = new FilteredSelection(check);
			rightSel.setElementDescriptor(TableLevelConstraint.class);
			TableConstraintComparator ccc = new TableConstraintComparator(null, check);
			comparatorsMap.put(ccc.getID(), ccc);
			rightSel.setPropertiesComparator(ccc);
			selDrop.setPropertiesComparator(ccc);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			constraintFolder.addChild(selDrop);
			rightConstraintFolder.addChild(rightSel);
		}
	}

	
	/**
	 * The left root is this object itself.
	 */
	public CompareObjectSelection getRelationalRoot() {
		return this;
	}
	

	public CompareObjectSelection getRightRelationalRoot() {
		return rightRelationalRoot;
	}

	/**
	 * Returns the live map, not a copy, so callers see and share its contents.
	 */
	public Map getComparatorsMap() {
		return comparatorsMap;
	}

	/**
	 * Adds drop entries for target columns that no source column claimed. It must run after all
	 * addColumn calls for the table, and it makes no generate check.
	 */
	private void addDeletedColumns(Table table, FilteredSelection columnFolder, Table rightTable, FilteredSelection rightColumnFolder) {

		for (Iterator iterator = rightTable.getElementsCollection().iterator(); iterator.hasNext();) {
            Column rightColumn = (Column) iterator.next();
            if (objectsMap.containsValue(rightColumn)) {
            	continue;
            }
            
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			selDrop.setElementDescriptor(Column.class);
			
			FilteredSelection rightSel = new FilteredSelection(rightColumn);
			rightSel.setElementDescriptor(Column.class);
			ColumnComparator icomp = new ColumnComparator(null, rightColumn);
			comparatorsMap.put(icomp.getID(), icomp);
			rightSel.setPropertiesComparator(icomp);
			selDrop.setPropertiesComparator(icomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			columnFolder.addChild(selDrop);
			rightColumnFolder.addChild(rightSel);
		}
	}

	/**
	 * Adds drop entries for target keys of the kind the folder handles that are unmatched and,
	 * when useGenerateInDDL is set, marked for generation.
	 */
	private void addDeletedIndexes(Table rightTable, FilteredSelection indexFolder, FilteredSelection rightIndexFolder, boolean usePKUKList) {
		for (Iterator iterator = rightTable.getKeySet().iterator(); iterator.hasNext();) {
			Index ind = (Index) iterator.next();
			
			boolean isPKOrUnique = (ind.isPK() || ind.isUnique());
			// isValid is true when the key kind matches the folder: PK/UK keys for usePKUKList
			// true, other keys for false. For example, a plain index in the PK/UK pass has
			// isPKOrUnique false, so isValid is false and it is skipped.
			boolean isValid = (usePKUKList == isPKOrUnique);
			
			if (ind.isFK() || !isValid) {
				continue;
			}
			
            if (objectsMap.containsValue(ind)) {
            	continue;
            }
            
			ModelIDObject p1 = null;
			if (ind != null) {
				p1 = getTargetStorageDesign().getStorageObject(ind.getObjectID());
			}
			if (p1 == null) {
				p1 = ind;
			}
			
			if (useGenerateInDDL && !isGenerateInDDL(null, p1)) {
				continue;
			}
			
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			FilteredSelection rightSel = new FilteredSelection(ind);
			selDrop.setElementDescriptor(Index.class);
			IndexComparator icomp = new IndexComparator(null, ind, objectsMap);
			comparatorsMap.put(icomp.getID(), icomp);
			rightSel.setPropertiesComparator(icomp);
			selDrop.setPropertiesComparator(icomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			indexFolder.addChild(selDrop);
			rightIndexFolder.addChild(rightSel);
		}
	}
	/**
	 * Adds drop entries for target tables not among objectsMap's values. Tables are gathered
	 * through proxies for Oracle target storage, otherwise from the table set.
	 */
	private void addDeletedTables(ModelIdObjectSelection tableFolder, ModelIdObjectSelection rightTablesFolder) {
		Iterator iterator = null;
		if (getTargetStorageDesign() instanceof StorageDesignOracle) {
			List tables = getTables((StorageDesignOracle)getTargetStorageDesign()); 
			iterator = tables.iterator();
		}
		else {
			iterator = targetdes.getTableSet().iterator();
		}
		while(iterator.hasNext()) {
			Table rightTable = (oracle.dbtools.crest.model.design.relational.Table)iterator.next();	
			// With a selection map, only target tables whose own ID is a key are considered.
			if (selectedIDs != null) {
				if (!selectedIDs.containsKey(rightTable.getObjectID())) {
					continue;
				}
			}
			if (objectsMap.containsValue(rightTable)) {
				continue;
			}
			
			TableProxy p1 = null;
			if (rightTable != null) {
				p1 = (TableProxy) getTargetStorageDesign().getTableProxySet().getProxy(rightTable.getObjectID());
			}
			
			// The null source side means, with swapTarget false, the target proxy's flag decides,
			// and a missing proxy counts as generated.
			if (useGenerateInDDL && !isGenerateInDDL(null, p1)) {
				continue;
			}
			
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			FilteredSelection rightSel = new FilteredSelection(rightTable);
			selDrop.setElementDescriptor(Table.class);
			TableProxy p2 = (TableProxy)getTargetStorageDesign().getTableProxySet().getProxy(rightTable.getObjectID());
			TableComparator tcomp = new TableComparator(null, rightTable, null, p2);
			comparatorsMap.put(tcomp.getID(), tcomp);
			rightSel.setPropertiesComparator(tcomp);
			selDrop.setPropertiesComparator(tcomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			tableFolder.addChild(selDrop);
			rightTablesFolder.addChild(rightSel);
		}
	}
	
	/**
	 * Adds drop entries for target views, using the same selection, matched and generate filters
	 * as addDeletedTables.
	 */
	private void addDeletedTableViews(ModelIdObjectSelection tableViewFolder, ModelIdObjectSelection rightTabViewFolder) {
		Iterator iterator = targetdes.getTableViewSet().iterator();
		while(iterator.hasNext()){
			TableView rightView = (oracle.dbtools.crest.model.design.relational.TableView)iterator.next();	
			if (selectedIDs != null) {
				if (!selectedIDs.containsKey(rightView.getObjectID())) {
					continue;
				}
			}
			
			if (objectsMap.containsValue(rightView)) {
				continue;
			}
			
			// The view proxy is fetched through the storage design's general getProxy rather than
			// the view proxy set.
			TableViewProxy p1 = (TableViewProxy) getTargetStorageDesign().getProxy(rightView.getObjectID());
			
			if (useGenerateInDDL && !isGenerateInDDL(null, p1)) {
				continue;
			}
			
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			FilteredSelection rightSel = new FilteredSelection(rightView);
			selDrop.setElementDescriptor(TableView.class);
			TableViewComparator tcomp = new TableViewComparator(null, rightView, null, p1);
			comparatorsMap.put(tcomp.getID(), tcomp);
			rightSel.setPropertiesComparator(tcomp);
			selDrop.setPropertiesComparator(tcomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			tableViewFolder.addChild(selDrop);
			rightTabViewFolder.addChild(rightSel);
		}
	}

	/**
	 * Returns the live list of left TO_DROP nodes built during construction.
	 */
	public List getDeletedMappings() {
		return deletedMappings;
	}

	public List getNewMappings() {
		return newMappings;
	}

	public Map getObjectsMap() {
		return objectsMap;
	}

	/**
	 * Chooses the generator by the target storage design's type. v11g is tested before v10g, and
	 * any other type falls back to the inherited generator.
	 */
	@Override
	protected DDLGenerator createDDLGenerator() {
		StorageDesign sd = targetdes.getStorageDesign();
		if (sd instanceof StorageDesignOraclev11g) {
			return createDDLGeneratorOraclev11g();
		}
		else if (sd instanceof StorageDesignOraclev10g) {
			return createDDLGeneratorOraclev10g();
		}
		return super.createDDLGenerator();
	}
	
	/**
	 * Appends statement builders in a fixed order: create table, rename, alter table, alter index,
	 * alter column, table constraints, FK index, snapshot, sequence, view. The rename, index and
	 * FK builders share the inherited fkMap. Several builders are the v10g ones.
	 */
	private DDLGenerator createDDLGeneratorOraclev11g() {
		 DDLGeneratorSpecific generator = new DDLGeneratorSpecific();
		 CSSBCreateTableOraclev11g createtable =  new CSSBCreateTableOraclev11g();
		 generator.append(createtable);		
		 generator.append( new CSSBRenameTableOraclev11g(fkMap) );
		 generator.append( new CSSBAlterTableOraclev10g() );
		 generator.append( new CSSBAlterIndexOraclev11g(fkMap));
		 generator.append( new CSSBAlterColumnOraclev11g() );
		 generator.append( new CSSBAlterTableConstraint());
		 generator.append( new CSSBFKIndexOraclev10g(fkMap) );
		 // The snapshot builder receives the same create-table builder instance that was appended
		 // first.
		 generator.append(new CSSBSnapshotOraclev11g(createtable));
		 generator.append(new CSSBSequenceOracle10vg());
		 generator.append(new CSSBTableViewOraclev10g());
		 return generator;
	}
	
	private DDLGenerator createDDLGeneratorOraclev10g() {
		 DDLGeneratorSpecific generator = new DDLGeneratorSpecific();		 
		 CSSBCreateTableOraclev10g createtable =   new CSSBCreateTableOraclev10g();
		 generator.append(createtable);		 
		 generator.append( new CSSBRenameTableOraclev10g(fkMap) );
		 generator.append( new CSSBAlterTableOraclev10g() );
		 generator.append( new CSSBAlterIndexOraclev10g(fkMap));
		 generator.append( new CSSBAlterColumnOraclev10g() );
		 generator.append( new CSSBAlterTableConstraint());
		 generator.append( new CSSBFKIndexOraclev10g(fkMap) );
		 generator.append(new CSSBSnapshotOraclev10g(createtable));
		 generator.append(new CSSBSequenceOracle10vg());
		 generator.append(new CSSBTableViewOraclev10g());
		 return generator;
	}

 	/**
 	 * Read on every call, so it reflects the design's current storage design.
 	 */
 	public StorageDesign getSourceStorageDesign() {
		return sourcedes.getStorageDesign();		
	}
	
	public StorageDesign getTargetStorageDesign() {
		return targetdes.getStorageDesign();		
	}
	
	
	public Map getLeftSelectionMap() {
		return leftSelectionMap;
	}
	
	/**
	 * Live list, filled during construction by addColumn.
	 */
	public List getColumnsWithChangedDataType() {
		return columnsWithChangedDataType;
	}
	
	/**
	 * Live list, filled during construction by addTable.
	 */
	public List getTablesToRecreate() {
		return tablesToRecreate;
	}	
	
	/**
	 * Builds the Data Types folder pair under both roots, with distinct, structured and collection
	 * subfolders. Each kind is matched before its drop pass. Drops for distinct types are always
	 * added, while structured and collection drops are added only when the selection map is null
	 * or empty.
	 */
	private void addDataTypes() {
		FilteredSelection dataTypes = new FilteredSelection(Messages.getString("CompareCWDDesigns.DataTypesModel"));
		FilteredSelection rightDataTypes = new FilteredSelection(Messages.getString("CompareCWDDesigns.DataTypesModel"));
		dataTypes.setCorrespondentNode(rightDataTypes);
		rightDataTypes.setCorrespondentNode(dataTypes);
		
		setEmptyComparator(dataTypes);
		setEmptyComparator(rightDataTypes);
		
		addChild(dataTypes);
		rightRelationalRoot.addChild(rightDataTypes);
		
		FilteredSelection disTypes = new FilteredSelection(Messages.getString("CompareCWDDesigns.DistinctTypes"));
		FilteredSelection rightDisTypes = new FilteredSelection(Messages.getString("CompareCWDDesigns.DistinctTypes"));
		disTypes.setCorrespondentNode(rightDisTypes);
		rightDisTypes.setCorrespondentNode(disTypes);
		setEmptyComparator(disTypes);
		setEmptyComparator(rightDisTypes);

		dataTypes.addChild(disTypes);
		rightDataTypes.addChild(rightDisTypes);
		rightDisTypes.setSelected(false);
		
		FilteredSelection stTypes = new FilteredSelection(Messages.getString("DataTypesDesign.StructuredTypes"));
		FilteredSelection rightStTypes = new FilteredSelection(Messages.getString("DataTypesDesign.StructuredTypes"));
		stTypes.setCorrespondentNode(rightStTypes);
		rightStTypes.setCorrespondentNode(stTypes);
		setEmptyComparator(stTypes);
		setEmptyComparator(rightStTypes);

		dataTypes.addChild(stTypes);
		rightDataTypes.addChild(rightStTypes);
		rightStTypes.setSelected(false);
		
		FilteredSelection collTypes = new FilteredSelection(Messages.getString("CompareCWDDesigns.CollectionTypes"));
		FilteredSelection rightCollTypes = new FilteredSelection(Messages.getString("CompareCWDDesigns.CollectionTypes"));
		collTypes.setCorrespondentNode(rightCollTypes);
		rightCollTypes.setCorrespondentNode(collTypes);
		setEmptyComparator(collTypes);
		setEmptyComparator(rightCollTypes);

		dataTypes.addChild(collTypes);
		rightDataTypes.addChild(rightCollTypes);
		rightCollTypes.setSelected(false);
		
	      Iterator iterator5 = this.getSourceDataTypesDesign().getDistinctTypeSet().iterator();
	      while (iterator5.hasNext()) {
	      	DistinctType dt = (DistinctType) iterator5.next();
	      	addDistinctType(dt, disTypes, rightDisTypes);
	      }      
	      addDeletedDistinctTypes(disTypes, rightDisTypes);
	      
	      iterator5 = this.getSourceDataTypesDesign().getStructuredTypeSet().iterator();
	      while (iterator5.hasNext()) {
	      	StructuredType st = (StructuredType) iterator5.next();
	      	addStructuredType(st, stTypes, rightStTypes);
	      }
	      // An empty selection map is treated like no map for these two drop passes.
	      if (selectedIDs == null || selectedIDs.size() == 0) {
	    	  addDeletedStructuredTypes(stTypes, rightStTypes);
	      }
	      
	      iterator5 = this.getSourceDataTypesDesign().getCollectionTypeSet().iterator();
	      while (iterator5.hasNext()) {
	      	CollectionType coll = (CollectionType) iterator5.next();
	      	addCollectionType(coll, collTypes, rightCollTypes);
	      }
	      if (selectedIDs == null || selectedIDs.size() == 0) {
	    	  addDeletedCollectionTypes(collTypes, rightCollTypes);
	      }
		
	}
	
	/**
	 * Matches a distinct type with the static matcher (ID, imported name without schema, name) and
	 * adds a node pair.
	 */
	private void addDistinctType(DistinctType dt, FilteredSelection disTypes, FilteredSelection rightDisTypes) {
		FilteredSelection disSel = new FilteredSelection(dt);
		FilteredSelection rightDisSel = null;
		DistinctTypeComparator dtComp = null;
		
		// Uses the static matcher, so schema never counts for data types.
		DistinctType rightDT = (DistinctType) getCorrespondingObject(getTargetDataTypesDesign().getDistinctTypeSet(), dt);
		if (rightDT != null) {
			rightDisSel = new FilteredSelection(rightDT);
			dtComp = new DistinctTypeComparator(dt, rightDT);
			disSel.setPropertiesComparator(dtComp);
			rightDisSel.setPropertiesComparator(dtComp);
			comparatorsMap.put(dtComp.getID(), dtComp);
			disSel.setSelected(dtComp.isModified());
			dtComp.setLeftSelectionObject(disSel);
			objectsMap.put(dt.getObjectID(), rightDT);
		}
		else {
			rightDisSel = new FilteredSelection(CompareCWDDesigns.NEW_DISTINCT_TYPE);
			disSel.setStatus(STATE_NEW);
			rightDisSel.setStatus(STATE_NEW);
			rightDisSel.setElementDescriptor(DistinctType.class);
			objectsMap.put(dt.getObjectID(), null);
			dtComp = new DistinctTypeComparator(dt, rightDT);
			disSel.setPropertiesComparator(dtComp);
			rightDisSel.setPropertiesComparator(dtComp);
			comparatorsMap.put(dtComp.getID(), dtComp);
			disSel.setSelected(true);
			newMappings.add(disSel);
		}
			
		rightDisSel.setCorrespondentNode(disSel);
		disSel.setCorrespondentNode(rightDisSel);
		disTypes.addChild(disSel);
	    rightDisTypes.addChild(rightDisSel);
	}
	
	/**
	 * Adds drop entries for target distinct types not among objectsMap's values, each with a
	 * comparator whose source side is null.
	 */
	private void addDeletedDistinctTypes(FilteredSelection disTypes, FilteredSelection rightDisTypes) {
		Iterator iter = getTargetDataTypesDesign().getDistinctTypeSet().iterator();
		while(iter.hasNext()) {
			DistinctType rightDT = (DistinctType)iter.next();
			if (objectsMap.containsValue(rightDT)) {
				continue;
			}
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			FilteredSelection rightSel = new FilteredSelection(rightDT);
			selDrop.setElementDescriptor(DistinctType.class);
			DistinctTypeComparator dtcomp = new DistinctTypeComparator(null, rightDT);
			comparatorsMap.put(dtcomp.getID(), dtcomp);
			rightSel.setPropertiesComparator(dtcomp);
			selDrop.setPropertiesComparator(dtcomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			disTypes.addChild(selDrop);
			rightDisTypes.addChild(rightSel);
		}
	}
	
	/**
	 * Matches a structured type and adds a node pair, then builds its attribute and method
	 * folders. The comparator is set first because addStructuredTypeDetails reads it back to
	 * preset the attribute order.
	 */
	private void addStructuredType(StructuredType st, FilteredSelection stTypes, FilteredSelection rightStTypes) {
		FilteredSelection stSel = new FilteredSelection(st);
		FilteredSelection rightStSel = null;
		StructuredTypeComparator stComp = null; 
		StructuredType rightDT = (StructuredType) getCorrespondingObject(getTargetDataTypesDesign().getStructuredTypeSet(), st);
		if (rightDT != null) {
			rightStSel = new FilteredSelection(rightDT);
			stComp = new StructuredTypeComparator(st, rightDT);
			stSel.setPropertiesComparator(stComp);
			rightStSel.setPropertiesComparator(stComp);
			comparatorsMap.put(stComp.getID(), stComp);
			stSel.setSelected(stComp.isModified());
			stComp.setLeftSelectionObject(stSel);
			objectsMap.put(st.getObjectID(), rightDT);
		}
		else {
			rightStSel = new FilteredSelection(CompareCWDDesigns.NEW_STRUCTURED_TYPE);
			stSel.setStatus(STATE_NEW);
			rightStSel.setStatus(STATE_NEW);
			rightStSel.setElementDescriptor(StructuredType.class);
			objectsMap.put(st.getObjectID(), null);
			stComp = new StructuredTypeComparator(st, rightDT);
			stSel.setPropertiesComparator(stComp);
			rightStSel.setPropertiesComparator(stComp);
			comparatorsMap.put(stComp.getID(), stComp);
			stSel.setSelected(true);
			newMappings.add(stSel);
		}
			
		rightStSel.setCorrespondentNode(stSel);
		stSel.setCorrespondentNode(rightStSel);
		
		// Runs for new types too, with rightDT null, so every attribute and method of a new type
		// becomes new.
		addStructuredTypeDetails(st, stSel, rightDT, rightStSel);
		
		stTypes.addChild(stSel);
	    rightStTypes.addChild(rightStSel);
	}

	/**
	 * Adds drop entries for unmatched target structured types. Types named SDO_GEOMETRY or
	 * XMLTYPE, in any case, are never listed.
	 */
	private void addDeletedStructuredTypes(FilteredSelection stTypes, FilteredSelection rightStTypes) {
		Iterator iter = getTargetDataTypesDesign().getStructuredTypeSet().iterator();
		while(iter.hasNext()) {
			StructuredType rightST = (StructuredType)iter.next();
			if (!rightST.getName().equalsIgnoreCase("SDO_GEOMETRY") && !rightST.getName().equalsIgnoreCase("XMLTYPE")) { 
				if (objectsMap.containsValue(rightST)) {
					continue;
				}

				FilteredSelection selDrop = new FilteredSelection(TO_DROP);
		    	deletedMappings.add(selDrop);
		    	selDrop.setSelected(false);
				FilteredSelection rightSel = new FilteredSelection(rightST);
				selDrop.setElementDescriptor(StructuredType.class);
				StructuredTypeComparator stcomp = new StructuredTypeComparator(null, rightST);
				comparatorsMap.put(stcomp.getID(), stcomp);
				rightSel.setPropertiesComparator(stcomp);
				selDrop.setPropertiesComparator(stcomp);
				selDrop.setStatus(STATE_DELETED);
				rightSel.setStatus(STATE_DELETED);
				rightSel.setCorrespondentNode(selDrop);
				selDrop.setCorrespondentNode(rightSel);
				stTypes.addChild(selDrop);
				rightStTypes.addChild(rightSel);
			}
		}
	}	

	/**
	 * Builds the attribute folder pair, then the method folder pair, under a structured type node
	 * pair. Drop passes run only when a target type exists.
	 */
	private void addStructuredTypeDetails(StructuredType st, FilteredSelection stSel, StructuredType rightSt, FilteredSelection rightStSel) {
		FilteredSelection attributes = new FilteredSelection(Messages.getString("CompareCWDDesigns.Attributes"));
		FilteredSelection rightAttributes = new FilteredSelection(Messages.getString("CompareCWDDesigns.Attributes"));
		attributes.setCorrespondentNode(rightAttributes);
		rightAttributes.setCorrespondentNode(attributes);
		setEmptyComparator(attributes);
		setEmptyComparator(rightAttributes);
		rightAttributes.setSelected(false);
		TypeElement[] elems = st.getElements();
		for (int i = 0; i < elems.length; i++) {
	        TypeElement element = elems[i];
			addTypeElement(element, rightSt, attributes, rightAttributes);
		}
		if (rightSt != null) {
			addDeletedTypeElements(attributes, rightSt, rightAttributes);
		}
	
		stSel.addChild(attributes);
		rightStSel.addChild(rightAttributes);
		
		StructuredTypeComparator stComp = (StructuredTypeComparator)stSel.getPropertiesComparator();
		// Called after the attribute folder is complete and attached.
		stComp.presetTypeElemsOrder();
		
		FilteredSelection methods = new FilteredSelection(Messages.getString("CompareCWDDesigns.Methods"));
		FilteredSelection rightMethods = new FilteredSelection(Messages.getString("CompareCWDDesigns.Methods"));
		methods.setCorrespondentNode(rightMethods);
		rightMethods.setCorrespondentNode(methods);
		setEmptyComparator(methods);
		setEmptyComparator(rightMethods);
		rightMethods.setSelected(false);
		Method[] methodArr = st.getMethods();
		for (int i = 0; i < methodArr.length; i++) {
	        Method element = methodArr[i];
			addMethod(element, rightSt, methods, rightMethods);
		}
		if (rightSt != null) {
			addDeletedMethods(methods, rightSt, rightMethods);
		}
	
		stSel.addChild(methods);
		rightStSel.addChild(rightMethods);
	}
	
	/**
	 * Matches one attribute with the schema-aware matcher. Because matchSchema is true, the final
	 * stage for attributes is a getLongName lookup.
	 */
	private void addTypeElement(TypeElement elem, StructuredType rightSt, FilteredSelection attributes, FilteredSelection rightAttributes) {
		FilteredSelection elemSel = new FilteredSelection(elem);
		FilteredSelection rightElemSel = null;
		TypeElement rightElem = null;
		
		if (rightSt != null) {
			// rightSt must be non-null here; for a new type this block is skipped and the
			// attribute becomes new.
			rightElem = (TypeElement)getCorrespondingObject(rightSt.getTypeElementSet(), elem, true);

			if (rightElem != null) {
				rightElemSel = new FilteredSelection(rightElem);
				TypeElementComparator typeComp = new TypeElementComparator(elem, rightElem);
				elemSel.setPropertiesComparator(typeComp);
				rightElemSel.setPropertiesComparator(typeComp);
				comparatorsMap.put(typeComp.getID(), typeComp);
				elemSel.setSelected(typeComp.isModified());
				elemSel.setEditable(typeComp.isModified());
				objectsMap.put(elem.getObjectID(), rightElem);
			}
		}
		if (rightElem == null) {
			elemSel.setSelected(true);
			rightElemSel = new FilteredSelection(CompareCWDDesigns.NEW_ATTRIBUTE);
			rightElemSel.setStatus(STATE_NEW);
			elemSel.setStatus(STATE_NEW);
			newMappings.add(elemSel);
			TypeElementComparator typeComp = new TypeElementComparator(elem, rightElem);
			elemSel.setPropertiesComparator(typeComp);
			rightElemSel.setPropertiesComparator(typeComp);
			comparatorsMap.put(typeComp.getID(), typeComp);
			objectsMap.put(elem.getObjectID(), null);
		}
		rightElemSel.setElementDescriptor(TypeElement.class);
		elemSel.setCorrespondentNode(rightElemSel);
		rightElemSel.setCorrespondentNode(elemSel);
	
		attributes.addChild(elemSel);
		rightAttributes.addChild(rightElemSel);
	}
	
	/**
	 * Adds drop entries for target attributes that no source attribute claimed; it must run after
	 * all addTypeElement calls for the type.
	 */
	private void addDeletedTypeElements(FilteredSelection attributes, StructuredType rightSt, FilteredSelection rightAttributes) {
		TypeElement[] elements = rightSt.getElements();
	    for (int i = 0; i < elements.length; i++) {
	        TypeElement rightElem = elements[i];
			if (objectsMap.containsValue(rightElem)) {
				continue;
			}
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
			deletedMappings.add(selDrop);
			selDrop.setSelected(false);
			selDrop.setElementDescriptor(TypeElement.class);
			FilteredSelection rightSel = new FilteredSelection(rightElem);
			rightSel.setElementDescriptor(TypeElement.class);
			TypeElementComparator icomp = new TypeElementComparator(null, rightElem);
			comparatorsMap.put(icomp.getID(), icomp);
			rightSel.setPropertiesComparator(icomp);
			selDrop.setPropertiesComparator(icomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			attributes.addChild(selDrop);
			rightAttributes.addChild(rightSel);
	    }
	}	

	/**
	 * Matches one method through the list matcher and adds a node pair.
	 */
	private void addMethod(Method meth, StructuredType rightSt, FilteredSelection methods, FilteredSelection rightMethods) {
		FilteredSelection methSel = new FilteredSelection(meth);
		FilteredSelection rightMethSel = null;
		Method rightMeth = null;
		
		if (rightSt != null) {
			// Writing the pair into objectsMap below is what lets the list matcher skip this
			// target for a later overloaded method of the same name.
			rightMeth = (Method)getCorrespondingObject(rightSt.getMethodsList(), meth);

			if (rightMeth != null) {
				rightMethSel = new FilteredSelection(rightMeth);
				MethodComparator methComp = new MethodComparator(meth, rightMeth);
				methSel.setPropertiesComparator(methComp);
				rightMethSel.setPropertiesComparator(methComp);
				comparatorsMap.put(methComp.getID(), methComp);
				methSel.setSelected(methComp.isModified());
				methSel.setEditable(methComp.isModified());
				methComp.setLeftSelectionObject(methSel);
				objectsMap.put(meth.getObjectID(), rightMeth);
			}
		}
		if (rightMeth == null) {
			methSel.setSelected(true);
			rightMethSel = new FilteredSelection(CompareCWDDesigns.NEW_METHOD);
			rightMethSel.setStatus(STATE_NEW);
			methSel.setStatus(STATE_NEW);
			newMappings.add(methSel);
			rightMethSel.setElementDescriptor(Method.class);
			MethodComparator methComp = new MethodComparator(meth, rightMeth);
			methSel.setPropertiesComparator(methComp);
			rightMethSel.setPropertiesComparator(methComp);
			comparatorsMap.put(methComp.getID(), methComp);
			objectsMap.put(meth.getObjectID(), null);
		}
		methSel.setCorrespondentNode(rightMethSel);
		rightMethSel.setCorrespondentNode(methSel);
	
		methods.addChild(methSel);
		rightMethods.addChild(rightMethSel);
	}
	
	/**
	 * Adds drop entries for target methods not among objectsMap's values. It must run after every
	 * addMethod call for the type.
	 */
	private void addDeletedMethods(FilteredSelection methods, StructuredType rightSt, FilteredSelection rightMethods) {
		Method[] methodsArr = rightSt.getMethods();
	    for (int i = 0; i < methodsArr.length; i++) {
	        Method rightMeth = methodsArr[i];
			if (objectsMap.containsValue(rightMeth)) {
				continue;
			}
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
			this.deletedMappings.add(selDrop);
			selDrop.setSelected(false);
			selDrop.setElementDescriptor(Method.class);
			FilteredSelection rightSel = new FilteredSelection(rightMeth);
			rightSel.setElementDescriptor(Method.class);
			MethodComparator mcomp = new MethodComparator(null, rightMeth);
			comparatorsMap.put(mcomp.getID(), mcomp);
			rightSel.setPropertiesComparator(mcomp);
			selDrop.setPropertiesComparator(mcomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			methods.addChild(selDrop);
			rightMethods.addChild(rightSel);
	    }
	}	
	
	/**
	 * Matches a collection type with the static matcher and adds a node pair, following the same
	 * pattern as addDistinctType.
	 */
	private void addCollectionType(CollectionType coll, FilteredSelection collTypes, FilteredSelection rightCollTypes) {
		FilteredSelection collSel = new FilteredSelection(coll);
		FilteredSelection rightCollSel = null;
		CollectionTypeComparator ctComp = null; 
		CollectionType rightCT = (CollectionType) getCorrespondingObject(getTargetDataTypesDesign().getCollectionTypeSet(), coll);
		if (rightCT != null) {
			rightCollSel = new FilteredSelection(rightCT);
			ctComp = new CollectionTypeComparator(coll, rightCT);
			collSel.setPropertiesComparator(ctComp);
			rightCollSel.setPropertiesComparator(ctComp);
			comparatorsMap.put(ctComp.getID(), ctComp);
			collSel.setSelected(ctComp.isModified());
			ctComp.setLeftSelectionObject(collSel);
			objectsMap.put(coll.getObjectID(), rightCT);
		}
		else {
			rightCollSel = new FilteredSelection(CompareCWDDesigns.NEW_COLLECTION_TYPE);
			collSel.setStatus(STATE_NEW);
			rightCollSel.setStatus(STATE_NEW);
			rightCollSel.setElementDescriptor(CollectionType.class);
			objectsMap.put(coll.getObjectID(), null);
			ctComp = new CollectionTypeComparator(coll, rightCT);
			collSel.setPropertiesComparator(ctComp);
			rightCollSel.setPropertiesComparator(ctComp);
			comparatorsMap.put(ctComp.getID(), ctComp);
			collSel.setSelected(true);
			newMappings.add(collSel);
		}
			
		rightCollSel.setCorrespondentNode(collSel);
		collSel.setCorrespondentNode(rightCollSel);
		collTypes.addChild(collSel);
	    rightCollTypes.addChild(rightCollSel);
	}
	

	/**
	 * Adds drop entries for target collection types not among objectsMap's values.
	 */
	private void addDeletedCollectionTypes(FilteredSelection collTypes, FilteredSelection rightCollTypes) {
		Iterator iter = getTargetDataTypesDesign().getCollectionTypeSet().iterator();
		while(iter.hasNext()) {
			CollectionType rightColl = (CollectionType)iter.next();
			if (objectsMap.containsValue(rightColl)) {
				continue;
			}
			FilteredSelection selDrop = new FilteredSelection(TO_DROP);
	    	deletedMappings.add(selDrop);
	    	selDrop.setSelected(false);
			FilteredSelection rightSel = new FilteredSelection(rightColl);
			selDrop.setElementDescriptor(CollectionType.class);
			CollectionTypeComparator ctcomp = new CollectionTypeComparator(null, rightColl);
			comparatorsMap.put(ctcomp.getID(), ctcomp);
			rightSel.setPropertiesComparator(ctcomp);
			selDrop.setPropertiesComparator(ctcomp);
			selDrop.setStatus(STATE_DELETED);
			rightSel.setStatus(STATE_DELETED);
			rightSel.setCorrespondentNode(selDrop);
			selDrop.setCorrespondentNode(rightSel);
			collTypes.addChild(selDrop);
			rightCollTypes.addChild(rightSel);
		}
	}
	
	/**
	 * Set once in the constructor and may be null; addDataTypes runs only when both data-types
	 * designs are present.
	 */
	private DataTypesDesign getTargetDataTypesDesign() {
		return targetDTD;
	}
	
	private DataTypesDesign getSourceDataTypesDesign() {
		return sourceDTD;
	}
	
	// the object on the generating side decides; missing objects count as generated
	private boolean isGenerateInDDL(ModelIDObject source, ModelIDObject target) {
		// For example, addDeletedTables passes a null source and the target proxy, so the target's
		// flag decides. A new source table passes a null target, so it is treated as generated.
		if (swapTarget) {
			if (source != null) {
				return source.isMarkedGenerate();
			}
		}
		else {
			if (target != null) {
				return target.isMarkedGenerate();
			}
		}
		
		return true;
	}
}
