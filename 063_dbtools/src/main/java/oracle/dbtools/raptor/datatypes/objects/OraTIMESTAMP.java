/*
 * Wraps a timestamp that OraTIMESTAMPImpl holds in UTC, and converts it to oracle.sql.TIMESTAMP
 * bytes. It uses 7 bytes when the nanoseconds are 0 and 11 bytes when they are positive, with the
 * extra four bytes holding the nanoseconds. The factory methods return null for null input, and
 * the no-argument factory calls setNow on a value built from a fresh Calendar. OraTIMESTAMPImpl
 * adds the nanosecond bytes to the shared packing and unpacking, and, unlike the DATE variant,
 * keeps its fractional precision.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.OraConversions;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;

public class OraTIMESTAMP extends OraTemporalDatum {
	public static OraTIMESTAMP getInstance() {
		OraTIMESTAMP instance = getInstance(Calendar.getInstance());
		if (instance != null) {
			instance.setNow();
		}
		return instance;
	}
	
	/**
	 * nanos may be null; it is passed on to the impl as given.
	 */
	public static OraTIMESTAMP getInstance(final Calendar calendar, final Integer nanos) {
		return (calendar != null) ? new OraTIMESTAMP(new OraTIMESTAMPImpl(UTC, calendar, nanos)) : null;
	}
	
	public static OraTIMESTAMP getInstance(final Calendar calendar) {
		return getInstance(calendar, null);
	}

	public static OraTIMESTAMP getInstance(final TIMESTAMP date) {
		return (date != null) ? new OraTIMESTAMP(new OraTIMESTAMPImpl(UTC, date)) : null;
	}

	public static OraTIMESTAMP getInstance(final Date date) {
		// A plain Date becomes a Timestamp through its millisecond time, so it carries no
		// nanoseconds beyond whole milliseconds.
		return (date != null) ? new OraTIMESTAMP(new OraTIMESTAMPImpl(UTC, (date instanceof Timestamp) ? (Timestamp)date : new Timestamp(date.getTime()))) : null;
	}
	
	protected OraTIMESTAMP(final OraTIMESTAMPImpl impl) {
		super(impl);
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
	public TIMESTAMP getDatum() {
		// The size follows the nanos, so a whole-second value packs as 7 bytes; for example, nanos
		// of 500 gives an 11-byte array.
		byte[] bytes = new byte[(datumImpl.getNanos() > 0) ? 11 : 7];
		datumImpl.packDatumBytes(bytes);
		return new TIMESTAMP(bytes);
	}
	
	@Override
	public String toString() {
		try {
			// Any exception while formatting falls back to the superclass string.
			OraTIMESTAMPFormat formatter = new OraTIMESTAMPFormat(new OracleNLSProvider(null).getTimeStampFormat(FormatType.GENERIC), OraLocaleInfo.getInstance(Locale.US));
			return formatter.format(this.getDatum());
		} catch (Exception e) {
			return super.toString();
		}
	}
			
	protected static class OraTIMESTAMPImpl extends OraTemporalDatumImpl {
		protected OraTIMESTAMPImpl(final TimeZone datumTimeZone, final Calendar calendar, final Integer nanos) {
			super(datumTimeZone, calendar, nanos);
		}
		
		protected OraTIMESTAMPImpl(final TimeZone datumTimeZone, final Datum date) {
			super(datumTimeZone, date);
		}
		
		protected OraTIMESTAMPImpl(final TimeZone datumTimeZone, final Timestamp timestamp) {
			super(datumTimeZone, timestamp);
		}
				
		@Override
		protected int getDatumLength(final int nanos) {
			// Uses the same rule as getDatum's array size, so the two lengths agree.
			return (nanos > 0) ? 11 : 7;
		}
		
		@Override
		protected boolean isDatumLengthValid(final int length) {
			return (length == 11 || length == 7);
		}
		
		@Override
		protected void unpackDatumBytes(final byte[] bytes) {
			super.unpackDatumBytes(bytes);
			// Only input longer than 7 bytes carries nanoseconds; for a 7-byte array the nanos
			// stay as the superclass left them.
			if (bytes.length > 7) {
				setNanos(unpackNanos(bytes));
			}
		}
		
		@Override
		protected void packDatumBytes(final byte[] bytes) {
			super.packDatumBytes(bytes);
			int nanos = getNanos();
			// Also writes when the array is longer than 7 bytes, so an 11-byte buffer gets
			// explicit zero bytes when nanos is 0. Writing needs at least 11 bytes, which getDatum
			// provides whenever nanos is positive.
			if (nanos > 0 || bytes.length > 7) {
				packNanos(bytes, nanos);
			}
		}
					
		private static int unpackNanos(final byte[] bytes) {
			return OraConversions.convertNanos(bytes);
		}
		
		private static void packNanos(final byte[] bytes, final int nanos) {
			/*
			 * Bytes comprising the nanoseconds within the full timestamp data representation
			 */
			bytes[7] = (byte)((nanos >> 24) & 0xFF);
			bytes[8] = (byte)((nanos >> 16) & 0xFF);
			bytes[9] = (byte)((nanos >> 8) & 0xFF);
			bytes[10] = (byte)(nanos & 0xFF);
		}
	}
}
