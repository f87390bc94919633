/*
 * Passes pattern and arguments unchanged to String.format, the unnamed default.
 */
package oracle.dbtools.raptor.metrics.dataobject;

class DefaultFormatter extends Formatter {

    @Override
    protected String formatImpl(String pattern, Object... arguments) {
        return String.format(pattern, arguments);
    }
}
