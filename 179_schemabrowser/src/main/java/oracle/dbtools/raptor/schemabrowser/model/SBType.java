/*
 * Wraps one object-type folder of a schema. Its label and icon come from the folder's descriptor,
 * and types sort by descriptor weight, then label. The folder's objects are cached as navigator
 * nodes sorted with DatabaseNodeComparator. getObjects fetches them on first use. refresh
 * refetches into the same list, while markForRefresh (called by SBSchema after its filter changes)
 * drops the cache so the next getObjects refetches. addObjects and removeObject edit the cached
 * list only when it exists. Filter calls go straight to the folder.
 */
package oracle.dbtools.raptor.schemabrowser.model;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.DefaultDisplayable;
import oracle.javatools.util.ModelUtil;

/**
 * This class implements Object Type abstraction.
 */
public final class SBType extends DefaultDisplayable
                           implements Comparable<SBType>, FilterableObject {

  private DBFolderInstance m_instance;
  private String m_name;
  private Icon m_icon;
  private URL m_url;
  /**
   * Null means not fetched yet. Every method that edits the list checks for this first.
   */
  private List<DatabaseNode> m_objects;
    
  /**
   * Label and icon are captured once here rather than read on each call.
   */
  public SBType(DBFolderInstance folder) {
    super();
    m_instance = folder;
    DatabaseFolder desc = (DatabaseFolder) m_instance.getDescriptor();
    m_name = desc.getLabel();
    m_icon = desc.getIcon();
  }

  public String getTypeName() {
    return m_instance.getType();
  }

  DBFolderInstance getFolder() {
    return m_instance;
  }
  
  public Icon getIcon() {
    return m_icon;
  }

  public String getShortLabel() {
    return m_name;
  }

  /**
   * Built once from the folder's connection, catalog, schema and type properties under the
   * sqldev.nav protocol, then cached. Object nodes created below use it as their parent URL.
   */
  public URL getURL() {
    if (m_url == null) {
      m_url = DBURLFormatHelper.getURL("sqldev.nav",
                                    (String)m_instance.getProperty("ConnectionName"),
                                    (String)m_instance.getProperty("CATALOG"),
                                    (String)m_instance.getProperty("SCHEMA"),
                                    (String)m_instance.getProperty("TYPE"));
    }
    return m_url;
  }

  public int compareTo(SBType other) {
    if (other == this) {
      return 0;
    }
    else {
      DatabaseFolder desc = (DatabaseFolder) m_instance.getDescriptor();
      DatabaseFolder oDesc = (DatabaseFolder) other.m_instance.getDescriptor();
      // Example: weights 10 and 20 give a negative result, so the lighter type sorts first. Equal
      // weights fall back to comparing labels.
      int result = Double.valueOf(desc.getWeight()).compareTo(Double.valueOf(oDesc.getWeight()));
      if (result == 0) {
        // same weight - order by name
        result = desc.getLabel().compareTo(oDesc.getLabel());
      }
      return result;
    }
  }
  
  /**
   * Equality and hashCode both delegate to the folder instance, so they stay consistent.
   */
  public boolean equals(Object o) {
    boolean result = (o == this);
    if (!result && (o instanceof SBType)) {
      result = m_instance.equals(((SBType) o).m_instance);
    }
    return result;
  }

  public int hashCode() {
    return m_instance.hashCode();
  }

  /**
   * The first call runs the database fetch. Later calls return the same list until markForRefresh
   * clears it.
   */
  public List<DatabaseNode> getObjects() throws TaskException {
    if (m_objects == null) {
      m_objects = fetchObjects();
    }
    return m_objects;
  }

  // ----------------------------------------------------------------------
  // FILTERING
  // ----------------------------------------------------------------------

  public boolean canHaveFilter() {
    return m_instance.canHaveFilter();
  }

  public boolean isFiltered() {
    return m_instance.isFiltered();
  }

  public void clearFilter() {
    m_instance.clearFilter();
  }

  public boolean promptForFilter() {
    return m_instance.promptForFilter();
  }

  /**
   * On abort an empty list is returned. The list is sorted in either case.
   */
  private List<DatabaseNode> fetchObjects() throws TaskException {
    List<DatabaseNode> result = new ArrayList<DatabaseNode>();
    try {
      URL parentURL = getURL();
      // A null name array asks the folder for all of its children.
      List children = m_instance.getChildren(null /* no filtering */,
                                             false);
      for (Iterator j = children.iterator(); j.hasNext(); ) {
        DBObjectInstance object = (DBObjectInstance) j.next();
        DatabaseNode node =
          DatabaseNavigatorElementFactory.createObjectNode(parentURL, object);
        result.add(node);
      }
    } catch (SQLException ex) {
      throw new TaskException(ex);
    } catch (AbortException ex) {
        // aborted - drop the partially fetched objects
        result.clear();
    }
    // sort the list
    Collections.sort(result, DatabaseNodeComparator.getInstance());
    return result;
  }

  void refresh() throws TaskException {
    if (m_objects != null) {
      // Refills the existing list instead of replacing it, so callers holding the list from
      // getObjects see the new contents. Does nothing if nothing was fetched yet.
      m_objects.clear();
      m_objects.addAll(fetchObjects());
    }
  }

  public void removeObject(String name) {
    if (m_objects != null) {
      // Only the first node with that name is removed. The break stops iteration right after the
      // removal, which avoids a ConcurrentModificationException from the iterator.
      for (Iterator i = m_objects.iterator(); i.hasNext(); ) {
        DatabaseNode n = (DatabaseNode)i.next();
        if (ModelUtil.areEqual(n.getObjectName(), name)) {
          m_objects.remove(n);;
          break;
        }
      }
    }
  }

  /**
   * After this, refresh does nothing until getObjects fetches again.
   */
  public void markForRefresh() {
    if (m_objects != null) {
      // lose the children
      m_objects = null;
    }
  }

  /**
   * Fetches the named objects of this type and adds them to the object list.
   * @param newObjects List of objects that need to be fetched
   * @return true if the list actually did get a change
   * @throws TaskException if anything goes wrong
   */
  boolean addObjects(String[] newObjects) throws TaskException {
    boolean result = false;
    List<DatabaseNode> nodes = new ArrayList<DatabaseNode>();
    try {
      URL parentURL = getURL();
      // Only the named objects are fetched, not the whole folder.
      List children = m_instance.getChildren(newObjects, false);
      for (Iterator j = children.iterator(); j.hasNext(); ) {
        DBObjectInstance object = (DBObjectInstance) j.next();
        DatabaseNode node =
          DatabaseNavigatorElementFactory.createObjectNode(parentURL, object);
        nodes.add(node);
      }
    } catch (SQLException ex) {
      throw new TaskException(ex);
    } catch (AbortException ex) {
        // aborted - drop the partially fetched objects
        nodes.clear();
    }
    // when the objects were never fetched, the next getObjects fetches them all
    if (nodes.size() > 0 && m_objects != null) {
      m_objects.addAll(nodes);
      // sort the list
      Collections.sort(m_objects, DatabaseNodeComparator.getInstance());
      result = true;
    }
    return result;
  }
}
