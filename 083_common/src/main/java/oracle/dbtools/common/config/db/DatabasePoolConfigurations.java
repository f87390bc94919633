package oracle.dbtools.common.config.db;

/**
 * Where the configurations of the database pools are found.
 */
public interface DatabasePoolConfigurations {
}
