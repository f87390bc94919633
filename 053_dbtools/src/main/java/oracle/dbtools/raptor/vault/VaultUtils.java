/*
 * Talks to the Vault HTTP API for database connection secrets stored under a base path. Every
 * request URL is built as <address>/v1/<base path>/<name> and sent with the token header through
 * sendGET or sendPOST, each wrapping the reply in a VaultResponse. isValid gates listing on the
 * health endpoint; getConnection turns a secret's fields into JDBC properties and a URL;
 * store2vault writes a connection's properties, URL and a timestamp back as a secret.
 */
package oracle.dbtools.raptor.vault;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.db.DBUtil;

public class VaultUtils {

    /**
     * Used when no base is given; a given base always gains a trailing "/".
     */
    private String _basePath = "database-connections/";
    private String _address = null;
    private String _token = null;
    private String _vaultVersion ="v1";

    /**
     * address and token may be null; isValid then reports false.
     */
    public VaultUtils(String address, String base, String token) {
        if (base != null) {
            // ensure we have a trailing /
            _basePath = base.endsWith("/")?base:base + "/";
        } 
        _address = address;
        _token   = token;
    }


    
    private VaultHealth getVaultHealth() throws IOException {
        String path = _address + "/" + _vaultVersion + "/sys/health";
        VaultResponse ret = sendGET(path);
        return new VaultHealth(ret.getResponseData());
    }
    
     /**
      * False when address or token is missing, when the health call fails, or when the vault
      * reports itself sealed.
      */
     public boolean isValid() {
        if ((_address != null) && (_token != null )) {
            Boolean isSealedOrInvalid = true;
            try {
                isSealedOrInvalid  = getVaultHealth().getSealed();
            } catch (Exception e) {
                e.printStackTrace(); 
            }
            if (isSealedOrInvalid) return false;
            return true;
        }else {
          return false;   
        }
    }

    @Override
    public String toString() {
        return "\tAddress     :" + _address + "\n" +
               "\tToken       :" + _token + "\n" +
               "\tBaseAddress :" + _basePath + "\n";
    }

    public  String getVaultAddress() {
        return _address;
    }

    public String getBasePath() {
        return _basePath;
    }
    
    public boolean getVault(){
        // Stricter check: the address must start with "http" and the token must be non-empty.
        if ((_address == null) || !_address.startsWith("http") || (_token==null) || _token.equals("")) {  
            return false;
        }
        return true;
    }
    
    public List<String> listVault () throws IOException {
        return listVault(null);
    }
    
    /**
     * Recursive listing: a key ending in "/" is a folder and is listed in turn. With keys
     * ["prod/", "dev"] at the base and ["scott"] under prod, the result is ["prod/scott", "dev"],
     * relative to the base path.
     */
    public List<String> listVault(String path) throws IOException {
        List<String> list = new ArrayList<String>();
        

        if (isValid()) {
            // List secrets
            String uri = buildRequest(path);
            // The list query parameter asks for key names rather than a secret's contents.
            uri += (uri.endsWith("/")?"":"/") + "?list=true";
            VaultResponse ret = sendGET(uri.toString());

            if (ret.getResponseCode() == HttpURLConnection.HTTP_OK) { 
                // Get the entries
                Object d = (ret.getResponseData() != null) ? ret.getResponseData().get("data") : null;
                List<String> entries = new ArrayList<String>();
                // Only a "keys" list inside "data" is used; any other shape, or a non-200 status,
                // gives no entries.
                if ((d != null) && (d instanceof Map) && (((Map)d).get("keys") instanceof java.util.List<?>)) {
                    entries = (List)((Map)d).get("keys");
                }
                // Prefix for child names, given a "/" only when path lacks one, so "prod/" plus
                // "scott" gives "prod/scott".
                String base = (path==null)?"":path;
                // do we need to add an additional slash before the next key
                base += (path!=null)?(!path.endsWith("/")?"/":""):"";

                for (String entry : entries) {
                    if (entry.endsWith("/")) {
                        list.addAll(listVault(base + entry));
                    } else {
                        list.add( base + entry);
                    }
                }
            }
        }
        return list;
    }
    

    
    /**
     * Runs of slashes in the base and path collapse to one, so base "db//conn/" and path "a//b"
     * give <address>/v1/db/conn/a/b; the address itself is not altered.
     */
    private String buildRequest(String path) {
        StringBuilder  uri = new StringBuilder(_address + "/" + _vaultVersion + "/");
        uri.append(_basePath.replaceAll("(//+)", "/"));
        if (!_basePath.endsWith("/")) uri.append("/");
        uri.append( (path==null)?"":path.replaceAll("(//+)", "/"));
        String ret = uri.toString();
        return ret;
    }

