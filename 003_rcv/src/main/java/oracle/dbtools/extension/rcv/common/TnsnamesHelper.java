/*
 * Locates the local tnsnames.ora and adds, updates or removes its IFILE entry. Both editing
 * methods parse the file through TNSNames and compare any existing IFILE descriptor with the
 * wanted value. Only when a change is needed do they copy the file to a .orig backup and rewrite
 * it as one "name = descriptor" line per entry. Each returns whether it rewrote the file.
 */
package oracle.dbtools.extension.rcv.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import oracle.dbtools.jdbc.wallet.TNSNames;

public class TnsnamesHelper {
    /**
     * TNS_ADMIN wins when set: with TNS_ADMIN=/opt/tns the result is /opt/tns/tnsnames.ora.
     * Otherwise network/admin under the Oracle base home is used.
     */
    public static Path getTnsnamesFile() {
        String tnsAdmin = System.getenv("TNS_ADMIN");
        if (tnsAdmin != null) {
            return Paths.get(tnsAdmin, "tnsnames.ora");
        } else {
            return Paths.get(Utils.getOracleBaseHome(), "network", "admin", "tnsnames.ora");
        }
    }

    /**
     * Open or read failures are printed and yield null, which callers must check.
     */
    public static TNSNames getTnsNames(String file) {
        TNSNames tnsNames = null;
        try (InputStream primaryTnsReader = new FileInputStream(file)) {
            tnsNames = TNSNames.read(primaryTnsReader);
        } catch (FileNotFoundException ex) {
            System.out.println(ex.getMessage());
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
        return tnsNames;
    }

    public static boolean updateIfile(String iFile) throws FileNotFoundException, IOException {
        String tnsPath = getTnsnamesFile().toString();

        // A null return from getTnsNames is reported as an IOException.
        TNSNames primaryTnsNames = getTnsNames(tnsPath);
        if (primaryTnsNames == null) {
            throw new IOException("Cannot read " + tnsPath);
        }
        primaryTnsNames.tnsEntries();
        Set<String> names = primaryTnsNames.nsNames();
        boolean updateTnsNames = false;
        // Rewrites when IFILE is missing or points elsewhere; an IFILE already equal to iFile
        // leaves the file untouched and the method returns false.
        if (!names.contains("IFILE") || !primaryTnsNames.getTNSEntry("IFILE").getConnectionDescriptor().equals(iFile)) {
            updateTnsNames = true;
        }
        if (updateTnsNames) {
            File source = new File(tnsPath);
            File target = new File(tnsPath + ".orig");
            Utils.copyFileContent(source, target);
            // The whole file is replaced, with entries written in the set's iteration order; only
            // entries in names are written back, so any other text survives only in the .orig
            // copy.
            FileOutputStream file = new FileOutputStream(tnsPath);
            OutputStreamWriter output = new OutputStreamWriter(file);
            for (String name : names) {
                if (name.equals("IFILE")) {
                    output.write("IFILE = " + iFile + "\n");
                } else {
                    output.write(name + " = " + primaryTnsNames.getTNSEntry(name).getConnectionDescriptor() + "\n");
                }
            }
            // A missing IFILE is appended after all existing entries.
            if (!names.contains("IFILE")) {
                output.write("IFILE = " + iFile + "\n");
            }
            output.close();
        }
        return updateTnsNames;
    }


    public static boolean removeIfile(String iFile) throws FileNotFoundException, IOException {
        String tnsPath = getTnsnamesFile().toString();

        TNSNames primaryTnsNames = getTnsNames(tnsPath);
        if (primaryTnsNames == null) {
            throw new IOException("Cannot read " + tnsPath);
        }
        primaryTnsNames.tnsEntries();
        Set<String> names = primaryTnsNames.nsNames();
        boolean updateTnsNames = false;
        // Only an IFILE equal to iFile is removed; a different IFILE, or none at all, returns
        // false without writing.
        if (names.contains("IFILE") && primaryTnsNames.getTNSEntry("IFILE").getConnectionDescriptor().equals(iFile)) {
            updateTnsNames = true;
        }
        if (updateTnsNames) {
            File source = new File(tnsPath);
            File target = new File(tnsPath + ".orig");
            Utils.copyFileContent(source, target);
            FileOutputStream file = new FileOutputStream(tnsPath);
            OutputStreamWriter output = new OutputStreamWriter(file);
            for (String name : names) {
                // The rewrite only happens when IFILE equals iFile, so this drops exactly the
                // IFILE line and keeps every other entry.
                if (!name.equals("IFILE") || !primaryTnsNames.getTNSEntry(name).getConnectionDescriptor().equals(iFile)) {
                    output.write(name + " = " + primaryTnsNames.getTNSEntry(name).getConnectionDescriptor() + "\n");
                }
            }
            output.close();
        }
        return updateTnsNames;
    }

}
