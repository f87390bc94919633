package oracle.dbtools.raptor.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;

/**
 * Options the product keeps for itself, not set by the user in the preferences: the extras of the
 * user agent the product sends. They live in {@value #FILE_NAME} in the IDE's system directory; a
 * system property of the same name stands in where the file has none.
 */
public final class NonUserConfigOptions {
    static final String FILE_NAME = "nonuser-config.properties"; //$NON-NLS-1$
    static final String USER_AGENT_EXTRAS = "raptor.user.agent.extras"; //$NON-NLS-1$

    private NonUserConfigOptions() {
    }

    /**
     * @return the option's value, or null when it is not set
     */
    public static synchronized String get(String key) {
        String value = load().getProperty(key);
        return value != null ? value : System.getProperty(key);
    }

    /**
     * Adds a tag to the user agent extras (once).
     */
    public static synchronized void addUserAgent(String tag) {
        String extras = get(USER_AGENT_EXTRAS);
        if (extras == null || extras.trim().isEmpty()) {
            set(USER_AGENT_EXTRAS, tag);
        } else if (!(" " + extras + " ").contains(" " + tag + " ")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            set(USER_AGENT_EXTRAS, extras + " " + tag); //$NON-NLS-1$
        }
    }

    /**
     * Removes a tag from the user agent extras; when none is left the option is removed.
     */
    public static synchronized void removeUserAgent(String tag) {
        String extras = get(USER_AGENT_EXTRAS);
        if (extras == null) {
            return;
        }
        StringBuilder left = new StringBuilder();
        for (String t : extras.trim().split("\\s+")) { //$NON-NLS-1$
            if (!t.isEmpty() && !t.equals(tag)) {
                left.append(left.length() > 0 ? " " : "").append(t); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        set(USER_AGENT_EXTRAS, left.length() > 0 ? left.toString() : null);
    }

    private static File file() {
        return new File(Ide.getSystemDirectory(), FILE_NAME);
    }

    private static Properties load() {
        Properties p = new Properties();
        File f = file();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                Logger.warn(NonUserConfigOptions.class, e);
            }
        }
        return p;
    }

    private static void set(String key, String value) {
        Properties p = load();
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(file())) {
            p.store(out, null);
        } catch (IOException e) {
            Logger.warn(NonUserConfigOptions.class, e);
        }
    }
}
