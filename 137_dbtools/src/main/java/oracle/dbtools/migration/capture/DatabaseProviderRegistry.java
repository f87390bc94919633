package oracle.dbtools.migration.capture;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The databases a capture can take from its source, by the source's platform (a plug-in's platform
 * name): the catalogs of a connection (its schemas where it has no catalogs), or those an offline
 * capture's files list (the first field of each line of the file its properties name
 * {@code table_info}, "database;table"; else those the plug-in's offline capturer reads from its
 * files); the platform's system databases are left out.
 */
public final class DatabaseProviderRegistry {
    /** The system databases of the platforms (as the capture command leaves them out of a capture). */
    private static final List<String> SYSTEM_DATABASES = Arrays.asList("model", "master", "msdb", "tempdb",
        "sybsystemprocs", "sybsystemdb", "sybsecurity", "dbccdb", "sybmgmtdb", "sybmigratedb", "mysql",
        "information_schema", "performance_schema", "sys", "pg_catalog");

    /** Why the last offline capture's files could not be read (null: they were). */
    private static String s_offlineFailure;

    private DatabaseProviderRegistry() {
    }

    /** Why the files of the last {@link #getAvailableDBListOffline} could not be read, or null. */
    public static String getOfflineFailure() {
        return s_offlineFailure;
    }

    public static Collection<String> getAvailableDBListOnline(String platform, String connectionName) {
        Collection<String> names = new LinkedHashSet<String>();
        try {
            Connection conn = Connections.getInstance().getConnection(connectionName);
            DatabaseMetaData md = conn.getMetaData();
            try (ResultSet rs = md.getCatalogs()) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
            if (names.isEmpty()) {
                try (ResultSet rs = md.getSchemas()) {
                    while (rs.next()) {
                        names.add(rs.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(DatabaseProviderRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        bleachSystemObjects(platform, names);
        return new ArrayList<String>(names);
    }

    /**
     * @param ocpPath the capture's properties file (.ocp), or the Access exporter's file (.xml); the
     *        databases of a capture whose properties name no {@code table_info} are those its
     *        plug-in's offline capturer reads from the files (AbstractOfflineCapturer.getAvailableDatabases)
     */
    public static Collection<String> getAvailableDBListOffline(String platform, String ocpPath) {
        Collection<String> names = new LinkedHashSet<String>();
        File ocp = new File(ocpPath);
        Properties props = new Properties();
        boolean xml = ocpPath.toUpperCase().endsWith("XML"); // as FullMigrateTask takes the Access exporter's file
        s_offlineFailure = null;
        try (FileInputStream in = new FileInputStream(ocp)) {
            if (!xml) {
                props.load(in);
            }
            String tables = props.getProperty("table_info");
            OfflineCapturer capturer = tables != null ? null : FullMigrateTask.getOffinePlugin(ocpPath).getOfflineCapturer();
            if (capturer instanceof AbstractOfflineCapturer) {
                names.addAll(((AbstractOfflineCapturer) capturer).getAvailableDatabases(xml ? ocpPath : ocp.getParent(), props));
            }
            if (tables != null) {
                try (BufferedReader r = new BufferedReader(new FileReader(new File(ocp.getParentFile(), tables.trim())))) {
                    for (String l; (l = r.readLine()) != null;) {
                        if (!l.trim().isEmpty()) {
                            names.add(l.replaceFirst("^\uFEFF", "").split(";", -1)[0].trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
            s_offlineFailure = e.getMessage() != null ? e.getMessage() : e.toString();
            Logger.getLogger(DatabaseProviderRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        bleachSystemObjects(platform, names);
        return new ArrayList<String>(names);
    }

    /** Takes the platform's system databases (any case) out of names. */
    public static void bleachSystemObjects(String platform, Collection<String> names) {
        for (Iterator<String> it = names.iterator(); it.hasNext();) {
            String n = it.next();
            if (n == null || SYSTEM_DATABASES.contains(n.toLowerCase())) {
                it.remove();
            }
        }
    }
}
