package oracle.dbtools.raptor.utils.persistence;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.RefAddr;
import javax.naming.Reference;

import oracle.dbtools.connections.ConnectionReference;
import oracle.jdevimpl.db.adapter.DatabaseProviderHelper;
import oracle.jdevimpl.db.adapter.ReferenceWorker;

/**
 * Writes a connection's values into its stored reference and reads them back: strings as they
 * are, booleans and URLs as their text. A secure value (a password) is written encrypted by the
 * platform's default reference worker, as a database connection's credentials are; without one
 * it is not written into the reference but kept for the session under the connection's name and key.
 */
public abstract class ConnectionReferenceFactory {
    private static final Map<String, char[]> s_secure = new ConcurrentHashMap<String, char[]>();

    public static void setStringValue(ConnectionReference.ReferenceBuilder builder, String key, String value) {
        if (value != null) {
            builder.add(key, value);
        }
    }

    public static void setBooleanValue(ConnectionReference.ReferenceBuilder builder, String key, Boolean value) {
        if (value != null) {
            builder.add(key, value.toString());
        }
    }

    public static void setURLValue(ConnectionReference.ReferenceBuilder builder, String key, URL value) {
        if (value != null) {
            builder.add(key, value.toExternalForm());
        }
    }

    public static void setSecureValue(ConnectionReference.ReferenceBuilder builder, String key, char[] value, String name) {
        ReferenceWorker worker = DatabaseProviderHelper.getDefaultWorker();
        String encrypted = value != null && worker != null ? worker.encryptValue(key, value, name) : null;
        if (encrypted != null) {
            builder.add(key, encrypted);
        } else if (value != null) {
            s_secure.put(name + "\u0000" + key, value.clone());
        } else {
            s_secure.remove(name + "\u0000" + key);
        }
    }

    protected String getStringValue(Reference reference, String key) {
        RefAddr addr = reference != null ? reference.get(key) : null;
        Object content = addr != null ? addr.getContent() : null;
        return content != null ? content.toString() : null;
    }

    protected Boolean getBooleanValue(Reference reference, String key) {
        String value = getStringValue(reference, key);
        return value != null ? Boolean.valueOf(value) : null;
    }

    protected URL getURLValue(Reference reference, String key) {
        String value = getStringValue(reference, key);
        try {
            return value != null ? new URL(value) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    protected char[] getSecureValue(Reference reference, String key, String name) {
        ReferenceWorker worker = DatabaseProviderHelper.getDefaultWorker();
        RefAddr addr = reference != null ? reference.get(key) : null;
        if (addr != null && worker != null) {
            return worker.decrypt(addr, name);
        }
        char[] value = s_secure.get(name + "\u0000" + key);
        return value != null ? value.clone() : null;
    }

    /** The connection's name of a name that may start with its type ({@code type/name} or {@code type:name}). */
    protected static String extractConnectionNameIgnoreType(String name) {
        int slash = name.indexOf('/'), colon = name.indexOf(':');
        int at = slash < 0 ? colon : colon < 0 ? slash : Math.min(slash, colon);
        return at >= 0 ? name.substring(at + 1) : name;
    }
}
