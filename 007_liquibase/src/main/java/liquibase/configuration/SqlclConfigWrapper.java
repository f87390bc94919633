/*
 * Registers SqlclConfig in the liquibase configuration namespace, with key and alias SqlclConfig
 * and a fresh instance as default, when the class is first loaded.
 */
package liquibase.configuration;

public class SqlclConfigWrapper implements AutoloadedConfigurations {
    public static ConfigurationDefinition<SqlclConfig> SQLCL_CONFIG = null;
	
	static {
        ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder("liquibase");
        SQLCL_CONFIG=builder.define("SqlclConfig", SqlclConfig.class).setDescription("Sqlcl Config").setDefaultValue(new SqlclConfig()).addAliasKey("SqlclConfig").build();
	}	
}
