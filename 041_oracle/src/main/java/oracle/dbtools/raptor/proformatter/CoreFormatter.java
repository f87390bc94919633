package oracle.dbtools.raptor.proformatter;

import java.io.IOException;

import oracle.dbtools.app.Format;

/**
 * The command line's SQL formatter (the FORMAT command): the text goes to {@link Format} with its
 * own settings; the coding style options are not read by it.
 */
public class CoreFormatter implements ICoreFormatter {

    @Override
    public String format(ICodingStyleSQLOptions options, String sql) {
        try {
            return new Format().format(sql);
        } catch (IOException e) {
            return null;
        }
    }
}
