/*
 * Keeps the values behind a scheduler "when" panel in two sets of properties and reports the
 * differences between them. One set is a baseline loaded from a database result set; the other is
 * a current set edited by the caller. Values are keyed by the Property enum. Setting one cascades
 * through an event type, which pairs a schedule type with a trigger type and decides which other
 * properties may hold a value, so values that do not fit are cleared. Callers fill the baseline
 * with initProperty or initPropertiesFromRS, then call doInitialize to copy it silently into the
 * current set; later edits go through setProperty and reach registered listeners as property
 * change events. getChanges and getIsNull turn the state into flag maps keyed by lower-case value
 * names, including derived queue, event and schedule specs.
 */
package oracle.dbtools.scheduler.panels.schedule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.TIMESTAMPTZ;

/**
 * Data model for the "Schedule-When" panel.
 * 
 */
public class ScheduleWhenModel 
{
  /**
   * The value name for the flag indicating that there are changes.
   */
  public static final String HAS_CHANGES = "has_changes";

  /**
   * Enumeration of Schedule types.
   */
  public static enum ScheduleType 	{ NAMED, WINDOW, WINDOW_GROUP, CALENDAR, ONCE, IMMEDIATE, EVENT, FILE_WATCHER }

  /**
   * Enumeration of Trigger types.
   */
  public static enum TriggerType 	{ SCHEDULE, WINDOW, WINDOW_GROUP, CALENDAR, ON_DEMAND, QUEUE, FILE }

  
  /**
   * Enumeration of Event types.
   */
  public static enum EventType
  {
    /**
     * Each constant pairs one schedule type with one trigger type. Declaration order matters
     * because the lookups below return the first match, so the CALENDAR schedule type and the
     * CALENDAR trigger type both default to REPEATING rather than DELAYED.
     */
    NAMED_SCHEDULE(ScheduleType.NAMED, TriggerType.SCHEDULE),
    NAMED_WINDOW(ScheduleType.WINDOW, TriggerType.WINDOW),
    NAMED_WINDOW_GROUP(ScheduleType.WINDOW_GROUP, TriggerType.WINDOW_GROUP),
    REPEATING(ScheduleType.CALENDAR, TriggerType.CALENDAR),
    DELAYED(ScheduleType.ONCE, TriggerType.CALENDAR),
    IMMEDIATE(ScheduleType.IMMEDIATE, TriggerType.ON_DEMAND),
    QUEUE_EVENT(ScheduleType.EVENT, TriggerType.QUEUE),
    FILE_EVENT(ScheduleType.FILE_WATCHER, TriggerType.FILE);

    private ScheduleType scheduleType;
    private TriggerType triggerType;

    EventType (ScheduleType scheduleType, TriggerType triggerType)
    {
      this.scheduleType = scheduleType;
      this.triggerType = triggerType;
    }

    public ScheduleType getScheduleType ()
    {
      return scheduleType;
    }

    public TriggerType getTriggerType ()
    {
      return triggerType;
    }

    /**
     * Returns the constant that matches both types, or null when no constant has that pair, e.g.
     * ONCE with ON_DEMAND.
     */
    public static EventType getEventType (ScheduleType scheduleType, TriggerType triggerType)
    {
      EventType eventType = null;
      for (EventType et : values ())
      {
        if (et.getScheduleType () == scheduleType && et.getTriggerType () == triggerType)
        {
          eventType = et;
          break;
        }
      }
      return eventType;
    }

    /**
     * Returns the first constant in declaration order with the given schedule type, so NAMED gives
     * NAMED_SCHEDULE; a null argument matches nothing and gives null.
     */
    public static EventType defaultEventType (ScheduleType scheduleType)
    {
      EventType eventType = null;
      for (EventType et : values ())
      {
        if (et.getScheduleType () == scheduleType)
        {
          eventType = et;
          break;
        }
      }
      return eventType;
    }

