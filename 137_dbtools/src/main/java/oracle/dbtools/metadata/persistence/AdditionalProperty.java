package oracle.dbtools.metadata.persistence;

/**
 * <A> contains a property <key,value> pair on the additional properties property list
 * <A> of MdDbObject. In the "persisted" copy of this property, connectionId is non 0.
 * <A> But it is the same exact value that is transferred to the map where MdConnection
 * <A> uses it. the index in the ArrayList denotes the order in which this property
 * <A> comes in the list. By persisting and retrieving this from the cache, the
 * <A> get method will obtain it in exactly the same order.
 */
public class AdditionalProperty
{
 private String m_key;
 private String m_value;
 
 /**
  * 0 when built without a connection id, as in the two-argument constructor.
  */
 private long m_connectionId;
 
 public AdditionalProperty(String key, String value)
 {
  this(key, value, 0);
 }
 
 public AdditionalProperty(String key, String value, long connectionId)
 {
  setKey(key);
  setValue(value);
  m_connectionId = connectionId;
 }

 public long getConnectionId()
 {
  return m_connectionId;
 }
 
 public String getKey()
 {
  return m_key;
 }

 protected void setKey(String key)
 {
  m_key = key;
 }

 public String getValue()
 {
  return m_value;
 }

 protected void setValue(String value)
 {
  m_value = value;
 }

 /**
  * hashCode and equals use only key and value. The connection id is ignored, so the same pair
  * loaded for different connections compares equal.
  */
 @Override
 public int hashCode() 
 {
  final int prime = 31;
  int result = 1;
  result = prime * result + ((m_key == null) ? 0 : m_key.hashCode());
  result = prime * result + ((m_value == null) ? 0 : m_value.hashCode());
  
  return result;
 }

 @Override
 public boolean equals(Object obj) 
 {
  if (this == obj)
   return true;
  if (obj == null)
   return false;
  if (getClass() != obj.getClass())
   return false;
  final AdditionalProperty other = (AdditionalProperty) obj;
  if (m_key == null) 
  {
   if (other.m_key != null)
    return false;
  } 
  else if (!m_key.equals(other.m_key))
   return false;
  if (m_value == null) 
  {
   if (other.m_value != null)
    return false;
  } 
  else if (!m_value.equals(other.m_value))
   return false;
  return true;
 }

}
