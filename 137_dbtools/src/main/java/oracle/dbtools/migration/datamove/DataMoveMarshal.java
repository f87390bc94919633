package oracle.dbtools.migration.datamove;

/**
 * Hands the data move's drones their work: each call gives the descriptor of the next table to
 * move, null once there is none left.
 */
public interface DataMoveMarshal {
    DataMoveDescriptor getDescriptor();
}
