/*
 * Recognises Oracle JDBC connections of LDAP type and creates a converter that turns their LDAP
 * settings into a connection string. canConvert gates createConverter, which builds the converter
 * unconditionally. The converter's processConnectionSpec tries an LDAP URL first, then a custom
 * URL, then a basic configuration, and records the connection type to match.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.text.MessageFormat;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.util.MessageLogger;

public class LDAPConverterFactory implements ConnectionsConverterFactory {
    public static final String LDAP_CONTEXT="LDAP_CONTEXT";
    public static final String LDAP_SERVER="LDAP_SERVER";
    public static final String LDAP_NETWORK_ALIAS="LDAP_NETWORK_ALIAS";
    public static final String LDAP_FORMAT="ldap://{0}/{1},{2}";
    public static final String LDAPS_FORMAT="ldaps://{0}/{1},{2}";
    

    /**
     * Both properties must match exactly; a missing property yields false.
     */
    public boolean canConvert(DatabaseProvider provider) {
        return "oraJDBC".equals(provider.getProperty("subtype"))
            && "LDAP".equals(provider.getProperty("OracleConnectionType"));
    }

    public ConnectionsConverter createConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
        return new LDAPConverter(provider, logging, identifier);
    }

    private static class LDAPConverter extends BaseOracleConverter {
        LDAPConverter(DatabaseProvider provider, MessageLogger logging) {
            super(provider, logging);
        }
        LDAPConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
            super(provider, logging, identifier);
        }
        
        @Override
        protected String processConnectionSpec() {
            String server  = definition.getProperty(LDAP_SERVER);
            String networkAlias = definition.getProperty(LDAP_NETWORK_ALIAS);
            String context = definition.getProperty(LDAP_CONTEXT);
            String spec;
            
            if (ModelUtil.hasLength(server) && ModelUtil.hasLength(networkAlias) && ModelUtil.hasLength(context)) {
                spec = MessageFormat.format(LDAP_FORMAT, server, networkAlias, context);
                addDBToolsProperty("type", "ORACLE_DATABASE");
                addDBToolsProperty("connectionString", spec);
            }	else {
                // Without a complete LDAP triple, the superclass helpers are tried in turn. A
                // custom URL counts as ORACLE_DATABASE and a basic configuration as ORACLE_BASIC;
                // if neither yields a spec, only a warning is logged.
                spec = processCustomURL();
                if (spec != null) {
                    addDBToolsProperty("type", "ORACLE_DATABASE");
                } else {
                    spec = processBasicConfiguration();
                    if (spec != null) {
                        addDBToolsProperty("type", "ORACLE_BASIC");
                    } else {
                        logger.logUserMessage("Warning: incomplete LDAP connection definition");
                    }
                }
            }                
            // Can be null when every fallback failed, and then no "type" property has been added.
            return spec;
        }
    }
}