    /**
     * Same lookup keyed by trigger type. It is used to derive a schedule type from a trigger type
     * read from the database, e.g. WINDOW gives NAMED_WINDOW and so the schedule type WINDOW.
     */
    public static EventType defaultEventType (TriggerType triggerType)
    {
      EventType eventType = null;
      for (EventType et : values ())
      {
        if (et.getTriggerType () == triggerType)
        {
          eventType = et;
          break;
        }
      }
      return eventType;
    }
  }

  
  /**
   * Enumeration of properties.
   */
  public static enum Property
  {
    /**
     * EVENT_TYPE and SCHEDULE_TYPE have no default event type and no valid set;
     * isValidForEventType accepts them for every non-null event type.
     */
    EVENT_TYPE,
    SCHEDULE_TYPE,
    REPEAT_INTERVAL(EventType.REPEATING),
    EVENT_QUEUE_OWNER(EventType.QUEUE_EVENT),
    EVENT_QUEUE_NAME(EventType.QUEUE_EVENT),
    EVENT_QUEUE_AGENT(EventType.QUEUE_EVENT),
    FILE_WATCHER_OWNER(EventType.FILE_EVENT),
    FILE_WATCHER_NAME(EventType.FILE_EVENT),
    /**
     * A property is valid for its default event type plus every event type whose schedule type is
     * in its list. So SCHEDULE_OWNER fits NAMED_SCHEDULE, NAMED_WINDOW and NAMED_WINDOW_GROUP,
     * while REPEAT_INTERVAL, with no list, fits only REPEATING.
     */
    SCHEDULE_OWNER(EventType.NAMED_SCHEDULE, new ScheduleType[] { ScheduleType.NAMED, ScheduleType.WINDOW, ScheduleType.WINDOW_GROUP }),
    SCHEDULE_NAME(EventType.NAMED_SCHEDULE, new ScheduleType[] { ScheduleType.NAMED, ScheduleType.WINDOW, ScheduleType.WINDOW_GROUP }),
    EVENT_CONDITION(EventType.QUEUE_EVENT, new ScheduleType[] { ScheduleType.EVENT, ScheduleType.FILE_WATCHER }),
    START_DATE(EventType.DELAYED, new ScheduleType[] { ScheduleType.ONCE, ScheduleType.CALENDAR, ScheduleType.EVENT, ScheduleType.FILE_WATCHER }),
    /**
     * END_DATE leaves out ONCE, so it is invalid for DELAYED while START_DATE is valid there;
     * IMMEDIATE accepts none of the properties from REPEAT_INTERVAL down.
     */
    END_DATE(EventType.REPEATING, new ScheduleType[] { ScheduleType.CALENDAR, ScheduleType.EVENT, ScheduleType.FILE_WATCHER });
    
    /**
     * Event type to switch to when this property gets a value under an event type it does not fit;
     * null for EVENT_TYPE and SCHEDULE_TYPE.
     */
    private final EventType defaultEventType;
    /**
     * Extra schedule types in which this property is valid, or null when only the default event
     * type counts.
     */
    private final Set<ScheduleType> validIn;
    
    Property ()
    {
      this((EventType)null);
    }
    
    Property (EventType defaultEventType)
    {
      this(defaultEventType, (ScheduleType[])null);
    }

    /**
     * Copies the array into a TreeSet, which orders enum constants by declaration; a null array
     * leaves validIn null.
     */
    Property (EventType defaultEventType, ScheduleType[] validIn)
    {
      this.defaultEventType = defaultEventType;
      if (validIn != null)
      {
        this.validIn = new TreeSet<ScheduleType> ();
        for (ScheduleType scheduleType : validIn)
        {
          this.validIn.add (scheduleType);
        }
      }
      else
      {
        this.validIn = null;
      }
    }
    
    /**
     * A null event type makes every property invalid, EVENT_TYPE and SCHEDULE_TYPE included, which
     * is how clearing the event type ends up clearing the whole set.
     */
    public boolean isValidForEventType (EventType eventType)
    {
      boolean valid = false;
      if (eventType != null)
      {
        valid = (this == SCHEDULE_TYPE || this == EVENT_TYPE || this.defaultEventType == eventType || 
                 (this.validIn != null && this.validIn.contains (eventType.getScheduleType ())));
      }
      return valid;
    }
    
    /**
     * Keeps the current event type when this property fits it and otherwise falls back to the
     * default. For properties that have a default, the default always passes isValidForEventType,
     * so a value never moves the set to an event type that would then clear that value. Example:
     * with IMMEDIATE current, REPEAT_INTERVAL gives REPEATING.
     */
    public EventType getCompatibleEventType (EventType eventType)
    {
      return (this.isValidForEventType (eventType)) ? eventType : defaultEventType;
    }

