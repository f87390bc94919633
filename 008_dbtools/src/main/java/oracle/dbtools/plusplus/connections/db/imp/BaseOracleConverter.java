package oracle.dbtools.plusplus.connections.db.imp;

import java.io.IOException;
import java.util.Properties;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.util.MessageLogger;

public abstract class BaseOracleConverter extends ConnectionsConverter {

  protected BaseOracleConverter(DatabaseProvider dp, MessageLogger logging) {
    super(dp, logging);
  }

  protected BaseOracleConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
    super(dp, logging, id);
  }

  /**
   * Fixed order: the spec must be known before credentials, and every property must be gathered
   * before output writes them.
   */
  @Override
  public final ImportedConnectionResult convert() throws IOException {
    processDisplayName();
    String spec = processConnectionSpec(); // this is the most important thing to get right!
    processCredentials(spec);
    processAdvancedProperties();
    processCustomProperties();
    output(ConnectionStorage.instance());
    
    // TODO if the connection specification is null, output a message somewhere
    return ImportedConnectionResult.success(definition.getName());
  }

  /**
   * If the subclass has more properties to process then this method should 
   * be overridden to add processing of them. 
   */
  protected void processCustomProperties(){
    
  }
  
  protected abstract String processConnectionSpec() throws IOException;

  /**
   * The service name wins over SID. The spec is null when hostname is null, although host and port
   * are still recorded.
   */
  protected String processBasicConfiguration() {
    String hostname = definition.getProperty("hostname");
    String port = definition.getProperty("port");
    String sid = definition.getProperty("sid");
    String servicename = definition.getProperty("serviceName");
    addDBToolsProperty("host", hostname);
    addDBToolsProperty("port", port);
    if (servicename != null) {
      addDBToolsProperty("serviceName", servicename);
    }
    else {
      addDBToolsProperty("sid", sid);
    }
    String spec = hostname != null ? (servicename != null) ? getConnectionSpecWithServiceName(hostname, port, 
            servicename)
            : getConnectionSpecWithSID(hostname, port, sid) 
            : null;
    return spec;
  }

  protected final String processCustomURL() {
    String spec = definition.getProperty("customUrl");
    addDBToolsProperty("connectionString", spec);

    // The URL is not parsed into hostname, port, sid/serviceName; it is stored as the connectionString as is.
    return spec;
}
  /**
   * Copies all advanced properties across, with the advanced property prefix removed from their keys.
   */
  protected void processAdvancedProperties() {
    Properties allProps = definition.getProperties();
    
    for(Object o : allProps.keySet()){
      String key = o.toString();
      // Example: "sqldev.advanced.oracle.net.x" is stored as "oracle.net.x". Keys without the
      // prefix are ignored.
      if(key.startsWith("sqldev.advanced.")) {
    	String oracleKey = key.substring("sqldev.advanced.".length());
        String value = definition.getProperty(key);
        addAdvancedProperty(oracleKey, value);
      }
    }
  }

}
