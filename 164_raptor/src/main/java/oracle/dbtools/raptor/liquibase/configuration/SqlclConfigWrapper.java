/*
 * Registers a Liquibase configuration under the liquibase prefix with key and alias SqlclConfig.
 * Its default is a single SqlclConfig created when the static block runs, so every read of the
 * default shares that instance's errors and command.
 */
package oracle.dbtools.raptor.liquibase.configuration;

import liquibase.configuration.AutoloadedConfigurations;
import liquibase.configuration.ConfigurationDefinition;

public class SqlclConfigWrapper implements AutoloadedConfigurations {
    public static ConfigurationDefinition<SqlclConfig> SQLCL_CONFIG;

    static {
        ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder("liquibase");

        SQLCL_CONFIG = builder.define("SqlclConfig", SqlclConfig.class)
        .setDescription("Sqlcl Config")
        .setDefaultValue(new SqlclConfig())
        .addAliasKey("SqlclConfig")
        .build();
    }
}