    /**
     * Checks the value's type by casting, so a value of the wrong type raises ClassCastException
     * here before anything is stored; dates are stored as clones of the caller's object.
     */
    protected Object castToValue (Object value)
    {
      Object castValue = value;
      if (castValue != null)
      {
        switch (this)
        {
          case SCHEDULE_TYPE:
            castValue = (ScheduleType)castValue;
            break;
            
          case EVENT_TYPE:
            castValue = (EventType)castValue;
            break;
  
          // The empty case falls through, so START_DATE is handled the same way as END_DATE.
          case START_DATE: ;
          case END_DATE:
            castValue = ((OraTIMESTAMPTZ)castValue).clone ();
            break;
            
          // Every other property, including the interval, owners, names and condition, holds a
          // String.
          default:
            castValue = (String)castValue;
            break;
        }
      }
      return castValue;
    }

    /**
     * E.g. EVENT_QUEUE_OWNER gives "event_queue_owner"; these names are the keys in the getChanges
     * and getIsNull maps.
     */
    public String getValueName ()
    {
      return formatValueName (this.toString ());
    }

    public Object getValueFromRS (OracleResultSet set) throws SQLException
    {
      return getValueFromRS (set, null);
    }
    
    /**
     * Reads the column named exactly like the constant, e.g. START_DATE. A result set without that
     * column throws SQLException, which initPropertiesFromRS uses to skip optional columns.
     */
    public Object getValueFromRS (OracleResultSet set, Connection conn) throws SQLException
    {
      Object value;
      String colName = this.toString ();
      switch (this)
      {
        case SCHEDULE_TYPE: 
          value = getScheduleTypeFromRS (set, colName); 
          break;
          
        case START_DATE: ;
        case END_DATE: 
          value = getCalendarFromRS (set, colName, conn); 
          break;

        default:
          value = getStringFromRS (set, colName);
          break;
      }
      return value;
    }

    /**
     * A null column gives null; a value with zero nanoseconds is marked with second precision.
     */
    protected static OraTIMESTAMPTZ getCalendarFromRS (OracleResultSet set, String colName, Connection conn) throws SQLException
    {
      OraTIMESTAMPTZ calendar = null;
      TIMESTAMPTZ date = set.getTIMESTAMPTZ (colName);
      if (date != null)
      {
        calendar = OraTIMESTAMPTZ.getInstance (date);
        if (calendar.getNanos () == 0)
        {
          calendar.setPrecision (OraTemporalDatum.Precision.SECOND);
        }
      }
      return calendar;
    }
    
    protected static String getStringFromRS (OracleResultSet set, String colName) throws SQLException
    {
      String string = set.getString (colName);
      return string;
    }
    
    /**
     * The stored text must match a ScheduleType constant name exactly; any other text makes
     * valueOf throw IllegalArgumentException, which is not an SQLException.
     */
    protected static ScheduleType getScheduleTypeFromRS (OracleResultSet set, String colName) throws SQLException
    {
      ScheduleType scheduleType = null;
      String scheduleTypeStr = getStringFromRS (set, colName);
      if (scheduleTypeStr != null)
      {
        scheduleType = ScheduleType.valueOf (scheduleTypeStr);
      }
      return scheduleType;
    }
    
  }
  
  /**
   * Keys for the derived flags in the getChanges and getIsNull maps, lower-cased like the property
   * value names, e.g. "queue_spec".
   */
  public static final String QUEUE_SPEC = formatValueName ("QUEUE_SPEC");
  public static final String EVENT_SPEC = formatValueName ("EVENT_SPEC");
  public static final String SCHEDULE_SPEC = formatValueName ("SCHEDULE_SPEC");
  
  /**
   * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
   */
  protected static boolean areEqual (Object o1, Object o2)
  {
    return (o1 == o2 || (o1 != null && o2 != null && o1.equals (o2)));
  }
  
  protected static String formatValueName (String n)
  {
    return n != null ? n.toLowerCase () : null;
  }

  /**
   * One set of property values. The model owns a current set whose initProperties is a baseline
   * set; the baseline has no initProperties of its own, so initProperty must only be called on the
   * current set. EVENT_TYPE is kept both in the map and in the eventType field, and reads of it go
   * through the field.
   */
  protected class Properties
  {
    private final HashMap<Property, Object> propertyMap = new HashMap<Property, Object> ();
    private Properties initProperties;
    private EventType eventType;

