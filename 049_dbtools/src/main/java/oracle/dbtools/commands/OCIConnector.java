/*
 * Opens a JDBC connection for a Database Tools connection OCID given in the connect command, using
 * the OCI profile and region stored in the script runner context. connect first detaches any
 * current session, looks up the region from the profile when it is unset, and checks the OCID's
 * shape and region. With the REST flag it passes the OCID straight to DriverManager. Otherwise it
 * reads the connection record and its password secret over OCI REST, requests a wallet, tunnels
 * through a bastion for private endpoints, and then connects. setConnection and OCIConnClear set
 * and clear the same runner and context connection slots.
 */
package oracle.dbtools.commands;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.AbstractConnector;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RestProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.WalletValue;
import oracle.dbtools.util.AutoBastionUtil;
import oracle.dbtools.util.BastionHost;
import oracle.dbtools.util.BastionSSHTunnel;
import oracle.dbtools.util.BastionSession;
import oracle.dbtools.util.OpenSSH_PKCS8KeyPairGenerator;
import oracle.jdbc.datasource.OracleDataSource;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;

public class OCIConnector extends AbstractConnector {

   /**
    * Context property that caches the region; set_region_home writes it and isOCIDRegionMatch
    * reads it.
    */
   private static final String OCI_REGION_NAME = "oci.region.name";
   /**
    * Context property that, when set, replaces the default OCI config path in the REST branch.
    */
   private static final String OCI_SQLCL_CONFIG_FILE = "OCI_SQLCL_CONFIG_FILE";

   public OCIConnector(ConnectorArgs args) {
      super(args);
   }

