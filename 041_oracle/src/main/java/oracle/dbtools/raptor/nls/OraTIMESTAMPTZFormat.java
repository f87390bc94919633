/*
 * Formats and parses TIMESTAMP WITH TIME ZONE through the inherited temporal-datum machinery.
 * Formatting wraps the TIMESTAMPTZ in an OraTIMESTAMPTZ before it reaches formatTemporalDatum.
 * Parsing calls parseTemporalDatum, which gets its result object from the getTemporalDatum hook
 * defined at the end.
 */
package oracle.dbtools.raptor.nls;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.TIMESTAMPTZ;

/**
 * Formats and reads TIMESTAMP WITH TIME ZONE values by an Oracle format mask (e.g.
 * YYYY-MM-DD HH24:MI:SS.FF TZR); the value's own zone is shown.
 */
@SuppressWarnings("serial")
public class OraTIMESTAMPTZFormat extends OraTemporalDatumFormat {

    public OraTIMESTAMPTZFormat(String pattern, OraLocaleInfo localeInfo) throws ParseException {
        super(pattern, localeInfo, null);
    }

    public String format(TIMESTAMPTZ value) {
        return format(value, new StringBuffer(), new FieldPosition(0)).toString();
    }

    public StringBuffer format(TIMESTAMPTZ value, StringBuffer toAppendTo, FieldPosition pos) {
        return formatTemporalDatum(OraTIMESTAMPTZ.getInstance(value), toAppendTo, pos);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // A null is passed on to the typed overload, so it is handled there the same way as a
        // TIMESTAMPTZ.
        if (obj == null || obj instanceof TIMESTAMPTZ) {
            return format((TIMESTAMPTZ) obj, toAppendTo, pos);
        }
        // Any other type is rejected with a localized message rather than converted.
        throw new IllegalArgumentException(Messages.getString("OraTIMESTAMPTZFormat.NOT_TIMESTAMPTZ")); //$NON-NLS-1$
    }

    @Override
    public TIMESTAMPTZ parse(String text, ParsePosition pos) {
        OraTemporalDatum datum = parseTemporalDatum(text, pos, null);
        // A failed parse gives null; otherwise the cast depends on the datum having been built by
        // getTemporalDatum below.
        return datum != null ? (TIMESTAMPTZ) datum.getDatum() : null;
    }

    @Override
    protected OraTemporalDatum getTemporalDatum(Calendar calendar, int nanos) {
        // The hook that turns parsed calendar fields and nanoseconds into a timestamp-with-zone
        // datum.
        return OraTIMESTAMPTZ.getInstance(calendar, Integer.valueOf(nanos));
    }
}
