/*
 * Wraps a date value that OraDATEImpl holds in UTC, and converts it to the 7-byte oracle.sql.DATE
 * form. The factory methods return null for null input. The no-argument factory builds the value
 * from Calendar.getInstance() and then calls setNow. Time zone changes are applied through
 * overlayTimeZone on the shared datum. Nanoseconds are not supported, and each impl constructor
 * forces the fractional precision to 0.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.DATE;
import oracle.sql.Datum;

public class OraDATE extends OraTemporalDatum {
	public static OraDATE getInstance() {
		OraDATE instance = getInstance(Calendar.getInstance());
		if (instance != null) {
			instance.setNow();
		}
		return instance;
	}
	
	public static OraDATE getInstance(final Calendar calendar) {
		return (calendar != null) ? new OraDATE(new OraDATEImpl(UTC, calendar, null)) : null;
	}

	public static OraDATE getInstance(final DATE date) {
		return (date != null) ? new OraDATE(new OraDATEImpl(UTC, date)) : null;
	}

	public static OraDATE getInstance(final Date date) {
		// A plain Date is copied into a Timestamp through its millisecond time; a Timestamp is
		// passed on as it is.
		return (date != null) ? new OraDATE(new OraDATEImpl(UTC, (date instanceof Timestamp) ? (Timestamp)date : new Timestamp(date.getTime()))) : null;
	}
	
	protected OraDATE(final OraDATEImpl impl) {
		super(impl);
	}
	
	@Override
	public boolean nanosSupported() {
		return false;
	}
	
	@Override
	public boolean timeZoneOverlayed() {
		return true;
	}	
	
	@Override
	public void setTimeZone(final TimeZone timezone) {
		datumImpl.overlayTimeZone(timezone);
	}

	/**
	 * A null session zone falls back to UTC and clears sessionTimeZoneAdjusted; any other zone
	 * sets the flag.
	 */
	@Override
	public void setSessionTimeZone(final TimeZone sessionTimeZone) {
		if (sessionTimeZone == null) {
			setTimeZone(UTC);
			this.sessionTimeZoneAdjusted = false;
		} else {
			setTimeZone(sessionTimeZone);
			this.sessionTimeZoneAdjusted = true;
		}
	}

	@Override
	public DATE getDatum() {
		// Always 7 bytes, which agrees with getDatumLength and isDatumLengthValid below.
		byte[] bytes = new byte[7];
		datumImpl.packDatumBytes(bytes);
		return new DATE(bytes);
	}	
	
	@Override
	public String toString() {
		try {
			// Formats with the generic date format and the US locale. Any exception falls back to
			// the superclass string, so a formatting failure does not escape toString.
			OraDATEFormat formatter = new OraDATEFormat(new OracleNLSProvider(null).getDateFormat(FormatType.GENERIC), OraLocaleInfo.getInstance(Locale.US));
			return formatter.format(this.getDatum());
		} catch (Exception e) {
			return super.toString();
		}
	}
	
	protected static class OraDATEImpl extends OraTemporalDatumImpl {
		protected OraDATEImpl(final TimeZone datumTimeZone, final Calendar calendar, final Integer nanos) {
			super(datumTimeZone, calendar, nanos);
			// Set after super() in each constructor, so the fractional part is 0 whatever the
			// source held.
			setFractionalPrecision(0);
		}
		
		protected OraDATEImpl(final TimeZone datumTimeZone, final Datum date) {
			super(datumTimeZone, date);
			setFractionalPrecision(0);
		}
		
		protected OraDATEImpl(final TimeZone datumTimeZone, final Timestamp timestamp) {
			super(datumTimeZone, timestamp);
			setFractionalPrecision(0);
		}
		
		@Override
		protected int getDatumLength(final int nanos) {
			return 7;
		}
		
		@Override
		protected boolean isDatumLengthValid(final int length) {
			return length == 7;
		}		
	}
}