   /**
    * Returns the new connection, or null after writing a message to ctx when a check fails or a
    * handled exception is caught.
    */
   public Connection connect() {
      Connection conn = null;
      ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
      if (sqlcl != null) {
         Connection connection = sqlcl.getConn();
         // The current session is detached before any check runs, so a connect that fails leaves
         // the runner with no connection.
         if (connection != null) {
            OCIConnClear(ctx);
         }
      }
      String oci_regime = (String) ctx.getProperty("oci.profile.name");
      if (oci_regime == null) {
         ctx.write(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
         return null;
      }
      String oci_region = (String) ctx.getProperty(OCI_REGION_NAME);
      if (oci_region == null) {
         // The region is looked up only when none is cached; a null result here makes the region
         // check below fail.
         oci_region = set_region_home(oci_regime, ctx);
      }
      String ocid = this.connectionSpec.toLowerCase();
      // Order matters: the first check rejects an OCID with fewer than four dot-separated parts
      // before the later checks read parts[1] and parts[3] by index.
      boolean ocid_check = isDatabaseToolsConnectionOCID(ocid, ctx);
      if (!ocid_check) {
         return null;
      }
      boolean ocid_valid = validateOCID(ocid, ctx);
      if (!ocid_valid) {
         return null;
      }
      boolean ocid_region_check = isOCIDRegionMatch(ocid, ctx);
      if (!ocid_region_check) {
         return null;
      }
      FlagValue restValue = this.properties.getValueOf(RestProperty.REST);
      if (restValue == FlagValue.PRESENT) {
         String config_filepath;
         if (ctx.getProperty(OCI_SQLCL_CONFIG_FILE) != null) {
            config_filepath = (String)ctx.getProperty(OCI_SQLCL_CONFIG_FILE);
         } else {
            config_filepath = "~/.oci/config" ;
         }
         Properties props = new Properties();
         props.put("oci_config_filepath", config_filepath);
         props.put("oci_profile", oci_regime);
         props.put("region", oci_region);
         Connection conn1 = null;
         try {
            // The lowercased OCID itself is the JDBC URL, so the registered driver must accept an
            // OCID; the config path, profile and region go in as properties.
            conn1 = DriverManager.getConnection(ocid, props);
            this.setConnection(ctx, props, conn1);
            return conn1;
         } catch (SQLException e) {
            ctx.write(e.getMessage());
            return null;
         }
      } else {
         boolean ocid_check1 = isDatabaseToolsConnectionOCID(ocid, ctx);
         if (!ocid_check1) {
            return null;
         }
         boolean ocid_region_check1 = isOCIDRegionMatch(ocid, ctx);
         if (!ocid_region_check1) {
            return null;
         }

         CloseableHttpResponse response = null;
         try {
            OCIProfiles p = new OCIProfiles();
            OCIRESTClient client = p.getOciClient(oci_regime);
            String oci_url = generateOCIurl(oci_region, ocid);

            // Only the host of the generated URL is used, and the request path is built from the
            // OCID. For region us-phoenix-1 the host is dbtools.us-phoenix-1.oci.oraclecloud.com.
            URI root = URI.create(oci_url);
            OCIRequest req = new OCIRequest.Builder().host(root.getHost()).method("get").target("/20201005/databaseToolsConnections/" + ocid).build();
            String baseInfo = client.getString(req);

            // Parsing fails on a response that repeats a key, instead of keeping one of the
            // values.
            JSON j = JSON.builder().enable(JSON.Feature.FAIL_ON_DUPLICATE_MAP_KEYS).build();
            Map<String, Object> map = j.mapFrom(baseInfo);

            // An error body carries a code key, and any such body ends the connect.
            boolean invalidOCID = isUnauthorizedError(map, ctx);
            if (invalidOCID) {
               return null;
            }
            // A non-null privateEndpointId later selects the bastion tunnel path.
            String isPE = (String)map.get("privateEndpointId");
            String username = (String)map.get("userName");
            String connString = (String)map.get("connectionString");
            // A connection without userPassword, or without secretId, cannot be opened here.
            Map userPassword = (Map)map.get("userPassword");
            if (userPassword == null || userPassword.get("secretId") == null) {
               ctx.write(CommandMessages.getString("OCI_CONN_FAILED"));
               return null;
            }
            String secretOCID = (String)userPassword.get("secretId");

            String secret_host = "secrets.vaults." + oci_region + ".oci.oraclecloud.com";
            req =
              new OCIRequest.Builder().host(secret_host).method("get").target("/20190301/secretbundles/"
                                                                                  + secretOCID
                                                                                  + "?stage=CURRENT").build();
            Properties props = new Properties();
            String secretJson = client.getString(req);
            Map<String, Object> secretMap = j.mapFrom(secretJson);
            // The secret bundle holds the password Base64-encoded under
            // secretBundleContent.content.
            String passwdEncoded = (String)((Map)secretMap.get("secretBundleContent")).get("content");

            // Both the byte conversion and the String constructor use the platform default
            // charset.
            String password = new String(Base64.getDecoder().decode(passwdEncoded.getBytes()));
            props.put("user", username);
            props.put("password", password);

            // relatedResource.identifier names the autonomous database that the wallet and
            // connection strings are requested for.
            String autonomousDatabaseID = (String)(((Map)map.get("relatedResource")).get("identifier"));

            String walletSecret = "{\"generateType\": \"SINGLE\", \"password\": \"<WALLET_PASSWORD>\"}";
            String wallet_host = "database." + oci_region + ".oraclecloud.com";
            req =
              new OCIRequest.Builder().host(wallet_host).contentType("application/json").body(walletSecret).method("post").target("/20160918/autonomousDatabases/"
                                                                                                                                   + autonomousDatabaseID
                                                                                                                                   + "/actions/generateWallet/").build();
            ctx.getOutputStream().flush();
            // The wallet response is kept open here. Its body is read only when the status is 200,
            // and the finally block closes it.
            response = client.getResponse(req);
            HttpEntity ent = response.getEntity();
            
            req =
              new OCIRequest.Builder().host(wallet_host).method("get").target("/20160918/autonomousDatabases/"
                                                                                   + autonomousDatabaseID).build();          
            String walletInfo = client.getString(req);
            JSON jWallet = JSON.builder().enable(JSON.Feature.FAIL_ON_DUPLICATE_MAP_KEYS).build();
            Map<String, Object> walletMap = jWallet.mapFrom(walletInfo);
            // dburl is the displayName of the first entry in connectionStrings.profiles; an empty
            // profiles list throws IndexOutOfBoundsException.
            String dburl = (String)((Map)((ArrayList)((Map)(walletMap.get("connectionStrings"))).get("profiles")).get(0)).get("displayName");
            
            // Status 200 from generateWallet selects the wallet path. Any other code connects
            // without a wallet, using connectionString from the connection record.
            if (response.getCode() == 200) {
               // Wallet
               WalletValue walletValue;
               // The wallet stream is closed when this block ends, after WalletValue.create has
               // read it. Errors are gathered through the callback, and if there are any, all are
               // printed and the connect ends.
               try (InputStream inputStream = ent.getContent()){
                  List<String> errors = new ArrayList();
                  walletValue = WalletValue.create(ctx, dburl, inputStream, errors::add);
                  if (!errors.isEmpty()) {
                     for (String error : errors) {
                        ctx.write(error);
                     }
                     ctx.getOutputStream().flush();
                     return null;
                  }
               }
               ctx.getOutputStream().flush();
               // For a private endpoint, the code creates a bastion and waits 60 seconds. It then
               // creates a session with a fresh key pair and waits 25 seconds. Finally it opens
               // the tunnel with 22 as the last argument and replaces dburl with the result of
               // modifyDBurl.
               if (isPE != null) {
                  try {
                     ctx.write(CommandMessages.getString("OCI_CREATING_BASTION"));
                     ctx.getOutputStream().flush();
                     BastionHost bastionHost = new BastionHost(ocid, client, oci_region);
                     String bastionId = bastionHost.getBastionId();
                     Thread.sleep(60000);
                     OpenSSH_PKCS8KeyPairGenerator opensshKeys = new OpenSSH_PKCS8KeyPairGenerator();
                     String publicKey = opensshKeys.getPublicKey();
                     String privateKeyPath = opensshKeys.getPrivateKeyPath();
                     BastionSession bastionSession = new BastionSession(ocid, client, oci_region, bastionId, publicKey);
                     String bastionSessionId = bastionSession.getBastionSessionId();
                     ctx.write(CommandMessages.getString("OCI_CREATING_SESSION"));
                     ctx.getOutputStream().flush();
                     Thread.sleep(25000);
                     ctx.write(CommandMessages.getString("OCI_CREATING_SSH_TUNNEL"));
                     ctx.getOutputStream().flush();
                     AutoBastionUtil autoBastionUtil = new AutoBastionUtil(ocid, client, oci_region);
                     int databasePort = Integer.parseInt(autoBastionUtil.getDatabasePort());
                     String databaseIP = autoBastionUtil.getDbEndpointIP();
                     BastionSSHTunnel bastionSSHTunnel = new BastionSSHTunnel(privateKeyPath);
                     String bastionHostId = "host.bastion." + oci_region + ".oci.oraclecloud.com";
                     bastionSSHTunnel.openTunnel(ctx, databasePort, databaseIP, bastionHostId, bastionSessionId, 22);
                     autoBastionUtil.getDatabaseConnString();
                     dburl = autoBastionUtil.modifyDBurl();
                  } catch (SQLException e) {
                     ctx.write(e.getMessage() + "\n");
                     ctx.getOutputStream().flush();
                     return null;
                  }
               }
               
               String url = "jdbc:oracle:thin:@" + dburl;

               OracleDataSource dataSource = new oracle.jdbc.datasource.impl.OracleDataSource();
               // The wallet sets up the data source from the URL, the user and password props, and
               // the command's connection properties.
               walletValue.configureDataSource(dataSource, url, props, this.properties);
               conn = dataSource.getConnection();
               // This path falls through to the final return with conn; no other path reaches it
               // with a connection.
               this.setConnection(ctx, props, conn);
            } else {
               // Non-Wallet
               String url = "jdbc:oracle:thin:@" + connString;
               // Loads the Oracle driver class so that DriverManager can find a driver for the
               // thin URL.
               Class.forName("oracle.jdbc.OracleDriver");
               Connection oracleConnection = java.sql.DriverManager.getConnection(url, props);
               this.setConnection(ctx, props, oracleConnection);
               return oracleConnection;
            }
         } catch (ParseException | IOException | GeneralSecurityException | ClassNotFoundException | SQLException | java.lang.InterruptedException e) {
            ctx.write(e.getMessage());
            return null;
         } finally {
            // Runs on every exit from the try, early returns included, so an open wallet response
            // is closed.
            if (response != null) {
               try {
                  response.close();
               } catch (IOException ex) {
                  // nothing further to release
               }
            }
         }
      }
      return conn;
   }
   
   /**
    * Reverses setConnection: it clears the runner and both context connection slots, switches to
    * nolog mode and drops the stored connection properties. It is called only after connect has
    * found a non-null runner, because the runner is used here without a null check.
    */
   private void OCIConnClear(ScriptRunnerContext ctx) {
      ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
      sqlcl.setConn((Connection)null);
      ctx.setCurrentConnection((Connection)null);
      ctx.setBaseConnection((Connection)null);
      ctx.putProperty("script.runner.sqlplus.nolog", true);
      ctx.putProperty("cli.conn.props", null);
   }
   
   /**
    * Reads the key "<profile>/region" from the OCI profile properties (for profile DEFAULT the key
    * is DEFAULT/region), caches the value under OCI_REGION_NAME and prints it. On IOException it
    * writes the message and returns null.
    */
   private String set_region_home(String oci_regime, ScriptRunnerContext ctx) {
      OCIProfiles profiles = new OCIProfiles();
      java.util.Properties pProps = null;
      String region = null;
      try {
         pProps = profiles.getProperties();
         region = pProps.getProperty(oci_regime + "/region");
         ctx.putProperty(OCI_REGION_NAME, region);
         ctx.write("Region set to: " + region + "\n");
      } catch (IOException e) {
         ctx.write(e.getLocalizedMessage() + "\n");
      }
      return region;
   }
   
   /**
    * Accepts when the first dot-separated part contains "ocid", e.g. ocid1 in
    * ocid1.databasetoolsconnection.oc1.phx.x.
    */
   private boolean validateOCID(String ocid, ScriptRunnerContext ctx) {
      String[] parts = ocid.replace("\n", "").split("\\.");
      if (!parts[0].contains("ocid")) 
         return false;
      else
         return true;
   }
   
   /**
    * Rejects a string that contains a colon and starts with "ocid". It then requires at least four
    * dot-separated parts, with the second equal to databasetoolsconnection; e.g.
    * ocid1.autonomousdatabase.oc1.phx.x fails on parts[1]. Newlines are removed before splitting.
    */
   private boolean isDatabaseToolsConnectionOCID(String ocid, ScriptRunnerContext ctx) {
      if (ocid.contains(":") && ocid.substring(0,4).equalsIgnoreCase("ocid")) {
         ctx.write(CommandMessages.getString("OCI_INCORRECT_OCID"));
         return false;
      } else {
         String[] parts = ocid.replace("\n", "").split("\\.");      
         if (parts.length < 4) {
            ctx.write(CommandMessages.getString("OCI_INCORRECT_OCID"));
            return false;
         }
         if (!parts[1].equalsIgnoreCase("databasetoolsconnection")) {
            try {
               // The exception only carries the combined message, with parts[1] filled in, to the
               // catch that prints it.
               throw new SQLException(CommandMessages.getString("OCI_INCORRECT_OCID") + CommandMessages.format("OCI_INCORRECT_PROVIDED_OCID", parts[1]));
            } catch (SQLException ex) {
               ctx.write(ex.getMessage());
               return false;
            }
         } else
            return true;
      }
   }
   
   /**
    * Compares the fourth dot-separated part of the OCID with the cached region name, e.g.
    * us-ashburn-1 in ocid1.databasetoolsconnection.oc1.us-ashburn-1.x. The comparison is
    * case-sensitive against an OCID that was lowercased. It needs at least four parts, which
    * isDatabaseToolsConnectionOCID ensures.
    */
   private boolean isOCIDRegionMatch(String ocid, ScriptRunnerContext ctx) {
      String parts[] = ocid.replace("\n", "").split("\\.");
      String ocid_region = parts[3];
      // A null configured region is reported as a region error.
      String set_region = (String) ctx.getProperty(OCI_REGION_NAME);
      if (set_region == null) {
         ctx.write(CommandMessages.getString("OCI_REGION_ERROR"));
         ctx.write(CommandMessages.format("OCI_REGION_CURRENT", ocid_region));
         return false;
      }
      // The short code phx is accepted as a match for us-phoenix-1; any other short code must
      // equal the region name exactly below.
      if ((ocid_region.equals("phx") && set_region.equals("us-phoenix-1"))) {
         return true;
      }
      if (!ctx.getProperty(OCI_REGION_NAME).equals(ocid_region)) {         
         ctx.write(CommandMessages.getString("OCI_REGION_ERROR"));
         ctx.write(CommandMessages.format("OCI_REGION_CURRENT", ocid_region));
         ctx.write(CommandMessages.format("OCI_REGION_SET", (String) ctx.getProperty(OCI_REGION_NAME)));
         return false;
      }
      return true;
   }
   
   private static String generateOCIurl(String oci_home_region, String ocid) {
      if (!ocid.endsWith("/")) ocid += "/"; 

      String url = "https://";
      if (oci_home_region.contains("r1")) {
         url = url + "test-04.";
      }
      if (!oci_home_region.contains("r1")) {
         url = url + "dbtools.";
      }
      if (oci_home_region.contains(".")) {
         url = url + oci_home_region + "/20201005/ords/" + ocid ;
      } else {
         url = url + oci_home_region + ".oci.oraclecloud.com" + "/20201005/ords/" + ocid ;
      }
      return url;
   }   
   
   /**
    * Any body with a code key returns true. Only NotAuthorizedOrNotFound also writes the body's
    * message and OCI_INVALID_OCID; other codes return true without a message.
    */
   private boolean isUnauthorizedError(Map<String, Object> map, ScriptRunnerContext ctx) {
      if (map.containsKey("code")) {
         if (((String)map.get("code")).equalsIgnoreCase("NotAuthorizedOrNotFound")) {
            ctx.write((String)map.get("message") + "\n");
            ctx.write(CommandMessages.getString("OCI_INVALID_OCID"));
         }
         return true;
      }
      return false;
   }
   
   /**
    * Installs conn as the runner's connection and as the current and base connection of the
    * runner's context, leaves nolog mode, and stores props on ctx. With no runner nothing happens;
    * a null conn only writes OCI_CONN_FAILED.
    */
   private void setConnection(ScriptRunnerContext ctx, Properties props, Connection conn) throws SQLException {
      ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");

      if (sqlcl != null) {
         if (conn != null) {
            sqlcl.setConn(conn);
            sqlcl.getScriptRunnerContext().setCurrentConnection(conn);
            sqlcl.getScriptRunnerContext().setBaseConnection(conn);
            sqlcl.getScriptRunnerContext().putProperty("script.runner.sqlplus.nolog", false);
            ctx.putProperty("cli.conn.props", props);
         } else {
            ctx.write(CommandMessages.getString("OCI_CONN_FAILED"));
         }
      }
   }
}
