/*
 * Represents an Oracle date-time value as a Java calendar instant plus a separate nanosecond
 * field, rounded to a configurable unit and number of fractional-second digits. The outer abstract
 * class is a thin facade, and nearly every call goes to a nested implementation object. That
 * object owns the GregorianCalendar, the nanos, both precision settings and a
 * PropertyChangeSupport. It keeps the millisecond part of the calendar and the millisecond part of
 * the nanos in step, so setting either one rewrites the other, and it fires TIME, NANOS, TIMEZONE,
 * PRECISION and FRACTIONALPRECISION events as values change. Subclasses supply the Datum
 * conversion, the session time zone handling and the byte-length checks used when unpacking a
 * Datum.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.raptor.nls.Messages;
import oracle.dbtools.raptor.nls.OraConstants;
import oracle.dbtools.raptor.nls.OraConversions;
import oracle.sql.Datum;

/**
 * Equality, hashing and ordering come from the implementation object, and clone gives the copy its
 * own implementation.
 */
public abstract class OraTemporalDatum implements OraConstants, Cloneable, Comparable<OraTemporalDatum> {
//
// Constants
//
  public static final String TIMEZONE = "TIMEZONE";
  public static final String TIME = "TIME";
  public static final String NANOS = "NANOS";
  public static final String PRECISION = "PRECISION";
  public static final String FRACTIONALPRECISION = "FRACTIONALPRECISION";
//
// Datum Implementation
//
  protected OraTemporalDatumImpl datumImpl;
  /**
   * True when the current zone came in as a session zone; getSessionTimeZone and replicate read
   * it.
   */
  protected boolean sessionTimeZoneAdjusted;
//
// Time Zone
//  
  public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
//
// Helper Method
//  
  public static final GregorianCalendar getGregorianInstance() {
    return getGregorianInstance(TimeZone.getDefault(), Locale.getDefault());
  }

  public static final GregorianCalendar getGregorianInstance(TimeZone timezone) {
    return getGregorianInstance(timezone, Locale.getDefault());
  }

  public static final GregorianCalendar getGregorianInstance(Locale locale) {
    return getGregorianInstance(TimeZone.getDefault(), locale);
  }

  /**
   * Builds the calendar inside AccessController.doPrivileged, so construction runs with this
   * class's own permissions when a security manager is active. The new calendar holds the current
   * time in the given zone and locale.
   */
  public static final GregorianCalendar getGregorianInstance(final TimeZone timezone, final Locale locale) {
    final TimeZone ftz = timezone;
    final Locale floc = locale;
    GregorianCalendar calendar =
        (GregorianCalendar)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return new GregorianCalendar(ftz, floc);
            }});
    return calendar;
  }

  /**
   * Moves the calendar into another zone but keeps its wall-clock fields, so the instant itself
   * shifts. For example, 10:00 in UTC overlaid with a zone two hours ahead still reads 10:00,
   * which is 08:00 UTC. Returns true only when the zone differed, and the calendar is recomputed
   * in both cases.
   */
  public static final boolean overlayTimeZone(Calendar calendar, TimeZone timezone) {
  
    boolean changed = false;
    if (!areEqual( timezone, calendar.getTimeZone())) {    
      // Resolves pending set() calls before cloning, so the copied fields describe the current
      // instant in the old zone.
      recompute(calendar);
      Calendar cal = (Calendar)calendar.clone();
      calendar.setTimeZone(timezone);
      // Setting the fields after setTimeZone makes the calendar read these same values in the new
      // zone.
      calendar.set(Calendar.ERA, cal.get(Calendar.ERA));
      calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
      calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
      calendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
      calendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
      calendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
      calendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));
      calendar.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
      changed = true;
    }
    recompute(calendar);
    return changed;
  }

  /**
   * Calendar keeps set() changes pending until a field or the time is read. Reading HOUR_OF_DAY
   * resolves them and refreshes every field, and the same calendar is returned for chaining.
   */
  public static final Calendar recompute(Calendar cal) {
    //XXX: read a field to trigger calendar recompute
    cal.get(Calendar.HOUR_OF_DAY);
    return cal;
  }

  /**
   * Null-safe equality: two nulls are equal, while one null and one non-null are not.
   */
  protected static final boolean areEqual(Object obj1, Object obj2) {
    return ((obj1 == obj2) || (obj1 != null && obj2 != null && obj1.equals(obj2)));
  }
