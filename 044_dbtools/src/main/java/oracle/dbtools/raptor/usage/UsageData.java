package oracle.dbtools.raptor.usage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents the usage data of a single event. The data is written out as XML by {@link #toXML()}.
 * 
 */
public class UsageData
{
  private String _eventId;
  private HashMap<String, HashMap<String, String>> dataPoints = new HashMap<String, HashMap<String, String>>();
  private String _source;
  private long _time = System.currentTimeMillis();

  /**
   * Sets the even name for this data.
   * 
   * @param event
   *          the event name to set.
   */
  public final void setEventId(String event)
  {
    _eventId = event;
  }

  /**
   * @param sourceId the source id string to set.
   */
  public final void setEventSource(String sourceId)
  {
    setSource(sourceId);
  }


  /**
   * Add a data point for the usage event. If the either the key or value are null then this method does nothing.
   * The key-value pair is stored in a HashMap.
   * 
   * @param key
   *          - the data point key
   * @param value
   *          - the value
   */
  public final void addDataPoint(String key, String value)
  {
    if (key == null || value == null)
    {
      return;
    }
    HashMap<String, String> map = new HashMap<String, String>();
    map.put(key, value);
    dataPoints.put(key, map);
  }

  /**
   * Add a data point for the usage event. If the either the key or map are null then this method does nothing.
   * 
   * @param key
   *          - the data point key
   * @param map
   *          - the key-value pairs
   */
  public final void addDataPoint(String key, HashMap<String, String> map)
  {
    if (key == null || map == null)
    {
      return;
    }
    dataPoints.put(key, map);
  }


  /**
   * Get the source of this data.
   * 
   * @return the source.
   */
  public String getSource()
  {
    return _source;
  }

  /**
   * Sets the source of this data.
   * 
   * @param source
   *          - the source.
   */
  public void setSource(String source)
  {
    _source = source;
  }

  /**
   * Gets the event id.
   * 
   * @return the event id.
   */
  public String getEventId()
  {
    return _eventId;
  }

  /**
   * Gets usage time.
   * 
   * @return the usage time.
   */
  public long getTime()
  {
    return _time;
  }

  /**
   * Creates the XML version of this data. The XML is given below:
   * 
   * &lt;event id='test1.2' source='main.node' time='1212121212'&gt;&lt;value  color='red'  path='propertyName'
   *  action='action'  /&gt;&lt;/event&gt;
   * 
   * All data points are written as attributes of a single value element.
   * 
   * @return the XML version of this usage data
   */
  public String toXML()
  {
    String result = "<event id='" + escape(_eventId) + "' source='" + escape(_source) + "' time='" + _time + "'>";
    Iterator<String> it = dataPoints.keySet().iterator();
    result += "<value ";
    while (it.hasNext())
    {
      String key = it.next();
      HashMap<String, String> map = dataPoints.get(key);
      for (String subKey : map.keySet())
      {
        result += " " + subKey + "='" + escape(map.get(subKey)) + "' ";
      }
    }
    result += " />";
    result += "</event>";
    return result;
  }

  // Escapes text for use inside a single-quoted XML attribute value.
  private static String escape(String text)
  {
    if (text == null)
    {
      return null;
    }
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
  }
}
