/*
 * Picks out Oracle JDBC providers whose connection type is CLOUD and converts them from a cloud
 * archive, a ZIP file whose location is given in the provider properties. The converter checks
 * that the archive exists before using the custom URL. It adds HTTPS proxy settings to the
 * advanced properties. Its output step copies each archive entry into the connection store,
 * appending generated properties to the archive's own dbtools.properties and ojdbc.properties. A
 * missing archive raises an IOException that aborts the conversion in BaseOracleConverter.convert
 * before anything is written.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.ora.CloudSupport;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.util.InputOutputStreams;
import oracle.dbtools.util.URIUtils;

public class CloudConverterFactory implements ConnectionsConverterFactory {
  @Override
  public boolean canConvert(DatabaseProvider dp) {
    return "oraJDBC".equals(dp.getProperty("subtype")) &&
           "CLOUD".equals(dp.getProperty("OracleConnectionType"));
  }

  @Override
  public ConnectionsConverter createConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
    return new CloudConverter(dp, logging, id);
  }

  private static class CloudConverter extends BaseOracleConverter {
    /**
     * Field initializers run after the superclass constructor, so definition has already been set
     * when this reads the archive location.
     */
    private final String configFile = definition.getProperty("sqldev.cloud.configfile");
    /**
     * The property holds a URI, so it is parsed as a URI rather than as a plain file path.
     */
    private final Path archiveFile = configFile != null ? Paths.get(URIUtils.newURI(configFile)) : null;

    public CloudConverter(DatabaseProvider dp, MessageLogger logging) {
      this(dp, logging, null);
    }

    public CloudConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
      super(dp, logging, id);
    }

    // Checks that the cloud archive file exists before using the custom URL.
    @Override
    protected String processConnectionSpec() throws IOException {
      
      // Both checks throw before any property is added, so a missing or non-file archive leaves
      // nothing partly converted.
      if (configFile == null)
        throw new IOException("Missing archive file");
      if (!Files.isRegularFile(archiveFile))
        throw new IOException("Cannot find cloud archive file " + archiveFile);

      addDBToolsProperty("type", "ORACLE_DATABASE");
      
      return processCustomURL();
    }
    
    @Override
    protected void processAdvancedProperties() {
      
      String proxymode = definition.getProperty("sqldev.http.proxymode");
      // Proxy settings are added only in CUSTOM proxy mode.
      if(CloudSupport.ProxyMode.CUSTOM.name().equals(proxymode)) {
    	  String proxyHost = definition.getProperty("sqldev.http.proxy.host");
    	  String proxyPort = definition.getProperty("sqldev.http.proxy.port");
    	  
    	  // Host and port are added only as a pair, and only if both are non-empty. They are
    	  // trimmed before being stored as the driver's HTTPS proxy properties.
    	  if(ModelUtil.hasLength(proxyHost) && ModelUtil.hasLength(proxyPort)) {
    		  addAdvancedProperty("oracle.net.httpsProxyHost", proxyHost.trim());
    	      addAdvancedProperty("oracle.net.httpsProxyPort", proxyPort.trim());
    	  }
      }
      
      // The prefixed sqldev.advanced properties are copied after the proxy pair is added.
      super.processAdvancedProperties();
    }
    
    @Override
    protected void output(ConnectionStorage store) throws IOException {
      // The properties files are not necessarily there so we need an accumulator to tell us which ones we didn't find
      Set<String> unProcessedFiles = new HashSet<String>();
      // Each properties file is removed from this set when found in the archive. What remains is
      // written afterwards from scratch.
      unProcessedFiles.add("dbtools.properties");
      unProcessedFiles.add("ojdbc.properties");
      try(ZipInputStream in = new ZipInputStream(Files.newInputStream(archiveFile))) {
        // Entries are streamed in archive order. Directory entries create subdirectories under
        // this connection's identifier.
        for(ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
          String name = entry.getName();
          Path path = Path.of(name);
          // This check runs before anything is written for the entry, so a bad entry stops the
          // output with an exception.
          if(!isContainedEntry(path))
            throw new IOException("Invalid entry " + name + " in cloud archive file " + archiveFile);
          if(entry.isDirectory())
            store.createSubdirectory(identifier, path);
          else {
            // Reads on a ZipInputStream return only the current entry's bytes, so each copy stops
            // at the end of its entry and the loop can go on to the next.
            InputStream contents = InputOutputStreams.instance().uncloseable(in);
            // note that store.storeObject(Identifier id, String name, T data, Savable<T> saver)
            // requires a T data object so that has to be carried through.
            String fname = path.getFileName().toString();
            // Entries are matched by file name only, so a properties file in a subdirectory is
            // also treated as the connection's properties file.
            switch(fname){
              case "ojdbc.properties":  
                // The archive's ojdbc.properties is copied first, and the advanced properties are
                // then appended to the same output.
                store.storeObject(identifier, name, in, (data,out) -> {
                  InputOutputStreams.instance().copy(data, out);
                  outputAdvancedProperties(out);
                });
                unProcessedFiles.remove("ojdbc.properties");
                break;
              case "dbtools.properties":
                store.storeObject(identifier, name, in, (data,out) -> {
                  InputOutputStreams.instance().copy(data, out);
                  outputDBToolsProperties(out);
                });
                unProcessedFiles.remove("dbtools.properties");
                break;
              case "cwallet.sso":
              default:
                // Every other entry, the wallet included, is copied unchanged.
                store.storeObject(identifier, name,  contents, (data,out) -> InputOutputStreams.instance().copy(data, out));
            }
            
          }
        }
      }
      // so now we write out files for properties that we didn't find in the original archive
      if(unProcessedFiles.contains("dbtools.properties"))
        writeDBToolsProperties(store, identifier);
      if(unProcessedFiles.contains("ojdbc.properties"))
        writeAdvancedProperties(store, identifier);
      // and always write out the wallet - never need to check if it was there
      writeWallet(store, identifier);
    }

    private static boolean isContainedEntry(Path path) {
      // Rejects absolute entries and any entry that, after normalization, climbs out of the
      // connection directory. For example, "a/../../b" normalizes to "../b" and is refused.
      Path normalized = path.normalize();
      return normalized.getRoot() == null && !normalized.startsWith("..");
    }
  }
}