//
// Ctor's and initializers
//
  protected OraTemporalDatum(OraTemporalDatumImpl dataumImpl,  boolean sessionTimeZoneAdjusted) {
    this.datumImpl = dataumImpl;
    this.sessionTimeZoneAdjusted = sessionTimeZoneAdjusted;
  }

  protected OraTemporalDatum(OraTemporalDatumImpl dataumImpl) {
    this(dataumImpl, false);
  }

  /**
   * Listeners live in the implementation's PropertyChangeSupport, and clones get a fresh one, so a
   * clone does not inherit them.
   */
  public final void addPropertyChangeListener(PropertyChangeListener pcl) {
    this.datumImpl.addPropertyChangeListener(pcl);
  }

  public final void removePropertyChangeListener(PropertyChangeListener pcl) {
    this.datumImpl.removePropertyChangeListener(pcl);
  }

  public abstract Datum getDatum();

  public boolean nanosSupported() {
    return true;
  }

  public boolean userTimeZoneSupported() {
    return false;
  }

  public boolean timeZoneOverlayed() {
    return false;
  }

  /**
   * When the subclass reports no nanosecond support, the request is ignored and the current digit
   * count stays.
   */
  public final void setFractionalPrecision(int precision) {
    if (nanosSupported()) {
      datumImpl.setFractionalPrecision(precision);
    }
  }

  public final int getFractionalPrecision() {
    return datumImpl.getFractionalPrecision();
  }

  public final void setPrecision(Precision precision) {
    datumImpl.setPrecision(precision);
  }

  public final Precision getPrecision() {
    return datumImpl.getPrecision();
  }

  public final void setLocale(Locale locale) {
    datumImpl.setLocale(locale);
  }

  public final void setLocale(Calendar localeCalendar) {
    datumImpl.setLocale(localeCalendar);
  }

  public final GregorianCalendar getCalendar() {
    return datumImpl.getCalendar();
  }

  public final Calendar getCalendar(Calendar target) {
    return datumImpl.getCalendar(target);
  }

  public final void setCalendar(Calendar calendar) {
    setCalendar(calendar, null);
  }

  /**
   * The zone is applied first, so the instant copied next is kept. With a null nanos the nanos
   * become just the calendar's millisecond part.
   */
  public final void setCalendar(Calendar calendar, Integer nanos) {
    setTimeZone(calendar.getTimeZone());
    setTimeInMillis(calendar.getTimeInMillis(), nanos);
  }

  /**
   * The Timestamp constructor fills nanos from the millisecond part only. setNanos then replaces
   * that with the full stored nanos, including digits below a millisecond.
   */
  public final Timestamp toTimestamp() {
    Timestamp ts = new Timestamp(getTimeInMillis());
    ts.setNanos(getNanos());
    return ts;
  }

  public final void setToday() {
    datumImpl.setToday();
  }

  public final void setNow() {
    datumImpl.setNow();
  }

  public final void add(int field, int amount) {
    datumImpl.add(field, amount);
  }

  public final void set(int field, int value) {
    datumImpl.set(field, value);
  }

  public final int get(int field) {
    return datumImpl.get(field);
  }

  /**
   * Precision and digit count are copied before the value, so the value is rounded with the
   * source's settings. The zone is then applied either as a session zone or as a plain zone, and
   * the flag is copied last, after whichever setter ran.
   */
  public void replicate(OraTemporalDatum value) {
    setPrecision(value.getPrecision());
    setFractionalPrecision(value.getFractionalPrecision());
    setValue(value);
    if (value.sessionTimeZoneAdjusted) {
      setSessionTimeZone(value.getSessionTimeZone());
    } else {
      setTimeZone(value.getTimeZone());
    }
    sessionTimeZoneAdjusted = value.sessionTimeZoneAdjusted;
  }

  /**
   * Copies the instant, not the wall clock. When the zones differ, the source is cloned and the
   * clone is moved to this zone, so the caller's object is left untouched; the base setTimeZone
   * keeps the instant. A subclass with user zone support first takes the source's zone. Nanos are
   * copied together with the millis.
   */
  public void setValue(OraTemporalDatum value) {
    OraTemporalDatum src = value;
    if (!areEqual(getTimeZone(), src.getTimeZone())) {
      src = (OraTemporalDatum)value.clone();
      src.setTimeZone(getTimeZone());
      if (userTimeZoneSupported()) {
        setTimeZone(value.getTimeZone());    
      }
    }
    setTimeInMillis(src.getTimeInMillis(), src.getNanos());
  }

  /**
   * Passes null rather than 0. Unlike setTimeInMillis(long, null), this keeps the nanos digits
   * below a millisecond when the time changes and replaces only their millisecond part.
   */
  public final void setTimeInMillis(long timeInMillis) {
    setTimeInMillisFractional(timeInMillis, null);
  }

  /**
   * A null nanos passes 0, so the nanos become just the millisecond part of the time; 1250 ms
   * gives 250000000. Otherwise -1 tells the implementation to leave the nanos alone, and the given
   * nanos are applied afterwards, which also rewrites the millisecond part.
   */
  public final void setTimeInMillis(long timeInMillis, Integer nanos) {
    if (nanos == null) {
      setTimeInMillisFractional(timeInMillis, 0);
    } else {
      setTimeInMillisFractional(timeInMillis, -1);
      setNanos(nanos);
    }
  }

  /**
   * Overridable hook. In the second argument, null keeps the nanos below a millisecond, a negative
   * value leaves the nanos untouched, and a non-negative value is added below the millisecond part
   * in nanoseconds.
   */
  protected void setTimeInMillisFractional(long timeInMillis, Integer nanosAsfactionalMillis) {
    datumImpl.setTimeInMillis(timeInMillis, nanosAsfactionalMillis);
  }

  public final long getTimeInMillis() {
    return datumImpl.getTimeInMillis();
  }

  public final void setTime(Date date) {
    setTimeInMillis(date.getTime());
  }

  public final Date getTime() {
    return new Date(getTimeInMillis());
  }

  public final void setDate(java.sql.Date date) { setTime(date); }

  public final java.sql.Date getDate() { return new java.sql.Date(getTimeInMillis()); }

  public final void setNanos(int nanos) {
    datumImpl.setNanos(nanos);
  }

  public final int getNanos() {
    return datumImpl.getNanos();
  }

  public void setTimeZone(TimeZone timezone) {
    datumImpl.setTimeZone(timezone);
  }

  public TimeZone getTimeZone() {
    return datumImpl.getTimeZone();
  }

  public TimeZone getSessionTimeZone() {
    // Returns null unless the zone was set as a session zone.
    return sessionTimeZoneAdjusted ? getTimeZone() : null;
  }

  public abstract void setSessionTimeZone(TimeZone timezone);

  public final void recompute() {
    datumImpl.recompute();
  }