    public Map<String, ?> getVaultBaseConnectionDetails(String path) {
        
        VaultResponse ret = null;
        try {
            ret = sendGET(buildRequest(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the secret's "data" object, or null on an I/O error, an error status or an
        // unparseable body.
        return (ret != null && ret.getResponseData()!=null)?(Map)ret.getResponseData().get("data"):null ;
    }
    
    public VaultConnection getConnection(String name) throws SQLException {
        
        Map<String, ?> data = getVaultBaseConnectionDetails(name);
        if (data == null) {
            throw new SQLException("Unable to read vault connection details for " + name);
        }
        Properties properties = new Properties();
        // Every secret field, including user, password and the jdbc.* fields, is passed to the
        // driver as a property.
        properties.putAll(data);
        String url = null;
        if (data.get("jdbc.url") == null) {
            // With no jdbc.url, e.g. tns "db1" and no jdbc.type, the URL is
            // "jdbc:oracle:thin:@db1".
            url = "jdbc:oracle:" + (data.get("jdbc.type")!=null?data.get("jdbc.type"):"thin") + ":@" +data.get("tns");  
        } else { 
            url = (String)data.get("jdbc.url");
        }
        Connection vconn = DriverManager.getConnection(url, properties);
        return new VaultConnection(vconn, url, properties);
    }
    
    public String store2vault (Connection conn, String jdbcurl, Properties props, String key) throws IOException {
        
        if (key == null) {
           // Default key is service name, "/", user, with an all-uppercase user lowercased:
           // service "orclpdb" and user SCOTT give "orclpdb/scott", while a mixed-case user is
           // kept as is.
           key = DBUtil.getInstance(conn).executeOracleReturnOneCol("select sys_context('USERENV','SERVICE_NAME')||'/'||case when regexp_like (user, '^[[:upper:]]+$') then lower(user) else user end path from dual",null);
        }
        // secrets is the same object as props, so the caller's Properties also gain jdbc.url and
        // savedon.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map secrets = props;
        
        // store properties in vault
        secrets.put("jdbc.url",jdbcurl);  
        SimpleDateFormat dFormat=new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        secrets.put("savedon", dFormat.format(new Date()));

        String path = buildRequest(key);
        // The trailing slash is removed because the URL names a single secret.
        if (path.endsWith("/")) path = path.substring(0,path.length()-1);
        
        // send the POST..
        VaultResponse ret = sendPOST(path, secrets);
        // An error status raises IOException, so callers print the failure rather than the path.
        if (ret.getResponseCode() >= 400) {
            throw new IOException("Vault write failed with status " + ret.getResponseCode());
        }
        return path;
    }

    private VaultResponse sendGET(String url) throws IOException {
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        // Every request authenticates with the token in the X-Vault-Token header.
        con.setRequestProperty("X-Vault-Token", _token);

        return new VaultResponse(con);
    }


    private VaultResponse sendPOST(String url, @SuppressWarnings("rawtypes") Map payload) throws IOException {
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("POST");
        con.setRequestProperty("X-Vault-Token", _token);
        // Enables the request body; the map is written as JSON and the stream closed before the
        // response is read.
        con.setDoOutput(true);

        OutputStream os = con.getOutputStream();
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(os, payload);

        os.flush();
        os.close();
        
        return new VaultResponse(con);
    }

}