    protected Properties (Properties initProperties)
    {
      this.initProperties = initProperties;
      this.eventType = null;
    }

    protected Properties ()
    {
      this (null);
    }
    
    protected int size ()
    {
      return this.propertyMap.size ();
    }

    /**
     * Writes into the baseline without firing events, but the cascade still runs there, so the
     * baseline's event type and its cleared properties follow the value just written; returns the
     * previous baseline value.
     */
    protected Object initProperty (Property property, Object value)
    {
      Object oldVal = this.initProperties.getProperty (property);
      this.initProperties.setProperty (property, value, false);
      return oldVal;
    }

    protected Properties getInitProperties ()
    {
      return this.initProperties;
    }

    /**
     * Copies every baseline value into this set in Property order. EVENT_TYPE comes first, so its
     * cascade clears the properties that do not fit before the remaining values are copied in.
     * Returns true when any value differed; on a set without a baseline it does nothing and
     * returns false.
     */
    protected boolean reset (boolean fire)
    {
      boolean changed = false;
      if (this.initProperties != null)
      {
        for (Property property : Property.values ())
        {
          changed |= setProperty (property, this.initProperties.getProperty (property), fire);
        }
      }
      return changed;
    }

    /**
     * The value is cast twice so that, for dates, the stored value and the one passed to listeners
     * are separate clones. Change detection compares the old value with the raw argument, and
     * nothing cascades when they are equal.
     */
    protected boolean setProperty (Property property, Object value, boolean fire)
    {
      Object oldVal = getProperty (property);
      Object newVal = property.castToValue (value);
      Object fireVal = property.castToValue (value);
      boolean changed = !areEqual (oldVal, value);
      if (changed)
      {
        changeProperty (property, oldVal, newVal, fireVal, fire);
      }
      return changed;
    }

    protected Object getProperty (Property property)
    {
      return (property == Property.EVENT_TYPE) ? this.eventType : this.propertyMap.get (property);
    }

    protected EventType getEventType ()
    {
      return (EventType)getProperty (Property.EVENT_TYPE);
    }

    /**
     * Order matters here. preChangeProperty may first move the event type to one that fits the new
     * value; the value is then stored, with null removing the entry; listeners are told; and
     * postChangeProperty reacts to an event type change. These hooks call setProperty again, so a
     * single call can fire several events.
     */
    protected void changeProperty (Property property, Object oldValue, Object newValue, Object fireValue, boolean fire)
    {
      preChangeProperty (property, oldValue, newValue, fire);
 
      if (newValue == null)
      {
        this.propertyMap.remove (property);
      }
      else
      {
        this.propertyMap.put (property, newValue);
      }

      if (property == Property.EVENT_TYPE)
      {
        this.eventType = (EventType)newValue;
      }
      
      if (fire)
      {
        ScheduleWhenModel.this.firePropertyChangeListeners (property, oldValue, fireValue);
      }

      postChangeProperty (property, oldValue, newValue, fire);
    }
    
    /**
     * For SCHEDULE_TYPE, a null clears the event type, and a schedule type that the current event
     * type does not carry selects that type's default. For other properties, a non-null value
     * switches to a compatible event type; a null never changes the event type.
     */
    protected void preChangeProperty (Property property, Object oldValue, Object newValue, boolean fire)
    {
      switch (property)
      {
        case SCHEDULE_TYPE:
          ScheduleType schedType = (ScheduleType)newValue;
          if (schedType == null)
          {
            setProperty (Property.EVENT_TYPE, null, fire);
          }
          else if (this.eventType == null || this.eventType.getScheduleType () != schedType)
          {
            // Trace: setting CALENDAR with no event type sets EVENT_TYPE to REPEATING. Its post
            // step sets SCHEDULE_TYPE to CALENDAR in a nested call that stores and fires it, and
            // then this outer call stores the same value and fires again.
            setProperty (Property.EVENT_TYPE, EventType.defaultEventType (schedType), fire);
          }
          break;

        case EVENT_TYPE:
          break;
          
        default:
          if (newValue != null)
          {
            setProperty (Property.EVENT_TYPE, property.getCompatibleEventType (this.eventType), fire);
          }
          break;
      }
    }

