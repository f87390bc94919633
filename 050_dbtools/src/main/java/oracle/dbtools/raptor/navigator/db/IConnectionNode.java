package oracle.dbtools.raptor.navigator.db;

/**
 * A navigator node that stands for one named connection.
 */
public interface IConnectionNode {
    /** The connection's name in the IDE's connection registry. */
    String getQualifiedConnectionName();
}
