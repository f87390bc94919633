package oracle.dbtools.raptor.navigator.net;

/**
 * The format of the database URLs of one protocol, as {@link DBURLFormatHelper} builds and reads
 * them (connection, catalog, schema, type and name, one path segment each). An extension whose
 * navigator names its objects by URLs of its own protocol registers one
 * ({@link DBURLFormatHelper#registerFormatHelper(String, DefaultFormatHelper)}).
 */
public class DefaultFormatHelper {
    private final String _protocol;

    public DefaultFormatHelper(String protocol) {
        _protocol = protocol;
    }

    public String getProtocol() {
        return _protocol;
    }
}