    /**
     * After an event type change, the schedule type is aligned with it and every property the new
     * event type does not accept is set to null, firing events when fire is set. Example: moving
     * from REPEATING to DELAYED clears REPEAT_INTERVAL and END_DATE but keeps START_DATE.
     */
    protected void postChangeProperty (Property property, Object oldValue, Object newValue, boolean fire)
    {
      switch (property)
      {
        case EVENT_TYPE:

          setProperty (Property.SCHEDULE_TYPE, (this.eventType != null) ? this.eventType.getScheduleType () : null, fire);

          for (Property prop : Property.values ())
          {
            if (!prop.isValidForEventType (this.eventType))
            {
              setProperty (prop, null, fire);
            }
          }
          break;
          
      }
    }
    
    /**
     * Compares with the baseline; a set without a baseline counts any non-null value as changed.
     */
    protected boolean isChanged (Property property)
    {
      Object pVal = getProperty (property);
      Object ipVal = (this.initProperties == null) ? null : this.initProperties.getProperty (property);
      return !areEqual (ipVal, pVal);
    }
    
    /**
     * Each event has this set as its source, the baseline value as old value and the current value
     * as new value; unchanged properties are left out of the map.
     */
    protected Map<Property, PropertyChangeEvent> getChangedProperties ()
    {
      Map<Property, PropertyChangeEvent> changes = new HashMap<Property, PropertyChangeEvent> ();
      for (Property property : Property.values ())
      {
        Object pVal = getProperty (property);
        Object ipVal = (this.initProperties == null) ? null : this.initProperties.getProperty (property);
        if (!areEqual (ipVal, pVal))
        {
          changes.put (property, new PropertyChangeEvent (this, property.toString (), ipVal, pVal));
        }
      }
      return changes;
    }
    
    /**
     * For all properties in this set of properties, check if a property in the given set of properties is
     * different.  If it is, then fire a property change event for the changed property.  The old value
     * in the event comes from the given set of properties, the new value from this set of properties.
     * 
     * @param p
     *          A different set of properties to test the properties in this set of properties against.
     *          
     * @return
     *         True if any of the properties in this set of properties was not equal to the corresponding
     *         property in the given set of properties.  False otherwise.
     */
    protected boolean firePropertyChangeListeners (Properties p)
    {
      boolean result = false;
      for (Property property : Property.values ())
      {
        Object pVal = getProperty (property);
        Object nVal = p.getProperty (property);
        if (!areEqual (nVal, pVal))
        {
          result = true;
          ScheduleWhenModel.this.firePropertyChangeListeners (property, nVal, pVal);
        }
      }
      return result;
    }
    
    /**
     * Shallow copy, so callers can alter the returned map without affecting this set; EVENT_TYPE
     * also appears as a key whenever it is set.
     */
    protected Map<Property, Object> getProperties ()
    {
      return (Map<Property, Object>)this.propertyMap.clone ();
    }
  }
  
  /**
   * Source of every event the model fires, including events raised from inside the Properties
   * cascade.
   */
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport (this);
  /**
   * Current set with an empty baseline.
   */
  private final Properties properties = new Properties (new Properties ());
  
  protected Properties getInitProperties ()
  {
    return this.properties.getInitProperties ();
  }
  
  public Object initProperty (Property property, Object value)
  {
    return this.properties.initProperty (property, value);
  }
  
  /**
   * Copies the baseline into the current set without notifying listeners; call it after the
   * baseline is loaded.
   */
  public void doInitialize ()
  {
    this.properties.reset (false);
  }
  
  /**
   * Same copy but with events, so listeners see each value return to its baseline value.
   */
  public void reset ()
  {
    this.properties.reset (true);
  }
  
  /**
   * Returns the value from before the call; the cascade may change other properties as well.
   */
  protected Object setProperty (Property property, Object value)
  {
    Object oldValue = this.getProperty (property);
    this.properties.setProperty (property, value, true);
    return oldValue;
  }
  
  public Object getProperty (Property property)
  {
    return this.properties.getProperty (property);
  }

  public EventType getEventType ()
  {
    return this.properties.getEventType ();
  }

