/*
 * Turns a cloud connection zip (tnsnames.ora, cwallet.sso and optionally sqlnet.ora) into
 * connection settings for the Oracle connection processor, and adds HTTPS proxy parameters to
 * connect descriptors. getCloudConfigForZip keeps one Config per absolute zip path in a static map
 * and rebuilds it only when the file's modification time grows. A rebuild expands the zip into a
 * new temp directory, parses the TNS entries, reads the DN-match flag and builds a WalletConfig.
 * finalizeProperties, resolveTNSEntry and validateProperties each find that config through the
 * CONFIG_FILE property, so each goes through the cache. The static initializer registers the
 * Oracle PKI provider, which loads "SSO" key stores.
 */
package oracle.dbtools.raptor.cloud.e1pdb;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

import oracle.dbtools.raptor.cloud.CloudResources;
import oracle.dbtools.raptor.connections.OracleConnectionProcessor;
import oracle.dbtools.raptor.connections.OracleHttpOptions;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Resource;
import oracle.ide.net.FileNativeHelper;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.WildcardURLFilter;
import oracle.javatools.util.ModelUtil;
import oracle.security.pki.OraclePKIProvider;

public class CloudProcessor extends OracleConnectionProcessor {

	private static final String TNS_FILE = "tnsnames.ora"; //$NON-NLS-1$
	private static final String SSO_WALLET = "cwallet.sso"; //$NON-NLS-1$

	/**
	 * Used as both the key store type and the trust store type for the extracted wallet, and as
	 * the type loaded in validate.
	 */
	private static final String KEY_TYPE = "SSO"; //$NON-NLS-1$

    /**
     * Keys read from the connection properties; the keystore password key is also one of the two
     * keys shouldEncrypt reports.
     */
    static final String CONFIG_FILE = "sqldev.cloud.configfile";
    static final String KEYSTORE_PWD = "sqldev.cloud.keystore-password";
    
    static final String USE_PROXY = "sqldev.cloud.useproxy";
    static final String PROXY_HOST = "sqldev.cloud.proxy.host";
    static final String PROXY_PORT = "sqldev.cloud.proxy.port";
    
    /**
     * Matches "(https_proxy =" in any case and spacing; hasProxy uses it so a descriptor that
     * already names a proxy is left as it is.
     */
    private static final Pattern HTTPS_PROXY_PATTERN = Pattern.compile("(?i)\\(\\s*https_proxy\\s*=");
    /**
     * Group 1 captures the whole "(address=" opening, so the replacement "$1..." keeps it and puts
     * the proxy parameters right after it.
     */
    private static final Pattern ADDRESS_PATTERN = Pattern.compile("(?i)(\\(\\s*address\\s*=)");
    /**
     * Captures only word characters after the equals sign, so "yes", "true" or "on" are read whole
     * and a trailing ")" is dropped.
     */
    private static final Pattern DN_MATCH_PATTERN = Pattern.compile("(?i)ssl_server_dn_match\\s*=\\s*(\\w+)");
    private static final String ADDRESS_UPDATE_PATTERN = "$1";

    /**
     * Accepts "*.zip" names with the local file system's case sensitivity; the label comes from
     * the cloud resource bundle.
     */
    static final URLFilter ZIPFILE_FILE = new WildcardURLFilter("*.zip", URLFileSystem.isLocalFileSystemCaseSensitive(), CloudResources.getString("LABEL_ZIP_FILES"));

    /**
     * Cache keyed by the zip's absolute path; an entry is replaced only when getCloudConfigForZip
     * sees a newer timestamp.
     */
    private static Map<String,Config> sConfigMapping = new HashMap<String,Config>();

	static {
		// add extended PKCS12 support (for Wallets)
		Security.addProvider(new OraclePKIProvider());
		
	}
     
	
    /**
     * Parsed state of one zip: TNS entries by name plus base driver properties; timestamp is the
     * zip's modification time when the config was built.
     */
    static abstract class Config {
        protected final long timestamp;
        protected final Map<String,TCPTNSEntry> tnsEntryMap = new HashMap<String,TCPTNSEntry>();
        protected final Properties props = new Properties();

