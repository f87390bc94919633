/*
 * Reads and writes tnsnames files and locates the default one. The default directory comes from
 * the oracle.net.tns_admin system property, then the TNS_ADMIN environment variable, then
 * network/admin under the database's Oracle home, and getDefaultTnsnamesFile appends tnsnames.ora
 * to it. Both writers rewrite the whole file as one name = descriptor line per entry.
 */
package oracle.dbtools.extension.rcv.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;

public class TnsnamesHelper {
    public static TNSNames getTnsNames(String file) throws IOException {
        TNSNames tnsNames = null;
        // The stream is closed once parsing finishes; a missing file surfaces as the IOException
        // from FileInputStream.
        try (InputStream primaryTnsReader = new FileInputStream(file)) {
            tnsNames = TNSNames.read(primaryTnsReader);
        }
        return tnsNames;
    }

    public static String getDefaultTnsAdmin(String dbUniqueName) {
        String tnsAdminProperty = System.getProperty("oracle.net.tns_admin");
        // Empty values count as unset, so an empty property falls through to TNS_ADMIN and then to
        // the Oracle home default.
        if (tnsAdminProperty != null && !tnsAdminProperty.isEmpty()) {
            return tnsAdminProperty;
        }

        String tnsAdminEnvVar = System.getenv("TNS_ADMIN");
        if (tnsAdminEnvVar != null && !tnsAdminEnvVar.isEmpty()) {
            return tnsAdminEnvVar;
        }
        return String.join(File.separator, DatabaseConfig.getOracleHome(dbUniqueName), "network", "admin");
    }

    public static String getDefaultTnsnamesFile(String dbUniqueName) {
        String tnsAdmin = getDefaultTnsAdmin(dbUniqueName);
        return String.join(File.separator, tnsAdmin, "tnsnames.ora");
    }

    /**
     * Truncates outputFile and writes the entries in the order nsNames returns them, using the
     * platform default charset; an entry ORCL is written on one line as ORCL = followed by its
     * connection descriptor.
     */
    public static void writeTnsNames(String outputFile, TNSNames tnsNames) throws IOException {
        try (
             FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
             OutputStreamWriter output = new OutputStreamWriter(fileOutputStream)
        ) {
            for (String name : tnsNames.nsNames()) {
                output.write(name + " = " + tnsNames.getTNSEntry(name).getConnectionDescriptor() + '\n');

            }
        }
    }

    /**
     * Same format as the TNSNames variant, in the map's key order, but an IOException is wrapped
     * in a RuntimeException naming the file, so callers need no throws clause.
     */
    public static void writeTnsNames(String outputFile, Map<String, TNSEntry> tnsEntriesMap) {
        try (
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                OutputStreamWriter output = new OutputStreamWriter(fileOutputStream)
        ) {
            for (String name : tnsEntriesMap.keySet()) {
                output.write(name + " = " + tnsEntriesMap.get(name).getConnectionDescriptor() + '\n');

            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to update tnsnames " + outputFile, e);
        }
    }
}
