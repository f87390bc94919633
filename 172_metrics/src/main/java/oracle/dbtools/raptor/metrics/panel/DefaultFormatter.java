package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

/**
 * A DefaultFormatter.
 * The default formatter is used for any type that hasn't already been dealt by existing formatters.
 *
 */
class DefaultFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Map<String, String> opts, Object... args) {
        // This uses java.util.Formatter syntax and passes every argument through.
        return String.format(format, args);
    }
}