//
// Object interface implementation
// 
  @Override
  public boolean equals(Object obj) {
    // Two data are equal only when they have the same runtime class and their implementations
    // agree on calendar, nanos, precision and digit count.
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    if (obj.getClass() != getClass()) {
      return false;
    }

    OraTemporalDatum another = (OraTemporalDatum)obj;
    return areEqual(this.datumImpl, another.datumImpl);
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 31 * hash + this.datumImpl.hashCode();
    return hash;
  }

  /**
   * Orders by calendar instant and then by nanos. Precision settings are not compared, so this can
   * return 0 for objects that equals treats as different.
   */
  public int compareTo(OraTemporalDatum another) {
    int ret = 0;
    if (this != another) {
      ret = this.datumImpl.compareTo(another.datumImpl);
    }
    return ret;
  }

  @Override
  public Object clone() {
    try {
      // The shallow copy would share the implementation, so it gets its own clone and the two
      // objects stay independent.
      OraTemporalDatum other = (OraTemporalDatum)super.clone();
      other.datumImpl = (OraTemporalDatumImpl)datumImpl.clone();
      other.sessionTimeZoneAdjusted = this.sessionTimeZoneAdjusted;
      return other;
    } catch (CloneNotSupportedException e) {
      // this should never happen since we are Cloneable!
      throw new InternalError();
    }
  }

  /**
   * Holds the mutable state. The time setters go through setTimeInMillis or setNanos, which round,
   * keep the two values in step and fire events. The add, set and get pass-throughs do none of
   * this and leave changes pending until recompute.
   */
  protected static abstract class OraTemporalDatumImpl implements OraConstants, Cloneable,
                                                                  Comparable<OraTemporalDatumImpl> {
    private PropertyChangeSupport changesSupport;
    private GregorianCalendar calendar;
    private int nanos;
    private Precision precision;
    private int fractionalPrecision;
    /**
     * Millis carried by the last TIME event. After each setTimeInMillis it is compared with the
     * stored time, and a difference triggers one more event.
     */
    private long lastReportedMillis;

    /* Property change support */
    protected void addPropertyChangeListener(PropertyChangeListener pcl) {
        changesSupport.addPropertyChangeListener(pcl);
    }

    protected void removePropertyChangeListener(PropertyChangeListener pcl) {
        changesSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Records the value before firing, so every TIME event path updates the last reported millis.
     */
    private void fireTimeInMillisChange(long oldMillis, long newMillis) {
      lastReportedMillis = newMillis;
      changesSupport.firePropertyChange(TIME, Long.valueOf(oldMillis), Long.valueOf(newMillis));
    }

    private void fireNanosChange(int oldNanos, int newNanos) {
      changesSupport.firePropertyChange(NANOS, oldNanos, newNanos);
    }

    private void fireTimeZoneChange(TimeZone oldTz, TimeZone newTz) {
      changesSupport.firePropertyChange(TIMEZONE, oldTz, newTz);
    }
    
    private void firePrecisionChange(Precision oldPrecision, Precision newPrecision) {
      changesSupport.firePropertyChange(PRECISION, oldPrecision, newPrecision);
    }
    private void fireFractionalPrecisionChange(int oldFractionPrecision, int newFractionalPrecision) {
      changesSupport.firePropertyChange(FRACTIONALPRECISION, oldFractionPrecision, newFractionalPrecision);
    }
    /* Static helpers */
    private static final void copyWeekCountData(Calendar src, Calendar tgt) {
      tgt.setFirstDayOfWeek(src.getFirstDayOfWeek());
      tgt.setMinimalDaysInFirstWeek(src.getMinimalDaysInFirstWeek());
    } 

    private static final void copyTimeComponents(Calendar src, Calendar tgt) {
      tgt.setTimeInMillis(src.getTimeInMillis());
      copyWeekCountData(src, tgt);
    }
    
    private static final GregorianCalendar getDatumStorageCalendar(TimeZone datumTimeZone) {
      return getDatumStorageCalendar(datumTimeZone, true);
    }
    
    /**
     * Storage calendars default to Locale.US.
     */
    private static final GregorianCalendar getDatumStorageCalendar(TimeZone datumTimeZone, boolean clear) {
      return getDatumStorageCalendar(datumTimeZone, Locale.US, clear);
    }

    private static final GregorianCalendar getDatumStorageCalendar(TimeZone datumTimeZone, Locale locale) {
      return getDatumStorageCalendar(datumTimeZone, locale, true);
    }

    /**
     * With clear set, all fields are cleared and recomputed, which puts the calendar at 1970-01-01
     * 00:00 local time in the given zone. Without it, the calendar keeps the current time.
     */
    private static final GregorianCalendar getDatumStorageCalendar(TimeZone datumTimeZone, 
                                                                   Locale locale,
                                                                   boolean clear) {
      GregorianCalendar cal = getGregorianInstance(datumTimeZone, locale);
      if (clear) {
        cal.clear();
        recompute(cal);  
      }
      return cal;
    }

    /**
     * Copies the instant and the week settings from the given calendar but not its zone, which
     * stays datumTimeZone.
     */
    private static final GregorianCalendar getDatumStorageCalendar(TimeZone datumTimeZone, Calendar calendar) {
      GregorianCalendar cal = getDatumStorageCalendar(datumTimeZone);
      copyTimeComponents(calendar, cal);
      recompute(cal);
      return cal;
    }

    /**
     * Fields are set before the first setTimeInMillis because that method reads both precisions
     * and fires through changesSupport. Passing 0 makes the nanos the calendar's millisecond part,
     * and any given nanos then replace them. datumTimeZone is not read here, since the calendar
     * already carries it.
     */
    private OraTemporalDatumImpl(GregorianCalendar calendar, Integer nanos, TimeZone datumTimeZone) {
      this.calendar = calendar;
      this.nanos = 0;
      this.lastReportedMillis = 0;
      this.precision = Precision.NANOSECOND;
      this.fractionalPrecision = 9;
      this.changesSupport = new PropertyChangeSupport(this);
      setTimeInMillis(calendar.getTimeInMillis(), 0);
      if (nanos != null) {
        setNanos(nanos);
      }
      recompute();
    }

    protected OraTemporalDatumImpl(TimeZone datumTimeZone, Calendar calendar, Integer nanos) {
      this(getDatumStorageCalendar(datumTimeZone, calendar), nanos, datumTimeZone);
    }

    protected OraTemporalDatumImpl(TimeZone datumTimeZone) {
      this(getDatumStorageCalendar(datumTimeZone), null, datumTimeZone);
    }

    protected OraTemporalDatumImpl(TimeZone datumTimeZone, Timestamp timestamp) {
      // Starts from the cleared storage calendar. setTime then copies the Timestamp's millis and
      // its full nanos.
      this(datumTimeZone);
      setTime(timestamp);
      recompute();
    }

    protected OraTemporalDatumImpl(TimeZone datumTimeZone, Datum date) {
      // Starts from the cleared storage calendar, checks the Datum length and sets the fields from
      // its bytes. The final recompute resolves those pending fields and syncs the nanos.
      this(datumTimeZone);
      byte[] bytes = getDatumBytes(date);
      unpackDatumBytes(bytes);
      recompute();
    }
    /* generic setters */
    protected final void setToday() {
      // A fresh calendar without clear holds the current time, so only today's date fields are
      // taken and the stored time of day stays. The recompute then applies the pending fields and
      // rounds again.
      Calendar now = getDatumStorageCalendar(getTimeZone(), false);
      set(Calendar.ERA, now.get(Calendar.ERA));
      set(Calendar.YEAR, now.get(Calendar.YEAR));
      set(Calendar.MONTH, now.get(Calendar.MONTH));
      set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
      recompute();
    }

    protected final void setNow() {
      // Current instant, with the nanos reduced to its millisecond part.
      long millis = getDatumStorageCalendar(getTimeZone(), false).getTimeInMillis();
      setTimeInMillis(millis, 0);
    }

    /**
     * Only the locale's week-count settings are taken; the zone and the instant are unchanged.
     */
    protected final void setLocale(Locale locale) {
      Calendar localeTemplate = getGregorianInstance(locale);
      setLocale(localeTemplate);
    }

    protected final void setLocale(Calendar localeTemplate) {
      copyWeekCountData(localeTemplate, calendar);
    }

    /**
     * Accepts 0 to 9 digits and throws IllegalArgumentException otherwise. Lowering the count
     * rounds the nanos again before the event, so listeners see the rounded value; raising it
     * applies them again after the event. For example, going from 9 digits to 3 turns 123456789
     * into 123000000.
     */
    protected final void setFractionalPrecision(int precision) {
      if (precision < 0 || precision > 9) {
        throw new IllegalArgumentException(Messages.getString("OraSimpleDATEFormat.65"));
      }
      if (precision != this.fractionalPrecision) {
        int oldPrecision = fractionalPrecision;
        fractionalPrecision = precision;
        if (precision < oldPrecision) {
          setNanos(getNanos());
        }
        fireFractionalPrecisionChange(oldPrecision, precision);
        if (precision > oldPrecision) {
          setNanos(getNanos());
        }
      }
    }

    protected final int getFractionalPrecision() {
      return fractionalPrecision;
    }

    /**
     * A larger millisecond factor is a coarser unit. Coarser truncation is applied before the
     * event and finer after it, as in setFractionalPrecision. For example, NANOSECOND (factor 0)
     * to SECOND (1000) turns 1250 ms into 1000 before listeners hear of the change.
     */
    protected final void setPrecision(Precision precision) {
      if (precision != this.precision) {
        Precision oldPrecision = this.precision;
        this.precision = precision;
        if (precision.getMilliSecondFactor() > oldPrecision.getMilliSecondFactor()) {
          setTimeInMillis(getTimeInMillis());
        }
        firePrecisionChange(oldPrecision, precision);
        if (precision.getMilliSecondFactor() < oldPrecision.getMilliSecondFactor()) {
          setTimeInMillis(getTimeInMillis());
        }
      }
    }

    protected final Precision getPrecision() {
      return precision;
    }

    protected abstract int getDatumLength(int length);
    
    protected abstract boolean isDatumLengthValid(int length);
    
    /**
     * Throws IllegalArgumentException when the subclass rejects the byte count.
     */
    protected byte[] getDatumBytes(Datum datum) {
      byte[] bytes = datum.shareBytes();
      if (isDatumLengthValid(bytes.length)) {
        return bytes;
      }
      throw new IllegalArgumentException(Messages.getString("OraSimpleDATEFormat.60"));
    }

    /* Object interface implementation */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
          return false;
        }
        if (obj == this) {
          return true;
        }

        if (obj.getClass() != getClass()) {
          return false;
        }

        OraTemporalDatumImpl another = (OraTemporalDatumImpl)obj;
        // Calendar.equals compares the zone and the calendar parameters as well as the instant, so
        // equal instants in different zones are not equal.
        return (this.nanos == another.nanos) &&
               (fractionalPrecision == another.fractionalPrecision) &&
               (precision == another.precision) &&
               calendar.equals(another.calendar);
    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 31 * hash + this.calendar.hashCode();
      hash = 31 * hash + Integer.valueOf(this.nanos).hashCode();
      hash = 31 * hash + this.precision.hashCode();
      hash = 31 * hash + Integer.valueOf(this.fractionalPrecision).hashCode();
      return hash;
    }

    public int compareTo(OraTemporalDatumImpl another) {
      int ret = 0;
      if (this != another) {
        // Calendar.compareTo compares instants only, and ties are then broken by nanos.
        ret = this.calendar.compareTo(another.calendar);
        if (ret == 0  && this.nanos != another.nanos) {
          if (this.nanos < another.nanos) {
            ret = -1;
          } else if (this.nanos > another.nanos) {
            ret = 1;
          }
        }
      }
      return ret;
    }

    @Override
    public Object clone() {
      try {
        OraTemporalDatumImpl other = (OraTemporalDatumImpl)super.clone();
        // Resolves pending fields in this calendar first, so the copy carries no unresolved set()
        // calls.
        recompute(this.calendar);
        other.calendar = (GregorianCalendar)this.calendar.clone();
        other.nanos = this.nanos;
        other.precision = this.precision;
        other.fractionalPrecision = this.fractionalPrecision;
        // The copy starts with no listeners and a zero reported millis. Its first setTimeInMillis
        // with a nonzero time therefore fires a TIME event.
        other.lastReportedMillis = 0L;
        other.changesSupport = new PropertyChangeSupport(other);
        return other;
      } catch (CloneNotSupportedException e) {
        // this should never happen since we are Cloneable!
        throw new InternalError();
      }
    }

    protected void add(int field, int amount) {
      // Changes the calendar directly, with no rounding, no events and no nanos sync until
      // recompute.
      calendar.add(field, amount);
    }

    protected void set(int field, int value) {
      calendar.set(field, value);
    }

    protected int get(int field) {
      return calendar.get(field);
    }

    protected final GregorianCalendar getCalendar() {
      // Returns a copy, so callers cannot change the stored calendar.
      GregorianCalendar cal = (GregorianCalendar)calendar.clone();
      return cal;
    }

    protected final Calendar getCalendar(Calendar target) {
      // Millis are set before the zone, so the target keeps this instant and only its field view
      // changes. Nanos are not carried over.
      target.setTimeInMillis(getTimeInMillis());
      target.setTimeZone(getTimeZone());
      return target;
    }

    protected final TimeZone getTimeZone() {
      return calendar.getTimeZone();
    }

    /**
     * Keeps the instant and changes only the zone, so fields such as HOUR_OF_DAY change. The first
     * recompute resolves pending fields in the old zone, and the second refreshes the fields in
     * the new zone and rounds again. Returns true only when the zone differed.
     */
    protected final boolean setTimeZone(TimeZone timezone) {
      boolean changed = false;
      TimeZone oldTz = calendar.getTimeZone();
      if (!areEqual(timezone, oldTz)) {
        recompute();
        calendar.setTimeZone(timezone);
        changed = true;
        recompute();
        fireTimeZoneChange(oldTz, timezone);
      }
      return changed;
    }

    protected final void clear() {
      // Resets the nanos and the calendar fields with no events fired.
      nanos = 0;
      calendar.clear();
    }
   
    /**
     * Resolves pending field changes, then pushes the resulting millis back through
     * setTimeInMillis with -1, so rounding and events apply without touching the nanos. It then
     * rounds the nanos again, which may rewrite the millisecond part.
     */
    protected void recompute() {
      recompute(this.calendar);
      setTimeInMillis(getTimeInMillis(), -1);
      setNanos(getNanos());
    }

    /**
     * Keeps the whole seconds and replaces the part below one second. floorDiv rounds toward
     * negative infinity, so -1500 with 250 gives -2000 + 250 = -1750. A value of 1000 carries into
     * the next second. The -1 keeps setTimeInMillis from writing the nanos back.
     */
    protected final void overlayTimeInMillis(long fractionalSecondsInMillis) {
      long oldMillis = calendar.getTimeInMillis();
      long newMillis = Math.floorDiv(oldMillis, 1000) * 1000 + fractionalSecondsInMillis;
      setTimeInMillis(newMillis, -1);
    }

    /**
     * Replaces the millisecond part of the nanos and keeps the digits below it: 123456789 with 250
     * gives 250456789.
     */
    protected final void overlayNanos(long fractionalSecondsInMillis) {
      int oldNanos = nanos;
      int newNanos = (int)(fractionalSecondsInMillis * 1000000 + oldNanos % 1000000);
      setNanos(newNanos);
    }
    
    /**
     * Unlike setTimeZone, this keeps the wall-clock fields and moves the instant. It recomputes
     * and fires only when the zone changed.
     */
    protected final boolean overlayTimeZone(TimeZone timezone) {
      TimeZone oldTz = calendar.getTimeZone();
      boolean changed = OraTemporalDatum.overlayTimeZone(calendar, timezone);
      if (changed) {
        recompute();
        fireTimeZoneChange(oldTz, timezone);
      }
      return changed;
    }

    protected final long getTimeInMillis() {
      return calendar.getTimeInMillis();
    }

    protected final void setTimeInMillis(long timeInMillis) {
      setTimeInMillis(timeInMillis, null);
    }

    protected final void setTimeInMillis(long timeInMillis, Integer nanosAsfactionalMillis) {
      long truncatedTimeInMillis = timeInMillis;
      // With 3 or fewer fractional digits, the millis are rounded half up to that many digits.
      // With 2 digits the factor is 10, so 1234 becomes 1230 and 1235 becomes 1240.
      if (fractionalPrecision <= 3) {
        int factor = (int)Math.pow(10, 3 - fractionalPrecision);
        double shiftedMillis = timeInMillis * 1.0 / factor;
        long roundedMillis = Math.round(shiftedMillis);
        truncatedTimeInMillis = roundedMillis * factor;
      }
      // The result is then cut to the precision unit by integer division, which truncates toward
      // zero. With SECOND, 1230 becomes 1000.
      if (precision != Precision.NANOSECOND) {
        int factor = precision.getMilliSecondFactor();
        truncatedTimeInMillis = truncatedTimeInMillis / factor * factor;
      }
      long oldMillis = calendar.getTimeInMillis();
      long newMillis = truncatedTimeInMillis;
      // Stores and reports a real change. When the stored value is unchanged but the caller's
      // value was rounded away, an event still reports the input as the old value.
      if (oldMillis != newMillis) {
        calendar.setTimeInMillis(newMillis);
        fireTimeInMillisChange(oldMillis, newMillis);
      } else if (timeInMillis != newMillis) {
        fireTimeInMillisChange(timeInMillis, newMillis);
      }
      // Fires once more when the last reported value differs, for example right after construction
      // or cloning, when it is 0.
      if (lastReportedMillis != newMillis) {
        fireTimeInMillisChange(lastReportedMillis, newMillis);
      }
      // Nanos are synced only when the caller passed a value or the time moved. Java's % keeps the
      // dividend's sign, so -250 is mapped to 750, the fraction of the earlier second.
      if ((nanosAsfactionalMillis != null) || (oldMillis != newMillis)) {
        long fractionalSecondsInMillis = truncatedTimeInMillis % 1000;
        if (fractionalSecondsInMillis < 0) {
          fractionalSecondsInMillis = 1000 + fractionalSecondsInMillis;
        }
        // Null keeps the nanos digits below a millisecond, a negative value leaves the nanos to
        // the caller, and otherwise the given value is added below the millisecond part.
        if (nanosAsfactionalMillis == null) {
          overlayNanos(fractionalSecondsInMillis);
        } else if (nanosAsfactionalMillis >= 0) {
          int newNanos = (int)(fractionalSecondsInMillis * 1000000 + nanosAsfactionalMillis);
          setNanos(newNanos);
        }
      } 
    }

    protected final void setTime(Timestamp timestamp) {
      // The -1 leaves the nanos alone. The Timestamp's nanos are then applied and also rewrite the
      // millisecond part.
      setTimeInMillis(timestamp.getTime(), -1);
      setNanos(timestamp.getNanos());
    }

    protected final int getNanos() {
      return nanos;
    }

    protected final void setNanos(int nanos) {
      // Rejects values outside 0 to 999999999.
      if (nanos > 999999999 || nanos < 0) {
        throw new IllegalArgumentException("nanos > 999999999 or < 0");
      }
      int truncatedNanos = nanos;
      // Rounds half up to fractionalPrecision digits. With 3 digits the factor is 1000000, so
      // 123456789 becomes 123000000.
      int factor = (int)Math.pow(10, 9 - fractionalPrecision);
      double shiftedNanos = nanos * 1.0 / factor;
      long roundedNanos = Math.round(shiftedNanos);
      truncatedNanos = (int)(roundedNanos * factor);

      // MILLISECOND keeps whole milliseconds. SECOND and coarser units are capped at one second,
      // so the result drops to 0 unless rounding reached a full second.
      if (precision != Precision.NANOSECOND) {
        int factor1 = precision.getNanoSecondFactor();
        truncatedNanos = truncatedNanos / factor1 * factor1;
      }

      // Rounding can reach 1000000000, as with 999999999 at 3 digits. The modulo stores 0, while
      // truncatedNanos still gives 1000 ms below, which overlayTimeInMillis turns into a carry to
      // the next second.
      int newNanos = truncatedNanos % 1000000000;
      int oldNanos = this.nanos;

      if (oldNanos != newNanos) {
        this.nanos = newNanos;
        fireNanosChange(oldNanos, newNanos);
      } else if (nanos != newNanos) {
        fireNanosChange(nanos, newNanos);
      }
      if (oldNanos != newNanos) {
        // Only a real change rewrites the calendar's millisecond part.
        long nanosInMillis = truncatedNanos / 1000000;
        overlayTimeInMillis(nanosInMillis);
      }
    }
    //
    // Packed format byte array (and Datum) handling 
    //
    protected void packDatumBytes(byte[] bytes) {
      // The base layout writes the first seven bytes from the calendar; subclasses may override.
      packDateTime(bytes, calendar);
    }

    protected void unpackDatumBytes(byte[] bytes) {
      unpackDateTime(bytes, calendar);
    }

    private static final void unpackDateTime(byte[] bytes, Calendar calendar) {
      // The year comes from OraConversions. A negative year selects era 0 (BC) and a positive one
      // era 1, while year 0 leaves the era as it was.
      int year = OraConversions.convertYear(bytes);
      if (year < 0) {
        calendar.set(Calendar.ERA, 0);
      }
      if (year > 0) {
        calendar.set(Calendar.ERA, 1);
      }
      calendar.set(Calendar.YEAR, Math.abs(year));
      // The month byte minus one gives the zero-based Calendar month. The hour, minute and second
      // bytes are stored one higher, so a byte of 1 means 0. Milliseconds are cleared, and the
      // fields stay pending until recompute.
      calendar.set(Calendar.MONTH, bytes[2]-1);
      calendar.set(Calendar.DAY_OF_MONTH, bytes[3]);
      calendar.set(Calendar.HOUR_OF_DAY, bytes[4]-1);
      calendar.set(Calendar.MINUTE, bytes[5]-1);
      calendar.set(Calendar.SECOND, bytes[6]-1);
      calendar.set(Calendar.MILLISECOND, 0);
    }

    private static final void packDateTime(byte[] bytes, Calendar calendar) {
      int year = calendar.get(Calendar.YEAR);
      // Century and year-in-century are each offset by 100, so 2024 gives 120 and 124. Month,
      // hour, minute and second are stored one higher, and the array must have room for seven
      // bytes.
      bytes[0] = (byte)(year / 100 + 100);
      bytes[1] = (byte)(year % 100 + 100);
      bytes[2] = (byte)(calendar.get(Calendar.MONTH) + 1);
      bytes[3] = (byte)calendar.get(Calendar.DAY_OF_MONTH);
      bytes[4] = (byte)(calendar.get(Calendar.HOUR_OF_DAY) + 1);
      bytes[5] = (byte)(calendar.get(Calendar.MINUTE) + 1);
      bytes[6] = (byte)(calendar.get(Calendar.SECOND) + 1);
    }
  }

  /**
   * Truncation units in milliseconds. MILLISECOND's factor of 1 leaves the millis unchanged, and
   * DATE cuts to whole 86400000 ms blocks counted from the epoch, not from local midnight.
   */
  public enum Precision {
    NANOSECOND(0), MILLISECOND(1), SECOND(1000), MINUTE(60000), HOUR(3600000), DATE(86400000);
    private final int milliSecondFactor;
    private final int nanoSecondFactor;
    /**
     * nanoSecondFactor is the same unit in nanoseconds, capped at one second since nanos never
     * reach it. NANOSECOND has 0 in both and is never used
     * as a divisor.
     */
    Precision(int milliSecondFactor) {
      this.milliSecondFactor = milliSecondFactor;
      // The long cast keeps the product from overflowing int. MINUTE would give 60000000000 and is
      // capped to 1000000000, the same as SECOND.
      this.nanoSecondFactor = (int)Math.min((long)milliSecondFactor * 1000000L, 1000000000L);
    }
    public int getMilliSecondFactor() { return milliSecondFactor;}
    public int getNanoSecondFactor() { return nanoSecondFactor;}
  }
}
