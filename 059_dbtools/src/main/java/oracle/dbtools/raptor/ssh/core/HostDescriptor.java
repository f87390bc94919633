/*
 * Describes one SSH host: a name, hostname, port, username, optional key file URL and free-form
 * string properties, with properties filled only while the builder assembles it. Callers build
 * instances through Builder, which defaults the port to 22 and requires hostname and username.
 * createHostDescriptor rebuilds a descriptor from a stored HashStructure, and toHashStructure
 * writes one back, leaving out a port of 22. Equality compares every field, while the hash code
 * uses only the name, so equal descriptors hash the same.
 */
package oracle.dbtools.raptor.ssh.core;

import java.net.URL;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.javatools.data.HashStructure;

/**
 * HostDescriptor
 *
 * Host descriptor
 *
 */
public final class HostDescriptor extends Descriptor {
    
    private static final String KEYFILE_KEY = "keyfile";
    
    public static final class Builder {
        
        private String name;
        
        private String hostname;
        
        private String username;
        
        /**
         * This default is kept unless port() is called, and createHostDescriptor calls it only for
         * a positive stored port.
         */
        private int port = 22;
        
        private URL keyfile;
        
        private Properties props = new Properties();
        
        
        public Builder(String name) {
            this.name = name;
        }
        
        public Builder username(String username) {
            this.username = username;
            return this;
        }
        
        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }
        
        public Builder port(int port) {
            this.port = port;
            return this;
        }
        
        public Builder keyfile(URL keyfile) {
            this.keyfile = keyfile;
            return this;
        }
        
        public Builder setProperty(String key, String value) {
            props.setProperty(key, value);
            return this;
        }
        
