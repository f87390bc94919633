/*
 * Turns the current navigator selection into a MigrationObjectFilterList that names the catalogs,
 * schemas, object types and object names a migration step should cover. generateFilters walks the
 * selected elements and collects catalog ids, schema names and per-type object labels. It then
 * turns these into filters, adding the child types that tables, views and stored programs depend
 * on. generateFilter expands a single type into its filter set, and getFilter, getFullFilter and
 * getProgramLessFilter reuse it to build unfiltered whole-type lists. The precomputed schema-child
 * filters are shared by every call that selects a catalog or schema.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.NavigatorNodeMap;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * Generate Object filter for the filtering for the migration
 * 
 *
 */
public final class MigrationFilterUtil {
	/**
	 * Sized on the assumption that MD_CATALOGS and MD_SCHEMAS each appear exactly once in
	 * CAPTURE_ORDER. The static block then fills every slot with an unfiltered filter for each
	 * other captured type, in capture order.
	 */
	private static MigrationObjectFilter[] s_schemaChildFilters = new MigrationObjectFilter[CaptureWorker.CAPTURE_ORDER.length-2];
	static {
		int ind=0;
		for (String type : CaptureWorker.CAPTURE_ORDER) {
			if (!type.equals("MD_CATALOGS") && !type.equals("MD_SCHEMAS")) {
				// skip catalogs and schemas
				s_schemaChildFilters[ind++]=new MigrationObjectFilter(type);
			}
		}
	}
	
    private MigrationFilterUtil(){
    }
    