        protected Config(long timestamp, Collection<TCPTNSEntry> tnsEntries, String dnmatch) {
            this.timestamp = timestamp;
            for (TCPTNSEntry entry : tnsEntries) {
                // Entries with the same name overwrite each other, so the last one parsed wins.
                tnsEntryMap.put(entry.getName(), entry);
            }
            // dnmatch is the "true" or "false" string from getServerDnMatch; TLS version is fixed
            // at 1.2.
            props.setProperty("oracle.net.ssl_server_dn_match", dnmatch);
            props.setProperty("oracle.net.ssl_version", "1.2");
        }

        protected Properties getConfigProperties(String password) {
            // Returns a copy so callers can add keys without changing the cached base properties
            // shared by every connection using this zip.
            Properties propresult = new Properties();
            propresult.putAll(this.props);
            return propresult;
        }
        
        protected abstract void validate(Properties props) throws SQLException;

        protected Collection<String> getConnectionNames() {
            return tnsEntryMap.keySet();
        }

        String getConnectionURL(String connName) {
            TCPTNSEntry entry = tnsEntryMap.get(connName);
            // Yields null for an unknown service name instead of throwing.
            return entry != null ? entry.getJDBCUrl() : null;
        }

        protected TCPTNSEntry getTNSEntry(String connName) {
            return tnsEntryMap.get(connName);
        }
    }

    /**
     * Points the driver's SSL key store and trust store at the cwallet.sso extracted from the zip.
     */
    private static class WalletConfig extends Config {

        private final File wallet;

        protected WalletConfig(long timestamp, Collection<TCPTNSEntry> tnsEntries, String dnmatch, File wallet) {
            super(timestamp, tnsEntries, dnmatch);
            this.wallet = wallet;
        }

        @Override
        protected Properties getConfigProperties(String keystorePassword) {
            Properties props = super.getConfigProperties(keystorePassword);
            // Absolute path, because the store is read by path later, apart from this object.
            String walletPath = wallet.getAbsolutePath();
            props.setProperty("javax.net.ssl.keyStoreType", KEY_TYPE);
            props.setProperty("javax.net.ssl.keyStore", walletPath);
            props.setProperty("javax.net.ssl.trustStoreType", KEY_TYPE);
            props.setProperty("javax.net.ssl.trustStore", walletPath);
            return props;
        }

