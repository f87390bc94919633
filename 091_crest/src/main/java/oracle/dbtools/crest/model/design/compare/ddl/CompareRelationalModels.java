/*
 * Builds two parallel selection trees for comparing a source design with a target design before
 * DDL is generated: this root holds the source side and rightRoot the target side. The
 * DesignHandler constructor creates heading nodes for relational models, tables, views, columns,
 * indexes, keys, foreign keys and user data types. For each source object it finds a target
 * counterpart by name or structure and links the two nodes through correspondentNode and a
 * comparator. objectsMap records source ID to target object, or null, and later steps read it to
 * pair dependent objects and to list never-matched target objects as drops.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.ColumnComparator;
import oracle.dbtools.crest.model.design.compare.EmptyPropertiesComparator;
import oracle.dbtools.crest.model.design.compare.FKComparator;
import oracle.dbtools.crest.model.design.compare.IndexComparator;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableViewComparator;
import oracle.dbtools.crest.model.design.compare.cwddesign.DesignHandler;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.Method;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.logical.Attribute;
import oracle.dbtools.crest.model.design.logical.Entity;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.util.compare.CompareMapping;
import oracle.dbtools.crest.util.compare.CompareMappingObject;

/**
 * A node of either comparison tree. Only the instance made by the DesignHandler constructor acts
 * as the root, and every building method runs on it. Its comparatorsMap, objectsMap,
 * deletedMappings and scratch index lists therefore collect state for the whole comparison, while
 * child nodes leave theirs empty or null.
 */
public class CompareRelationalModels extends ModelIdObjectSelection {

	/**
	 * Display labels for target-side placeholder nodes that stand in for a source attribute, type
	 * or method with no counterpart in the target design; the table, column, index, view, relation
	 * and TO_DROP labels used below are inherited.
	 */
	private static final String NEW_ATTRIBUTE = Messages.getString("CompareRelationalModels.NewAttribute");
	private static final String NEW_DISTINCT_TYPE = Messages.getString("CompareRelationalModels.NewDistinctType");
	private static final String NEW_STRUCTURE_TYPE = Messages.getString("CompareRelationalModels.NewStructureType");
	private static final String NEW_METHOD = Messages.getString("CompareRelationalModels.NewMethod");
	private static final String NEW_COLLECTION_TYPE = Messages.getString("CompareRelationalModels.NewCollectionType");

	/**
	 * Comparator for this node and its correspondent, usually the same instance on both sides;
	 * heading nodes get an EmptyPropertiesComparator, and isModified reads from it.
	 */
	private PropertiesComparator propertiesComparator;

    /**
     * The node at the same place in the other tree; every building method links a pair in both
     * directions.
     */
    private CompareRelationalModels correspondentNode;

    /**
     * Swing component refreshed by setSelected when this node's selection actually changes;
     * nothing is refreshed while it is null.
     */
    private JComponent dependentComponent;
    
    /**
     * Set from the comparator for matched columns, indexes, attributes and methods, so matched
     * objects the comparator finds unchanged become non-editable.
     */
    private boolean editable = true; 
    
    /* mapping between comparator id 
     * and corresponding comparator */ 
    private Map comparatorsMap = new TreeMap();
    
    /* the list contains the selection objects 
     * for which SOURCE object is unknown - 
     * these objects are marked to be dropped */
    private List deletedMappings = new ArrayList();
    
    /**
     * Supplies the source and target designs, the mapping between compared relational models and
     * the list of new relational models; only the root sets it.
     */
    private DesignHandler designHandler;
    
    /* the map of compared objects that maps a object from source
     * to corresponding object from target */
	private Map objectsMap;

	/**
	 * Root of the target-side tree; target counterparts are attached beneath it in step with the
	 * source nodes under this root.
	 */
	private CompareRelationalModels rightRoot;

	/**
	 * Target-side column nodes whose ColumnComparator reports a changed data type, collected by
	 * addColumn across every compared table.
	 */
	private List columnsWithChangedDataType = new ArrayList();
	/**
	 * Scratch lists refilled by initIndexes for each table in turn: pkInd gets primary and unique
	 * keys, indexes gets the other non-FK keys, and the contents are only valid until the next
	 * table is processed.
	 */
	private List pkInd = new ArrayList();
	private List fkInd = new ArrayList();
	private List indexes = new ArrayList();

    public CompareRelationalModels(String str) {
        super(str);
    }
    
    /**
     * Wraps a source or target model object; applySelectionTo later copies this node's selection
     * into that object's merge flag.
     */
    public CompareRelationalModels(ModelIDObject dobject) {
        super(dobject);
    }
    
    /**
     * Builds the whole comparison. It names this root after the source, creates and links the
     * target root, and gives both roots empty comparators before initSourceDesign fills the trees.
     * objectsMap is created only here, so nodes made by the other constructors keep it null.
     */
    public CompareRelationalModels(DesignHandler designHandler) {
        super(designHandler.getSourceName());
        objectsMap = new TreeMap();
        this.designHandler = designHandler;
        rightRoot = new CompareRelationalModels(designHandler.getTargetName());
        setCorrespondentNode(rightRoot);
        rightRoot.setCorrespondentNode(this);
        
		/* for root nodes set empty comparators */
		setEmptyComparator(this);
		setEmptyComparator(rightRoot);
		
        // Must run after objectsMap and rightRoot exist, since every add method writes into both.
        initSourceDesign();
    }
    
    /**
     * Keeps NEW and DELETED sticky: a MODIFIED request is ignored for such nodes, so
     * resetModifiedStatus cannot turn a new or dropped object into a merely modified one. Any
     * other status is stored as given.
     */
    public void setStatus(int status){
    	if(status == STATE_MODIFIED){
    		if(this.status!=STATE_NEW && this.status!=STATE_DELETED)
    			this.status = status;
    	}else{
    		this.status = status;
    	}
    }

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

    /**
     * @return Returns the correspondentNode.
     */
    public CompareRelationalModels getCorrespondentNode() {
        return correspondentNode;
    }
    
    
    /**
     * Exposes the paired node through the base type, so code that only knows
     * ModelIdObjectSelection can reach the other side.
     */
    public ModelIdObjectSelection getCorrespondentObjectSelection(){
    	return getCorrespondentNode();
    }

    /**
     * @param correspondentNode The correspondentNode to set.
     */
    public void setCorrespondentNode(CompareRelationalModels correspondentNode) {
        this.correspondentNode = correspondentNode;
    }
    
    /**
     * @return Returns the propertiesComparator.
     */
    public PropertiesComparator getPropertiesComparator() {
        return propertiesComparator;
    }
    
    /**
     * @param propertiesComparator The propertiesComparator to set.
     */
    public void setPropertiesComparator(
                    PropertiesComparator propertiesComparator) {
        this.propertiesComparator = propertiesComparator;
    }
    
    /**
     * Heading nodes get a comparator that holds no objects, so any code reading a node's
     * comparator finds one on every heading.
     */
    private void setEmptyComparator(CompareRelationalModels node){
    	node.setPropertiesComparator(new EmptyPropertiesComparator(null, null));
    }
    
    /**
     * Fills both trees top-down, relational models first and user data types second. Within each
     * group, all source objects are added before the deleted-object pass. That pass treats any
     * target object not yet a value in objectsMap as dropped, so reversing the order would list
     * matched objects as drops.
     */
    private void initSourceDesign(){
    	
    	// Both sides' headings carry the same label and are linked to each other before any
    	// children are attached.
    	DDLFilteredSelection sourceRelModels 
    		= new DDLFilteredSelection(Messages.getString("CompareRelationalModels.RelationalModels"));
    	DDLFilteredSelection targetRelModels 
    		= new DDLFilteredSelection(Messages.getString("CompareRelationalModels.RelationalModels"));
        sourceRelModels.setCorrespondentNode(targetRelModels);
        targetRelModels.setCorrespondentNode(sourceRelModels);
        setEmptyComparator(sourceRelModels);
        setEmptyComparator(targetRelModels);
        
        addChild(sourceRelModels);
        rightRoot.addChild(targetRelModels);

        // process compared relational models
        Iterator it = designHandler.getSourceRelationalModels().iterator();
        // Each source model ID is paired with the target model ID the handler maps it to; if
        // either design cannot be found by ID, that model appears in neither tree.
        while(it.hasNext()){
        	String sourceDesID = (String)it.next();
        	
        	String targetDesID = designHandler.getTargetRelationalModelID(sourceDesID);
        	
        	RelationalDesign sourceDes = (RelationalDesign) designHandler.getSourceDesign()
        								.getRelationalDesigns().getById(sourceDesID);
        	RelationalDesign targetDes = (RelationalDesign) designHandler.getTargetDesign()
        								.getRelationalDesigns().getById(targetDesID);
        	if(sourceDes!=null && targetDes != null){
        		constructRelationalModels(sourceRelModels, targetRelModels, sourceDes, targetDes);
        	}
        }
        
        // process new relational models
        it = designHandler.getNewRelationals().iterator();
        
        // Models the handler lists as new are matched to a target model by name, and one with no
        // same-named target model is skipped.
        while(it.hasNext()){
        	RelationalDesign sourceDes = (RelationalDesign)it.next();
        	RelationalDesign targetDes = (RelationalDesign) designHandler.getTargetDesign()
        										.getRelationalDesigns().getByName(sourceDes.getName());
        	if(targetDes != null){
        		constructRelationalModels(sourceRelModels, targetRelModels, sourceDes, targetDes);
        	}
        }

        // handling dataTypes
        DDLFilteredSelection sDTModel = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.DataTypesModel"));
        DDLFilteredSelection tDTModel = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.DataTypesModel"));
        sDTModel.setCorrespondentNode(tDTModel);
        tDTModel.setCorrespondentNode(sDTModel);
        setEmptyComparator(sDTModel);
        setEmptyComparator(tDTModel);
        
        // The data type section mirrors the relational one: one heading per side, with distinct,
        // structured and collection type groups added beneath it next.
        addChild(sDTModel);
        rightRoot.addChild(tDTModel);

        DDLFilteredSelection sDistType = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.DistinctTypes"));
        DDLFilteredSelection tDistType = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.DistinctTypes"));
        sDistType.setCorrespondentNode(tDistType);
        tDistType.setCorrespondentNode(sDistType);
        setEmptyComparator(sDistType);
        setEmptyComparator(tDistType);

        sDTModel.addChild(sDistType);
        tDTModel.addChild(tDistType); 
        // These target-side type headings start unselected, as do the target headings for tables,
        // views, columns, keys, attributes and methods built later.
        tDistType.setSelected(false);
        
        DDLFilteredSelection sStrType = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.StructureTypes"));
        DDLFilteredSelection tStrType = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.StructureTypes"));
        sStrType.setCorrespondentNode(tStrType);
        tStrType.setCorrespondentNode(sStrType);
        setEmptyComparator(sStrType);
        setEmptyComparator(tStrType);

        sDTModel.addChild(sStrType);
        tDTModel.addChild(tStrType); 
        tStrType.setSelected(false);

        DDLFilteredSelection sCollType = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.CollectionTypes"));
        DDLFilteredSelection tCollType = new DDLFilteredSelection(Messages.getString("CompareRelationalModels.CollectionTypes"));
        sCollType.setCorrespondentNode(tCollType);
        tCollType.setCorrespondentNode(sCollType);
        setEmptyComparator(sCollType);
        setEmptyComparator(tCollType);

        sDTModel.addChild(sCollType);
        tDTModel.addChild(tCollType); 
        tCollType.setSelected(false);

        // process source distinct types
        it = designHandler.getSourceDataTypesDesign().getDistinctTypeSet().iterator();
        // Every source distinct type is added before addDeletedDistinctTypes runs, so that pass
        // sees each matched target type as a value in objectsMap.
        while(it.hasNext()){
        	DistinctType distType = (DistinctType)it.next();
        	addDistinctType(distType, sDistType, tDistType);
        }
        
        // process deleted distinct types
        addDeletedDistinctTypes(sDistType, tDistType);

        // process source structured types - exclude SDO_GEOMETRY and XMLTYPE
        it = designHandler.getSourceDataTypesDesign().getStructuredTypeSet().iterator();
        while(it.hasNext()){
        	StructuredType strType = (StructuredType)it.next();
			// SDO_GEOMETRY and XMLTYPE, compared case-insensitively, are left out here and in
			// addDeletedStructuredTypes, so they are listed neither as new nor as dropped.
			if(!strType.getName().equalsIgnoreCase("SDO_GEOMETRY") 
					&& !strType.getName().equalsIgnoreCase("XMLTYPE")){
	        	addStructuredType(strType, sStrType, tStrType);
			}
        }
        
        // process deleted structure types
        addDeletedStructuredTypes(sStrType, tStrType);

        // process source collection types
        it = designHandler.getSourceDataTypesDesign().getCollectionTypeSet().iterator();
        while(it.hasNext()){
        	CollectionType collType = (CollectionType)it.next();
        	addCollectionType(collType, sCollType, tCollType);
        }
        
        // process deleted collection types
        addDeletedCollectionTypes(sCollType, tCollType);
    }
    
