package oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * <p>
 * Transforms a String into a Date using provided date format. Note that date format string follows specification provided by
 * {@link java.text.SimpleDateFormat}.
 * </p>
 *
 */
public class DateTransformer implements Transformer<String, Date> {

    private final String dateFmtStr;

    /**
     * The format string is checked only for null or blank here; a malformed pattern is not
     * rejected until transform builds the formatter.
     */
    public DateTransformer(final String dateFmtStr) {
        if (dateFmtStr == null || dateFmtStr.isBlank()) {
            throw new IllegalArgumentException("Parameter dateFmtStr cannot be empty.");
        }
        this.dateFmtStr = dateFmtStr;
    }

    @Override
    public Date transform(final String rawValue, final TransformContext context, final Environment environment) {
        try {
            // A new SimpleDateFormat is created per call because instances are not thread-safe, so
            // one shared transformer can be used concurrently.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFmtStr);
            dateFormat.setLenient(false);

            // Remove any double quotes at the beginning and end of the date string.
            final String dateStr = rawValue.trim().replaceAll("^\"|\"$", "");

            final ParsePosition pos = new ParsePosition(0);
            final Date date = dateFormat.parse(dateStr, pos);
            if (date == null || pos.getIndex() != dateStr.length()) {
                throw new IllegalArgumentException(dateStr);
            }
            return date;
        }
        catch (final Exception e) {
            context.addError(Messages.getString(Messages.Key.DATE_FORMAT_ERROR, environment.getLocale()));
        }
        return null;
    }

}
