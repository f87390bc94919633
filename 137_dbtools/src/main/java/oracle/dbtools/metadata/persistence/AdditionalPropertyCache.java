/*
 * Loads additional properties into a map once, at construction. The map goes from referenced
 * object id to a list in PROPERTY_ORDER order, and covers one connection, or every connection when
 * no id is given. retrieveAdditionalProperties reads only that map. saveAdditionalProperties
 * deletes the rows of a referenced object and writes the new list with orders from 0 upward. It
 * writes only the table, so the map keeps the values loaded at construction.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdditionalPropertyCache
{
 private static final String RETRIEVE_ADDITIONAL_PROPERTIES_QUERY = "SELECT REF_ID_FK, PROP_KEY, VALUE, PROPERTY_ORDER, CONNECTION_ID_FK FROM MD_ADDITIONAL_PROPERTIES " + " WHERE CONNECTION_ID_FK = ? ORDER BY PROPERTY_ORDER";

 private static final String RETRIEVE_ADDITIONAL_PROPERTIES_QUERY_NO_CONNECTIONID = "SELECT REF_ID_FK, PROP_KEY, VALUE, PROPERTY_ORDER, CONNECTION_ID_FK FROM MD_ADDITIONAL_PROPERTIES " + " ORDER BY PROPERTY_ORDER";

 private static final String REMOVE_PROPERTIES_QUERY = "DELETE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK=?";

 // map objectId -> array of AdditionalProperty objects
 HashMap<Long, ArrayList<AdditionalProperty>> _additionalPropertyMap = null;
 DBObjectId _connectionId = null;
 PersistenceManager _pm = null;

 /**
  * A load failure is logged and otherwise swallowed. The map is then left empty or partly filled, and lookups return
  * null for the missing objects.
  */
 public AdditionalPropertyCache(PersistenceManager pm, DBObjectId connectionId)
 {
  _pm = pm;
  _connectionId = connectionId;
  try
  {
   // only init once
   if (_additionalPropertyMap == null)
   {
    _additionalPropertyMap = new HashMap<Long, ArrayList<AdditionalProperty>>();
    initAdditionalProperties();
   }
  }
  catch(PersistenceException pe)
  {
   Logger.getLogger(AdditionalPropertyCache.class.getName()).log(Level.SEVERE, "Failed to load additional properties", pe);
  }
 }

 private void initAdditionalProperties() throws PersistenceException
 {
  CloseableResultSet rs = null;

  try
  {
   // reading at the granularity of the whole table and caching everything.
   // Changing that granularity or caching lazily is simple to implement.
   // Only the read-from-table methods in this cache must change.
   PreparedStatement ps;
   // A null connection id selects the unfiltered query, which loads every row in the table.
   if (_connectionId != null)
   {
    ps = _pm.getPreparedStatement(RETRIEVE_ADDITIONAL_PROPERTIES_QUERY);
    ps.setLong(1, _connectionId.getId());
   }
   else
   {
    ps = _pm.getPreparedStatement(RETRIEVE_ADDITIONAL_PROPERTIES_QUERY_NO_CONNECTIONID);
   }

   ResultSet result = ps.executeQuery();
   // The statement slot is null, so closing rs closes only the result set and leaves the prepared
   // statement from the persistence manager open.
   rs = new CloseableResultSet(null, result);

   // getLong returns 0 for SQL NULL, so a row with no connection id yields a property with
   // connection id 0.
   while (result.next())
   {
    // REF_ID_FK, PROP_KEY, VALUE, PROPERTY_ORDER, CONNECTION_ID_FK
    AdditionalProperty p = new AdditionalProperty(result.getString(2), result.getString(3), result.getLong(5));

    long objectId = result.getLong(1);

    // The query sorts all rows by PROPERTY_ORDER, so appending in arrival order keeps each
    // object's list in that order.
    ArrayList<AdditionalProperty> list = _additionalPropertyMap.get(objectId);
    if (list == null)
    {
     list = new ArrayList<AdditionalProperty>();
    }
    list.add(p);
    _additionalPropertyMap.put(objectId, list);
   }
  }
  catch(SQLException e)
  {
   throw new PersistenceException(e);
  }
  finally
  {
   if (rs != null)
    rs.close();
  }
 }

 public void removeExistingAdditionalProperties(DBObjectId refObjectId) throws PersistenceException
 {
  try
  {
   PreparedStatement ps = _pm.getPreparedStatement(REMOVE_PROPERTIES_QUERY);
   ps.setLong(1, refObjectId.getId());
   ps.executeUpdate();
  }
  catch(SQLException e)
  {
   throw new PersistenceException(e);
  }
 }

 public void saveAdditionalProperties(ArrayList<AdditionalProperty> additionalProperties, DBObjectId objectId, String refType, DBObjectId refObjectId) throws PersistenceException
 {
  // Deletion runs first, even for a null or empty list, so passing either clears the stored
  // properties of refObjectId.
  removeExistingAdditionalProperties(refObjectId);

  if (additionalProperties == null || additionalProperties.size() == 0)
  {
   return;
  }
  int count = 0;
  for (AdditionalProperty additionalProperty : additionalProperties)
  {
   MdAdditionalPropertie prop = new MdAdditionalPropertie(objectId, refObjectId, refType, additionalProperty.getKey());
   // Order follows list position: a list of three properties is saved with orders 0, 1 and 2,
   // which the load query sorts on.
   prop.setPropertyOrder(count++);
   prop.setValue(additionalProperty.getValue());
   prop.save(_pm);
  }
 }

 public ArrayList<AdditionalProperty> retrieveAdditionalProperties(DBObjectId objectId)
 {
  // Returns null for an object with no loaded rows, and for every object after a failed load.
  return _additionalPropertyMap.get(objectId.getId());
 }
}
