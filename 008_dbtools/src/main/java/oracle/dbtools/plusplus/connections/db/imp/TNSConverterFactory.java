/*
 * Converts Oracle JDBC providers of TNS connection type by turning their customUrl into a bare
 * connect string. canConvert requires subtype oraJDBC and OracleConnectionType TNS. The converter
 * strips any jdbc:oracle:<driver>:@ prefix and records the rest as the connectionString of an
 * ORACLE_DATABASE entry.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.util.MessageLogger;

public class TNSConverterFactory implements ConnectionsConverterFactory {
    private static class UrlMatcher {
        private static final String JDBC_URL_PATTERN = "jdbc:oracle:\\w+:@";
        
        /**
         * One shared instance, so the pattern is compiled once for all converters.
         */
        private static final UrlMatcher INSTANCE = new UrlMatcher();
        
        private final Pattern pattern = Pattern.compile(JDBC_URL_PATTERN);
        
        Matcher match(String url) {
            return pattern.matcher(url);
        }
    }
     
    @Override
    public boolean canConvert(DatabaseProvider provider) {
        return "oraJDBC".equals(provider.getProperty("subtype")) &&
               "TNS".equals(provider.getProperty("OracleConnectionType"));
    }

    @Override
    public ConnectionsConverter createConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
        return new TNSConverter(provider, logging, identifier);
    }


    private static class TNSConverter extends BaseOracleConverter {
        TNSConverter(DatabaseProvider provider, MessageLogger logging) {
            super(provider, logging);
        }
        
        TNSConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
            super(provider, logging, identifier);
        }

        @Override
        protected String processConnectionSpec() {
            String spec = definition.getProperty("customUrl");
            String connectString;
    
            Matcher matcher = UrlMatcher.INSTANCE.match(spec);
            
            // find searches anywhere in the string; for "jdbc:oracle:thin:@ORCL", end() is 18 and
            // the connect string is "ORCL". A URL without the prefix is used whole.
            if (matcher.find()) {
                int idx = matcher.end();
                
                connectString = spec.substring(idx);
            } else {
                connectString = spec;
            }
    
            addDBToolsProperty("type", "ORACLE_DATABASE");
            addDBToolsProperty("connectionString", connectString);
                    
            return connectString;
        }
    }
}