  /**
   * Builds the queue spec for the current event type: owner and name for FILE_EVENT, or owner,
   * name and agent for QUEUE_EVENT; other event types give null. Empty strings count as missing.
   */
  protected String makeQueueSpec ()
  {
    String queueSpec = null;

    String owner = (String)this.getProperty (Property.EVENT_QUEUE_OWNER);
    String name = (String)this.getProperty (Property.EVENT_QUEUE_NAME);
    String agentName = (String)this.getProperty (Property.EVENT_QUEUE_AGENT);

    String fwOwner = (String)this.getProperty (Property.FILE_WATCHER_OWNER);
    String fwName = (String)this.getProperty (Property.FILE_WATCHER_NAME);

    if (owner != null && owner.length () == 0) { owner = null; }
    if (name != null && name.length () == 0) { name = null; }
    if (agentName != null && agentName.length () == 0) { agentName = null; }

    if (fwOwner != null && fwOwner.length () == 0) { fwOwner = null; }
    if (fwName != null && fwName.length () == 0) { fwName = null; }

    if (getEventType () == EventType.FILE_EVENT)
    {
      queueSpec = makeIdentifier (fwOwner, fwName);
    }
    else if (getEventType () == EventType.QUEUE_EVENT)
    {
      // With an agent, the spec is the queue id, a comma and the agent identifier; when the id is
      // null the result starts with the comma.
      String id = makeIdentifier (owner, name);

      if (agentName != null && agentName.length () > 0)
      {
        agentName = makeIdentifier (null, agentName);
        if (id != null)
        {
          queueSpec = id + ',' + agentName;
        }
        else
        {
          queueSpec = ',' + agentName;
        }
      }
      else
      {
        queueSpec = id;
      }
    }

    return (queueSpec);
  }
  
  /**
   * Only the three named event types produce a spec, built from the schedule owner and name, with
   * empty strings treated as missing; other event types give null.
   */
  protected String makeScheduleSpec ()
  {
    String scheduleSpec = null;
    switch (getEventType ())
    {
      case NAMED_SCHEDULE: ;
      case NAMED_WINDOW: ;
      case NAMED_WINDOW_GROUP: 
        String owner = (String)this.getProperty (Property.SCHEDULE_OWNER);
        String name = (String)this.getProperty (Property.SCHEDULE_NAME);
        if (owner != null && owner.length () == 0) { owner = null; }
        if (name != null && name.length () == 0) { name = null; }
        scheduleSpec = makeIdentifier (owner, name); 
        break;
    }
    return scheduleSpec;
  }

  private String makeIdentifier (String owner, String name)
  {
    return (new QualifiedIdentifier (owner, name)).getId (true);
  }
  
  public Map<Property, Object> getProperties ()
  {
    return this.properties.getProperties ();
  }

  public Map<Property, PropertyChangeEvent> getChangedProperties ()
  {
    return this.properties.getChangedProperties ();
  }  
  
  public boolean isPropertyChanged (Property property)
  {
    return this.properties.isChanged (property);
  }
  
  public Map<String, Boolean> getChanges ()
  {
    Map<String, Boolean> changes = new HashMap<String, Boolean> ();
    return getChanges (changes);
  }

  /**
   * Marks each property's value name true when it differs from the baseline and false otherwise.
   * has_changes and the three spec keys are only ever put as true, so a map passed in keeps any
   * earlier entries for them. Example: when only EVENT_QUEUE_AGENT changed, event_queue_agent,
   * has_changes, queue_spec and event_spec are true, and schedule_spec is not added.
   */
  public Map<String, Boolean> getChanges (Map<String, Boolean> map)
  {
    Map<Property, PropertyChangeEvent> changedProperties = this.getChangedProperties ();

    boolean queueChanged = false;
    boolean eventChanged = false;
    boolean scheduleChanged = false;

    Set<Property> changedProps = changedProperties.keySet ();
    for (Property property : Property.values ())
    {
      String valueName = property.getValueName ();
      if (changedProps.contains (property))
      {
        switch (property)
        {
          case SCHEDULE_NAME: ;
          case SCHEDULE_OWNER:
            scheduleChanged = true;
            break;
            
          case EVENT_QUEUE_AGENT: ;
          case EVENT_QUEUE_NAME: ;
          case EVENT_QUEUE_OWNER: ;
          case FILE_WATCHER_NAME: ;
          case FILE_WATCHER_OWNER:
            queueChanged = true;
            // a queue change is also an event change

          case EVENT_CONDITION:
            eventChanged = true;
            break;
        }
        map.put (valueName, true);
        map.put (HAS_CHANGES, true);
      }
      else
      {
        map.put (valueName, false);
      }
    }
    
    if (queueChanged)
    {
      map.put (QUEUE_SPEC, true);
    }
    if (eventChanged)
    {
      map.put (EVENT_SPEC, true);
    }
    if (scheduleChanged)
    {
      map.put (SCHEDULE_SPEC, true);
    }
    
    return map;
  }

