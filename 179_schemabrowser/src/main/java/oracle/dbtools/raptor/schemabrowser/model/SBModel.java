/*
 * Holds the schema list for one connection and optional catalog. Its ObjectFactory and schemas
 * node are set up in init. getSchemas lists the node's children, wraps each as an SBSchema tagged
 * with the browser protocol and a non-tree flag, and stores them in a name-sorted map. It returns
 * a filtered snapshot of that map. The default schema is the connection's current schema when the
 * factory does not show all schemas at top level; otherwise it is the alphabetically first loaded
 * schema. The filter type and value set through the setters decide what each later getSchemas call
 * returns.
 */
package oracle.dbtools.raptor.schemabrowser.model;

import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Displayable;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

public class SBModel {

  /**
   * Property keys and value stamped on every schemas node and schema instance that this model
   * creates.
   */
  private final static String NONTREE_UI_KEY = "NONTREE_UI";
  private final static String SB_PROTOCOL = "sqldev.sb";
  private final static String PROTOCOL_KEY = "PROTOCOL";


  // transient data members
  private String m_connName;
  /**
   * Null when the connection has no catalog; only used when the factory supports catalogs.
   */
  private String m_catalogName;
  private ObjectFactory m_factory;
  
  // data model
  private DBSchemasInstance m_schemas;
  /**
   * Stays null after init in catalog mode or when all schemas are shown at top level, until
   * getSchemas picks one.
   */
  private SBSchema m_defaultSchema;
  /**
   * Keyed by schema name, so values iterate in name order and firstKey gives the alphabetically
   * first schema.
   */
  private SortedMap<String,SBSchema> m_schemaModel = new TreeMap<String,SBSchema>();
  private boolean m_schemasLoaded = false;
  private String m_filterValue;
  private SBSearchCategory m_filterType;

  /**
   * Snapshot copied at construction, so later filter or map changes do not affect an existing
   * collection. AbstractCollection's add throws UnsupportedOperationException, so the collection
   * cannot be added to. Filtering applies only when both filter type and value are non-null.
   */
  private class FilteredCollection<T extends Displayable> extends AbstractCollection<T> {
    List<T> m_data = new ArrayList<T>();
    
    FilteredCollection(Collection<T> data) {
      if (m_filterType == null || m_filterValue == null) {
        m_data.addAll(data);
      }
      else {
        for (Displayable d : data) {
          if (m_filterType.match(m_filterValue, d)) {
            m_data.add((T)d);
          }
        }
      }
    }
    
    @Override
    public Iterator<T> iterator() {
      return m_data.iterator();
    }

    @Override
    public int size() {
      return m_data.size();
    }
  }
  
  public SBModel(String connName, String catalogName) throws TaskException {
    init(connName, catalogName);
  }

  /**
   * The factory comes from the connection registered under connName. In catalog mode the schemas
   * node is created under the catalog and no default is chosen here. Otherwise, unless all schemas
   * show at top level, the current schema is wrapped, stored in the map and kept as the default.
   * DBException is rethrown wrapped in TaskException.
   */
  void init(String connName, String catalogName) throws TaskException {
    try {
      m_connName = connName;
      m_catalogName = catalogName;
      m_factory = ObjectFactory.getFactory(m_connName,
                                         Connections.getInstance().getConnection(m_connName));
    if(m_factory.isSupportsCatalog()){
      DBCatalogInstance catInstance = m_factory.createCatalogInstance(m_catalogName);
      m_schemas = createSchemasInstance(m_factory, catInstance);
    }
    else{
      m_schemas = createSchemasInstance(m_factory, null);
 //need to pick the default schema here
      if(!m_factory.isShowAllSchemasAtTopLevel()){
        String curSchema = m_factory.getSchema();
        SBSchema sc = createSchema(m_factory.createSchemaInstance(curSchema));
        m_schemaModel.put(sc.getSchemaName(), sc);
        m_defaultSchema = sc;
      }  
    }
    } catch (DBException ex) {
      throw new TaskException(ex);
    }
  }

  private static DBSchemasInstance createSchemasInstance(ObjectFactory factory, DBCatalogInstance cat){
    DBSchemasInstance ret = factory.getSchemasInstance(cat);
    ret.setProperty(PROTOCOL_KEY, SB_PROTOCOL);
    return ret;
  }
  /**
   * Only fills ConnectionName when the instance lacks one, so an existing value is kept.
   */
  private SBSchema createSchema(DBSchemaInstance schema){
    if(schema.getProperty("ConnectionName") == null){
      schema.setProperty("ConnectionName", m_connName);
    }  
    schema.setProperty(PROTOCOL_KEY, SB_PROTOCOL);
    schema.setProperty(NONTREE_UI_KEY, true);
    SBSchema ret = new SBSchema(schema);
    return ret;
  }  
  public String getConnectionName() {
    return m_connName;
  }

  public String getCatalog() {
    return m_catalogName;
  }

  /**
   * Return a collection of all the SBSchemas in the current Connection/Catalog.
   * The collection is filtered if needed and is not modifiable.
   * @return Collection<SBSchema>
   */
  public Collection<SBSchema> getSchemas() throws TaskException {
    if (!m_schemasLoaded) {
      List<SBSchema> toAdd = new ArrayList<SBSchema>();
      try {
        // SQLException is rethrown as TaskException. AbortException drops this pass's schemas, but
        // entries already in the map remain.
        List children = m_schemas.listChildren();
        for (Iterator i = children.iterator(); i.hasNext(); ) {
          DBSchemaInstance sc = (DBSchemaInstance) (DBChildInstance) i.next();
          SBSchema s = createSchema(sc);
          // Keeps the default schema from init from being added a second time. SBSchema equality
          // compares the wrapped instances.
          if (ModelUtil.areDifferent(m_defaultSchema, s)) {
            toAdd.add(s);
          }
        }
      } catch (SQLException ex) {
         throw new TaskException(ex);
      } catch (AbortException ex) {
            // aborted - drop the partially fetched schemas
            toAdd.clear();
      }
      // Put by name, so a schema already in the map under the same name is replaced.
      for (Iterator<SBSchema> i = toAdd.iterator(); i.hasNext(); ) {
        SBSchema sc = i.next();
        m_schemaModel.put(sc.getSchemaName(), sc);
      }
      // Example: loaded names HR and SCOTT with no default make HR the default.
      if ((m_defaultSchema == null) && (m_schemaModel.size() > 0)) {
          String key = m_schemaModel.firstKey();
          m_defaultSchema = m_schemaModel.get(key);
      }
    }
    // A new filtered snapshot is built on every call.
    return new FilteredCollection<SBSchema>(m_schemaModel.values());
  }

  public SBSchema getDefaultSchema() {
    return m_defaultSchema;
  }

  public SBSchema getSchema(String name) {
    SBSchema result = m_schemaModel.get(name);
    // PUBLIC falls back to the default schema when no schema of that name was loaded.
    if ((result == null) && "PUBLIC".equals(name)) {
      result = m_defaultSchema;
    }
    return result;
  }

  public void setSchemaFilterType(SBSearchCategory type) {
    m_filterType = type;
  }

  public SBSearchCategory getSchemaFilterType() {
    return m_filterType;
  }

  public boolean isSchemaListFiltered() {
    // A non-null but empty value does not count as filtered here.
    return ((m_filterType != null) && ModelUtil.hasLength(m_filterValue));
  }

  public void setSchemaFilterValue(String value) {
    m_filterValue = value;
  }

  public String getSchemaFilterValue() {
    return m_filterValue;
  }
}
