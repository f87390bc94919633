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
 * Oracle temporal datum whose value is kept in a
 * <code>java.util.GregorianCalendar</code> (which also keeps the time-zone)
 * plus a nanoseconds field.
 */
public abstract class OraTemporalDatum implements OraConstants, Cloneable,
		Comparable<OraTemporalDatum> {

	/**
	 * Unit the stored time is truncated to, with milliSecondFactor as that unit in milliseconds.
	 * NANOSECOND's 0 means no truncation.
	 */
	public enum Precision {
		NANOSECOND(0), MILLISECOND(1), SECOND(1000), MINUTE(1000 * 60), HOUR(
				1000 * 60 * 60), DATE(1000 * 60 * 60 * 24);

		private final int milliSecondFactor;
		private final int nanoSecondFactor;

		private Precision(int milliSecondFactor) {
			this.milliSecondFactor = milliSecondFactor;
			// MILLISECOND gives 1000000 and SECOND gives 1000000000.
			// Coarser units are capped at one second, which already truncates any nanos to 0.
			this.nanoSecondFactor = (int) Math.min(
					(long) milliSecondFactor * 1000000L, 1000000000L);
		}

		public int getMilliSecondFactor() {
			return this.milliSecondFactor;
		}

		public int getNanoSecondFactor() {
			return this.nanoSecondFactor;
		}
	}

	public static final String TIMEZONE = "TIMEZONE";
	public static final String TIME = "TIME";
	public static final String NANOS = "NANOS";
	public static final String PRECISION = "PRECISION";
	public static final String FRACTIONALPRECISION = "FRACTIONALPRECISION";

	public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	// Create new instance of calendar
	public static final GregorianCalendar getGregorianInstance() {
		return getGregorianInstance(TimeZone.getDefault(), Locale.getDefault());
	}

	public static final GregorianCalendar getGregorianInstance(
			final TimeZone zone) {
		return getGregorianInstance(zone, Locale.getDefault());
	}

	public static final GregorianCalendar getGregorianInstance(Locale locale) {
		return getGregorianInstance(TimeZone.getDefault(), locale);
	}

	// Create new instance of calendar - PRIVILEGED
	public static final GregorianCalendar getGregorianInstance(
			final TimeZone zone, final Locale locale) {
		return AccessController
				.doPrivileged(new PrivilegedAction<GregorianCalendar>() {
					public GregorianCalendar run() {
						return new GregorianCalendar(zone, locale);
					}
				});
	}

	/**
	 * Overlays time-zone fields to other in calendar. Check if time-zone are
	 * same.
	 */
	public static final boolean overlayTimeZone(final Calendar calendar,
			final TimeZone newTimeZone) {
		// Keeps the wall-clock fields and changes the instant. 10:00 in UTC overlaid with a
		// UTC+02:00 zone stays 10:00 but moves two hours earlier. Returns true only if the zone
		// differed.
		boolean overLayed = false;

		// Are we setting the same time-zone?
		if (!areEqual(newTimeZone, calendar.getTimeZone())) {
			// Fields must be computed before cloning so the copy holds the old zone's values.
			recompute(calendar); // computes all fields

			// Save current value - setTimeZone will invalidate fields &complete
			// time
			Calendar tmpCalendar = (Calendar) calendar.clone();

			calendar.setTimeZone(newTimeZone);

			calendar.set(Calendar.ERA, tmpCalendar.get(Calendar.ERA));
			calendar.set(Calendar.YEAR, tmpCalendar.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, tmpCalendar.get(Calendar.MONTH));
			calendar.set(Calendar.DATE, tmpCalendar.get(Calendar.DATE));
			calendar.set(Calendar.HOUR_OF_DAY,
					tmpCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, tmpCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, tmpCalendar.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND,
					tmpCalendar.get(Calendar.MILLISECOND));
			overLayed = true;
		}

		// setting field of Gregorian Calendar also initiates the setting
		// up of all it's other fields
		// force reset of the all the fields
		recompute(calendar);
		return overLayed;
	}

	// Compute returning the field values
	public static final Calendar recompute(final Calendar calendar) {
		// Any get forces the calendar to compute its pending time and fields; which field is read
		// does not matter. Returns the argument for chaining.
		calendar.get(Calendar.HOUR_OF_DAY);
		return calendar;
	}

	// Object
	// /////////////////////////////////////////////////////////////////////////////

	protected OraTemporalDatum(final OraTemporalDatumImpl datumImpl,
			final boolean sessionTimeZoneAdjusted) {
		this.datumImpl = datumImpl;
		this.sessionTimeZoneAdjusted = sessionTimeZoneAdjusted;
	}

	protected OraTemporalDatum(final OraTemporalDatumImpl datumImpl) {
		this(datumImpl, false);
	}

	public final void addPropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		this.datumImpl.addPropertyChangeListener(propertyChangeListener);
	}

	public final void removePropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		this.datumImpl.removePropertyChangeListener(propertyChangeListener);
	}

	// Returns oracle serialized data
	public abstract Datum getDatum();

	/**
	 * @return true if implementation supports setting nanoseconds.
	 */
	public boolean nanosSupported() {
		return true;
	}

	/**
	 * @return true if TIMEZONE implementation supports time zone setting.
	 */
	public boolean userTimeZoneSupported() {
		return false;
	}

	/**
	 * @return true if TIMEZONE implementation supports timezone overlay.
	 */
	public boolean timeZoneOverlayed() {
		return false;
	}

	public final void setFractionalPrecision(int fractionalPrecision) {
		// Silently ignored when nanos are not supported.
		if (this.nanosSupported()) {
			this.datumImpl.setFractionalPrecision(fractionalPrecision);
		}
	}

	public final int getFractionalPrecision() {
		return this.datumImpl.getFractionalPrecision();
	}

	public final void setPrecision(Precision precision) {
		this.datumImpl.setPrecision(precision);

	}

	public final Precision getPrecision() {
		return this.datumImpl.getPrecision();
	}

	// Null-safe equality
	protected static final boolean areEqual(final Object obj1,
			final Object obj2) {
		// Two nulls count as equal.
		return (obj1 == obj2) || (obj1 != null && obj2 != null && obj1.equals(obj2));
	}

	public final void setLocale(Locale locale) {
		this.datumImpl.setLocale(locale);
	}

	public final void setLocale(Calendar calendar) {
		this.datumImpl.setLocale(calendar);
	}

	public final GregorianCalendar getCalendar() {
		return this.datumImpl.getCalendar();
	}

	public final Calendar getCalendar(Calendar calendar) {
		return this.datumImpl.getCalendar(calendar);
	}

	public final void setCalendar(Calendar calendar) {
		// null drops the sub-millisecond nanos.
		this.setCalendar(calendar, null);
	}

	public final void setCalendar(Calendar calendar, Integer fractionalField) {
		this.setTimeZone(calendar.getTimeZone());

		this.setTimeInMillis(calendar.getTimeInMillis(), fractionalField);
	}

	public final Timestamp toTimestamp() {
		Timestamp timestamp = new Timestamp(this.getTimeInMillis());
		// The Timestamp constructor derives nanos from the millis; this replaces them with the
		// full stored nanos.
		timestamp.setNanos(this.getNanos());
		return timestamp;
	}

	public final void setToday() {
		this.datumImpl.setToday();
	}

	public final void setNow() {
		this.datumImpl.setNow();
	}

	public final void add(int field, int amount) {
		this.datumImpl.add(field, amount);
	}

	public final void set(int field, int value) {
		this.datumImpl.set(field, value);
	}

	public final int get(int field) {
		return this.datumImpl.get(field);
	}

	public void replicate(OraTemporalDatum datetime) {
		// Precisions are copied first so setValue rounds the incoming value under the source's
		// settings.
		this.setPrecision(datetime.getPrecision());
		this.setFractionalPrecision(datetime.getFractionalPrecision());
		this.setValue(datetime);
		if (datetime.sessionTimeZoneAdjusted) {
			this.setSessionTimeZone(datetime.getSessionTimeZone());
		} else {
			this.setTimeZone(datetime.getTimeZone());
		}
		// The flag is copied only after the zone has been set.
		this.sessionTimeZoneAdjusted = datetime.sessionTimeZoneAdjusted;

	}

	/**
	 * Sets the value of another datum, converted into the current time zone
	 * if the time zones differ.
	 * 
	 * @param datum
	 *            datum to take the value from.
	 */
	public void setValue(OraTemporalDatum datum) {
		// setTimeZone on the clone keeps the instant, so the millis taken from it equal the
		// source's. With user time zones, this datum also adopts the source zone.
		OraTemporalDatum d = datum;
		// Check time-zone
		if (!areEqual(this.getTimeZone(), d.getTimeZone())) {
			// Work on a clone so the source datum is left untouched
			d = (OraTemporalDatum)datum.clone();
			// Move the clone to this datum's time zone
			d.setTimeZone(this.getTimeZone());
			// Take over the source time zone when user time zones are supported
			if (this.userTimeZoneSupported()) {
				this.setTimeZone(datum.getTimeZone());
			}
		}
		this.setTimeInMillis(d.getTimeInMillis(), d.getNanos());
	}

	/**
	 * Set this Timestamp object to represent a point in time that is time
	 * milliseconds after January 1, 1970 00:00:00 GMT.
	 * 
	 * @param time
	 *            the number of milliseconds.
	 */
	public final void setTimeInMillis(long time) {
		// Passes null, so the sub-millisecond digits of the current nanos survive and only their
		// millisecond part is replaced.
		this.setTimeInMillisFractional(time, null);
	}

	/**
	 * Unlike setTimeInMillis(long), null here passes 0 down, which drops the sub-millisecond
	 * nanos. A non-null value is applied after the time, so it overrides the nanos.
	 */
	public final void setTimeInMillis(long timeInMillis, Integer fractionalField) {
		// null - use millis only (drop nano-seconds)
		// otherwise - set millis, then use the given value as nanos

		if (fractionalField == null) {
			// take only milliseconds - ignore nanos from byte array
			this.setTimeInMillisFractional(timeInMillis, 0);
		} else {
			// Keep nanos same
			this.setTimeInMillisFractional(timeInMillis, -1);
			this.setNanos(fractionalField);
		}
	}

	protected void setTimeInMillisFractional(long timeInMillis,
			Integer fractionalField) {
		// Let the datum implementation setup
		this.datumImpl.setTimeInMillis(timeInMillis, fractionalField);
	}

	/**
	 * Returns a long representing this <code>Timestamp</code> value as the
	 * number of milliseconds since January 1, 1970, 00:00:00 GMT.
	 * 
	 * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT
	 *         represented by this <code>Timestamp</code> object.
	 */
	public final long getTimeInMillis() {
		return this.datumImpl.getTimeInMillis();
	}

	/**
	 * Goes through setTimeInMillis(long), so sub-millisecond nanos survive.
	 */
	public final void setTime(Date date) {
		this.setTimeInMillis(date.getTime());
	}

	public final Date getTime() {
		return new Date(this.getTimeInMillis());
	}

	public final void setDate(java.sql.Date date) {
		this.setTime(date);
	}

	public final java.sql.Date getDate() {
		return new java.sql.Date(this.getTimeInMillis());
	}

	/**
	 * Sets this <code>Timestamp</code> object's nanos field to the given value.
	 * 
	 * @param n
	 *            the new fractional seconds value, which does not include
	 *            seconds (i.e., only fractions of a second)
	 * @see #getNanos
	 */
	public final void setNanos(int n) {
		this.datumImpl.setNanos(n);
	}

	/**
	 * Gets this <code>Timestamp</code> object's nanos field. return this
	 * <code>Timestamp</code> object's fractional seconds component.
	 * 
	 * @see #setNanos
	 */
	public final int getNanos() {
		return this.datumImpl.getNanos();
	}

	/**
	 * Setting time zone
	 * 
	 * @param timeZone
	 *            the new time zone.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.datumImpl.setTimeZone(timeZone);
	}

	/**
	 * Gets object time zone.
	 * 
	 * @return currently used object time zone.
	 */
	public TimeZone getTimeZone() {
		return this.datumImpl.getTimeZone();
	}

	/**
	 * Gets object session time zone.
	 * 
	 * @return object session time zone.
	 */
	public TimeZone getSessionTimeZone() {
		// Returns null unless the value was adjusted to a session time zone.
		return this.sessionTimeZoneAdjusted ? this.getTimeZone()
				: null;
	}

	/**
	 * Setting time zone from session data
	 * 
	 * @param sessionTimeZone
	 *            the session time zone.
	 */
	public abstract void setSessionTimeZone(final TimeZone sessionTimeZone);

	/**
	 * Recomputational method
	 */
	public final void recompute() {
		this.datumImpl.recompute();
	}

	// Comparison///////////////////////////////////////////////////////////////
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		// An exact class match is required, so a subclass instance is never equal.
		if (obj.getClass() != this.getClass()) {
			return false;
		}

		OraTemporalDatum ref = (OraTemporalDatum) obj;
		return areEqual(this.datumImpl, ref.datumImpl);
	}

	/**
	 * When we override equals, we should also override hashCode.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash;
		// Built only from datumImpl, matching what equals compares.
		hash = hash + this.datumImpl.hashCode();
		return hash;
	}

	/**
	 * Compares the datum implementations.
	 */
	public int compareTo(OraTemporalDatum attr) {
		int compareTo = 0;
		if (this != attr) {
			compareTo = this.datumImpl.compareTo(attr.datumImpl);
		}
		return compareTo;
	}

	public Object clone() {
		try {
			OraTemporalDatum ts = (OraTemporalDatum) super.clone();
			// See also TIP
			// "public protected Object clone():
			// First use super.clone() to create an instance of your class,
			// then initialize the mutable fields."
			ts.datumImpl = (OraTemporalDatumImpl) this.datumImpl
					.clone();
			ts.sessionTimeZoneAdjusted = this.sessionTimeZoneAdjusted;
			return ts;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	/**
	 * This class represents internal implementation of Oracle data type.
	 */
	protected static abstract class OraTemporalDatumImpl implements
			OraConstants, Cloneable, Comparable<OraTemporalDatumImpl> {

		private PropertyChangeSupport changesSupport;

		protected void addPropertyChangeListener(
				final PropertyChangeListener listener) {
			this.changesSupport.addPropertyChangeListener(listener);
		}

		protected void removePropertyChangeListener(
				PropertyChangeListener listener) {
			this.changesSupport.removePropertyChangeListener(listener);
		}

		private void fireTimeInMillisChange(long millis, long newMillis) {
			this.lastReportedMillis = newMillis;
			this.changesSupport
					.firePropertyChange(OraTemporalDatum.TIME,
							Long.valueOf(millis), Long.valueOf(newMillis));
		}

		private void fireNanosChange(int nanos, int newNanos) {
			this.changesSupport
					.firePropertyChange(OraTemporalDatum.NANOS, nanos, newNanos);
		}

		private void fireTimeZoneChange(TimeZone timeZone, TimeZone newTimeZone) {
			this.changesSupport.firePropertyChange(OraTemporalDatum.TIMEZONE,
					timeZone, newTimeZone);
		}

		private void firePrecisionChange(Precision precision,
				Precision newPrecision) {
			this.changesSupport.firePropertyChange(OraTemporalDatum.PRECISION,
					precision, newPrecision);
		}

		private void fireFractionalPrecisionChange(int fractionalPrecision,
				int newFractionalPrecision) {
			this.changesSupport.firePropertyChange(
					OraTemporalDatum.FRACTIONALPRECISION, fractionalPrecision,
					newFractionalPrecision);
		}

		/** GregorianCalendar object. */
		private GregorianCalendar calendar;
		/** nanos for timestamp data type. */
		private int nanos;
		private Precision precision;

		private int fractionalPrecision;

		/**
		 * Last milliseconds reported to the listeners. Prevents milliseconds
		 * divisions during nanos set.
		 */
		private long lastReportedMillis;

		/**
		 * Copy week count data for equality comparation.
		 * 
		 * @param source
		 *            calendar to use as source.
		 * @param destination
		 *            calendar to use to copy source properties.
		 */
		private final static void copyWeekCountData(Calendar source,
				Calendar destination) {
			// Calendar.equals also compares these week rules, so they must match for two datums to
			// be equal.
			destination.setFirstDayOfWeek(source.getFirstDayOfWeek());
			destination.setMinimalDaysInFirstWeek(source
					.getMinimalDaysInFirstWeek());
		}

		/**
		 * Copy important gregorian calendar data for time components setting.
		 * Copies mainly milliseconds, week count data (first day of week and
		 * minimal days in first week).
		 * 
		 * @param source
		 *            calendar to use as source.
		 * @param destination
		 *            calendar to use to copy source properties.
		 */
		private final static void copyTimeComponents(Calendar source,
				Calendar destination) {
			destination.setTimeInMillis(source.getTimeInMillis());
			OraTemporalDatumImpl.copyWeekCountData(source, destination);
		}

		private final static GregorianCalendar getDatumStorageCalendar(
				final TimeZone timeZone) {
			return getDatumStorageCalendar(timeZone, true);
		}

		private final static GregorianCalendar getDatumStorageCalendar(
				final TimeZone timeZone, boolean clear) {
			// Storage calendars use the US locale, so their week rules do not depend on the
			// default locale.
			return getDatumStorageCalendar(timeZone, Locale.US, clear);
		}

		private final static GregorianCalendar getDatumStorageCalendar(
				final TimeZone timeZone, final Locale locale) {
			return getDatumStorageCalendar(timeZone, locale, true);
		}

		private final static GregorianCalendar getDatumStorageCalendar(
				final TimeZone timeZone, final Locale locale, boolean clear) {
			// A new calendar holds the current time; clear resets it to 1970-01-01 00:00 in
			// timeZone. setToday and setNow pass false so they read the current time.
			GregorianCalendar calendar = OraTemporalDatum.getGregorianInstance(timeZone,
					locale);

			if (clear) {
				calendar.clear();
				OraTemporalDatum.recompute(calendar);
			}

			return calendar;
		}

		private final static GregorianCalendar getDatumStorageCalendar(
				final TimeZone timeZone, final Calendar calendar) {
			GregorianCalendar datumCalendar = getDatumStorageCalendar(timeZone);
			OraTemporalDatumImpl.copyTimeComponents(calendar, datumCalendar);
			OraTemporalDatum.recompute(datumCalendar);
			return datumCalendar;
		}

		/**
		 * Method to work with GregorianCalendar.
		 * 
		 * @param calendar
		 *            calendar to use to init creation.
		 * @param nanos
		 *            nanos to use to init creation.
		 * @param timeZone
		 *            time zone to init timestamp field.
		 */
		private OraTemporalDatumImpl(final GregorianCalendar calendar,
				Integer nanos, TimeZone timeZone) {
			this.calendar = calendar;
			this.nanos = 0;
			this.lastReportedMillis = 0;
			this.precision = Precision.NANOSECOND;
			// With NANOSECOND precision and 9 digits, nothing is rounded during construction.
			this.fractionalPrecision = 9;
			this.changesSupport = new PropertyChangeSupport(this);
			// setTimeInMillis reads precision, fractionalPrecision and changesSupport, so they
			// must be set before this call.
			this.setTimeInMillis(calendar.getTimeInMillis(), 0);

			if (nanos != null) {
				this.setNanos(nanos);
			}

			this.recompute();
		}

		/**
		 * Method to work with GregorianCalendar.
		 * 
		 * @param timeZone
		 *            time zone to use to init creation.
		 * @param calendar
		 *            calendar to use to init creation.
		 * @param nanos
		 *            nanos to use to init creation.
		 */
		protected OraTemporalDatumImpl(final TimeZone timeZone,
				final Calendar calendar, Integer nanos) {
			// The storage calendar is a separate instance in timeZone. Only the instant and week
			// rules are taken from the argument.
			this(getDatumStorageCalendar(timeZone, calendar), nanos, timeZone);
		}

		protected OraTemporalDatumImpl(final TimeZone timeZone) {
			// Starts at the cleared epoch value in timeZone.
			this(getDatumStorageCalendar(timeZone), null, timeZone);
		}

		protected OraTemporalDatumImpl(TimeZone timeZone, Timestamp value) {
			this(timeZone);
			this.setTime(value);
			this.recompute();
		}

		protected OraTemporalDatumImpl(final TimeZone timeZone,
				final Datum datum) {
			this(timeZone);
			// Byte length is checked before unpacking. recompute then computes the time and
			// applies rounding.
			this.unpackDatumBytes(this.getDatumBytes(datum));
			this.recompute();
		}

		protected final void setToday() {
			Calendar calendar = getDatumStorageCalendar(this.getTimeZone(),
					false);
			// Only the date fields are replaced; time of day, millis and nanos stay as they were.
			this.set(Calendar.ERA, calendar.get(Calendar.ERA));
			this.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			this.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			this.set(Calendar.DATE, calendar.get(Calendar.DATE));
			this.recompute();
		}

		protected final void setNow() {
			Calendar calendar = getDatumStorageCalendar(this.getTimeZone(),
					false);
			// Passing 0 sets nanos to the current millis only.
			this.setTimeInMillis(calendar.getTimeInMillis(), 0);
		}

		protected final void setLocale(Locale locale) {
			this.setLocale(OraTemporalDatum.getGregorianInstance(locale));
		}

		protected final void setLocale(Calendar calendar) {
			// Only the week rules are taken; the locale itself is not stored.
			OraTemporalDatumImpl.copyWeekCountData(calendar, this.calendar);
		}

		protected final void setFractionalPrecision(int fractionalPrecision) {
			// Only 0 to 9 digits are accepted; anything else throws IllegalArgumentException.
			if (fractionalPrecision >= 0 && fractionalPrecision <= 9) {
				if (fractionalPrecision != this.fractionalPrecision) {
					int oldFractionalPrecision = this.fractionalPrecision;
					this.fractionalPrecision = fractionalPrecision;
					if (fractionalPrecision < oldFractionalPrecision) {
						// Set some new precision by rounding
						this.setNanos(this.getNanos());
					}
					this.fireFractionalPrecisionChange(
							oldFractionalPrecision, fractionalPrecision);

					// Precision must be set after date because millis is
					// changed as well
					if (fractionalPrecision > oldFractionalPrecision) {
						// Have we have some precision unavailable before?
						// let's setup at once because of changed precision data
						// won't be generated from setTimeInMillis
						this.setNanos(this.getNanos());
					}
				}
			} else {
				throw new IllegalArgumentException(
						Messages.getString("OraSimpleDATEFormat.65"));
			}
		}

		protected final int getFractionalPrecision() {
			return this.fractionalPrecision;
		}

		protected final void setPrecision(Precision precision) {
			if (precision != this.precision) {
				Precision oldPrecision = this.precision;
				this.precision = precision;
				// A coarser unit truncates the stored time before the PRECISION event, a finer one
				// after it. Starting from NANOSECOND (factor 0), every other unit counts as
				// coarser.
				if (precision.getMilliSecondFactor() > oldPrecision
						.getMilliSecondFactor()) {
					this.setTimeInMillis(this.getTimeInMillis());
				}

				this.firePrecisionChange(oldPrecision, precision);

				// Precision must be set after date because millis is changed as well
				if (precision.getMilliSecondFactor() < oldPrecision
						.getMilliSecondFactor()) {
					// Have we have some precision unavailable before?
					// let's setup at once because of changed precision data
					// won't be generated from setTimeInMillis
					this.setTimeInMillis(this.getTimeInMillis());
				}
			}
		}

		protected final Precision getPrecision() {
			return this.precision;
		}

		// Oracle serialized data support ////////////////////////////
		/**
		 * Gets datum oracle-serialized bytes length for internal fractional
		 * precision.
		 * 
		 * @param fractionalPrecision
		 *            the internal fractional precision.
		 * @return datum oracle-serialized bytes length.
		 */
		protected abstract int getDatumLength(int fractionalPrecision);

		protected abstract boolean isDatumLengthValid(int length);

		protected byte[] getDatumBytes(Datum datum) {
			byte[] dateTimeBase = datum.shareBytes();
			if (this.isDatumLengthValid(dateTimeBase.length)) {
				return dateTimeBase;
			} else {
				throw new IllegalArgumentException(
						Messages.getString("OraSimpleDATEFormat.60"));
			}
		}

		// Comparison ///////////////////////////////////////////////////////////////
		/**
		 * Equality comparison.
		 * 
		 * @param obj
		 *            oracle impementation to compare this one.
		 * @return true in the case of equality.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}

			if (obj.getClass() != this.getClass()) {
				return false;
			}

			OraTemporalDatumImpl impl = (OraTemporalDatumImpl) obj;
			// Elaborate main comparison properties
			return this.nanos == impl.nanos
					&& this.fractionalPrecision == impl.fractionalPrecision
					&& this.precision == impl.precision
					&& this.calendar.equals(impl.calendar);
		}

		/**
		 * When we override equals, we should also override hashCode.
		 */
		public int hashCode() {
			int hash = 7;
			hash = 31 * hash;
			hash = hash + this.calendar.hashCode();

			hash = 31 * hash + Integer.valueOf(this.nanos).hashCode();
			hash = 31 * hash + this.precision.hashCode();
			hash = 31 * hash + Integer.valueOf(this.fractionalPrecision).hashCode();

			return hash;
		}

		/**
		 * Compares implementations by calendar, then by nanos.
		 * 
		 * @param impl
		 *            oracle datum implementation to compare to.
		 * @return a negative integer, zero, or a positive integer as
		 *         <i>this</i> value is less than, equal to, or greater than the
		 *         specified <i>impl</i> value.
		 */
		public int compareTo(OraTemporalDatumImpl impl) {
			int compareTo = 0;
			if (this != impl) {
				// Calendar.compareTo orders by instant only. Datums in different zones, or with
				// different week rules, can compare as 0 yet not be equal.
				compareTo = this.calendar.compareTo(impl.calendar);
				if (compareTo == 0) {
					if (nanos != impl.nanos) {
						if (nanos < impl.nanos) {
							compareTo = -1;
						} else if (nanos > impl.nanos) {
							compareTo = 1;
						}
					}
				}
			}
			return compareTo;
		}

		/**
		 * Clones the impleentation.
		 * 
		 * @return cloned implementation.
		 */
		public Object clone() {
			try {
				OraTemporalDatumImpl impl = (OraTemporalDatumImpl) super
						.clone();
				// See also TIP
				// "public protected Object clone():
				// First use super.clone() to create an instance of your class,
				// then initialize the mutable fields."

				// Compute all calendar fields before copying
				OraTemporalDatum.recompute(this.calendar);

				impl.calendar = (GregorianCalendar) this.calendar.clone();
				impl.nanos = this.nanos;
				impl.precision = this.precision;
				impl.fractionalPrecision = this.fractionalPrecision;
				impl.lastReportedMillis = 0;
				// The clone gets its own empty listener list, and lastReportedMillis is reset to
				// 0.
				impl.changesSupport = new PropertyChangeSupport(impl);
				return impl;
			} catch (CloneNotSupportedException e) {
				// this shouldn't happen, since we are Cloneable
				throw new InternalError();
			}
		}

		protected void add(int field, int amount) {
			this.calendar.add(field, amount);
		}

		protected void set(int field, int value) {
			this.calendar.set(field, value);
		}

		protected int get(int field) {
			return this.calendar.get(field);
		}

		protected final GregorianCalendar getCalendar() {
			// Returns a copy; changing it does not affect the datum.
			return (GregorianCalendar) this.calendar.clone();
		}

		protected final Calendar getCalendar(Calendar calendar) {
			// Mutates and returns the argument. Millis are set before the zone, so the instant is
			// kept.
			calendar.setTimeInMillis(this.getTimeInMillis());
			calendar.setTimeZone(this.getTimeZone());
			return calendar;
		}

		protected final TimeZone getTimeZone() {
			return this.calendar.getTimeZone();
		}

		protected final boolean setTimeZone(TimeZone timeZone) {
			boolean changed = false;

			TimeZone oldTimeZone = this.calendar.getTimeZone();

			// Unlike overlayTimeZone, this keeps the instant and changes only the wall-clock
			// fields. It returns true and fires an event only when the zone differs.
			if (!areEqual(timeZone, oldTimeZone)) {
				// Force recomputation of all fields (some default values for
				// methods like date.setTimeZone)
				this.recompute();

				// Now do time-zone set
				this.calendar.setTimeZone(timeZone);
				changed = true;

				// Second - recomputation because of data is from uninitialized
				// instance
				this.recompute();

				// Now when the time zone is set we can display any values
				// Even people does need to recognize what the time zone is
				this.fireTimeZoneChange(oldTimeZone, timeZone);
			}

			return changed;
		}

		protected final void clear() {
			this.nanos = 0;
			this.calendar.clear();
		}

		protected void recompute() {
			// Passing -1 reapplies rounding and precision to the millis without touching nanos;
			// setNanos then reapplies them to nanos.
			OraTemporalDatum.recompute(calendar);
			// Enforces fractional precision to be set
			this.setTimeInMillis(this.getTimeInMillis(), -1);
			this.setNanos(this.getNanos());
		}

		/**
		 * Overlays fractional part (milliseconds in the instance of timestamp)
		 * of value to result datum.
		 * 
		 * @param value
		 *            long to overlay.
		 */
		protected final void overlayTimeInMillis(final long value) {
			// Keeps the whole seconds and replaces the millisecond part, with -1 leaving nanos
			// alone: 12345 overlaid with 678 gives 12678.
			long currentMillis = this.calendar.getTimeInMillis();
			this.setTimeInMillis(currentMillis
					- ((currentMillis % 1000) + 1000) % 1000 + value, -1);
		}

		/**
		 * Overlays fractional part (nanoseconds in the instance of timestamp)
		 * of value to result datum.
		 * 
		 * @param value
		 *            long to overlay.
		 */
		protected final void overlayNanos(final long value) {
			// Replaces the millisecond digits of nanos and keeps the rest: 250 over 123456789
			// gives 250456789.
			this.setNanos((int) (value * 1000000 + this.nanos % 1000000));
		}

		protected final boolean overlayTimeZone(final TimeZone timeZone) {
			TimeZone oldTimeZone = this.calendar.getTimeZone();

			boolean timeZoneOverlayed = OraTemporalDatum.overlayTimeZone(
					this.calendar, timeZone);

			// recompute reapplies rounding to the shifted millis before the TIMEZONE event is
			// fired.
			if (timeZoneOverlayed) {
				this.recompute();

				// Now when the time zone is set we can display any values
				// Even people does need to recognize what the time zone is
				this.fireTimeZoneChange(oldTimeZone, timeZone);
			}

			return timeZoneOverlayed;
		}

		protected final long getTimeInMillis() {
			return this.calendar.getTimeInMillis();
		}

		protected final void setTimeInMillis(long timeInMillis) {
			this.setTimeInMillis(timeInMillis, null);
		}

		/**
		 * Sets time in milliseconds with some intelligence about fractional
		 * fields like milliseconds and nanoseconds.
		 * 
		 * @param time
		 *            day fraction in milliseconds.
		 * @param fractionalField
		 *            fractional field: unknown, not available or its value in
		 *            other two cases.
		 */
		protected final void setTimeInMillis(long time, Integer fractionalField) {
			// fractionalField rules. With null, the millis are overlaid into nanos and the
			// sub-millisecond digits are kept. A value >= 0 replaces nanos with millis*1000000
			// plus that value. A negative value leaves nanos untouched. With null, nanos change
			// only when the stored time changed.
			long newTime = time;
			// Fewer than four fraction digits also round the millis. fractionalPrecision 0 rounds
			// to whole seconds, so 1500 becomes 2000; 1 rounds to 100 ms steps.
			if (this.fractionalPrecision <= 3) {
				// Millis precision support
				int millis = (int) Math.pow(10, 3 - this.fractionalPrecision);
				// Setup new date
				newTime = Math.round(time * 1d / millis) * millis;
			}
			// Precision then truncates toward zero to its unit: SECOND turns 12345 into 12000, and
			// DATE keeps only multiples of 86400000. NANOSECOND is skipped because its factor is
			// 0.
			if (this.precision != Precision.NANOSECOND) {
				// Millis precision support
				int millis = this.precision.getMilliSecondFactor();
				// Setup new date
				newTime = newTime / millis * millis;
			}

			long oldTime = this.calendar.getTimeInMillis();
			// A stored change reports old to new. If the stored time is unchanged but rounding
			// altered the request, the event reports requested to kept.
			if (oldTime != newTime) {
				this.calendar.setTimeInMillis(newTime);
				this.fireTimeInMillisChange(oldTime, newTime);
			} else if (time != newTime) {
				this.fireTimeInMillisChange(time, newTime);
			}

			// Changes made through set, add or a time-zone overlay fire no TIME event. This brings
			// listeners up to date the next time a value passes through here.
			if (this.lastReportedMillis != newTime) {
				this.fireTimeInMillisChange(this.lastReportedMillis, newTime);
			}

			// We always invalidate nanos of this has been changed
			if (fractionalField != null || oldTime != newTime) {
				// Millis within the second, made non-negative for times before 1970: -250 % 1000
				// is -250, which gives 750.
				long newMilli = newTime % 1000;
				if (newMilli < 0) {
					newMilli = 1000 + newMilli;
				}
				if (fractionalField == null) {
					this.overlayNanos(newMilli);
				} else if (fractionalField >= 0) {
					this.setNanos((int) (newMilli * 1000000 + fractionalField
							.intValue()));
				}
			}
		}

		protected final void setTime(Timestamp value) {
			// Passing -1 sets the millis without touching nanos; the Timestamp's full nanos are
			// then applied.
			this.setTimeInMillis(value.getTime(), -1);
			this.setNanos(value.getNanos());
		}

		protected final int getNanos() {
			return this.nanos;
		}

		protected final void setNanos(int value) {
			// Only 0 to 999999999 is accepted; anything else throws IllegalArgumentException.
			if (value > 999999999 || value < 0) {
				throw new IllegalArgumentException(
						"nanos > 999999999 or < 0"); //$NON-NLS-1$
			}

			// Rounds to fractionalPrecision digits, then truncates to the precision unit. With
			// fractionalPrecision 3, 123456789 becomes 123000000; at SECOND precision any value
			// below one second becomes 0.
			int valueNanos = value;
			// Start to cut off by fractional precision
			// Set the precision
			int param = (int) Math.pow(10, 9 - this.fractionalPrecision);

			// Setup new date
			int newNanos = (int) (Math.round(valueNanos * 1d / param) * param);

			if (this.precision != Precision.NANOSECOND) {
				// Millis precision support
				int newNanosFactor = this.precision.getNanoSecondFactor();
				// Setup new date
				newNanos = newNanos / newNanosFactor * newNanosFactor;
			}

			// Rounding may carry into the next second; keep it for the millis
			int roundedNanos = newNanos;
			// Rounding can reach a full second. With fractionalPrecision 3, 999999999 rounds to
			// 1000000000, so nanos is stored as 0. roundedNanos keeps 1000 millis for the overlay
			// below, which moves the time to the next second.
			newNanos = newNanos % 1000000000;

			int oldNanos = this.nanos;
			if (oldNanos != newNanos) {
				this.nanos = newNanos;
				this.fireNanosChange(oldNanos, newNanos);
			} else if (valueNanos != newNanos) {
				// Stored nanos did not change, but the requested value was rounded away; the event
				// tells listeners what was kept instead.
				this.fireNanosChange(valueNanos, newNanos);
			}
			// Overlay the milliseconds of the new nanos onto the time
			if (oldNanos != newNanos) {
				// overlayTimeInMillis passes -1 to setTimeInMillis, which then leaves nanos alone,
				// so the two setters do not call each other in a loop.
				long newMilli = roundedNanos / 1000000;
				this.overlayTimeInMillis(newMilli);
			}

		}

		protected void packDatumBytes(byte[] buffer) {
			packDateTime(buffer, this.calendar);
		}

		protected void unpackDatumBytes(byte[] oracleInput) {
			unpackDateTime(oracleInput, this.calendar);
		}

		private static final void unpackDateTime(byte[] oracleInput,
				Calendar calendar) {

			int leadingYear = OraConversions.convertYear(oracleInput);

			// A year of 0 sets no ERA and leaves the previous one in place.
			if (leadingYear < 0) {
				// year < 0
				calendar.set(Calendar.ERA, GregorianCalendar.BC);
			}
			if (leadingYear > 0) {
				calendar.set(Calendar.ERA, GregorianCalendar.AD);
			}
			calendar.set(Calendar.YEAR, Math.abs(leadingYear));

			// oracle months, hours, mins and secs are offsetted 1
			calendar.set(Calendar.MONTH, oracleInput[2] - 1);
			calendar.set(Calendar.DATE, oracleInput[3]);
			calendar.set(Calendar.HOUR_OF_DAY, oracleInput[4] - 1);
			calendar.set(Calendar.MINUTE, oracleInput[5] - 1);
			calendar.set(Calendar.SECOND, oracleInput[6] - 1);
			// The seven date bytes carry no fraction, so millis are cleared; nanos are not
			// touched.
			calendar.set(Calendar.MILLISECOND, 0);
		}

		private static final void packDateTime(byte[] buffer,
				Calendar calendar) {
			// Century and year bytes are excess-100: 2024 gives 120 and 124. ERA is not written.
			int fullYear = calendar.get(Calendar.YEAR);

			// setup oracle datum
			buffer[0] = (byte) (100 + fullYear / 100);
			buffer[1] = (byte) (100 + fullYear % 100);
			// oracle months, hours, mins and secs are offsetted 1
			buffer[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
			buffer[3] = (byte) calendar.get(Calendar.DATE);
			buffer[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) + 1);
			buffer[5] = (byte) (calendar.get(Calendar.MINUTE) + 1);
			buffer[6] = (byte) (calendar.get(Calendar.SECOND) + 1);
		}

	}

	/**
	 * datum implementation.
	 */
	protected OraTemporalDatumImpl datumImpl;

	protected boolean sessionTimeZoneAdjusted;
}
