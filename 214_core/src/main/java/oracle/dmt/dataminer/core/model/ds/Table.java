/*
 * Holds one database object found by schema and name, with an optional type label, synonym target
 * and column map keyed by name. Whether the object is a synonym is decided by comparing the type
 * with the localised SYNONYM_UP label. When it is a synonym, the synonym getters return the stored
 * target; when it is not, they fall back to the object's own schema and name. equals and hashCode
 * both go through those getters, so both treat objects the same way.
 */
package oracle.dmt.dataminer.core.model.ds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dmt.dataminer.core.res.CoreCommonLrb;
import oracle.dmt.dataminer.core.utils.ObjectUtils;
import oracle.dmt.dataminer.workflow.xmlschema.AttributeType;
import oracle.dmt.dataminer.workflow.xmlschema.TableType;

public class Table
{
  private String schema;
  private String name;
  /**
   * This is a display label rather than a code, and isSynonym relies on it matching
   * CoreCommonLrb's SYNONYM_UP value.
   */
  private String type;
  /**
   * This value is read only when isSynonym is true.
   */
  private String synonymName;
  private String synonymSchema;
  /**
   * May be null, and getColumnList fails if it is.
   */
  private Map<String, AttributeType> columns;
  
  public Table()
  {
    this(null, null);
  }
  
  public Table(String schema, String name)
  {
    this(schema, name, null, null);
  }
  
  public Table(String schema, String name, String type)
  {
    this(schema, name, type, null);
  }
  
  public Table(String schema, String name, Map<String, AttributeType> columns)
  {
    this(schema, name, null, columns);
  }
  
  public Table(String schema, String name, String type, Map<String, AttributeType> columns)
  {
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.columns = columns;
  }
  
  /**
   * Only the schema and name are copied; the type, synonym fields and columns stay null, so the
   * object is not treated as a synonym.
   */
  public Table(TableType type)
  {
    this.schema = type.getSchema();
    this.name = type.getName();
  }
  
  public String getSchema()
  {
    return this.schema;
  }
  
  public void setSchema(String schema)
  {
    this.schema = schema;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public boolean isSynonym()
  {
    // Because equals is called on the label, a null type simply yields false.
    return CoreCommonLrb.get("SYNONYM_UP").equals(this.type);
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public void setSynonymName(String synonymName)
  {
    this.synonymName = synonymName;
  }
  
  /**
   * For a non-synonym, such as schema S and name T, this returns T. Callers can therefore always
   * use these getters to reach the underlying object.
   */
  public String getSynonymName()
  {
    if (isSynonym()) {
      return this.synonymName;
    }
    return getName();
  }
  
  public void setSynonymSchema(String synonymSchema)
  {
    this.synonymSchema = synonymSchema;
  }
  
  public String getSynonymSchema()
  {
    if (isSynonym()) {
      return this.synonymSchema;
    }
    return getSchema();
  }
  
  public String getFullName()
  {
    return getSchema() + "." + getName();
  }
  
  /**
   * Returns a new list in the map's iteration order, so changes to the list do not alter the map.
   */
  public List<AttributeType> getColumnList()
  {
    Collection<AttributeType> values = this.columns.values();
    List<AttributeType> list = new ArrayList(values.size());
    list.addAll(values);
    return list;
  }
  
  public Map<String, AttributeType> getColumns()
  {
    return this.columns;
  }
  
  public void setColumns(Map<String, AttributeType> columns)
  {
    this.columns = columns;
  }
  
  public boolean equals(Object object)
  {
    boolean result = false;
    if ((object instanceof Table))
    {
      Table table = (Table)object;
      // The synonym parts are compared through their getters, so two non-synonyms that differ only
      // in stale synonym fields still compare equal.
      result = 
      
        (ObjectUtils.areEqual(getSchema(), table.getSchema())) && 
        (ObjectUtils.areEqual(getName(), table.getName())) && 
        (ObjectUtils.areEqual(getType(), table.getType())) && 
        (ObjectUtils.areEqual(getSynonymSchema(), table.getSynonymSchema())) && 
        (ObjectUtils.areEqual(getSynonymName(), table.getSynonymName()));
    }
    return result;
  }
  
  public int hashCode()
  {
    int result = 7;
    // The parts are combined by addition, and the synonym parts also go through their getters, so
    // objects that are equal always produce the same sum.
    result += ObjectUtils.hashCode(this.schema);
    result += ObjectUtils.hashCode(this.name);
    result += ObjectUtils.hashCode(this.type);
    result += ObjectUtils.hashCode(getSynonymSchema());
    result += ObjectUtils.hashCode(getSynonymName());
    return result;
  }
  
  public String toString()
  {
    // Gives "" when the schema or name is null; otherwise it gives "schema.name", for example
    // "S.T".
    return (getSchema() == null) || (getName() == null) ? "" : getFullName();
  }
}
