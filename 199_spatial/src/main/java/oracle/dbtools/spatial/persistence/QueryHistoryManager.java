package oracle.dbtools.spatial.persistence;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.ide.Ide;

/**
 * The map view's history, kept across sessions in {@code spatial-history.properties} in the IDE's
 * system folder: the tabs of the session (their id, name, active connection and place) and the layers
 * (query objects) of each tab with their styles.
 */
public class QueryHistoryManager {
    private static final String FILE = "spatial-history.properties";
    /** The records' keys of the query objects written or read in this session. */
    private static final Map<QueryObject, String> keys = new IdentityHashMap<>();

    private static File file() {
        return new File(Ide.getSystemDirectory(), FILE);
    }

    private static synchronized Properties load() {
        Properties p = new Properties();
        File f = file();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                Logger.getLogger(QueryHistoryManager.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
        }
        return p;
    }

    private static synchronized void save(Properties p) {
        File f = file();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, "Map view history");
        } catch (IOException e) {
            Logger.getLogger(QueryHistoryManager.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    /** The tabs of the last session in the order they were recorded: tab id and active connection, pair after pair. */
    public String[] getPreviousSession() {
        Properties p = load();
        List<String> ids = new ArrayList<>();
        for (String k : new TreeSet<>(p.stringPropertyNames())) {
            if (k.startsWith("tab.") && k.endsWith(".connection")) {
                ids.add(k.substring(4, k.length() - ".connection".length()));
            }
        }
        ids.sort(java.util.Comparator.comparingLong(id -> Long.parseLong(p.getProperty("tab." + id + ".order", "0"))));
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            out.add(id);
            out.add(p.getProperty("tab." + id + ".connection"));
        }
        return out.toArray(new String[0]);
    }

    /** A tab recorded the first time gets the next place in the order the session's tabs come back in. */
    private static void order(Properties p, String tabId) {
        if (p.getProperty("tab." + tabId + ".order") == null) {
            long last = p.stringPropertyNames().stream().filter(k -> k.startsWith("tab.") && k.endsWith(".order"))
                    .mapToLong(k -> Long.parseLong(p.getProperty(k))).max().orElse(0);
            p.setProperty("tab." + tabId + ".order", Long.toString(last + 1));
        }
    }

    public void addTabRecord(String tabId, String tabName) {
        synchronized (QueryHistoryManager.class) {
            Properties p = load();
            order(p, tabId);
            p.setProperty("tab." + tabId + ".name", tabName);
            if (p.getProperty("tab." + tabId + ".connection") == null) {
                p.setProperty("tab." + tabId + ".connection", "");
            }
            save(p);
        }
    }

    public void toggleActiveConnectionInTab(String tabId, String connection) {
        synchronized (QueryHistoryManager.class) {
            Properties p = load();
            order(p, tabId);
            p.setProperty("tab." + tabId + ".connection", connection == null ? "" : connection);
            save(p);
        }
    }

    /** Removes the tab and its layers. */
    public void deleteAllTabRecords(String tabId) {
        synchronized (QueryHistoryManager.class) {
            Properties p = load();
            p.stringPropertyNames().stream().filter(k -> k.startsWith("tab." + tabId + ".") || k.startsWith("layer." + tabId + "."))
                    .forEach(p::remove);
            save(p);
        }
    }

    public void addRecord(QueryObject q) {
        synchronized (keys) {
            keys.put(q, "layer." + q.getTabIdentifier() + "." + UUID.randomUUID());
        }
        editRecord(q);
    }

    /** Writes the query object's record again (its text, title, layer, connection and styles). */
    public void editRecord(QueryObject q) {
        String key;
        synchronized (keys) {
            key = keys.get(q);
        }
        if (key == null) {
            addRecord(q);
            return;
        }
        synchronized (QueryHistoryManager.class) {
            Properties p = load();
            p.setProperty(key, String.join("\u0001", q.getConnectionSourceName() == null ? "" : q.getConnectionSourceName(),
                    q.getQueryTitle(), q.getQueryText(), q.getAnnotatedColumn() == null ? "" : q.getAnnotatedColumn(),
                    rgb(q.getLabelColor()), rgb(q.getMarkerColor()), rgb(q.getMarkerFillColor()), "" + q.getMarkerSize(),
                    "" + q.getMarkerType(), rgb(q.getCurvesColor()), "" + q.getCurveLineWidth(), rgb(q.getAreaBorderColor()),
                    rgb(q.getAreaFillColor()), "" + q.getLayerNumber(), "" + q.isPreselected()));
            save(p);
        }
    }

    public void deleteRecord(QueryObject q) {
        String key;
        synchronized (keys) {
            key = keys.remove(q);
        }
        if (key != null) {
            synchronized (QueryHistoryManager.class) {
                Properties p = load();
                p.remove(key);
                save(p);
            }
        }
    }

    /** The layers recorded for the tab on the named connection, made anew on that connection. */
    public QueryObject[] getQueryObjectsFromTab(String tabId, String connectionName) {
        Properties p = load();
        List<QueryObject> out = new ArrayList<>();
        Connection cnx;
        try {
            cnx = Connections.getInstance().getConnection(connectionName);
        } catch (Exception e) {
            return new QueryObject[0];
        }
        for (String k : new TreeSet<>(p.stringPropertyNames())) {
            if (!k.startsWith("layer." + tabId + ".")) {
                continue;
            }
            String[] f = p.getProperty(k).split("\u0001", -1);
            if (f.length < 15 || !f[0].equals(connectionName)) {
                continue;
            }
            QueryObject q = new QueryObject(f[1], f[2], f[3], color(f[4]), color(f[5]), color(f[6]), Integer.parseInt(f[7]),
                    Integer.parseInt(f[8]), color(f[9]), Integer.parseInt(f[10]), color(f[11]), color(f[12]),
                    new String[0], cnx);
            q.setConnectionSourceName(connectionName);
            q.setTabIdentifier(tabId);
            q.setAnnotatedColumn(f[3]);
            q.setLayerNumber(Integer.parseInt(f[13]));
            q.setPreselected(Boolean.parseBoolean(f[14]));
            synchronized (keys) {
                keys.put(q, k);
            }
            out.add(q);
        }
        return out.toArray(new QueryObject[0]);
    }

    private static String rgb(Color c) {
        return c == null ? "0" : Integer.toString(c.getRGB());
    }

    private static Color color(String s) {
        return new Color(Integer.parseInt(s), true);
    }
}
