package oracle.dbtools.connections;

import javax.naming.Referenceable;

/**
 * An interface used to marking a class as being a connection.
 *
 */
public interface ConnectionReferenceable extends Referenceable {

}