    /**
     * Build the object filters for the current selection.
     * @param context the context holding the selection
     * @return the filters, or null if there are none
     */
    public static MigrationObjectFilterList generateFilters(Context context){
        // Maps a navigator object type to the labels of the selected nodes of that type. The types
        // are translated through the node map only after the loop.
        HashMap<String,ArrayList<String>> namemapping = new HashMap<String,ArrayList<String>>();
        MigrationObjectFilterList oflist = new MigrationObjectFilterList();
        NavigatorNodeMap nodemap = new NavigatorNodeMap();
        Properties types = null;
        ArrayList<String> schemaFilterIds= new ArrayList<String>();
        ArrayList<String> catalogFilterIds= new ArrayList<String>();
        boolean isjdbc = false;
        String jtype = null;
        // For JDBC and ODBCBridge connections, selecting a schema, folder or object does not
        // narrow the schema list: object selections add unfiltered catalog and schema filters
        // instead.
        DBObject dbob = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
        if (dbob != null){
        	jtype = dbob.getConnectionType();
        }
        if (jtype != null && ("JDBC".equals(jtype) || "ODBCBridge".equals(jtype))) {
        	// JDBC connection
        	isjdbc = true;
        }
       
        Element[] stuff = context.getSelection();
        // With an empty selection and a node that is not a ViewerNode, stuff stays empty or null;
        // a null selection is then treated as empty.
        if (stuff == null || stuff.length==0){
        	// nothing selected: use the base node of a viewer node
        	Node sersnode = context.getNode();
        	if (sersnode instanceof ViewerNode){
        		stuff=new Element[1];
        		stuff[0]=((ViewerNode)sersnode).getBaseNode();
        	}
        }
        if (stuff == null){
        	stuff = new Element[0];
        }
        // Set to 1 by a catalog or schema selection, which later adds the whole
        // s_schemaChildFilters set.
        int filterSchemaChilds=0;
        types = nodemap.getMap();
        boolean filterSchemas = false;
        // if JDBC any selections or object selection should return the whole database
        for (int i = 0;i<stuff.length;i++){
            // A catalog selection records its catalog id and asks for all schemas and every schema
            // child type.
            if (stuff[i] instanceof CatalogFolder){
                catalogFilterIds.add(DBURLFormatHelper.getCatalog(((CatalogFolder)stuff[i]).getURL()));
                filterSchemas=true;
                filterSchemaChilds=1;
            } else if (stuff[i] instanceof SchemaFolder){
                // A schema folder adds its catalog, and, outside JDBC, its short label as a schema
                // name.
                String catalog_ = (String)((SchemaFolder)stuff[i]).getProperty("CATALOG");
                if (catalog_!=null && catalog_.length()>0 && !catalogFilterIds.contains(catalog_)){
                    catalogFilterIds.add(catalog_);
                }
                String schemaname = ((SchemaFolder)stuff[i]).getShortLabel();
                if (!isjdbc){
	                schemaFilterIds.add(schemaname);
	                filterSchemaChilds=1;
                }
            } else if  (stuff[i] instanceof ObjectFolder){
                ObjectFolder of = (ObjectFolder)stuff[i];
                // A folder contributes its schema, and also its catalog-qualified schema when the
                // URL has one. getCatalogSchema throws a RuntimeException when the URL has no
                // catalog.
                String schemaname = MigrationURLFormatHelper.getSchema(of.getURL());
                String type = ((ObjectFolder)stuff[i]).getObjectType();
                if (!isjdbc){
	                if (!schemaFilterIds.contains(schemaname)){
	                    schemaFilterIds.add(schemaname);
	                }
	                String catalogschema=null;
	                try {
	                	catalogschema= MigrationURLFormatHelper.getCatalogSchema(of.getURL());
	                } catch (RuntimeException e){
	                	// ignore catalog not present
	                }
	                if (catalogschema!=null && !schemaFilterIds.contains(catalogschema)){
	                    schemaFilterIds.add(catalogschema);
	                }
                }else {
                	oflist.addFilter(new MigrationObjectFilter("MD_CATALOGS"));
                	oflist.addFilter(new MigrationObjectFilter("MD_SCHEMAS"));
                }
                Object catalogobj = ((ObjectFolder)stuff[i]).getProperty("CATALOG");
                String catalog_ = null;
                if (catalogobj!=null){
                    catalog_ = (String)catalogobj;
                }
                // The catalog is looked up in order: the CATALOG property, then the generic URL
                // catalog, then the migration URL catalog. Empty strings are not recorded.
                if (catalog_==null){
                    catalog_ = DBURLFormatHelper.getCatalog(((ObjectFolder)stuff[i]).getURL());
                    if (catalog_==null || catalog_.length()==0){
                        catalog_ = MigrationURLFormatHelper.getCatalog(((ObjectFolder)stuff[i]).getURL());
                    }
                }
                if (catalog_!=null && !catalogFilterIds.contains(catalog_) && catalog_.length()>0){
                    catalogFilterIds.add(catalog_);
                }
                // The folder's object type goes through the node map, falling back to itself, and
                // is expanded by generateFilter. A tables folder therefore also brings its column,
                // index, constraint and trigger filters.
                MigrationObjectFilter[] mas1 = generateFilter(types.getProperty(type,type));
                for (MigrationObjectFilter mof1:mas1){
                    oflist.addFilter(mof1);
                }
            } else if (stuff[i] instanceof ObjectNode){
                // A single object node adds its schema and catalog and files its short label under
                // its TYPE, so several selected objects of one type end up in one name filter.
                ObjectNode catnode = ((ObjectNode)stuff[i]);
                String type = (String)catnode.getProperty("TYPE");
                String schemaname = (String)catnode.getProperty("SCHEMA");
                if (!isjdbc){
                	if (!schemaFilterIds.contains(schemaname)){
                		schemaFilterIds.add(schemaname);
                	}
                } else {
                	oflist.addFilter(new MigrationObjectFilter("MD_CATALOGS"));
                	oflist.addFilter(new MigrationObjectFilter("MD_SCHEMAS"));
                }
                String catalog = (String)catnode.getProperty("CATALOG");
                if (catalog!=null && catalog.length()>0 && !catalogFilterIds.contains(catalog)){
                    catalogFilterIds.add(catalog);
                }
                String labelNode = ((ObjectNode)stuff[i]).getShortLabel();
                if (namemapping.get(type)==null){
                    namemapping.put(type,new ArrayList<String>());
                    namemapping.get(type).add(labelNode);
                } else {
                    //add to item
                    namemapping.get(type).add(labelNode);
                }
            } else if (stuff[i] instanceof CapturedNode){
                // Unlike the ObjectNode branch, a captured node always adds its schema name,
                // whatever the connection type.
                CapturedNode catnode = ((CapturedNode)stuff[i]);
                String type = (String)catnode.getProperty("TYPE");
                String schemaname = (String)catnode.getProperty("SCHEMA");
                if (!schemaFilterIds.contains(schemaname)){
                    schemaFilterIds.add(schemaname);
                }
                String catalog = (String)catnode.getProperty("CATALOG");
                if (catalog!=null && catalog.length()>0 && !catalogFilterIds.contains(catalog)){
                    catalogFilterIds.add(catalog);
                }
                String labelNode = ((CapturedNode)stuff[i]).getShortLabel();
                if (namemapping.get(type)==null){
                    namemapping.put(type,new ArrayList<String>());
                    namemapping.get(type).add(labelNode);
                } else {
                    //add to item
                    namemapping.get(type).add(labelNode);
                }
            } else if (stuff[i] instanceof MigrationConnectionNode){
            	// migration connection 
            	oflist.addFilter(new MigrationObjectFilter("MD_CATALOGS"));
            	oflist.addFilter(new MigrationObjectFilter("MD_SCHEMAS"));
            	// Selecting a migration connection asks for every listed type, unfiltered by name.
            	String[] alltypes = new String[]{"MD_TABLES","MD_VIEWS","MD_FUNCTION","MD_PROCEDURE","MD_STORED_PROGRAMS","MD_SEQUENCES","MD_TRIGGERS","MD_INDEXES","MD_USERS"};
            	
            	for (String typeobj:alltypes){
            		MigrationObjectFilter[] mas1 = generateFilter(typeobj);
                   for (MigrationObjectFilter mof1:mas1){
                       oflist.addFilter(mof1);
                   }
            	}
            }
        }
        String[] name;
        // Schema names become one named MD_SCHEMAS filter. With no catalog ids collected, an
        // unfiltered MD_CATALOGS filter is added so the schemas still have catalogs.
        if (schemaFilterIds.size()>0){
            name = schemaFilterIds.toArray(new String[schemaFilterIds.size()]);
            MigrationObjectFilter of = new MigrationObjectFilter("MD_SCHEMAS",name);
        	oflist.addFilter(of);
            if (catalogFilterIds.size()==0){
                of = new MigrationObjectFilter("MD_CATALOGS");
                oflist.addFilter(of);
            }
        }
        
        if (catalogFilterIds.size()>0){
            name = catalogFilterIds.toArray(new String[catalogFilterIds.size()]);
            MigrationObjectFilter of = new MigrationObjectFilter("MD_CATALOGS",name);
            oflist.addFilter(of);
        }
        for(Map.Entry<String,ArrayList<String>> me : namemapping.entrySet()){
            String type = me.getKey();
            ArrayList<String> vals = me.getValue();
            // For example, two selected nodes labelled EMP and DEPT whose type maps to MD_TABLES
            // give one MD_TABLES filter for both names. They also bring unfiltered column, index,
            // index detail, constraint, constraint detail and trigger filters.
            String mapping = types.getProperty(type,type);
            MigrationObjectFilter of = new MigrationObjectFilter(mapping,vals.toArray(new String[vals.size()]));
            oflist.addFilter(of);
            // add default 
            if (mapping.equals("MD_TABLES")){
                of = new MigrationObjectFilter("MD_COLUMNS");
                oflist.addFilter(of);
                of = new MigrationObjectFilter("MD_INDEXES");
                oflist.addFilter(of);
                of = new MigrationObjectFilter("MD_INDEX_DETAILS");
                oflist.addFilter(of);
                of = new MigrationObjectFilter("MD_CONSTRAINTS");
                oflist.addFilter(of);
                of = new MigrationObjectFilter("MD_CONSTRAINT_DETAILS");
                oflist.addFilter(of);
                of = new MigrationObjectFilter("MD_TRIGGERS");
                oflist.addFilter(of);
            }
            if (mapping.equals("MD_VIEWS")){
                // Views get a second named MD_VIEWS filter on top of the one added just above,
                // plus triggers.
                of = new MigrationObjectFilter("MD_VIEWS",vals.toArray(new String[vals.size()]));
                oflist.addFilter(of);
                of = new MigrationObjectFilter("MD_TRIGGERS");
                oflist.addFilter(of);
            }
            if (mapping.equals("MD_STORED_PROGRAMS") || 
        			mapping.equals("MD_PROCEDURE") || mapping.equals("MD_FUNCTION")){
                // Procedures, functions and stored programs are all also filtered by name as
                // MD_STORED_PROGRAMS, the type generateFilter uses for them.
                of = new MigrationObjectFilter("MD_STORED_PROGRAMS",vals.toArray(new String[vals.size()]));
                oflist.addFilter(of);
            }
        }
        if (filterSchemas){
        	// add all schemas
        	oflist.addFilter(new MigrationObjectFilter("MD_SCHEMAS"));
        }
        if (filterSchemaChilds==1){
        	// add all schema child types
        	for (MigrationObjectFilter mof1:s_schemaChildFilters){
                oflist.addFilter(mof1);
            }
        }
        // Returning null instead of an empty list tells callers that nothing in the selection
        // produced a filter.
        if (oflist.size()==0){
            return null;
        }
        return oflist;
    }
    /**
     * generate additional filter for some types
     * @param typein object type
     * @return the filters for the type
     */
    private static MigrationObjectFilter[] generateFilter(String typein){
        ArrayList<MigrationObjectFilter> mas = new ArrayList<MigrationObjectFilter>();
        
        // handle stored program specially
        MigrationObjectFilter mof = new MigrationObjectFilter(0,((typein.equals("MD_STORED_PROGRAMS") || 
        		typein.equals("MD_PROCEDURE") || typein.equals("MD_FUNCTION"))?"MD_STORED_PROGRAMS" :typein));
        mas.add(mof);
        // MD_TABLES returns seven filters, the table filter and six dependent types; every other
        // type returns just one.
        if (typein.equals("MD_TABLES")){
            mas.add(new MigrationObjectFilter("MD_COLUMNS"));
            mas.add(new MigrationObjectFilter("MD_INDEXES"));
            mas.add(new MigrationObjectFilter("MD_INDEX_DETAILS"));
            mas.add(new MigrationObjectFilter("MD_CONSTRAINTS"));
            mas.add(new MigrationObjectFilter("MD_CONSTRAINT_DETAILS"));
            mas.add(new MigrationObjectFilter("MD_TRIGGERS"));
        }
        
        MigrationObjectFilter[] matr = new MigrationObjectFilter[mas.size()];
        return mas.toArray(matr);
    }
    
