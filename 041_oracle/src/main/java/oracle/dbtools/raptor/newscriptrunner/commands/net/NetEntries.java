/*
 * Keeps the process-wide named net entries in a lazily created singleton, seeded from a bundled
 * XML resource and then overlaid with the user's file under the base directory. Entries live in a
 * map keyed by the name as given, beside a set of upper-cased names used for case-insensitive
 * membership; add, drop and load keep the two in step and persist through NetParser. add, drop,
 * get, contains, save and load synchronize on the shared static LOCK, which also guards creation
 * of the instance. getMatching merges these names with TNS alias names for prefix matching.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.net;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

public class NetEntries {

    /**
     * Both names start with the file separator so they can be appended directly to the base
     * directory. The "~" file is the backup that save keeps.
     */
    public static final String CONFIGFILE = File.separator + "netEntries.xml";
    public static final String CONFIGBACK = File.separator + "netEntries.xml~";

    /**
     * One monitor is shared by singleton creation and every synchronized block. Java monitors are
     * reentrant, so getMatching can hold it while calling getInstance.
     */
    public static Object LOCK = new Object();

    /**
     * Returns ~/.sqlcl, or on Windows the sdsql folder under APPDATA. When APPDATA is unset it
     * returns null, which save reports as NET-013.
     */
    public static String getBase() {
        String base = System.getProperty("user.home") + File.separator + ".sqlcl";
        if (PlatformUtils.isWindows()) {
            String appdata = System.getenv("APPDATA");
            if (appdata != null) {
                base = appdata + File.separator + "sdsql";
            } else {
                base = null;
            }
        }

        return base;
    }

    /**
     * Keyed by the entry name in its original case; netEntriesUpper holds the same names
     * upper-cased for case-insensitive contains checks.
     */
    private HashMap<String, Net> netEntries = new HashMap<String, Net>();
    private static NetEntries _INSTANCE;
    private Set<String> netEntriesUpper = new HashSet<String>();

    public static NetEntries getInstance() {
        synchronized (LOCK) {
            // Creation and the first load of the user file both happen under LOCK, so concurrent
            // first callers share one instance that already has the user's entries over the
            // bundled ones.
            if (_INSTANCE == null) {
                _INSTANCE = new NetEntries();
                _INSTANCE.load();
            }
        }
        return _INSTANCE;
    }

    private NetEntries() {
        // Reads the defaults bundled on the classpath. A failure is only logged, and the defaults
        // are then absent before the user file is merged.
        URL defNetEntriesURL = getClass().getClassLoader().getResource(
                "oracle/dbtools/raptor/newscriptrunner/commands/net/netEntries.xml");
        NetParser par = new NetParser();
        try {
            ArrayList<Net> n = par.processXML(defNetEntriesURL);
            for (Net net : n) {
                netEntries.put(net.getName(), net);
                netEntriesUpper.add(net.getName().toUpperCase());
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
        }
    }

    public static ArrayList<String> getMatching(String aliasNameIn) {
        return getMatching(aliasNameIn, true);
    }

    /**
     * Get the TNS and net entry names starting with the given prefix, sorted case-insensitively
     * 
     * @param aliasNameIn prefix to match, null or empty for all
     * @param sortlist whether net entries are included as well as TNS entries
     * @return the matching names
     */
    public static ArrayList<String> getMatching(String aliasNameIn, boolean sortlist) {
        ArrayList<String> matchingList = new ArrayList<String>();
        String aliasName = aliasNameIn;
        boolean all = false;
        // A null or empty prefix selects every name. Otherwise the prefix is upper-cased and
        // compared with upper-cased names.
        if (aliasName == null || aliasName.equals("")) {
            // fetch all
            all = true;
        } else {
            aliasName = aliasName.toUpperCase();
        }
        synchronized (LOCK) {
            NetEntries entries = NetEntries.getInstance();
            // Holds the upper-cased names already added, so names differing only in case appear
            // once. TNS names go in first, so if "ORCL" is a TNS alias, a net entry "orcl" is left
            // out.
            Set<String> stopAt = new HashSet<String>();
            ArrayList<TCPTNSEntry> tnsEntries = null;
            tnsEntries = TNSHelper.getTNSEntries();
            if (tnsEntries != null) {
                for (int i = 0; i < tnsEntries.size(); i++) {
                    String tnsEntry = tnsEntries.get(i).getName();
                    // if has not been added, has the right prefix, or all set

                    String tnsEntryUpper = tnsEntry.toUpperCase();
                    if ((all || tnsEntryUpper.startsWith(aliasName)) && !stopAt.contains(tnsEntryUpper)) {
                        stopAt.add(tnsEntryUpper);
                        matchingList.add(tnsEntry);
                    }
                }
            }
            if (sortlist == true) {
                ArrayList<String> netEntries = entries.getNetEntries();
                if (netEntries != null) {
                    for (String netEntry: netEntries) {
                        String upperNetEntry = netEntry.toUpperCase();
                        // if it starts with the pass in prefix and has not already been added on a prior add pass.
                        if  ((all || upperNetEntry.startsWith(aliasName)) && !stopAt.contains(upperNetEntry)) {
                            stopAt.add(upperNetEntry);
                            matchingList.add(netEntry);
                        }
                    }
                }
            }
            // sort the list now before it goes back
            Collections.sort(matchingList, String.CASE_INSENSITIVE_ORDER);
        }
        // The list is sorted ignoring case whatever its source, e.g. "alpha", "BETA", "gamma".
        return matchingList;
    };

    public void add() {

    }

    public void add(String key, String commandString, String description) {
        synchronized (LOCK) {
            // An existing entry whose name differs only in case is removed first, so adding "EMP"
            // replaces "emp" and the new spelling becomes the key. Every add is written to disk at
            // once.
            if (netEntriesUpper.contains(key.toUpperCase())) {
                removeIgnoreCase(key);
                netEntriesUpper.remove(key.toUpperCase());
            }
            Net entry = new Net(key, commandString, description);
            netEntries.put(key, entry);
            netEntriesUpper.add(key.toUpperCase());
            save();
        }
    }
    /**
     * Collects the matching keys before removing them, because removing while iterating the key
     * set throws ConcurrentModificationException. It takes no lock itself; add, drop and load call
     * it while holding LOCK.
     */
    public void removeIgnoreCase ( String keyIn) {
        ArrayList<String> toRemove = new ArrayList<String>();
        for (String key: netEntries.keySet()) {
            if (key.equalsIgnoreCase(keyIn)) {
                toRemove.add(key);
            }
        }
        for (String key: toRemove) {
            netEntries.remove(key);
        }
    }

    /**
     * Returns the first stored key equal to the argument ignoring case, or null when there is
     * none.
     */
    public String getKeyIgnoreCase ( String keyIn) {
        for (String key: netEntries.keySet()) {
            if (key.equalsIgnoreCase(keyIn)) {
                return key;
            }
        }
        return null;
    }
    public void add(String key, String entry) {
        this.add(key, entry, "");
    }

    public void drop(String key) {
        synchronized (LOCK) {
            // Unknown names are ignored and nothing is saved. A known name is removed whatever its
            // case spelling.
            if (netEntriesUpper.contains(key.toUpperCase())) {
                removeIgnoreCase(key);
                netEntriesUpper.remove(key.toUpperCase());
                save();
            }
        }
    }

    public ArrayList<String> getNetEntries() {
        // Returns a sorted copy, so callers can iterate without holding LOCK. The sort is
        // case-sensitive, so "Zed" comes before "alpha".
        ArrayList<String> ret = new ArrayList<String>();
        synchronized (LOCK) {
            for (String key : this.netEntries.keySet()) {
                ret.add(key);

            }
        }
        Collections.sort(ret);
        return ret;
    }

    public boolean contains(String key) {
        synchronized (LOCK) {
            if (this.netEntriesUpper.contains(key.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    public String get(String key) {
        synchronized (LOCK) {
            // Tries the exact key first, then scans for a case-insensitive match, and returns the
            // query text or null.
            Net entry = this.netEntries.get(key);
            if (entry != null) {
                return entry.getQuery();
            } else {
                //might be case sensitive
                for (String k : this.netEntries.keySet()) {
                    if (k.equalsIgnoreCase(key)) {
                        Net x = this.netEntries.get(k);
                        if (x != null) {
                            return x.getQuery();
                        }
                    }
                }

            }
        }
        return null;
    }

    public String save() {
        return save(null);
    }

    /**
     * Writes every entry to the given file or to the default file under the base directory. A base
     * directory is required, and created if missing, even when a file name is given. For the
     * default file, any older backup is deleted and the current file moved to the backup name, so
     * one previous version is kept. Errors are logged and returned as the message; success returns
     * a Net-007 message naming the file.
     */
    public String save(String filename) {
        File f = null;
        ArrayList<Net> entries = new ArrayList<Net>();
        String msg = null;
        synchronized (LOCK) {
            NetParser par = new NetParser();
            try {
                String base = getBase();

                if (base == null) {
                    throw new Exception("NET-013 APPDATA is null");
                } else {
                    if (base != null && !new File(base).exists()) {
                        File f2 = new File(base);
                        if (!f2.mkdirs()) {
                            throw new Exception("NET-009 " + base + " Directory did not create");
                        }
                    }

                }

                f = null;
                if (filename != null) {
                    f = new File(filename);
                } else {
                    filename = base + CONFIGFILE;
                    f = new File(filename);
                    if (base != null && new File(base + CONFIGFILE).exists()) {
                        if (new File(base + CONFIGBACK).exists()) {
                            if(new File(base + CONFIGBACK).delete() !=true) {
                                throw new Exception("NET-011 " + base + CONFIGBACK + " could not be deleted ");
                            }
                        }
                        try {
                            Files.move(Paths.get(base + CONFIGFILE), Paths.get(base + CONFIGBACK),
                                    StandardCopyOption.REPLACE_EXISTING);
                        } catch (Exception e) {
                            throw new Exception("NET-010 " + base + CONFIGFILE + " could not be renamed to " + base
                                    + CONFIGBACK + " " + e.getMessage());
                        }
                    }
                }
                for (Map.Entry<String, Net> net : this.netEntries.entrySet()) {
                    entries.add(net.getValue());
                }
                if (base != null) {
                    par.putXML(f, entries);
                }
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
                msg = e.getLocalizedMessage()+"\n";
            }
            if (msg == null) {
                    return MessageFormat.format("Net-007 - Net Entries saved to {0}\n", filename);
            } else {
                // the error message
                return msg;
            }

        }

    }

    public String load() {
        return load(null);
    }

    /**
     * Merges entries from the given file or the default file, each replacing any existing entry of
     * the same name in any case; entries absent from the file are kept. A null base directory
     * makes the default path start with the string "null". A missing, unreadable or unparsable
     * file returns a NET-012 message, and success returns an empty string.
     */
    public String load(String filename) {
        synchronized (LOCK) {
            File f = null;
            if (filename != null) {
                f = new File(filename);
            } else {
                String base = getBase();
                if (base == null) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "NET-013 APPDATA is null\n");
                }
                filename = base + CONFIGFILE;
                f = new File(filename);
            }
            NetParser par = new NetParser();
            try {
                if (f != null && f.exists()) {
                    URL url = f.toURI().toURL();
                    if (f.canRead()) {
                        ArrayList<Net> n = par.processXML(url);
                        for (Net net : n) {
                            removeIgnoreCase(net.getName());
                            netEntries.put(net.getName(), net);
                            netEntriesUpper.add(net.getName().toUpperCase());
                        }
                    } else {
                        return MessageFormat.format("NET-012 {0} could not be read.\n", filename);

                    }
                } else {
                    return MessageFormat.format("NET-012 {0} could not be read.\n", filename);
                }
            } catch (Exception e) {
                // Parse errors are logged and reported as a failed read.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
                return MessageFormat.format("NET-012 {0} could not be read.\n", filename);
            }
            return "";
        }
    }

}