    /**
     * Adds one pair of model nodes under the given headings, each with a Tables and a Views group,
     * then fills them. Tables are processed before views, and each group's deleted pass follows
     * its additions. objectsMap is shared by all models, so a target object matched under an
     * earlier model also counts as matched here.
     */
    private void constructRelationalModels(DDLFilteredSelection sSelection, DDLFilteredSelection tSelection, 
			RelationalDesign sourceDesign, RelationalDesign targetDesign){
    	
        DDLFilteredSelection sourceRelModel = new DDLFilteredSelection(sourceDesign.getName());
        DDLFilteredSelection targetRelModel = new DDLFilteredSelection(targetDesign.getName());
        sourceRelModel.setCorrespondentNode(targetRelModel);
        targetRelModel.setCorrespondentNode(sourceRelModel);
        setEmptyComparator(sourceRelModel);
        setEmptyComparator(targetRelModel);

        sSelection.addChild(sourceRelModel);
        tSelection.addChild(targetRelModel);
        /* List of Tables to be modified */

        DDLFilteredSelection allSourceTables
		= new DDLFilteredSelection(Messages.getString("CompareRelationalModels.Tables"));

		DDLFilteredSelection allTargetTables
		= new DDLFilteredSelection(Messages.getString("CompareRelationalModels.Tables"));

		allSourceTables.setCorrespondentNode(allTargetTables);
		allTargetTables.setCorrespondentNode(allSourceTables);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(allTargetTables);
		setEmptyComparator(allSourceTables);

		/* Initially, the tables are unselected, the user should select them */
		allTargetTables.setSelected(false);

		sourceRelModel.addChild(allSourceTables);
		targetRelModel.addChild(allTargetTables);

		/* List of table views to be modified */

		DDLFilteredSelection allSourceTabView
		= new DDLFilteredSelection(Messages.getString("CompareRelationalModels.Views"));

		DDLFilteredSelection allTargetTabView
		= new DDLFilteredSelection(Messages.getString("CompareRelationalModels.Views"));

		allSourceTabView.setCorrespondentNode(allTargetTabView);
		allTargetTabView.setCorrespondentNode(allSourceTabView);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(allTargetTabView);
		setEmptyComparator(allSourceTabView);

		/* Initially, the table views are unselected, the user should select them */
		allTargetTabView.setSelected(false);

		sourceRelModel.addChild(allSourceTabView);
		targetRelModel.addChild(allTargetTabView);

		
		// process tables
		Iterator iter;
		
		// With Oracle storage, tables come from the storage design's table proxies in proxy-set
		// order rather than from the relational table set; addDeletedTables applies the same rule
		// to the target design.
		if(sourceDesign.getStorageDesign() instanceof StorageDesignOracle)
			iter = getTables((StorageDesignOracle)sourceDesign.getStorageDesign()).iterator();			
		else
			iter = sourceDesign.getTableSet().iterator();
		
		while (iter.hasNext()) {
			Table sourceTable = (Table)iter.next();
			addTable(sourceTable, allSourceTables, allTargetTables, sourceDesign, targetDesign);
		}
		
		// process deleted tables
		addDeletedTables(allSourceTables, allTargetTables, targetDesign);
		
		// process table views
		iter = sourceDesign.getTableViewSet().iterator();
		while (iter.hasNext()) {
			TableView sourceTableView = (TableView)iter.next();
			addTableView(sourceTableView, allSourceTabView, allTargetTabView, sourceDesign, targetDesign);
		}
		
		// process deleted table views
		addDeletedTableViews(allSourceTabView, allTargetTabView, targetDesign);
    }
    
	/**
	 * Pairs one source view with the same-named target view. A match gets a TableViewComparator
	 * over both views and their storage proxies, is selected only if that reports a change, and is
	 * recorded in objectsMap. With no match, the view gets a NEW_VIEW placeholder and is selected,
	 * both nodes are marked NEW, and its ID maps to null.
	 */
	private void addTableView(TableView sourceTableView, CompareRelationalModels allSourceTableView, 
			CompareRelationalModels allTargetTableView, RelationalDesign sourceDesign, RelationalDesign targetDesign) {
		
		/* source view selection object */
		CompareRelationalModels sTableView = new CompareRelationalModels(sourceTableView);
		
		// Storage proxy looked up by the view's object ID and handed to the comparator for both
		// the matched and the new case.
		TableViewProxy sViewProxy = (TableViewProxy)sourceDesign.getStorageDesign()
									.getTableViewProxySet().getProxy(sourceTableView.getObjectID());

		/* target view selection object */
		CompareRelationalModels tTableView = null;
		
		/* view from target design corresponding to current source view*/
		TableView targetTableView = (TableView)getCorrespondingObject(
				targetDesign.getTableViewSet(), sourceTableView);
		
		if (targetTableView != null) {
			tTableView = new CompareRelationalModels(targetTableView);
			TableViewProxy tViewProxy = (TableViewProxy)targetDesign.getStorageDesign()
										.getTableViewProxySet().getProxy(targetTableView.getObjectID());

			/* comparisson between current source objects and corresponding object in second design */
			TableViewComparator comp = new TableViewComparator(sourceTableView, 
							 targetTableView, sViewProxy, tViewProxy);
			sTableView.setPropertiesComparator(comp);
			tTableView.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);

			sTableView.setSelected(comp.isModified());
			
			objectsMap.put(sourceTableView.getObjectID(), targetTableView);
		}else{
			sTableView.setSelected(true);
			
			/* a view from the set of compared objects doesn't have any view 
			 * in target design corresponding to it*/
			
			tTableView = new CompareRelationalModels(NEW_VIEW);
			
			TableViewComparator comp = new TableViewComparator(sourceTableView,
				targetTableView, sViewProxy, null);
			sTableView.setPropertiesComparator(comp);
			tTableView.setPropertiesComparator(comp);
			tTableView.setElementDescriptor(TableView.class);
			comparatorsMap.put(comp.getID(), comp);
			// The null entry records that this source view was seen without a counterpart; only
			// non-null values count when drop passes look for matched target objects.
			objectsMap.put(sourceTableView.getObjectID(), null);
			
			sTableView.setStatus(ModelIdObjectSelection.STATE_NEW);
			tTableView.setStatus(ModelIdObjectSelection.STATE_NEW);
		}
		
		// Linked both ways before being attached, so either side can reach the other from then on.
		tTableView.setCorrespondentNode(sTableView);
		sTableView.setCorrespondentNode(tTableView);
		
