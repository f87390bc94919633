/*
 * Wraps a TIMESTAMP WITH LOCAL TIME ZONE datum for display. The factories hold the instant in a
 * UTC-zoned implementation, record the database zone, and then apply the session zone the value is
 * read in. getDatum turns the held time back into a driver TIMESTAMPLTZ, and the nested
 * implementation gives its byte lengths.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import oracle.sql.TIMESTAMPLTZ;

/**
 * A TIMESTAMP WITH LOCAL TIME ZONE value: stored in the database's zone, shown in the session's.
 */
public class OraTIMESTAMPLTZ extends OraTemporalDatum {
    /**
     * Starts as UTC, and the factories store UTC for a null database zone, so getDbTimeZone never
     * returns null.
     */
    private TimeZone m_dbTimeZone = UTC;

    public static OraTIMESTAMPLTZ getInstance(final TIMESTAMPLTZ value) {
        return getInstance(value, null, null);
    }

    public static OraTIMESTAMPLTZ getInstance(final TIMESTAMPLTZ value, final TimeZone sessionTimeZone, final TimeZone dbTimeZone) {
        if (value == null) {
            return null;
        }
        // The datum is held under UTC; the session zone is applied only after construction, by
        // setSessionTimeZone.
        OraTIMESTAMPLTZ v = new OraTIMESTAMPLTZ(new OraTIMESTAMPLTZImpl(UTC, value.timestampValue()));
        v.m_dbTimeZone = dbTimeZone == null ? UTC : dbTimeZone;
        v.setSessionTimeZone(sessionTimeZone);
        return v;
    }

    public static OraTIMESTAMPLTZ getInstance(final Calendar calendar, final Integer nanos, final TimeZone sessionTimeZone,
            final TimeZone dbTimeZone) {
        if (calendar == null) {
            return null;
        }
        OraTIMESTAMPLTZ v = new OraTIMESTAMPLTZ(new OraTIMESTAMPLTZImpl(UTC, calendar, nanos));
        v.m_dbTimeZone = dbTimeZone == null ? UTC : dbTimeZone;
        v.setSessionTimeZone(sessionTimeZone);
        return v;
    }

    protected OraTIMESTAMPLTZ(final OraTIMESTAMPLTZImpl impl) {
        super(impl);
    }

    public TimeZone getDbTimeZone() {
        return m_dbTimeZone;
    }

    @Override
    public void setSessionTimeZone(final TimeZone sessionTimeZone) {
        // A null session zone falls back to UTC and marks the value as not adjusted; any other
        // zone marks it adjusted.
        setTimeZone(sessionTimeZone == null ? UTC : sessionTimeZone);
        this.sessionTimeZoneAdjusted = sessionTimeZone != null;
    }

    @Override
    public TIMESTAMPLTZ getDatum() {
        // The millisecond time alone drops digits below a millisecond, so the full nanoseconds are
        // set back from the implementation.
        Timestamp ts = new Timestamp(getTime().getTime());
        ts.setNanos(datumImpl.getNanos());
        return new TIMESTAMPLTZ(ts);
    }

    protected static class OraTIMESTAMPLTZImpl extends OraTemporalDatumImpl {
        protected OraTIMESTAMPLTZImpl(final TimeZone zone, final Calendar calendar, final Integer nanos) {
            super(zone, calendar, nanos);
        }

        protected OraTIMESTAMPLTZImpl(final TimeZone zone, final Timestamp timestamp) {
            super(zone, timestamp);
        }

        @Override
        protected int getDatumLength(final int nanos) {
            // With no fractional seconds the datum takes the 7-byte form; any positive nanosecond
            // count needs 11.
            return nanos > 0 ? 11 : 7;
        }

        @Override
        protected boolean isDatumLengthValid(final int length) {
            return length == 11 || length == 7;
        }
    }
}