  public Map<String, Boolean> getIsNull ()
  {
    Map<String, Boolean> changes = new HashMap<String, Boolean> ();
    return getIsNull (changes);
  }

  /**
   * Flags which values are null right now. queue_spec is true when makeQueueSpec gives null, and
   * event_spec only when both the queue spec and the event condition are null. Example: a
   * QUEUE_EVENT with a condition but no queue gives queue_spec true and event_spec false.
   */
  public Map<String, Boolean> getIsNull (Map<String, Boolean> map)
  {
    boolean eventConditionIsNull = false;

    for (Property property : Property.values ())
    {
      Object value = this.getProperty (property);
      if (property == Property.EVENT_CONDITION)
      {
        eventConditionIsNull = value == null;
      }
      boolean isNull = value == null;
      map.put (property.getValueName (), isNull);
    }
    
    String queueSpec = makeQueueSpec ();
    map.put (QUEUE_SPEC, queueSpec == null);
    map.put (EVENT_SPEC, queueSpec == null && eventConditionIsNull);
    
    String scheduleSpec = makeScheduleSpec ();
    map.put (SCHEDULE_SPEC, scheduleSpec == null);

    return map;
  }
  
  
  /**
   * Given another model, fires one event per property whose value differs, with the old value from
   * that model and the new value from this one. Given null, fires every property from null to its
   * current value and returns true; because the old value is null, PropertyChangeSupport delivers
   * each event, even when the current value is also null.
   */
  public boolean firePropertyChangeListeners (ScheduleWhenModel model)
  {
    boolean result = false;
    if (model != null)
    {
      result = this.properties.firePropertyChangeListeners (model.properties);
    }
    else
    {
      for (Property property : Property.values ())
      {
        firePropertyChangeListeners (property, null, this.getProperty (property));
      }
      result = true;
    }
   return result;   
  }

  /**
   * Event names are the enum constant names, e.g. "START_DATE", not the lower-case value names
   * used in the flag maps.
   */
  protected void firePropertyChangeListeners (Property property, Object oldValue, Object newValue)
  {
    this.propertyChangeSupport.firePropertyChange (property.toString (), oldValue, newValue);
  }

  public void addPropertyChangeListener (PropertyChangeListener listener)
  {
    this.propertyChangeSupport.addPropertyChangeListener (listener);
  }
  
  public void removePropertyChangeListener (PropertyChangeListener listener)
  {
    this.propertyChangeSupport.removePropertyChangeListener (listener);
  }
  
  /**
   * Reads one column into the baseline and returns the previous baseline value.
   */
  public Object initPropertyFromRS (OracleResultSet set, Property property, Connection conn) throws SQLException
  {
    return this.initProperty (property, property.getValueFromRS (set, conn));
  }
  