		allSourceTableView.addChild(sTableView);
		allTargetTableView.addChild(tTableView);
	}

	/**
	 * Runs after every source table of this model is added: any target table not a value in
	 * objectsMap has no source counterpart and is listed as a drop. The TO_DROP placeholder goes
	 * under the source heading and the node wrapping the target table under the target heading.
	 * The placeholder is recorded in deletedMappings and starts unselected, so drops are opt-in.
	 */
	private void addDeletedTables(CompareRelationalModels allSourceTables, 
			CompareRelationalModels allTargetTables, RelationalDesign targetDesign) {
		Iterator it;
		if(targetDesign.getStorageDesign() instanceof StorageDesignOracle)
			it = getTables((StorageDesignOracle)targetDesign.getStorageDesign()).iterator();
		else
			it = targetDesign.getTableSet().iterator();
		while (it.hasNext()) {
			Table targetTable = (Table) it.next();
			// containsValue scans all values of objectsMap, so this pass costs one full scan per
			// target table.
			if(!objectsMap.containsValue(targetTable) ){
				/* target table selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels tTableSel = new CompareRelationalModels(TO_DROP);
				deletedMappings.add(tTableSel);
				tTableSel.setSelected(false);

				
				/* source table selection object */
				CompareRelationalModels sTableSel = new CompareRelationalModels(targetTable);
				
				tTableSel.setElementDescriptor(Table.class);
				
				TableProxy tTableProxy = (TableProxy)targetDesign.getStorageDesign()
				.getTableProxySet().getProxy(targetTable.getObjectID());

				// The comparator holds only the target table and its proxy; both nodes share it
				// and both are marked DELETED.
				DDLTableComparator comp = new DDLTableComparator(null, targetTable, 
						null, tTableProxy);
				comparatorsMap.put(comp.getID(), comp);
			
				tTableSel.setPropertiesComparator(comp);
				sTableSel.setPropertiesComparator(comp);
				
				tTableSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				sTableSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				sTableSel.setCorrespondentNode(tTableSel);
				tTableSel.setCorrespondentNode(sTableSel);
				
				allSourceTables.addChild(tTableSel);
				allTargetTables.addChild(sTableSel);
			}
		}
	}

	/**
	 * Collects the table behind each Oracle table proxy, in the proxy set's iteration order.
	 */
	private List getTables(StorageDesignOracle storageDesign) {
		List list = new ArrayList();
		Iterator it = storageDesign.getTableProxySet().iterator();
		while (it.hasNext()) {
			TableProxyOracle proxy = (TableProxyOracle) it.next();
			list.add(proxy.getObject());
		}
		return list;
	}

	/**
	 * Pairs one source table with the same-named table of the target design and then builds its
	 * detail groups. A matched table is selected only when its DDLTableComparator reports a
	 * change, and the source node is handed to that comparator. An unmatched table gets a
	 * NEW_TABLE placeholder and is selected, both nodes are marked NEW, and its ID maps to null.
	 */
	private void addTable(Table sourceTable, CompareRelationalModels allSourceTables, 
			CompareRelationalModels allTargetTables, RelationalDesign sourceDesign, RelationalDesign targetDesign) {
		
		/* source table selection object */
		CompareRelationalModels sTableSel = new CompareRelationalModels(sourceTable);
		/* target table selection object */
		CompareRelationalModels tTableSel = null;
		
		// The source proxy is fetched by object ID for matched and new tables alike and passed to
		// the comparator; a target proxy is fetched only when a target table exists.
		TableProxy sTableProxy = (TableProxy)sourceDesign.getStorageDesign()
									.getTableProxySet().getProxy(sourceTable.getObjectID());
		

		
		/* table from target design corresponding to current source table*/
		Table targetTable = (Table)getCorrespondingObject(
				targetDesign.getTableSet(), sourceTable);

		if (targetTable != null) {
			tTableSel = new CompareRelationalModels(targetTable);
			
			TableProxy tTableProxy = (TableProxy)targetDesign.getStorageDesign()
			.getTableProxySet().getProxy(targetTable.getObjectID());

			/* comparisson between current source objects and corresponding object in second design */
			DDLTableComparator comp = new DDLTableComparator(sourceTable, 
					 targetTable, sTableProxy, tTableProxy);
			sTableSel.setPropertiesComparator(comp);
			tTableSel.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);
			
			sTableSel.setSelected(comp.isModified());
			comp.setLeftSelectionObject(sTableSel);
			// Recorded here so addDeletedTables, which runs after all source tables, does not list
			// this target table as a drop.
			objectsMap.put(sourceTable.getObjectID(), targetTable);
		}else{
			/* a table from the set of compared objects doesn't have any table 
			 * in target design corresponding to it*/
			tTableSel = new CompareRelationalModels(NEW_TABLE);
			
			sTableSel.setStatus(ModelIdObjectSelection.STATE_NEW);
			tTableSel.setStatus(ModelIdObjectSelection.STATE_NEW);
			
			tTableSel.setElementDescriptor(Table.class);
			objectsMap.put(sourceTable.getObjectID(), null);
			
			DDLTableComparator comp = new DDLTableComparator(sourceTable,
				targetTable, sTableProxy, null);
			sTableSel.setPropertiesComparator(comp);
			tTableSel.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);
			sTableSel.setSelected(true);
		}
		
		tTableSel.setCorrespondentNode(sTableSel);
		sTableSel.setCorrespondentNode(tTableSel);
		
		// Details are built before the table nodes are attached. With targetTable null, every
		// column and index becomes new, while foreign keys are still looked up by name across the
		// whole target design.
		addTableDetails(sourceTable, sTableSel, targetTable, tTableSel, sourceDesign, targetDesign);

		allSourceTables.addChild(sTableSel);
		allTargetTables.addChild(tTableSel);
	}

	/**
	 * Adds Columns, Indexes, PK/UK and Foreign Keys groups under one table pair. Columns come
	 * first because the index and foreign-key steps read column mappings from objectsMap, for
	 * structural index matching and for comparing FK column lists.
	 */
	private void addTableDetails(Table sourceTable, CompareRelationalModels sourceTables,
			Table targetTable, CompareRelationalModels targetTables, RelationalDesign sourceDesign, RelationalDesign targetDesign) {
		
		//columns
		
		
		CompareRelationalModels sColumnSel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Columns"));
		CompareRelationalModels tColumnSel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Columns"));
		sColumnSel.setCorrespondentNode(tColumnSel);
		tColumnSel.setCorrespondentNode(sColumnSel);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(sColumnSel);
		setEmptyComparator(tColumnSel);

		/* Initially, the columns are unselected, the user should select them */
		tColumnSel.setSelected(false);

		Iterator it = sourceTable.getElementsCollection().iterator();
		while (it.hasNext()) {
			Column sourceColumn = (Column)it.next();
			addColumn(sourceColumn, targetTable, sColumnSel, tColumnSel, sourceDesign, targetDesign);
		}

		// Deleted columns and nested-column mappings are only sought when the table has a target
		// counterpart.
		if(targetTable != null){
			addDeletedColumns(sColumnSel, targetTable, tColumnSel);
			
			List targetNestedElements = targetTable.getNestedElements();
			// Nested source columns are mapped to target nested columns that share a mapped parent
			// and a mapped struct attribute; a nested column with no such match gets no entry at
			// all, not a null one.
			if (targetNestedElements.size() > 0) {
				it = sourceTable.getNestedElements().iterator();
				while (it.hasNext()) {
					ContainedObject sourceNestedColumn = (ContainedObject) it.next();
					ContainedObject targetNestedColumn =
							getCorrespondingNestedColumn(targetNestedElements, sourceNestedColumn);
					if (targetNestedColumn != null) {
						objectsMap.put(sourceNestedColumn.getObjectID(), targetNestedColumn);
					}
				}
			}
		}

		// The next step casts the source table node's comparator, which relies on addTable having
		// given it a DDLTableComparator; presetColumnsOrder runs only once the column group is
		// attached.
		sourceTables.addChild(sColumnSel);
		targetTables.addChild(tColumnSel);
		
		((DDLTableComparator)sourceTables.getPropertiesComparator()).presetColumnsOrder();
		
		// indices
		
		initIndexes(sourceTable);
		
		// indexes
		CompareRelationalModels allSourcePlainSel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Indexes"));
		CompareRelationalModels allTargetPlainSel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Indexes"));
		allSourcePlainSel.setCorrespondentNode(allTargetPlainSel);
		allTargetPlainSel.setCorrespondentNode(allSourcePlainSel);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(allSourcePlainSel);
		setEmptyComparator(allTargetPlainSel);

		/* Initially, the plain indexes are unselected, the user should select them */
		allTargetPlainSel.setSelected(false);
		
		// The plain-index loop reads the indexes list that initIndexes has just refilled for this
		// table; pkInd feeds the PK/UK group below.
		it = indexes.iterator();
		while(it.hasNext()){
			Index sourceIndex = (Index)it.next();
			addIndex(sourceIndex, targetTable, allSourcePlainSel, allTargetPlainSel);
		}

		// The boolean picks which kind of target key counts as dropped in this group: false here
		// for plain indexes, true below for primary and unique keys.
		if (targetTable != null) {
			addDeletedIndexes(targetTable, allSourcePlainSel, allTargetPlainSel, false);
		}

		sourceTables.addChild(allSourcePlainSel);
		targetTables.addChild(allTargetPlainSel);
		
		CompareRelationalModels allSourceIndSel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.PKAndUKConstraints"));
		CompareRelationalModels allTargetIndSel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.PKAndUKConstraints"));
		allSourceIndSel.setCorrespondentNode(allTargetIndSel);
		allTargetIndSel.setCorrespondentNode(allSourceIndSel);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(allSourceIndSel);
		setEmptyComparator(allTargetIndSel);

		/* Initially, the indices are unselected, the user should select them */
		allTargetIndSel.setSelected(false);
		
		it = pkInd.iterator();
		while(it.hasNext()){
			Index sourceIndex = (Index)it.next();
			addIndex(sourceIndex, targetTable, allSourceIndSel, allTargetIndSel);
		}

		if (targetTable != null) {
			addDeletedIndexes(targetTable, allSourceIndSel, allTargetIndSel, true);
		}

		sourceTables.addChild(allSourceIndSel);
		targetTables.addChild(allTargetIndSel);
		
		
		// fk associations
		CompareRelationalModels allSourceFKsel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.ForeignKeys")); 
		CompareRelationalModels allTargetFKsel = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.ForeignKeys"));
		allSourceFKsel.setCorrespondentNode(allTargetFKsel);
		allTargetFKsel.setCorrespondentNode(allSourceFKsel);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(allSourceFKsel);
		setEmptyComparator(allTargetFKsel);

		/* Initially, the fks are unselected, the user should select them */
		allTargetFKsel.setSelected(false);
		
		// Foreign keys come from the source table's FK associations, and unlike columns and
		// indexes, each one is looked up by name across the whole target design rather than inside
		// targetTable.
		List sourcefkIndexes = Arrays.asList(sourceTable.getFKAssociations());
		
		it = sourcefkIndexes.iterator();
		while(it.hasNext()){
			FKIndexAssociation sourcefk = (FKIndexAssociation)it.next();
			addFK(sourcefk, allSourceFKsel, allTargetFKsel, targetDesign);
		}

		// Only the FKs of a matched target table are checked for drops.
		if (targetTable != null) {
			addDeletedFKAssociation(targetTable, allSourceFKsel, allTargetFKsel);
		}

		sourceTables.addChild(allSourceFKsel);
		targetTables.addChild(allTargetFKsel);
	}

	/**
	 * The same drop pass as addDeletedTables, applied to views. Any target view not a value in
	 * objectsMap gets a TO_DROP placeholder under the source heading, recorded in deletedMappings
	 * and unselected. A DELETED node wrapping the view goes under the target heading.
	 */
	private void addDeletedTableViews(CompareRelationalModels allSourceTableViews, 
			CompareRelationalModels allTargetTableViews, RelationalDesign targetDesign) {
		Iterator it = targetDesign.getTableViewSet().iterator();
		while (it.hasNext()) {
			TableView targetTableView = (TableView) it.next();
			if(!objectsMap.containsValue(targetTableView) ){
				/* target table view selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels tTableView = new CompareRelationalModels(TO_DROP);
				deletedMappings.add(tTableView);
				tTableView.setSelected(false);

				
				/* source table view selection object */
				CompareRelationalModels sTableView = new CompareRelationalModels(targetTableView);
				
				tTableView.setElementDescriptor(TableView.class);
				
				TableViewProxy tViewProxy = (TableViewProxy)targetDesign.getStorageDesign()
				.getProxy(targetTableView.getObjectID());

				TableViewComparator comp = new TableViewComparator(null, targetTableView, 
						null, tViewProxy);
				comparatorsMap.put(comp.getID(), comp);
			
				tTableView.setPropertiesComparator(comp);
				sTableView.setPropertiesComparator(comp);
				
				tTableView.setStatus(ModelIdObjectSelection.STATE_DELETED);
				sTableView.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				sTableView.setCorrespondentNode(tTableView);
				tTableView.setCorrespondentNode(sTableView);
				
				allSourceTableViews.addChild(tTableView);
				allTargetTableViews.addChild(sTableView);
			}
		}
	}

	/**
	 * Lists each FK of a matched target table that is not a value in objectsMap as a drop. Unlike
	 * the other drop passes, only the node wrapping the target FK holds the FKComparator, while
	 * the TO_DROP placeholder gets an empty comparator. The target node is renamed to the same
	 * name (table : remote table ) form used by addFK.
	 */
	private void addDeletedFKAssociation(Table targetTable, 
			CompareRelationalModels allSourceFKsel, CompareRelationalModels allTargetFKsel) {
		
		Iterator it = Arrays.asList(targetTable.getFKAssociations()).iterator();
		while (it.hasNext()) {
			FKIndexAssociation targetfk = (FKIndexAssociation) it.next();
			if(!objectsMap.containsValue(targetfk)){
				String tfkname = targetfk.getName() + " (" 
					+ targetfk.getContainerWithKeyObject().getName() + " : " 
					+ targetfk.getRemoteTable().getName() + " )";

				CompareRelationalModels sfksel = new CompareRelationalModels(TO_DROP);
				deletedMappings.add(sfksel);
				sfksel.setSelected(false);
				
				CompareRelationalModels tfksel = new CompareRelationalModels(targetfk);
				tfksel.setElementDescriptor(FKIndexAssociation.class);
				sfksel.setElementDescriptor(FKIndexAssociation.class);				
				setEmptyComparator(sfksel);
				FKComparator comp = new FKComparator(null, targetfk, false, false, objectsMap);
				
				comparatorsMap.put(comp.getID(), comp);
				
				tfksel.setPropertiesComparator(comp);
				tfksel.setName(tfkname);
				sfksel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				tfksel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				tfksel.setCorrespondentNode(sfksel);
				sfksel.setCorrespondentNode(tfksel);

				allSourceFKsel.addChild(sfksel);
				allTargetFKsel.addChild(tfksel);

			}
		}
	}
	
	/**
	 * Name lookup identical to the two-argument overload; the boolean argument is not read.
	 */
	public DesignObject getCorrespondingObject(DesignObjectSet set,
			DesignObject object, boolean getByLongName) {
		return set.getByName(object.getName());
	}

	/**
	 * Pairs one source FK with the target FK of the same name anywhere in the target design. The
	 * FK counts as new when no such FK exists, or when the table the target FK references has no
	 * key named like the source FK's key. Otherwise an FKComparator is told whether the remote
	 * keys and the column lists line up. New FKs are selected; matched ones only when the
	 * comparator reports a change.
	 */
	private void addFK(FKIndexAssociation sourcefk, CompareRelationalModels allSourceFKsel,
			CompareRelationalModels allTargetFKsel, RelationalDesign targetDesign) {
		
		/* source fk selection object */
		CompareRelationalModels sfksel = new CompareRelationalModels(sourcefk);
		// Display name such as FK1 (ORDERS : CUSTOMERS ), built from the FK, the table holding it
		// and the referenced table.
		String sfkname = sourcefk.getName() + " (" 
								+ sourcefk.getContainerWithKeyObject().getName() + " : " 
								+ sourcefk.getRemoteTable().getName() + " )";
		sfksel.setName(sfkname);
		sfksel.setSelected(true);
		
		/* fk from target design corresponding to current source fk */
		FKIndexAssociation targetfk = (FKIndexAssociation)getCorrespondingObject(targetDesign.getFKIndexAssociationSet(), sourcefk, true);
		
		/* target fk selection object */
		CompareRelationalModels tfksel = null;
		
		if (targetfk != null) {
			tfksel = new CompareRelationalModels(targetfk);
			Table tTable = targetfk.getRemoteTable();
			if (tTable != null) {
				KeyObject pk = null;
				// The source FK's key is looked up by name among the keys of the table the target
				// FK references.
				pk = (KeyObject)getCorrespondingObject(
				tTable.getKeySet(), sourcefk.getKeyObject());

				if (pk == null) {
					sfksel.setSelected(true);
					// The target node made above is replaced by a NEW_RELATION placeholder, so the
					// pair shows as an added relation even though a same-named target FK exists.
					tfksel = new CompareRelationalModels(NEW_RELATION);
					sfksel.setStatus(ModelIdObjectSelection.STATE_NEW);
					tfksel.setStatus(ModelIdObjectSelection.STATE_NEW);
					tfksel.setElementDescriptor(FKIndexAssociation.class);
					FKComparator comp = new FKComparator(
							sourcefk, null, false, false, objectsMap);
					sfksel.setPropertiesComparator(comp);
					tfksel.setPropertiesComparator(comp);
					comparatorsMap.put(comp.getID(), comp);
					objectsMap.put(sourcefk.getObjectID(), null);
				}
				else {
					// True only when the target FK references exactly the key found by name above,
					// compared by object ID.
					boolean matchingRemoteKey = false;
					KeyObject targetPK = targetfk.getKeyObject();
					if(targetPK != null){
						if(targetPK.getObjectID().equals(pk.getObjectID()))
							matchingRemoteKey = true;
					}
					
					Column[] sourceColumns = sourcefk.getColumns();
					Column[] targetColumns = targetfk.getColumns();
					
					// Columns match only if the counts are equal and each source column maps
					// through objectsMap to the target column at the same position. For example,
					// source (C1, C2) with C1 mapped to T1 and C2 to T2 matches target (T1, T2)
					// but not (T2, T1). It also fails if C2 was new and mapped to null.
					boolean matchingColumns = (sourceColumns.length == targetColumns.length);
					
					if(matchingColumns){
						Column mappedTargetCol;
						for(int i=0; i<sourceColumns.length; i++){
							mappedTargetCol = 
								(Column)objectsMap.get(sourceColumns[i].getObjectID());
							if(mappedTargetCol==null || 
									!mappedTargetCol.getObjectID()
									.equals(targetColumns[i].getObjectID())){
								matchingColumns = false;
								break;
							}
						}
					}
					
					FKComparator comp = new FKComparator(
							sourcefk, targetfk, matchingRemoteKey, matchingColumns, objectsMap);
					sfksel.setPropertiesComparator(comp);
					tfksel.setPropertiesComparator(comp);
					// Selection follows the comparator, so an unchanged FK pair starts unselected
					// on both sides.
					tfksel.setSelected(comp.isModified());
					sfksel.setSelected(comp.isModified());
					// The target node's name is rebuilt in the same form as the source's when both
					// tables of the target FK are known.
					Table tab1 = (Table)targetfk.getContainerWithKeyObject();
					Table tab2 = (Table)targetfk.getRemoteTable();
					if (tab1 != null && tab2 != null) {
						String rname = targetfk.getName() + " ("
								+ tab1.getName() + " : " + tab2.getName() + ")";
						tfksel.setName(rname);
					}

					comparatorsMap.put(comp.getID(), comp);
					
					sfksel.setSelected(comp.isModified());
					objectsMap.put(sourcefk.getObjectID(), targetfk);
				}
			}
		} else {
			// No same-named FK exists in the target, so the FK gets a NEW_RELATION placeholder,
			// both nodes are marked NEW and the source ID maps to null.
			sfksel.setSelected(true);
			tfksel = new CompareRelationalModels(NEW_RELATION);
			sfksel.setStatus(ModelIdObjectSelection.STATE_NEW);
			tfksel.setStatus(ModelIdObjectSelection.STATE_NEW);
			tfksel.setElementDescriptor(FKIndexAssociation.class);
			FKComparator comp = new FKComparator(
					sourcefk, null, false, false, objectsMap);

			sfksel.setPropertiesComparator(comp);
			tfksel.setPropertiesComparator(comp);
			
			comparatorsMap.put(comp.getID(), comp);
			objectsMap.put(sourcefk.getObjectID(), null);
		}
	
		tfksel.setCorrespondentNode(sfksel);
		sfksel.setCorrespondentNode(tfksel);
		
		allSourceFKsel.addChild(sfksel);
		allTargetFKsel.addChild(tfksel);
	}

	/**
	 * Lists as drops the target keys of one kind that were not matched while this group was built.
	 * With isPKorUK true only primary and unique keys qualify, with false only the others, and FK
	 * keys are skipped either way. For example, in the plain-index pass a primary key gives false
	 * == true, which is false, so it is left to the PK/UK pass.
	 */
	private void addDeletedIndexes(Table r_table, CompareRelationalModels allsIndsel, 
			CompareRelationalModels alltIndsel, boolean isPKorUK) {
		Iterator it = r_table.getKeySet().iterator();
		Index index;
		while(it.hasNext()){
			index = (Index) it.next();
			boolean isdeleted=(isPKorUK==(index.isPK()||index.isUnique()));
			if(isdeleted)
			if(!index.isFK() && isdeleted){
				// Relies on addIndex having put every matched target key of this table into
				// objectsMap before this pass.
				if(!objectsMap.containsValue(index) ){
					/* target index selection object */
					/* the object is added to the list of dropped mappings */
					CompareRelationalModels sIndSel = new CompareRelationalModels(TO_DROP);
					deletedMappings.add(sIndSel);
					sIndSel.setSelected(false);
					
					/* source index selection object */
					CompareRelationalModels tIndSel = new CompareRelationalModels(index);
	
					sIndSel.setElementDescriptor(Index.class);
					
					IndexComparator comp = null;
					
					// The comparator holds no source index; the boolean tells it whether this
					// entry belongs to the PK/UK group.
					comp = new IndexComparator(null, 
							index, objectsMap, isPKorUK, null, null);
					comparatorsMap.put(comp.getID(), comp);
				
					tIndSel.setPropertiesComparator(comp);
					sIndSel.setPropertiesComparator(comp);
					
					sIndSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
					tIndSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
					
					tIndSel.setCorrespondentNode(sIndSel);
					sIndSel.setCorrespondentNode(tIndSel);
					
					allsIndsel.addChild(sIndSel);
					alltIndsel.addChild(tIndSel);
	
				}
			}
		}
	}

	/**
	 * Pairs one source key or index with the target key of the same name, or failing that, with
	 * one checkForEqualStructure finds under another name. A match is selected and editable only
	 * when its DDLIndexComparator reports a change. With no match, including when the table itself
	 * is new, the index gets a NEW_INDEX placeholder, both nodes are marked NEW and the source ID
	 * maps to null.
	 */
	private void addIndex(Index sourceIndex, Table targetTable, 
			CompareRelationalModels allSourceIndexes, CompareRelationalModels allTargetIndexes) {
		
		/* source index selection object */
		CompareRelationalModels sIndSel = new CompareRelationalModels(sourceIndex);
		sIndSel.setSelected(true);
		
		/* target index selection object */
		CompareRelationalModels tIndSel = null;
		
		Index targetIndex = null;

		if(targetTable != null){
			targetIndex = (Index)getCorrespondingObject(
					targetTable.getKeySet(), sourceIndex );

			// The structural fallback reads column mappings, so it depends on addTableDetails
			// having added this table's columns first.
			if(targetIndex == null){
				targetIndex = checkForEqualStructure(sourceIndex, targetTable, allSourceIndexes);
			}
		
			if (targetIndex != null) {
				tIndSel = new CompareRelationalModels(targetIndex);
				DDLIndexComparator comp = new DDLIndexComparator(
					sourceIndex, targetIndex, objectsMap);
				
				sIndSel.setPropertiesComparator(comp);
				tIndSel.setPropertiesComparator(comp);
				
				comparatorsMap.put(comp.getID(), comp);
				
				sIndSel.setSelected(comp.isModified());
				sIndSel.setEditable(comp.isModified());
				comp.setLeftSelectionObject(sIndSel);
				objectsMap.put(sourceIndex.getObjectID(), targetIndex);
			}
		}

		if(targetIndex == null){
			sIndSel.setSelected(true);
			
			/* a index from the set of compared objects doesn't have any index 
			 * in target design corresponding to it*/

			tIndSel = new CompareRelationalModels(NEW_INDEX);

			tIndSel.setStatus(ModelIdObjectSelection.STATE_NEW);
			sIndSel.setStatus(ModelIdObjectSelection.STATE_NEW);
			
			tIndSel.setElementDescriptor(Index.class);
			
			DDLIndexComparator comp = new DDLIndexComparator(
					sourceIndex, targetIndex, objectsMap);
			
			sIndSel.setPropertiesComparator(comp);
			tIndSel.setPropertiesComparator(comp);
			
			comparatorsMap.put(comp.getID(), comp);

			objectsMap.put(sourceIndex.getObjectID(), null);
		}
		
		sIndSel.setCorrespondentNode(tIndSel);
		tIndSel.setCorrespondentNode(sIndSel);
		
		allTargetIndexes.addChild(tIndSel);
		allSourceIndexes.addChild(sIndSel);
	}
	
	/**
	 * Finds a renamed target counterpart for a source key. A primary key matches the target
	 * primary key when checkIndexes accepts their columns. A unique key matches the first target
	 * unique key with equal columns whose name is not also a source unique key, since a same-named
	 * source key would claim it by name. A plain non-FK index follows that rule over the target
	 * indexes, and FK keys return null.
	 */
	private Index checkForEqualStructure(Index sourceIndex, Table targetTable, 
			CompareRelationalModels allsIndsel){
		Table sourceTable = (Table)sourceIndex.getContainerObject();
		if(sourceIndex.isPK()){
			Index targetIndex = (Index)targetTable.getPK();
			if(targetIndex != null){
				if(checkIndexes(sourceIndex, targetIndex))
					return targetIndex;
			}
		}else if(sourceIndex.isUnique()){
			
			Iterator it = targetTable.getUKeys().iterator();
			Index targetIndex = null;
			while(it.hasNext()){
				targetIndex = (Index)it.next();
				if(checkIndexes(sourceIndex, targetIndex)){
					if(sourceTable.getUKeys().getByName(targetIndex.getName())==null)
						return targetIndex;
				}
			}
		}else if(!sourceIndex.isFK()){
			Iterator it = targetTable.getIndexes().iterator();
			Index targetIndex = null;
			while(it.hasNext()){
				// Target indexes come wrapped in placeholders, so the index itself is unwrapped
				// before comparing.
				targetIndex = (Index)((ContainerObjectPlaceHolder)it.next()).getObject();
				if(checkIndexes(sourceIndex, targetIndex)){
					if(sourceTable.getIndexes().getByName(targetIndex.getName())==null)
						return targetIndex;
				}
			}
		}
		return null;
	}
	
	/**
	 * Compares column by column in index order. Both lists must have the same length, and each
	 * source column must map through objectsMap to a target column named like the target index
	 * column at the same position. For example, source (A, B) mapped to (A, B) accepts target (A,
	 * B) but rejects (B, A); a source column mapped to null rejects the pair.
	 */
	private boolean checkIndexes(Index sourceIndex, Index targetIndex){
		ContainedObject[] sourceColumns = sourceIndex.getElements();
		ContainedObject[] targetColumns = targetIndex.getElements();
		
		if(sourceColumns.length != targetColumns.length)
			return false;
		
		Column tcol;
		Column scol;

		for(int i=0; i<sourceColumns.length; i++){
			scol = (Column)sourceColumns[i];
			tcol = (Column)objectsMap.get(scol.getObjectID());
			if(tcol == null) return false;

			if(!tcol.getName().equals(((Column)targetColumns[i]).getName()))
					return false;
		}

		return true;
	}
	
	/**
	 * Refills the scratch lists from the table's key set: primary and unique keys go to pkInd,
	 * keys that are neither of those nor FK keys go to indexes, and FK keys are dropped. A key
	 * reporting both primary and FK lands in pkInd, since the first test wins.
	 */
	private void initIndexes(Table r_table) {
		clearIndexList();

		Iterator it = r_table.getKeySet().iterator();
		while (it.hasNext()) {
			KeyObject key = (KeyObject) it.next();
			if (key.isPK() || key.isUnique()) {
				pkInd.add(key);
			} else if (!key.isFK()) {
				indexes.add(key);
			}
		}
	}

	/**
	 * Empties all three scratch lists so one table's keys cannot leak into the next table's
	 * groups.
	 */
	private void clearIndexList() {
		pkInd.clear();
		fkInd.clear();
		indexes.clear();
	}

	/**
	 * Drop pass for the columns of a matched target table, run after every source column was
	 * added. Each target column not a value in objectsMap gets a TO_DROP placeholder under the
	 * source column heading, recorded in deletedMappings and unselected. A DELETED node wrapping
	 * the column goes under the target heading.
	 */
	private void addDeletedColumns(CompareRelationalModels sourceColumnSel, Table r_table, 
			CompareRelationalModels targetColumnSel) {
		Iterator it = r_table.getElementsCollection().iterator();
		Column targetColumn;
		while(it.hasNext()){
			targetColumn = (Column) it.next();
			if(!objectsMap.containsValue(targetColumn) ){
				/* target column selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels sColumnSel = new CompareRelationalModels(TO_DROP);
				deletedMappings.add(sColumnSel);
				sColumnSel.setSelected(false);
				sColumnSel.setElementDescriptor(Column.class);
				
				/* source column selection object */
				CompareRelationalModels tColumnSel = 
					new CompareRelationalModels(targetColumn);
				tColumnSel.setElementDescriptor(Column.class);
				
				ColumnComparator comp = new ColumnComparator(null, targetColumn, objectsMap);
				comparatorsMap.put(comp.getID(), comp);
			
				tColumnSel.setPropertiesComparator(comp);
				sColumnSel.setPropertiesComparator(comp);
				
				sColumnSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				tColumnSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				tColumnSel.setCorrespondentNode(sColumnSel);
				sColumnSel.setCorrespondentNode(tColumnSel);
				
				sourceColumnSel.addChild(sColumnSel);
				targetColumnSel.addChild(tColumnSel);
			}
		}
	}

	/**
	 * Pairs one source column, held in a DDLColumnSelection node, with its counterpart in the
	 * target table. A matched column gets a ColumnComparator over both columns and their storage
	 * proxies, and is selected and editable only if that reports a change. An unmatched column,
	 * which includes every column of a new table, gets a NEW_COLUMN placeholder, both nodes are
	 * marked NEW and the source ID maps to null.
	 */
	private void addColumn(Column sourceColumn, Table targetTable, 
			CompareRelationalModels sourceColumnSel, 
			CompareRelationalModels targetColumnSel, RelationalDesign sourceDesign, RelationalDesign targetDesign) {

		/* source column selection object */
		CompareRelationalModels sColumnSel = new DDLColumnSelection(sourceColumn);
		
		/* target column selection object */
		CompareRelationalModels tColumnSel = null;
		
		ColumnProxy sourceColumnProxy = (ColumnProxy)sourceDesign.getStorageDesign()
				.getColumnProxySet().getProxy(sourceColumn.getObjectID());
		
		/* column from target design corresponding to current source column*/
		Column targetColumn = null;
		
		if(targetTable != null){
			// The overload is chosen by the static type of getElements(); the array variant also
			// matches by imported ID and, for attributes, by position or the user's compare
			// mapping.
			targetColumn = (Column)getCorrespondingObject(
					targetTable.getElements(), sourceColumn);
		
			if (targetColumn != null) {
				tColumnSel = new CompareRelationalModels(targetColumn);
				
				ColumnProxy targetColumnProxy = (ColumnProxy)targetDesign.getStorageDesign()
								.getColumnProxySet().getProxy(targetColumn.getObjectID());

				/* comparisson between current source objects and corresponding object in second design */
				ColumnComparator comp = new ColumnComparator(sourceColumn,
					targetColumn, sourceColumnProxy, targetColumnProxy, objectsMap);
				
				sColumnSel.setPropertiesComparator(comp);
				tColumnSel.setPropertiesComparator(comp);
				comparatorsMap.put(comp.getID(), comp);
				
				sColumnSel.setSelected(comp.isModified());
				sColumnSel.setEditable(comp.isModified());
				objectsMap.put(sourceColumn.getObjectID(), targetColumn);
			}
		}
		
		if(targetColumn == null){
			sColumnSel.setSelected(true);
			
			/* a column from the set of compared objects doesn't have any column 
			 * in target design corresponding to it*/
			
			tColumnSel = new CompareRelationalModels(NEW_COLUMN);

			tColumnSel.setStatus(ModelIdObjectSelection.STATE_NEW);
			sColumnSel.setStatus(ModelIdObjectSelection.STATE_NEW);
			
			ColumnComparator comp = new ColumnComparator(sourceColumn, targetColumn,
					sourceColumnProxy, null, objectsMap);

			sColumnSel.setPropertiesComparator(comp);
			tColumnSel.setPropertiesComparator(comp);

			comparatorsMap.put(comp.getID(), comp);

			objectsMap.put(sourceColumn.getObjectID(), null);
		}
		
		tColumnSel.setElementDescriptor(Column.class);
		sColumnSel.setCorrespondentNode(tColumnSel);
		tColumnSel.setCorrespondentNode(sColumnSel);
		
		// After attaching, the comparator shared by the pair is asked about the data type, and a
		// matched or placeholder target node whose data type changed is remembered.
		sourceColumnSel.addChild(sColumnSel);
		targetColumnSel.addChild(tColumnSel);
		
		/* remember the columns whose data type has changed */
		if(((ColumnComparator)tColumnSel.getPropertiesComparator()).isDataTypeChanged())
			columnsWithChangedDataType.add(tColumnSel);
		
	}

	/**
	 * Finds the target nested column whose struct attribute is the one objectsMap maps the
	 * source's struct attribute to, and whose parent is the one objectsMap maps the source's
	 * parent to. Returns null when the source has no parent, when either mapping is missing or
	 * null, or when no target nested column has both. The first match in list order wins.
	 */
	private ContainedObject getCorrespondingNestedColumn(List targetNestedElements,
			ContainedObject sourceColumn) {
		/* finds out the corresponding column 
		 * in target nested elements collection */

		ContainedObject sourceParentColumn = sourceColumn.getParentObject();
		if (sourceParentColumn != null) {
			ContainedObject targetParentColumn = (ContainedObject)objectsMap.get(
										sourceParentColumn.getObjectID());

			if (targetParentColumn != null) {
				TypeElement targetStructAtt = (TypeElement)objectsMap.get(
									sourceColumn.getStructAttributeID());
				
				if (targetStructAtt != null) {
					String targetStructAttID = targetStructAtt.getObjectID();
					String targetParentColumnID = targetParentColumn.getObjectID();
					
					ContainedObject targetCol, parentCol;
					Iterator it = targetNestedElements.iterator();
					while (it.hasNext()) {
						targetCol = (ContainedObject) it.next();
						
						if (targetCol.getStructAttributeID()
								.equals(targetStructAttID)) {
							parentCol = targetCol.getParentObject();
							if (parentCol != null 
									&& parentCol.getObjectID().equals(targetParentColumnID)){
								return targetCol;
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Pairs a source distinct type with the same-named distinct type of the target data types
	 * design, following the table rules. Matched pairs are selected only when modified, and the
	 * source node is handed to the comparator. Unmatched ones get a NEW_DISTINCT_TYPE placeholder,
	 * NEW status, selection and a null mapping.
	 */
	private void addDistinctType(DistinctType sourceType,
			CompareRelationalModels allSDistTypes, CompareRelationalModels allTDistTypes) {

		/* source distinct type selection object */
		CompareRelationalModels sDistType = new CompareRelationalModels(sourceType);
		
		/* target distinct type selection object */
		CompareRelationalModels tDistType = null;
		
		/* distinct type from target design corresponding to current source distinct type*/
		DistinctType targetType = (DistinctType)getCorrespondingObject(
				designHandler.getTargetDataTypesDesign().getDistinctTypeSet(), sourceType);
		
		if (targetType != null) {
			tDistType = new CompareRelationalModels(targetType);
			
			/* comparisson between current source objects and corresponding object in second design */
			DDLDistinctTypeComparator comp = new 
				DDLDistinctTypeComparator(sourceType, targetType);
			sDistType.setPropertiesComparator(comp);
			tDistType.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);
			
			sDistType.setSelected(comp.isModified());
			comp.setLeftSelectionObject(sDistType);
			objectsMap.put(sourceType.getObjectID(), targetType);
		}else{
			/* a distinct type from the set of compared objects doesn't have any distinct type
			 * in target design corresponding to it*/

			tDistType = new CompareRelationalModels(NEW_DISTINCT_TYPE);
			
			sDistType.setStatus(ModelIdObjectSelection.STATE_NEW);
			tDistType.setStatus(ModelIdObjectSelection.STATE_NEW);
			
			tDistType.setElementDescriptor(DistinctType.class);
			objectsMap.put(sourceType.getObjectID(), null);
			
			DDLDistinctTypeComparator comp = 
				new DDLDistinctTypeComparator(sourceType, targetType);
			sDistType.setPropertiesComparator(comp);
			tDistType.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);

			sDistType.setSelected(true);
		}
		
		tDistType.setCorrespondentNode(sDistType);
		sDistType.setCorrespondentNode(tDistType);
		
		allSDistTypes.addChild(sDistType);
		allTDistTypes.addChild(tDistType);
	}

	/**
	 * Drop pass for distinct types, run after all source distinct types are added. As with tables,
	 * the TO_DROP placeholder sits under the source group and the target type's node under the
	 * target group.
	 */
	private void addDeletedDistinctTypes(CompareRelationalModels allSDistTypes, 
			CompareRelationalModels allTDistTypes) {

		Iterator it = designHandler.getTargetDataTypesDesign().getDistinctTypeSet().iterator();
		while(it.hasNext()){
			DistinctType targetType = (DistinctType)it.next();
			if(!objectsMap.containsValue(targetType) ){
				/* target distinct type selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels selTargetType = 
					new CompareRelationalModels(TO_DROP);
				deletedMappings.add(selTargetType);
				selTargetType.setSelected(false);
				
				/* source distinct type selection object */
				CompareRelationalModels selSourceType = new CompareRelationalModels(targetType);				
				selTargetType.setElementDescriptor(DistinctType.class);
				
				DDLDistinctTypeComparator comp = 
					new DDLDistinctTypeComparator(null, targetType);
				comparatorsMap.put(comp.getID(), comp);
			
				selTargetType.setPropertiesComparator(comp);
				selSourceType.setPropertiesComparator(comp);
				
				selTargetType.setStatus(ModelIdObjectSelection.STATE_DELETED);
				selSourceType.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				selSourceType.setCorrespondentNode(selTargetType);
				selTargetType.setCorrespondentNode(selSourceType);
				
				allSDistTypes.addChild(selTargetType);
				allTDistTypes.addChild(selSourceType);
			}
		}
	}

	/**
	 * Pairs one structured type by the same rules as addDistinctType, then builds its Attributes
	 * and Methods groups before attaching the pair to the headings.
	 */
	private void addStructuredType(StructuredType sourceType,
			CompareRelationalModels allSourceStrTypes, CompareRelationalModels allTargetStrTypes) {
		
		/* source structure type selection object */
		CompareRelationalModels sStrType = new CompareRelationalModels(sourceType);
		
		/* target structure type selection object */
		CompareRelationalModels tStrType = null;
		
		/* structure type from target design corresponding to current source structure type*/
		StructuredType targetType = (StructuredType)getCorrespondingObject(
				designHandler.getTargetDataTypesDesign().getStructuredTypeSet(), sourceType);
		
		if (targetType != null) {
			tStrType = new CompareRelationalModels(targetType);
			
			/* comparisson between current source objects and corresponding object in second design */
			DDLStructuredTypeComparator comp = new 
				DDLStructuredTypeComparator(sourceType, targetType);
			sStrType.setPropertiesComparator(comp);
			tStrType.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);
			
			sStrType.setSelected(comp.isModified());
			comp.setLeftSelectionObject(sStrType);
			
			objectsMap.put(sourceType.getObjectID(), targetType);
		}else{
			/* a structure type from the set of compared objects doesn't have any structure type
			 * in target design corresponding to it*/

			tStrType = new CompareRelationalModels(NEW_STRUCTURE_TYPE);
			
			sStrType.setStatus(ModelIdObjectSelection.STATE_NEW);
			tStrType.setStatus(ModelIdObjectSelection.STATE_NEW);
			
			tStrType.setElementDescriptor(StructuredType.class);
			objectsMap.put(sourceType.getObjectID(), null);
			
			DDLStructuredTypeComparator comp = 
				new DDLStructuredTypeComparator(sourceType, targetType);
			sStrType.setPropertiesComparator(comp);
			tStrType.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);

			sStrType.setSelected(true);
		}
		
		tStrType.setCorrespondentNode(sStrType);
		sStrType.setCorrespondentNode(tStrType);
		
		addStructuredTypeDetails(sourceType, sStrType, targetType, tStrType);

		allSourceStrTypes.addChild(sStrType);
		allTargetStrTypes.addChild(tStrType);
	}

	/**
	 * Drop pass for structured types; the outer name test excludes SDO_GEOMETRY and XMLTYPE before
	 * the objectsMap check, matching the exclusion applied when source types are added.
	 */
	private void addDeletedStructuredTypes(CompareRelationalModels allsStrTypes, 
			CompareRelationalModels alltStrTypes) {

		Iterator it = designHandler.getTargetDataTypesDesign().getStructuredTypeSet().iterator();
		while(it.hasNext()){
			StructuredType targetType = (StructuredType)it.next();
			if(!targetType.getName().equalsIgnoreCase("SDO_GEOMETRY") 
					&& !targetType.getName().equalsIgnoreCase("XMLTYPE"))
			if(!objectsMap.containsValue(targetType) ){
				/* target structure type selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels tStrType = 
					new CompareRelationalModels(TO_DROP);
				deletedMappings.add(tStrType);
				tStrType.setSelected(false);
				
				/* source structure type selection object */
				CompareRelationalModels sStrType = new CompareRelationalModels(targetType);				
				tStrType.setElementDescriptor(StructuredType.class);
				
				DDLStructuredTypeComparator comp = 
					new DDLStructuredTypeComparator(null, targetType);
				comparatorsMap.put(comp.getID(), comp);
			
				tStrType.setPropertiesComparator(comp);
				sStrType.setPropertiesComparator(comp);
				
				tStrType.setStatus(ModelIdObjectSelection.STATE_DELETED);
				sStrType.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				sStrType.setCorrespondentNode(tStrType);
				tStrType.setCorrespondentNode(sStrType);
				
				allsStrTypes.addChild(tStrType);
				alltStrTypes.addChild(sStrType);
			}
		}
	}

	/**
	 * Builds the Attributes and Methods groups for one structured type pair. Attributes are added
	 * before their drop pass and before presetTypeElemsOrder runs on the source type's comparator.
	 * That cast relies on addStructuredType having set a DDLStructuredTypeComparator.
	 */
	private void addStructuredTypeDetails(StructuredType sourceType, 
			CompareRelationalModels sTypeDesign, 
			StructuredType targetType, CompareRelationalModels tTypeDesign) {
		
		// attributes
		CompareRelationalModels sTypeElems = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Attributes"));
		CompareRelationalModels tTypeElems = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Attributes"));
		sTypeElems.setCorrespondentNode(tTypeElems);
		tTypeElems.setCorrespondentNode(sTypeElems);
		
		/* We don't need a comparator for these root nodes */
		setEmptyComparator(sTypeElems);
		setEmptyComparator(tTypeElems);

		/* Initially, the type elements are unselected, the user should select them */
		tTypeElems.setSelected(false);
		
		TypeElement[] elems = sourceType.getElements();
		for(int i=0; i<elems.length; i++){
			TypeElement sourceAttribute = elems[i];
			addTypeElement(sourceAttribute, targetType, sTypeElems, tTypeElems);
		}
		
		// Deleted attributes and methods are only sought when the type has a target counterpart;
		// for a new type every attribute and method is new.
		if(targetType != null){
			addDeletedTypeElements(sTypeElems, targetType, tTypeElems);
		}

		sTypeDesign.addChild(sTypeElems);
		tTypeDesign.addChild(tTypeElems);
		
		((DDLStructuredTypeComparator)sTypeDesign
		.getPropertiesComparator()).presetTypeElemsOrder();

		// methods
		
		CompareRelationalModels sourceMethods = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Methods"));
		CompareRelationalModels targetMethods = new 
			CompareRelationalModels(Messages.getString("CompareRelationalModels.Methods"));
		sourceMethods.setCorrespondentNode(targetMethods);
		targetMethods.setCorrespondentNode(sourceMethods);

		/* We don't need a comparator for these root nodes */
		setEmptyComparator(sourceMethods);
		setEmptyComparator(targetMethods);

		/* Initially, the methods are unselected, the user should select them */
		targetMethods.setSelected(false);

		Method[] methods = sourceType.getMethods();
		for (int i=0; i<methods.length; i++) {
			Method method = methods[i];
			addMethod(method, targetType, sourceMethods, targetMethods);
		}

		if(targetType != null){
			addDeletedMethods(sourceMethods, targetType, targetMethods);
		}

		sTypeDesign.addChild(sourceMethods);
		tTypeDesign.addChild(targetMethods);
	}

	/**
	 * Pairs one attribute of a structured type, held in a DDLTypeElementSelection node, with the
	 * target attribute from the target type's element set. Matched pairs are selected and editable
	 * only when modified, and unmatched ones get a NEW_ATTRIBUTE placeholder and a null mapping.
	 */
	private void addTypeElement(TypeElement sourceElem, StructuredType targetType, 
			CompareRelationalModels sTypeElement, CompareRelationalModels tTypeElement) {
		
		/* source type element selection object */
		CompareRelationalModels sElemType = 
			new DDLTypeElementSelection(sourceElem);
		
		/* target type element selection object */
		CompareRelationalModels tElemType = null;
		
		/* type element from target design corresponding to current source type element*/
		TypeElement targetElem = null;
		
		if(targetType != null){
			targetElem = (TypeElement)getCorrespondingObject(
					targetType.getTypeElementSet(), sourceElem);
			
			if (targetElem != null) {
				tElemType = new CompareRelationalModels(targetElem);
				
				/* comparisson between current source objects and corresponding object in second design */
				DDLTypeElementComparator comp = new 
					DDLTypeElementComparator(sourceElem, targetElem);
				sElemType.setPropertiesComparator(comp);
				tElemType.setPropertiesComparator(comp);
				comparatorsMap.put(comp.getID(), comp);
				
				sElemType.setSelected(comp.isModified());
				sElemType.setEditable(comp.isModified());

				objectsMap.put(sourceElem.getObjectID(), targetElem);
			}
		}
		
		if(targetElem==null){
			sElemType.setSelected(true);
			
			/* a elementtype from the set of compared objects doesn't have any elementtype
			 * in target design corresponding to it*/

			tElemType = new CompareRelationalModels(NEW_ATTRIBUTE);
			
			tElemType.setStatus(ModelIdObjectSelection.STATE_NEW);
			sElemType.setStatus(ModelIdObjectSelection.STATE_NEW);

			DDLTypeElementComparator comp = 
				new DDLTypeElementComparator(sourceElem, null);
			sElemType.setPropertiesComparator(comp);
			tElemType.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);

			objectsMap.put(sourceElem.getObjectID(), null);
		}
		
		tElemType.setElementDescriptor(TypeElement.class);
		
		sElemType.setCorrespondentNode(tElemType);
		tElemType.setCorrespondentNode(sElemType);
		
		sTypeElement.addChild(sElemType);
		tTypeElement.addChild(tElemType);
	}

	/**
	 * Drop pass for the attributes of a matched structured type, over the target type's elements.
	 * The TO_DROP placeholder goes under the source group and the target attribute under the
	 * target group.
	 */
	private void addDeletedTypeElements(CompareRelationalModels sElemSelected, 
			StructuredType targetType, CompareRelationalModels tElemSelected) {
		
		TypeElement targetElem;
		TypeElement[] elems = targetType.getElements();
		for(int i=0; i<elems.length; i++){
			targetElem = elems[i];
			if(!objectsMap.containsValue(targetElem) ){
				/* target type element selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels sElemSel = new CompareRelationalModels(TO_DROP);
				deletedMappings.add(sElemSel);
				sElemSel.setSelected(false);
				
				/* source type element selection object */
				sElemSel.setElementDescriptor(TypeElement.class);
				
				CompareRelationalModels tElemSel = new CompareRelationalModels(targetElem);
				tElemSel.setElementDescriptor(TypeElement.class);
				
				DDLTypeElementComparator comp = 
					new DDLTypeElementComparator(null, targetElem);
				comparatorsMap.put(comp.getID(), comp);
			
				tElemSel.setPropertiesComparator(comp);
				sElemSel.setPropertiesComparator(comp);
				
				sElemSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				tElemSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				tElemSel.setCorrespondentNode(sElemSel);
				sElemSel.setCorrespondentNode(tElemSel);
				
				sElemSelected.addChild(sElemSel);
				tElemSelected.addChild(tElemSel);
			}
		}
	}

	/**
	 * Pairs one method with a target method through the name lookup for methods, which skips
	 * target methods already mapped, so same-named methods pair off in order. Matched pairs are
	 * selected and editable only when modified, and unmatched ones get a NEW_METHOD placeholder
	 * and a null mapping.
	 */
	private void addMethod(Method sourceMethod, StructuredType targetType, 
			CompareRelationalModels sMethodType, CompareRelationalModels tMethodType) {
		
		/* source method selection object */
		CompareRelationalModels sMethodTab = new CompareRelationalModels(sourceMethod);
		
		/* target method selection object */
		CompareRelationalModels tMethodTab = null;
		
		/* method from target design corresponding to current source method*/
		Method targetMethod = null;
		
		if(targetType != null){
			targetMethod = getCorrespondingObject(
					targetType.getMethodsList(), sourceMethod);
			
			if (targetMethod != null) {
				tMethodTab = new CompareRelationalModels(targetMethod);
				
				/* comparisson between current source objects and corresponding object in second design */
				DDLMethodComparator comp = new 
					DDLMethodComparator(sourceMethod, targetMethod);
				sMethodTab.setPropertiesComparator(comp);
				tMethodTab.setPropertiesComparator(comp);
				comparatorsMap.put(comp.getID(), comp);
				
				sMethodTab.setSelected(comp.isModified());
				sMethodTab.setEditable(comp.isModified());

				comp.setLeftSelectionObject(sMethodTab);
				objectsMap.put(sourceMethod.getObjectID(), targetMethod);
			}
		}
		
		if(targetMethod==null){
			sMethodTab.setSelected(true);
			
			/* a methodtype from the set of compared objects doesn't have any methodtype
			 * in target design corresponding to it*/

			tMethodTab = new CompareRelationalModels(NEW_METHOD);
			
			tMethodTab.setStatus(ModelIdObjectSelection.STATE_NEW);
			sMethodTab.setStatus(ModelIdObjectSelection.STATE_NEW);
			
			tMethodTab.setElementDescriptor(Method.class);

			DDLMethodComparator comp = new 
				DDLMethodComparator(sourceMethod, targetMethod);
			sMethodTab.setPropertiesComparator(comp);
			tMethodTab.setPropertiesComparator(comp);
			comparatorsMap.put(comp.getID(), comp);

			objectsMap.put(sourceMethod.getObjectID(), null);
		}
		
		sMethodTab.setCorrespondentNode(tMethodTab);
		tMethodTab.setCorrespondentNode(sMethodTab);
		
		sMethodType.addChild(sMethodTab);
		tMethodType.addChild(tMethodTab);
	}

	/**
	 * Drop pass for methods of a matched structured type; a target method counts as dropped when
	 * no source method was paired with it.
	 */
	private void addDeletedMethods(CompareRelationalModels sMethodSelected, 
			StructuredType targetType, CompareRelationalModels tMethodSelected) {
		
		Method targetMethod;
		Method[] methods = targetType.getMethods();
		for(int i=0; i<methods.length; i++){
			targetMethod = methods[i];
			if(!objectsMap.containsValue(targetMethod) ){
				/* target method selection object */
				/* the object is added to the list of dropped mappings */
				CompareRelationalModels sMethodSel = new CompareRelationalModels(TO_DROP);
				deletedMappings.add(sMethodSel);
				sMethodSel.setSelected(false);
				
				/* source method selection object */
				sMethodSel.setElementDescriptor(Method.class);
				
				CompareRelationalModels tMethodSel = new CompareRelationalModels(targetMethod);
				tMethodSel.setElementDescriptor(Method.class);

				DDLMethodComparator comp = 
					new DDLMethodComparator(null, targetMethod);
				comparatorsMap.put(comp.getID(), comp);
			
				tMethodSel.setPropertiesComparator(comp);
				sMethodSel.setPropertiesComparator(comp);
				
				sMethodSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				tMethodSel.setStatus(ModelIdObjectSelection.STATE_DELETED);
				
				tMethodSel.setCorrespondentNode(sMethodSel);
				sMethodSel.setCorrespondentNode(tMethodSel);
				
				sMethodSelected.addChild(sMethodSel);
				tMethodSelected.addChild(tMethodSel);
			}
		}
	}

/**
 * Same pairing rules as addDistinctType, applied to collection types from the target data types
 * design.
 */
private void addCollectionType(CollectionType sourceType,
		CompareRelationalModels selSourceCollType,
		CompareRelationalModels selTargetCollType) {
	
	/* source collection type selection object */
	CompareRelationalModels sCollType = new CompareRelationalModels(sourceType);
	
	/* target collection type selection object */
	CompareRelationalModels tCollType = null;
	
	/* collection type from target design corresponding to current source collection type*/
	CollectionType targetType = (CollectionType)getCorrespondingObject(
			designHandler.getTargetDataTypesDesign().getCollectionTypeSet(), sourceType);
	
	if (targetType != null) {
		tCollType = new CompareRelationalModels(targetType);
		
		/* comparisson between current source objects and corresponding object in second design */
		DDLCollectionTypeComparator comp = new 
			DDLCollectionTypeComparator(sourceType, targetType);
		sCollType.setPropertiesComparator(comp);
		tCollType.setPropertiesComparator(comp);
		comparatorsMap.put(comp.getID(), comp);
		
		sCollType.setSelected(comp.isModified());
		comp.setLeftSelectionObject(sCollType);
		objectsMap.put(sourceType.getObjectID(), targetType);
	}else{
		/* a collection type from the set of compared objects doesn't have any collection type
		 * in target design corresponding to it*/

		tCollType = new CompareRelationalModels(NEW_COLLECTION_TYPE);
		
		sCollType.setStatus(ModelIdObjectSelection.STATE_NEW);
		tCollType.setStatus(ModelIdObjectSelection.STATE_NEW);
		
		tCollType.setElementDescriptor(CollectionType.class);
		objectsMap.put(sourceType.getObjectID(), null);
		
		DDLCollectionTypeComparator comp = 
			new DDLCollectionTypeComparator(sourceType, targetType);
		sCollType.setPropertiesComparator(comp);
		tCollType.setPropertiesComparator(comp);
		comparatorsMap.put(comp.getID(), comp);

		sCollType.setSelected(true);
	}
	
	tCollType.setCorrespondentNode(sCollType);
	sCollType.setCorrespondentNode(tCollType);

	selSourceCollType.addChild(sCollType);
	selTargetCollType.addChild(tCollType);
}

/**
 * Drop pass for collection types; unlike structured types, no names are excluded here.
 */
private void addDeletedCollectionTypes(CompareRelationalModels sCollTypes, 
		CompareRelationalModels tCollTypes) {

	Iterator it = designHandler.getTargetDataTypesDesign().getCollectionTypeSet().iterator();
	while(it.hasNext()){
		CollectionType targetType = (CollectionType)it.next();
		if(!objectsMap.containsValue(targetType) ){
			/* target collection type selection object */
			/* the object is added to the list of dropped mappings */
			CompareRelationalModels tCollType = 
				new CompareRelationalModels(TO_DROP);
			deletedMappings.add(tCollType);
			tCollType.setSelected(false);
			
			/* source collection type selection object */
			CompareRelationalModels sCollType = new CompareRelationalModels(targetType);				
			tCollType.setElementDescriptor(CollectionType.class);
			
			DDLCollectionTypeComparator comp = 
				new DDLCollectionTypeComparator(null, targetType);
			comparatorsMap.put(comp.getID(), comp);
		
			tCollType.setPropertiesComparator(comp);
			sCollType.setPropertiesComparator(comp);
			
			tCollType.setStatus(ModelIdObjectSelection.STATE_DELETED);
			sCollType.setStatus(ModelIdObjectSelection.STATE_DELETED);
			
			sCollType.setCorrespondentNode(tCollType);
			tCollType.setCorrespondentNode(sCollType);
			
			sCollTypes.addChild(tCollType);
			tCollTypes.addChild(sCollType);
		}
	}
}

	/**
	 * Plain name lookup used for tables, views, keys, FKs and data types; how names are compared
	 * is up to getByName.
	 */
	public DesignObject getCorrespondingObject(DesignObjectSet set, DesignObject object) {
		return set.getByName(object.getName());
	}

	/**
	 * Tries each target element in array order, accepting one whose imported ID equals the
	 * source's object ID or whose name equals the source's. For attributes it also accepts one at
	 * the same index with the same data type text whose name the source container does not use.
	 * The first element meeting any test wins, so an earlier position match beats a later name
	 * match. Only if all fail is the user's compare mapping consulted.
	 */
	private DesignObject getCorrespondingObject(ContainedObject[] elements, DesignObject object) {
		// The user's compare mapping is read from the source design's settings, even when the
		// elements belong to the target.
		CompareMapping compareMapping = designHandler.getSourceDesign()
				.getDesignLevelSettings().getCompareMapping();
		
		for(int i=0; i<elements.length; i++){
			DesignObject obj = elements[i];
			if(obj.getImportedId() != null && obj.getImportedId().equals(object.getObjectID()))
				return obj;
			
			if(obj.getName().equals(object.getName()))
				return obj;
			
			/* attributes on the same position with the same data type */
			if(obj instanceof Attribute && object instanceof Attribute){
				// Example: a source attribute renamed from B to C at index 2 with data type text
				// VARCHAR2(10) matches target attribute B at index 2 of the same type, provided
				// the source entity has no attribute named B.
				Attribute targetAttribute = (Attribute)obj;
				Attribute sourceAttribute = (Attribute)object;
				if(targetAttribute.getIndex() == ((Attribute)object).getIndex()
						&& targetAttribute.getDataType().toString()
							.equals(sourceAttribute.getDataType().toString())
						&& sourceAttribute.getContainer().getElementByName(targetAttribute.getName()) == null){
					return targetAttribute;
				}
			}
		}
		
		/* use the compare mapping defined by the user */
		if(object instanceof Attribute && compareMapping.getCompareMap().containsKey(object.getName())){
			// The mapping is keyed by source attribute name and applies only when it is selected
			// and its source parent names this attribute's entity; the target attribute is then
			// fetched by name from the named target entity and may itself be null.
			Attribute sourceAttribute = (Attribute)object;
			Entity sourceEntity = (Entity)sourceAttribute.getContainer();
			CompareMappingObject compObject = (CompareMappingObject)compareMapping.getCompareMap()
					.get(object.getName());
			if(compObject != null && compObject.isSelected()
					&& sourceEntity.getName().equals(compObject.getSourceParentName())){
				Entity targetEntity = (Entity)designHandler.getTargetLogicalDesign().getEntitySet()
						.getByName(compObject.getTargetParentName());
				if(targetEntity != null){
					Attribute targetAttribute = 
						(Attribute)targetEntity.getElementByName(compObject.getTargetObjectName());
					return targetAttribute;
				}
			}
		}
		
		return null;
	}

	/**
	 * Name match that skips target methods already present as values in objectsMap. For example,
	 * with two source and two target methods named f, the first source f takes the first target f,
	 * which is then mapped, so the second source f takes the second target f.
	 */
	private Method getCorrespondingObject(List targetList, Method sourceObject) {
		String name = sourceObject.getName();
		Iterator it = targetList.iterator();
		while(it.hasNext()){
			Method obj = (Method)it.next();
			if(obj.getName().equals(name) && !objectsMap.containsValue(obj))
				return obj;
		}
		return null;
	}

	/**
	 * Comparators of all pairs keyed by their IDs, filled on the root only; a comparator with an
	 * equal ID replaces the earlier entry.
	 */
	public Map getComparatorsMap(){
		return comparatorsMap;
	}
	
    /**
     * Null on every node except the root made by the DesignHandler constructor.
     */
    public Map getObjectsMap(){
    	return objectsMap;
    }
	
	public CompareRelationalModels getRightRoot(){
		return rightRoot;
	}

	/**
	 * Returns this node itself, not the top of the tree it sits in.
	 */
	public CompareRelationalModels getRoot() {
		return this;
	}
	
    /**
     * A node without a comparator counts as unmodified; heading nodes answer whatever their empty
     * comparator answers.
     */
    public boolean isModified() {
        if (propertiesComparator != null) {
            return propertiesComparator.isModified();
        }
        return false;
    }
    
    /**
     * First checks the direct children for a modified comparator or a status other than UNCHANGED,
     * then descends child by child. The result is whether any descendant qualifies, with direct
     * hits found before any recursion.
     */
    public boolean hasChildsWithChangeStatus(){
    	Iterator it = childs.iterator();
    	while(it.hasNext()){
    		CompareRelationalModels selectedObj = (CompareRelationalModels)it.next();
    		if(selectedObj.isModified() || selectedObj.getStatus()!=ModelIdObjectSelection.STATE_UNCHANGED)
    			return true;
    	}
    	
    	it = childs.iterator();
    	while(it.hasNext()){
    		CompareRelationalModels selectedObj = (CompareRelationalModels)it.next();
    		if(selectedObj.hasChildsWithChangeStatus())
    			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Propagates change upward in post-order. Children are processed first, and any child whose
     * status is not UNCHANGED marks this node MODIFIED, as do a modified comparator or any changed
     * descendant. Because setStatus keeps NEW and DELETED, such nodes keep their status, and no
     * node is set back to UNCHANGED here.
     */
    public void resetModifiedStatus(){
    	Iterator it = childs.iterator();
    	while(it.hasNext()){
    		CompareRelationalModels selectedObj = (CompareRelationalModels)it.next();
    		selectedObj.resetModifiedStatus();
    		if(selectedObj.getStatus()!=ModelIdObjectSelection.STATE_UNCHANGED)
    			setStatus(ModelIdObjectSelection.STATE_MODIFIED);
		}
    	
        if(isModified() || hasChildsWithChangeStatus() ){
        	setStatus(ModelIdObjectSelection.STATE_MODIFIED);
        }
    }
    
    /* Whether a change of this component's selection status
     * should refresh the dependent component */
    private boolean updateDependent = true;

	/**
	 * Refreshes the dependent component only when the selection really changes and only while
	 * updateDependent is true.
	 */
	public void setSelected(boolean selected) {
		boolean old = this.selected;
		super.setSelected(selected);
		if (old == selected)return;
		if (updateDependent && dependentComponent != null) {
			dependentComponent.updateUI();
		} 
	}
	
    /**
     * marks the designs, relational models and their objects 
     * as selected or unselected regarding to the selection checkbox
     */
    public void applySelectionTo(){
    	
		// Only nodes wrapping an object copy their selection into its merge flag; children are
		// visited regardless.
		if (getObject() != null)
			getObject().setShouldMerge(this.isSelected());
    	
		// Recurses over all children, casting each to this class; DDLFilteredSelection headings
		// are used as CompareRelationalModels throughout, so they pass the cast.
		int count = getNumberOfChildren();
		for (int i = 0; i < count; i++) {
			CompareRelationalModels child = (CompareRelationalModels) getChild(i);
			child.applySelectionTo();
		}
    }
    
    /**
     * TO_DROP placeholders created by the drop passes on this node; only the root fills it.
     */
    public List getDeletedMappings(){
    	return deletedMappings;
    }

}
