/*
 * Picks out Oracle JDBC providers whose connection type is ADVANCED and converts them with the
 * shared BaseOracleConverter sequence. Only the connection specification step differs: the custom
 * URL is stored unchanged as the connection string, without being split into host, port or
 * service.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.util.MessageLogger;

/**
 * Factory class for the ADVANCED connection type, which is converted using its custom URL.
 */
public class AdvancedConverterFactory implements ConnectionsConverterFactory {
  @Override
  public boolean canConvert(DatabaseProvider dp) {
    return "oraJDBC".equals(dp.getProperty("subtype")) &&
           "ADVANCED".equals(dp.getProperty("OracleConnectionType"));
  }

  @Override
  public ConnectionsConverter createConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
    return new AdvancedConverter(dp, logging, id);
  }
  
  /**
   * Converter for ADVANCED oracle connections to the DBTools format.
   */
  private static class AdvancedConverter extends BaseOracleConverter {

    AdvancedConverter(DatabaseProvider dp, MessageLogger logging) {
      super(dp, logging);
    }

    AdvancedConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
      super(dp, logging, id);
    }

    @Override
    protected String processConnectionSpec() {
      // The type is set before the URL is read, so an ADVANCED connection is stored as a general
      // Oracle database entry rather than the ORACLE_BASIC host/port form.
      addDBToolsProperty("type", "ORACLE_DATABASE");
      return processCustomURL();
    }
  }
}
