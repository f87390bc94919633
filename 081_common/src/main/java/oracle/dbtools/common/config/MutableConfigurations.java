package oracle.dbtools.common.config;

/**
 * Configurations that can be replaced: the setup commands store the configurations they built.
 */
public interface MutableConfigurations extends Configurations {

    /**
     * Set the configurations to the ones passed: changed ones are written, missing ones removed.
     *
     * @param newConfigurations
     */
    void update(Configurations newConfigurations);
}
