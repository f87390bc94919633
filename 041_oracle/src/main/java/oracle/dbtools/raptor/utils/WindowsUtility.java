/*
 * Runs the Windows "reg" command-line tool and picks its results out of the printed text. The
 * private reg method returns the tool's output lines, with error text merged in. It returns an
 * empty list on other systems, or when the tool cannot be started or read. readString and
 * readStringSubKeys both run a "query" through it and keep only the lines that match the expected
 * layout. root turns the registry's hkey number into the short root name the tool takes.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Windows registry (through the "reg" tool); on other systems nothing is found.
 */
public final class WindowsUtility {
    /** HKEY_LOCAL_MACHINE as the registry API numbers it. */
    private static final int HKLM = -2147483646;

    private WindowsUtility() {
    }

    /**
     * Any hkey other than HKLM is queried under HKCU.
     */
    private static String root(int hkey) {
        return hkey == HKLM ? "HKLM" : "HKCU";
    }

    private static List<String> reg(String... args) {
        List<String> lines = new ArrayList<String>();
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
            return lines;
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add("reg");
        for (String a : args) {
            cmd.add(a);
        }
        try {
            // Error text goes into the same lines; callers match lines by shape, so a message like
            // "ERROR: ..." is skipped.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    lines.add(line);
                }
            }
            // The output is read to its end before waiting, so the tool never blocks on a full
            // pipe.
            p.waitFor();
        } catch (IOException e) {
            return lines;
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the lines read so far are still returned.
            Thread.currentThread().interrupt();
        }
        return lines;
    }

    /** The string value under the key, or null. */
    public static String readString(int hkey, String key, String valueName) {
        for (String line : reg("query", root(hkey) + "\\" + key, "/v", valueName)) {
            String t = line.trim();
            // A value line reads like "Path    REG_SZ    C:\x"; the data is whatever follows the
            // first space after the type, so spaces inside it are kept.
            if (t.startsWith(valueName + " ")) {
                int i = t.indexOf("REG_");
                if (i > 0) {
                    int sp = t.indexOf(' ', i);
                    return sp < 0 ? "" : t.substring(sp).trim();
                }
            }
        }
        return null;
    }

    /** The names of the key's sub keys, or null when the key is not there. */
    public static List<String> readStringSubKeys(int hkey, String key) {
        String prefix = (root(hkey) + "\\" + key + "\\").toUpperCase();
        List<String> subs = new ArrayList<String>();
        for (String line : reg("query", root(hkey) + "\\" + key)) {
            String t = line.trim();
            // The tool prints full root names, so they are shortened and upper-cased to compare
            // with the prefix.
            String u = t.toUpperCase().replace("HKEY_LOCAL_MACHINE", "HKLM").replace("HKEY_CURRENT_USER", "HKCU");
            if (u.startsWith(prefix)) {
                subs.add(t.substring(t.lastIndexOf('\\') + 1));
            }
        }
        // A key with no sub keys also gives null, the same as a missing key.
        return subs.isEmpty() ? null : subs;
    }
}