        @Override
        protected void validate(Properties props) throws SQLException {
            // Loads the wallet as an SSO key store with a null password; a missing file or a
            // failed load becomes a SQLException, while an IOException from closing the stream is
            // only logged.
            try (FileInputStream instream = new FileInputStream(wallet)) {
                KeyStore kstore;
                try {
                    kstore = KeyStore.getInstance(KEY_TYPE);
                    kstore.load(instream, null);
                } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                    throw new SQLException(e);
                }
            } catch (FileNotFoundException e) {
                throw new SQLException(e);
            } catch (IOException e) {
                Logger.warn(CloudProcessor.class, e);
            }
        }
    }

    /**
     * Returns "true" only when the first sqlnet.ora line holding ssl_server_dn_match has yes, true
     * or on (any case); for example "SSL_SERVER_DN_MATCH=yes" gives "true", "=no" gives "false". A
     * missing or unreadable file keeps the default "false".
     */
    private static String getServerDnMatch(File configDir) {
        String dnmatch = "false"; //$NON-NLS-1$
        File sqlnetOra = new File(configDir, "sqlnet.ora"); //$NON-NLS-1$
        if (sqlnetOra.exists()) {
            try (FileReader read = new FileReader(sqlnetOra)) {
                try (BufferedReader buffread = new BufferedReader(read)) {
                    String line;
                    lineloop: while ((line = buffread.readLine()) != null) {
                        if (line.length() > 0) {
                            Matcher dnmatchmatcher = DN_MATCH_PATTERN.matcher(line);
                            if (dnmatchmatcher.find()) {
                                String value = dnmatchmatcher.group(1);
                                if (value != null) {
                                    if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on")) {
                                        dnmatch = "true"; //$NON-NLS-1$
                                    }
                                }
                                // Stops at the first matching line whatever its value, so a later
                                // line cannot change the result.
                                break lineloop;
                            }
                        }
                    }
                } catch (IOException e) {}
            } catch (IOException e) {}
        }
        return dnmatch;
    }
    
    /**
     * Returns null for a null or missing file. A cached config built at time 1000 is rebuilt when
     * the file reports 2000 and reused when it still reports 1000.
     */
    static Config getCloudConfigForZip(File configZip) throws CloudConfigurationException {
        if (configZip != null && configZip.exists()) {
            String configpath = configZip.getAbsolutePath();
            long timeStamp = lastModified(configZip);
            Config config = sConfigMapping.get(configpath);
            if (config == null || timeStamp > config.timestamp) {
                // A failed build throws before the put, so nothing is cached and the next call
                // tries again.
                config = createCloudConfig(configZip);
                sConfigMapping.put(configpath, config);
            }
            return config;
        } else {
            return null;
        }
    }

    
      
    private static Config createCloudConfig(File configZip) throws CloudConfigurationException {
        Config result = null;
        long timeStamp = lastModified(configZip);
        // Each build extracts into a fresh temp directory; the wallet path stored in the config
        // points into it.
        File configDir = expandZip(configZip);
        List<TCPTNSEntry> tnsEntries = null;
        File tnsFile = new File(configDir, TNS_FILE);
        if (tnsFile.exists()) {
            try {
                tnsEntries = TNSHelper.parseTnsFile(tnsFile);
            } catch (IOException e) {
                throw new CloudConfigurationException(CloudResources.format("ERROR_INVALID_CONFIG", CloudResources.getString("ERROR_REASON_INVALID_TNS"), configZip.getAbsolutePath()), e);
            }
        }
        // A missing tnsnames.ora and one with no entries give the same "invalid TNS" error.
        if (tnsEntries == null || tnsEntries.size() == 0) {
            throw new CloudConfigurationException(CloudResources.format("ERROR_INVALID_CONFIG", CloudResources.getString("ERROR_REASON_INVALID_TNS"), configZip.getAbsolutePath()));
        }
        File wallet = new File(configDir, SSO_WALLET);
        if (wallet.exists()) {
            String dnmatch = getServerDnMatch(configDir);
            Config theresult = new WalletConfig(timeStamp, tnsEntries, dnmatch, wallet);
            result = theresult;
            // Checked after the config is built but before it is returned, so a limited JCE stops
            // the config from being cached.
            boolean jceOK = testJCE();
            if (!jceOK) {
                throw new CloudConfigurationException(CloudResources.format("ERROR_INVALID_JCE_CONFIG", System.getProperty("java.home"), CloudResources.getString("JCE_INSTALL_LOCATION")));
            }
        } else {
            throw new CloudConfigurationException(CloudResources.format("ERROR_INVALID_CONFIG", CloudResources.getString("ERROR_REASON_MISSING_KEYSTORE"), configZip.getAbsolutePath()));
        }
        return result;
    }

    private static long lastModified(File configZip) {
        FileNativeHelper nh = FileNativeHelper.getInstance();
        // Prefers the native helper when its library is loaded; otherwise File.lastModified, whose
        // 0 for a missing file or an error becomes -1.
        if (nh.isLoaded()) {
            return nh.lastModified(configZip);
        } else {
            long rawStamp = configZip.lastModified();
            return rawStamp != 0 ? rawStamp : -1;
        }
    }

    private static File expandZip(File configZip) throws CloudConfigurationException {
        File configDir = null;
        try {
            // The directory is registered for deletion first; deleteOnExit runs in reverse order
            // of registration, so files registered later go first and the directory can then be
            // removed.
            configDir = Files.createTempDirectory(Resource.RAPTOR_USER_TEMP.toPath(), "cloudConfig").toFile();
            configDir.deleteOnExit();
            // The trailing separator makes the prefix test reject a sibling such as
            // "cloudConfig123x" that merely starts with the same characters.
            String configDirPath = configDir.getCanonicalPath() + File.separator;
            try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(configZip))) {
                ZipEntry zipEntry = zipStream.getNextEntry();
                while (zipEntry != null) {
                    File newFile = new File(configDir, zipEntry.getName());
                    // refuse entries that would be written outside the target directory
                    if (!newFile.getCanonicalPath().startsWith(configDirPath)) {
                        throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
                    }
                    // Registered before writing, so a partly written file is still removed at
                    // exit.
                    newFile.deleteOnExit();
                    if (zipEntry.isDirectory()) {
                        // mkdir creates only the last level, so a directory entry whose parent is
                        // absent is not created.
                        newFile.mkdir();
                    } else {
                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                            try (OutputStream bufout = new BufferedOutputStream(fos)) {
                                int len = 0;
                                byte[] buffer = new byte[4096];
                                // Copies in 4096-byte chunks until read returns -1 at the end of
                                // the current entry.
                                while ((len = zipStream.read(buffer, 0, buffer.length)) > 0) {
                                    bufout.write(buffer, 0, len);
                                }
                            }
                        }
                    }
                    zipStream.closeEntry();
                    zipEntry = zipStream.getNextEntry();
                }
            }
        } catch (IOException e) {
            // Every IO failure, including the outside-directory refusal above, is reported with
            // its message and the zip path.
            throw new CloudConfigurationException(CloudResources.format("ERROR_INVALID_CONFIG", e.getMessage(), configZip.getPath()), e);
        }
        return configDir;
    }

    /**
     * Checks whether the installed JCE allows AES keys longer than 128 bits.
     *
     * @return true for installed, false for not installed
     */
    static boolean testJCE() {
        // If AES is unavailable keylen stays 0 and the result is false; a 128-bit limit also gives
        // false, an unlimited policy gives true.
        int keylen = 0;
        try {
            keylen = Cipher.getMaxAllowedKeyLength("AES");
        } catch (NoSuchAlgorithmException nsae) {
        }
        return keylen > 128;
    }

    public Properties finalizeProperties(Properties props) {
        // Holds only the cloud-derived keys, not the input properties; it stays empty when no
        // config path is set or the config fails, and failures are logged rather than thrown.
        Properties result = new Properties();
        String zippath = props.getProperty(CONFIG_FILE);
        if (zippath != null) {
            File zipfile = new File(zippath);
            try {
                Config config = CloudProcessor.getCloudConfigForZip(zipfile);
                if (config != null) {
                    String keystorepwd = props.getProperty(KEYSTORE_PWD);
                    result.putAll(config.getConfigProperties(keystorepwd));
                }
            } catch (CloudConfigurationException e) {
                Logger.severe(CloudProcessor.class, e);
            }
        }
        return result;
    }

    public boolean shouldEncrypt(String key) {
        // Marks the keystore password and "oss.password" as values to store encrypted.
        return (KEYSTORE_PWD.equals(key) ||
                "oss.password".equals(key));
    }

    protected TCPTNSEntry resolveTNSEntry(String netServiceName, Properties connectionProps) {
        // Null when no config path is set, the zip is missing, loading fails or the service name
        // is not in its tnsnames.ora.
        TCPTNSEntry result = null;
        String zippath = connectionProps.getProperty(CONFIG_FILE);
        if (zippath != null) {
            File zipfile = new File(zippath);
            try {
                Config config = CloudProcessor.getCloudConfigForZip(zipfile);
                if (config != null) {
                    result = config.getTNSEntry(netServiceName);
                }
            } catch (CloudConfigurationException e) {
                Logger.severe(CloudProcessor.class, e);
            }
        }
        return result;
    }

    public void validateProperties(Properties props) throws SQLException {
        String configpath = props.getProperty(CloudProcessor.CONFIG_FILE);
        if (configpath != null) {
            // Unlike the other lookups, a configuration error here is not caught and reaches the
            // caller.
            Config c = CloudProcessor.getCloudConfigForZip(new File(configpath));
            if (c != null) {
                c.validate(props);
            }
        }
    }

    protected String adjustDescriptor(String descriptor, Properties props) {
        String result = descriptor;
        // proxying is only added if the mode is not NONE and the descriptor has no proxy information yet
        String proxymode = props.getProperty("sqldev.http.proxymode");
        OracleHttpOptions.ProxyMode mode;
        if (proxymode != null) {
            // standard http proxy prop
            mode = OracleHttpOptions.ProxyMode.valueOf(proxymode);
        } else {
            // fall back to the cloud-specific proxy flag
            String useproxystr = props.getProperty(USE_PROXY);
            // Boolean.valueOf is true only for "true" in any case; a missing flag gives false and
            // thus NONE.
            boolean useproxy = Boolean.valueOf(useproxystr);
            mode = useproxy ? OracleHttpOptions.ProxyMode.CUSTOM : OracleHttpOptions.ProxyMode.NONE;
        }
        // Both mode checks matter: with NONE, or when hasProxy already finds https_proxy, the
        // descriptor is returned unchanged.
        if (mode != OracleHttpOptions.ProxyMode.NONE && !hasProxy(descriptor)) {
            Pair<String,Integer> host_and_port = null;
            if (mode == OracleHttpOptions.ProxyMode.CUSTOM) {
                // Generic HTTP proxy settings take precedence over the cloud-specific keys,
                // separately for host and port.
                String proxyhost = props.getProperty("sqldev.http.proxy.host");
                if (proxyhost == null) {
                    // look for cloud oracle driver proxy prop
                    proxyhost = props.getProperty(PROXY_HOST);
                }
                String proxyport = props.getProperty("sqldev.http.proxy.port");
                if (proxyport == null) {
                    // look for cloud oracle driver proxy prop
                    proxyport = props.getProperty(PROXY_PORT);
                }
                Integer port = null;
                try {
                    // A missing port also lands in the catch, since Integer.valueOf(null) throws
                    // NumberFormatException; portno then stays -1 and no proxy is added.
                    port = Integer.valueOf(proxyport);
                } catch (NumberFormatException nfe) {
                }
                int portno = -1;
                if (port != null) {
                    portno = port.intValue();
                }
                
                if (ModelUtil.hasLength(proxyhost) && portno > 0) {
                    host_and_port = new Pair<String,Integer>(proxyhost, portno);
                }
            } else if (mode == OracleHttpOptions.ProxyMode.IDE) {
                host_and_port = determineProxyForAddress(descriptor);
            }
            if (host_and_port != null) {
                // "$1" re-inserts the matched "(address=", so "(ADDRESS=(PROTOCOL=tcps)..." with
                // host h and port 8080 becomes
                // "(ADDRESS=(https_proxy=h)(https_proxy_port=8080)(PROTOCOL=tcps)..."; every
                // ADDRESS clause is changed.
                StringBuilder sb = new StringBuilder("$1");
                sb.append("(https_proxy=").append(host_and_port.first()).append(")");
                sb.append("(https_proxy_port=").append(host_and_port.second()).append(")");
                String replace = sb.toString();
                Matcher m = ADDRESS_PATTERN.matcher(descriptor);
                result = m.replaceAll(replace);
            }
        }

        return result;
    }

    private Pair<String,Integer> determineProxyForAddress(String descriptor) {
        Pair<String,Integer> host_and_port = null;
        // Parses the descriptor with an empty name only to read its host and port.
        TCPTNSEntry entry = new TCPTNSEntry("", descriptor); //$NON-NLS-1$
        String hostname = entry.getHostname();
        if (hostname != null) {
            try {
                URI uri = new URI("https://" + hostname + ":" + entry.getPortno());
                // Asks the JVM default ProxySelector about an https URI for that host and port,
                // which lets per-host proxy rules apply.
                List<Proxy> proxies = ProxySelector.getDefault().select(uri);
                if (proxies != null) {
                    for (Proxy proxy : proxies) {
                        // Takes the first HTTP proxy with a host and a positive port; DIRECT and
                        // SOCKS entries are skipped, and with none left the result is null.
                        if (proxy.type() == Proxy.Type.HTTP) {
                            SocketAddress address = proxy.address();
                            if (address instanceof InetSocketAddress) {
                                String host = ((InetSocketAddress)address).getHostString();
                                int port = ((InetSocketAddress)address).getPort();
                                if (host != null && port > 0) {
                                    host_and_port = new Pair<String,Integer>(host, port);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (URISyntaxException e) {
                Logger.warn(CloudProcessor.class, e.getLocalizedMessage(), e);
            }
        }
        return host_and_port;
    }

    /**
     * True when the descriptor already holds an https_proxy parameter anywhere, in any case.
     */
    static boolean hasProxy(String descriptor) {
        boolean hasproxy = false;
        Matcher m = HTTPS_PROXY_PATTERN.matcher(descriptor);
        if (m.find()) {
            hasproxy = true;
        }
        return hasproxy;
    }
    
}
