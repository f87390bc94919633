package oracle.dbtools.raptor.schemabrowser.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.ide.model.DefaultDisplayable;
import oracle.javatools.util.ModelUtil;

/**
 * Equality and hash follow the wrapped instance. Ordering follows the schema name, so two unequal
 * schemas with the same name compare as 0.
 */
public final class SBSchema extends DefaultDisplayable
                            implements Comparable<SBSchema>, FilterableObject {

  private DBSchemaInstance m_instance;
  private List<SBType> m_types;

  public SBSchema(DBSchemaInstance instance) {
    super();
    m_instance = instance;
  }

  public Icon getIcon() {
    return m_instance.getDescriptor().getIcon();
  }

  public String getShortLabel() {
    return getSchemaName();
  }

  public int compareTo(SBSchema other) {
    if (other == this) {
      return 0;
    } else {
      return getShortLabel().compareTo(other.getShortLabel());
    }
  }

  public boolean equals(Object o) {
    boolean result = o == this;
    if (!result && (o instanceof SBSchema)) {
      result = m_instance.equals(((SBSchema) o).m_instance);
    }
    return result;
  }

  public int hashCode() {
    return m_instance.hashCode();
  }

  /**
   * Return a list of all the object types that exist in the current schema. The
   * order of types is per the associated node weights.
   * @return List<SBType>
   */
  public List<SBType> getTypes() {
    // Built lazily once and sorted by weight, then label. The list returned is the cached list
    // itself.
    if (m_types == null) {
      m_types = new ArrayList<SBType>();
      List folders = m_instance.listTypeFolders();
      for (Iterator i = folders.iterator(); i.hasNext(); ) {
        DBFolderInstance item = (DBFolderInstance) i.next();
        m_types.add(new SBType(item));
      }
      Collections.sort(m_types);
    }
    return m_types;
  }

  /**
   * Return the SBType instance that corresponds to the given object type.
   * @param typeName name of the object type to find
   * @param force true to force the creation of all the type nodes, if they
   *              have not yet been created
   * @return SBType that corresponds to typeName
   */
  public SBType getTypeByName(String typeName, boolean force) {
    // Without force, returns null until the types have been loaded.
    if (m_types != null || force) {
      List<SBType> list = getTypes();
      for (Iterator<SBType> i = list.iterator(); i.hasNext(); ) {
        SBType item = i.next();
        if (ModelUtil.areEqual(typeName, item.getTypeName())) {
          return item;
        }
      }
    }
    return null;
  }

  /**
   * Return the name of the schema instance.
   * @return String name of the schema instance
   */
  String getSchemaName() {
    return (String)m_instance.getProperty("SCHEMA");
  }

  // ----------------------------------------------------------------------
  // FILTERING
  // ----------------------------------------------------------------------

  public boolean canHaveFilter() {
    return true;
  }

  /**
   * Clearing or setting the schema filter drops the cached objects of every loaded type, so they
   * are fetched again.
   */
  public void clearFilter() {
    m_instance.clearFilter();
    resetAllTypes();
  }

  public boolean isFiltered() {
    return m_instance.isSchemaFiltered();
  }

  public boolean promptForFilter() {
    if (m_instance.promptForSchemaFilter()) {
      resetAllTypes();
      return true;
    }
    return false;
  }

  private void resetAllTypes() {
    if (m_types != null) {
      for (Iterator<SBType> i = m_types.iterator(); i.hasNext(); ) {
        SBType tn = i.next();
        tn.markForRefresh();
      }
    }
  }
}