    public static MigrationObjectFilterList getFullFilter(){
    	// MD_FUNCTION, MD_PROCEDURE and MD_STORED_PROGRAMS each expand to an MD_STORED_PROGRAMS
    	// filter through generateFilter.
    	String[] alltypes = new String[]{"MD_TABLES","MD_VIEWS","MD_FUNCTION","MD_PROCEDURE","MD_STORED_PROGRAMS",
    			"MD_SEQUENCES","MD_TRIGGERS","MD_INDEXES","MD_USERS"};
    	return getFilter(alltypes);
    }
    
    public static MigrationObjectFilterList getProgramLessFilter(){
        // No stored programs or views are included. Triggers still come in through the MD_TABLES
        // expansion.
        String[] alltypes = new String[]{"MD_TABLES","MD_SEQUENCES","MD_INDEXES","MD_USERS"};
    	return getFilter(alltypes);
    }
    
    public static MigrationObjectFilterList getFilter(String[] alltypes){
    	// Catalogs and schemas come first and are unfiltered, followed by each requested type with
    	// its generateFilter expansion, in array order.
    	MigrationObjectFilterList oflist = new MigrationObjectFilterList();
        MigrationObjectFilter of =null;
    	// only add catalogs and schemas
    	of = new MigrationObjectFilter("MD_CATALOGS");
    	oflist.addFilter(of);
    	of = new MigrationObjectFilter("MD_SCHEMAS");
    	oflist.addFilter(of);
    	for (String typeobj:alltypes){
    		MigrationObjectFilter[] mas1 = MigrationFilterUtil.generateFilter(typeobj);
           for (MigrationObjectFilter mof1:mas1){
               oflist.addFilter(mof1);
           }
    	}
    	return oflist;
    }
}
