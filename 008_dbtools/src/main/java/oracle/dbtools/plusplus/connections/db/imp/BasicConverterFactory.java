/*
 * Picks out Oracle JDBC providers whose connection type is BASIC and converts them with the shared
 * BaseOracleConverter sequence. The only custom step is the connection specification: it writes
 * host, port and either a service name or a SID, then builds the specification from those values.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.helpers.ora.Constants;
import oracle.dbtools.core.util.MessageLogger;

/**
 * Factory for the ConnectionsConverter for the BASIC oracle connection type.
 */
public class BasicConverterFactory implements ConnectionsConverterFactory{

  @Override
  public boolean canConvert(DatabaseProvider dp) {
    return 
    		"oraJDBC".equals(dp.getProperty("subtype")) && 
    		"BASIC".equals(dp.getProperty("OracleConnectionType"));
  }

  @Override
  public ConnectionsConverter createConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
    return new BasicConverter(dp, logging, id);
  }
  
  
  static class BasicConverter extends BaseOracleConverter implements Constants{
    
    private BasicConverter(DatabaseProvider dp, MessageLogger logging) {
      super(dp, logging);
    }
   
    private BasicConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
      super(dp, logging, id);
    }

    @Override
    protected String processConnectionSpec() {
      addDBToolsProperty("type", "ORACLE_BASIC");
      // The service name takes priority: if it is set, it is written and the specification is
      // built from it. Otherwise the SID is written instead. A missing hostname yields a null
      // specification.
      return processBasicConfiguration();    
    }
    
  }
}