        /**
         * Hostname and username are required and throw IllegalStateException when unset.
         * Properties are copied only if any were set, so with none the descriptor's props stay
         * null and toHashStructure writes no properties entry.
         */
        public HostDescriptor getDescriptor() {
            if(hostname == null) {
                throw new IllegalStateException("hostname must not be null");
            }
            if(username == null) {
                throw new IllegalStateException("username must not be null");
            }
                
            HostDescriptor d = new HostDescriptor(name, hostname, port, keyfile, username);
            
            if (props.size()>0) {
                for (String key : props.stringPropertyNames()) {
                    String value = props.getProperty(key);
                    d.setProperty(key, value);
                }
            }
            
            return d;
        }
    }
    
    
    /**
     * Package-only method that translates a HashStructure in a backwards-compatible
     * way
     * 
     * @param hs HashStructure
     * 
     * @return HostDescriptor
     */
    static HostDescriptor createHostDescriptor(HashStructure hs) {
        
        String name = hs.getString(Descriptor.NAME_KEY);
        
        String hostname = hs.getString(Descriptor.HOSTNAME_KEY);
        
        String username = hs.getString(Descriptor.USERNAME_KEY);
        
        // An absent port reads as the given default of -1, which fails the positive checks below,
        // so the builder keeps 22.
        int port = hs.getInt(Descriptor.PORT_KEY, -1);
        
        // Entries without a stored name get one derived as user@host, with :port added for a port
        // other than 22. For example, user "admin", host "db1" and port 2222 give
        // "admin@db1:2222", while port 22 or a missing port gives "admin@db1".
        if (!ModelUtil.hasLength(name)) {
            
            if (!ModelUtil.hasLength(hostname) || !ModelUtil.hasLength(username))
                // Not enough information to build a name
                return null;
            
            StringBuilder namebuf = new StringBuilder();
            namebuf.append(username).append('@');
            namebuf.append(hostname);
            if (port>0 && port!=22)
                namebuf.append(':').append(port);
            
            name = namebuf.toString();
        }
        
        // A null hostname or username is not passed on, so a named entry missing either makes
        // getDescriptor throw IllegalStateException.
        Builder b = new Builder(name);
        if (hostname!=null)
            b.hostname(hostname);
        if (username!=null)
            b.username(username);
        if (port>0)
            b.port(port);
        
        URL keyfile = hs.getURL(KEYFILE_KEY);
        if (keyfile!=null)
            b.keyfile(keyfile);
        
        HashStructure pstruct = hs.getHashStructure(PROPS_KEY);
        if (pstruct!=null) {
            // The raw key set is cast to strings, and each value is read with getString and added
            // as a property.
            for (String key : (Set<String>) (Set) pstruct.keySet()) {
                String value = pstruct.getString(key);
                b.setProperty(key, value);
            }
        }
        
        return b.getDescriptor();
    }
    
    /**
     * Attributes
     */
    private final String hostname;
    
    private final int port;
    
    private final String username;
    
    private final URL keyfile;
    
    private Properties props;
    
    /**
     * Ctor
     */
    private HostDescriptor(String n, String h, int p, URL k, String u) {
        super(n);
        hostname = h;
        username = u;
        port = p;
        keyfile = k;
    }
    
    /**
     * Compares every field, not just the name as Descriptor.equalsImpl does.
     */
    @Override
    public boolean equals(Object obj) {
        
        if (obj==this)
            return true;
        
        if (obj instanceof HostDescriptor) {
            HostDescriptor d = (HostDescriptor)obj;
            return ModelUtil.areEqual(getName(), d.getName()) &&
            ModelUtil.areEqual(hostname, d.hostname) && port == d.port && ModelUtil.areEqual(username, d.username) &&
            ModelUtil.areEqual(keyfile, d.keyfile) &&
            ModelUtil.areEqual(props, d.props);
        }
        return false;
    }
    
    /**
     * Get the hostname
     * 
     * @return String
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Get the port
     * 
     * @return int
     */
    public int getPort() {
        return port;
    }
    
    /**
     * Get the specified property
     * 
     * @param key String
     * 
     * @return String
     */
    public String getProperty(String key) {
        return (props!=null) ? props.getProperty(key) : null;
    }

    /** The names of the host's properties. */
    public Set<String> getPropertyNames() {
        // Returns an empty set rather than null when no properties were set.
        return (props!=null) ? props.stringPropertyNames() : java.util.Collections.<String>emptySet();
    }
    
    /**
     * Get the username
     * 
     * @return String
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * Get the URL for the descriptor's keyfile (if specified). Null if
     * not in use
     * 
     * @return URL
     */
    public URL getKeyfile() {
        return keyfile;
    }
    
    /**
     * Hashcode
     *
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // Hashes only the name, via toString, so descriptors that are equal share a name and
        // therefore a hash code.
        return toString().hashCode();
    }
    
    
    /**
     * Render as host friendly text
     *
     * 
     * @return String
     */
    @Override
    public String toString() {
        return getName();
    }
    
    private void setProperty(String key, String value) {
        if (props==null)
            props = new Properties();
        props.put(key, value);
    }
    
    HashStructure toHashStructure() {
        HashStructure hs = HashStructure.newInstance();
        
        hs.putString(Descriptor.NAME_KEY, this.getName());
        hs.putString(Descriptor.HOSTNAME_KEY, hostname);
        hs.putString(Descriptor.USERNAME_KEY, username);
        // Port 22 is left out; when it is read back, the missing key gives -1 and the builder
        // restores the default of 22.
        if (port!=22)
            hs.putInt(Descriptor.PORT_KEY, port);
        
        if (keyfile!=null)
            hs.putURL(KEYFILE_KEY, keyfile);
        
        // A properties sub-structure is written only when at least one property was set.
        if (props!=null) {
            HashStructure pstruct = HashStructure.newInstance();
            hs.putHashStructure(PROPS_KEY, pstruct);
            for (String key : props.stringPropertyNames()) {
                String value = props.getProperty(key);
                pstruct.putString(key, value);
            }
        }
        
        return hs;
    }

}
