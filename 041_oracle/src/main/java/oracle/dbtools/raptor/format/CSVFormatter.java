package oracle.dbtools.raptor.format;

/**
 * Comma separated values: the delimited format with ',' between the values and double quotes
 * around the texts.
 */
public class CSVFormatter extends DelimitedFormatter {
    public static final String TYPE = "csv"; //$NON-NLS-1$

    public CSVFormatter() {
        super(TYPE, Messages.getString("CSVFormatter.FILTER"), TYPE); //$NON-NLS-1$
        setDelimiter(","); //$NON-NLS-1$
        setEnclosures(true, "\"", "\"", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean isDelimiterConfigurable() {
        return false;
    }
}
