package oracle.dbtools.raptor.navigator;

/**
 * A navigator node that holds connections (a connection store), ordered among the others by its key.
 */
public interface ConnectionOwner extends Comparable<ConnectionOwner> {
    Object getKey();
}
