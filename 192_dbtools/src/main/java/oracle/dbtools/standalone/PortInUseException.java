/*
 * Signals that a port could not be bound, passing the port number and product abbreviation to the
 * ERR_PORT_IN_USE message.
 */
package oracle.dbtools.standalone;

import java.net.BindException;

import oracle.dbtools.common.version.Version;

public class PortInUseException extends StandaloneException {
    private static final long serialVersionUID = 8991205759825335177L;

    public PortInUseException(int port, BindException e) {
        super("ERR_PORT_IN_USE", e, Integer.toString(port), Version.INSTANCE.getProductAbbreviation());
    }
    
}
