package oracle.adfdtinternal.model.dvt.util.gui.context;

import java.util.Hashtable;

/**
 * A table of named properties: each property name is the key of its value.
 * ResourceHandler keeps its loaded resource bundles here under their class names.
 */
public class PropertyHashtable
{
   private final Hashtable<String, Object> m_properties = new Hashtable<String, Object>();

   public Object getProperty(String strName)
   {
      return m_properties.get(strName);
   }

   public void setProperty(String strName, Object value)
   {
      m_properties.put(strName, value);
   }

   /**
    * @return the names of all properties held (a String[]), or null when none is held
    */
   public Object[] getPropertyKeys()
   {
      if (m_properties.isEmpty())
         return null;
      return m_properties.keySet().toArray(new String[0]);
   }

   public void removeAll()
   {
      m_properties.clear();
   }
}