  /**
   * Each write runs the cascade on the baseline, so a value that does not fit the baseline's event
   * type switches it and clears the values that no longer fit. The schedule type, read near the
   * end, therefore decides which earlier values remain. The columns in each try group are
   * optional, and a missing column skips the rest of its group; exceptions from REPEAT_INTERVAL
   * and the date columns propagate.
   */
  public void initPropertiesFromRS (OracleResultSet set, Connection conn) throws SQLException
  {
    this.initPropertyFromRS (set, Property.REPEAT_INTERVAL, conn);

    try {
      this.initPropertyFromRS (set, Property.EVENT_QUEUE_OWNER, conn);
      this.initPropertyFromRS (set, Property.EVENT_QUEUE_NAME, conn);
      this.initPropertyFromRS (set, Property.EVENT_QUEUE_AGENT, conn);
    } catch (SQLException e) {
      // ignore: column not available
    }

    try {
      this.initPropertyFromRS (set, Property.FILE_WATCHER_OWNER, conn);
      this.initPropertyFromRS (set, Property.FILE_WATCHER_NAME, conn);
    } catch (SQLException e) {
      // ignore: column not available
    }

    try {
      this.initPropertyFromRS (set, Property.EVENT_CONDITION, conn);
    } catch (SQLException e) {
      // ignore: column not available
    }

    try
    {
      this.initPropertyFromRS (set, Property.SCHEDULE_OWNER, conn);
      this.initPropertyFromRS (set, Property.SCHEDULE_NAME, conn);
    } catch (SQLException e) {
      // ignore: column not available
    }

    try
    {
      this.initPropertyFromRS (set, Property.SCHEDULE_TYPE, conn);
    }
    catch (SQLException e)
    {
      // no schedule_type column: derive the schedule type from the other properties
      String owner = (String)this.getInitProperties ().getProperty (Property.SCHEDULE_OWNER);
      String name = (String)this.getInitProperties ().getProperty (Property.SCHEDULE_NAME);
      String intervalStr = (String)this.getInitProperties ().getProperty (Property.REPEAT_INTERVAL);

      // A named schedule takes its type from the trigger type the database reports, e.g. trigger
      // WINDOW gives schedule type WINDOW, and NAMED is used when the lookup yields nothing.
      // Without an owner or name, an interval means CALENDAR and no interval means ONCE.
      if (owner != null || name != null)
      {
        TriggerType triggerType = getTriggerType (owner, name, conn);
        if (triggerType != null)
        {
          EventType defaultEventType = EventType.defaultEventType (triggerType);
          if (defaultEventType != null)
          {
            ScheduleType scheduleType = defaultEventType.getScheduleType ();
            this.initProperty (Property.SCHEDULE_TYPE, scheduleType);
          }
          else
          {
            this.initProperty (Property.SCHEDULE_TYPE, ScheduleType.NAMED);
          }
        }
        else
        {
          this.initProperty (Property.SCHEDULE_TYPE, ScheduleType.NAMED);
        }
      }
      else if (intervalStr != null)
      {
        this.initProperty (Property.SCHEDULE_TYPE, ScheduleType.CALENDAR);
      }
      else
      {
        this.initProperty (Property.SCHEDULE_TYPE, ScheduleType.ONCE);
      }
    }

    EventType eventType = this.getInitProperties ().getEventType ();
    // Dates are read only for event types that can accept them. A non-null date written into a
    // named schedule baseline would switch it to DELAYED and clear its owner and name.
    if (eventType == null || 
        (eventType.getScheduleType () != ScheduleType.NAMED && 
        eventType.getScheduleType () != ScheduleType.WINDOW && 
        eventType.getScheduleType () != ScheduleType.WINDOW_GROUP))
    {
      this.initPropertyFromRS (set, Property.START_DATE, conn);
      this.initPropertyFromRS (set, Property.END_DATE, conn);
    }
  }

  /**
   * Looks up SQL text by name through Utils.getQuery, keyed by this class and the connection.
   */
  protected String getQuery (Connection conn, String queryName)
  {
    return Utils.getQuery (ScheduleWhenModel.class, conn, queryName);
  }
  
  /**
   * Binds owner and name by parameter name and reads the first column of the first row only.
   * Returns null without a connection, when no row comes back, when the column is null, or on any
   * exception, including text that is not a TriggerType name.
   */
  public TriggerType getTriggerType (String owner, String name, Connection conn)
  {
    TriggerType triggerType = null;
    if (conn != null)
    {
      String sql = getQuery (conn, "getTriggerType");
      
      try
      {
        OraclePreparedStatement stmt = (OraclePreparedStatement) conn.prepareStatement (sql);
        stmt.setStringAtName ("OWNER", owner);
        stmt.setStringAtName ("SCHEDULE_NAME", name);
        ResultSet rs = stmt.executeQuery ();
        try
        {
          if (rs.next ())
          {
            String triggerTypeStr = rs.getString (1);
            if (triggerTypeStr != null)
            {
              triggerType = TriggerType.valueOf (triggerTypeStr);
            }
          }
        }
        finally
        {
          rs.close ();
        }
      }
      catch (Exception e)
      {
        // ignore
      }
    }

    return triggerType;
  }

}
