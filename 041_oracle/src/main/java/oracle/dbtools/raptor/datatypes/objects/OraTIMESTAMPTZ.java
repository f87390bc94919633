package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import oracle.sql.TIMESTAMPTZ;

/**
 * A TIMESTAMP WITH TIME ZONE value: the instant and the zone it was written in.
 */
public class OraTIMESTAMPTZ extends OraTemporalDatum {

    public static OraTIMESTAMPTZ getInstance(final TIMESTAMPTZ value) {
        if (value == null) {
            return null;
        }
        TimeZone zone = TimeZone.getTimeZone(value.zonedDateTimeValue().getZone());
        return new OraTIMESTAMPTZ(new OraTIMESTAMPTZImpl(zone, value.timestampValue()));
    }

    /** The time now, in the default time zone. */
    public static OraTIMESTAMPTZ getInstance() {
        return getInstance(getGregorianInstance(), null);
    }

    public static OraTIMESTAMPTZ getInstance(final Calendar calendar, final Integer nanos) {
        return calendar != null ? new OraTIMESTAMPTZ(new OraTIMESTAMPTZImpl(calendar.getTimeZone(), calendar, nanos)) : null;
    }

    protected OraTIMESTAMPTZ(final OraTIMESTAMPTZImpl impl) {
        super(impl);
    }

    /** The zone is part of the value, so the session's zone does not change it. */
    @Override
    public void setSessionTimeZone(final TimeZone sessionTimeZone) {
        this.sessionTimeZoneAdjusted = false;
    }

    @Override
    public TIMESTAMPTZ getDatum() {
        Timestamp ts = new Timestamp(getTime().getTime());
        ts.setNanos(datumImpl.getNanos());
        return new TIMESTAMPTZ(ts.toInstant().atZone(datumImpl.getTimeZone().toZoneId()));
    }

    /** The datum's text, which the scheduler's statements hand to TO_TIMESTAMP_TZ. */
    @Override
    public String toString() {
        return getDatum().stringValue();
    }

    protected static class OraTIMESTAMPTZImpl extends OraTemporalDatumImpl {
        protected OraTIMESTAMPTZImpl(final TimeZone zone, final Calendar calendar, final Integer nanos) {
            super(zone, calendar, nanos);
        }

        protected OraTIMESTAMPTZImpl(final TimeZone zone, final Timestamp timestamp) {
            super(zone, timestamp);
        }

        @Override
        protected int getDatumLength(final int nanos) {
            return 13;
        }

        @Override
        protected boolean isDatumLengthValid(final int length) {
            return length == 13;
        }
    }
}
