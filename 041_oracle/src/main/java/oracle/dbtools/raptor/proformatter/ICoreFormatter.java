package oracle.dbtools.raptor.proformatter;

/**
 * Formats SQL text by the given coding style; a host that has a formatter hands it to the script
 * runner context.
 */
public interface ICoreFormatter {
    /**
     * @return the formatted text, or null when the text could not be formatted
     */
    String format(ICodingStyleSQLOptions options, String sql);
}
