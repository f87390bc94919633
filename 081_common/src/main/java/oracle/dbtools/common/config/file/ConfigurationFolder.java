package oracle.dbtools.common.config.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Pair;

/**
 * Locates the folder holding the application configuration in the file system.
 * <p>
 * This class is a singleton.
 * <p>
 * The following process is used to locate the folder.
 * <ol>
 *  <li>If a location was given for unit tests, that is used.</li>
 *  <li>If the system property {@link #HOME_PROP} is set, the folder it names
 *      is used.</li>
 *  <li>Otherwise the candidate locations are scanned for an existing
 *      {@link #FILE_NAME}, and the first folder holding one is used.</li>
 *  <li>Otherwise the first candidate that must be used, or whose folder
 *      already exists, is used.</li>
 *  <li>If all of that fails, the temporary directory is used.</li>
 * </ol>
 */
public class ConfigurationFolder {

    /**
     * @return the folder chosen for the configuration, or null if it hasn't been
     *         determined yet.
     */
    public File getFolder() {
        return location.get();
    }

    /**
     * @return the mount point given when the folder was set up.
     */
    public String getMountPoint() {
        return mountPoint;
    }

    /**
     * Determines the configuration folder, unless that has already been done.
     * 
     * @param contextPath the name of the mount point, used as the name of the
     *        folder in each candidate location.
     * @param configFolder a folder that must be used if given.
     */
    public void setup(String contextPath, String configFolder) {
        // Only the first call has any effect; later calls with other paths are ignored until
        // teardown.
        if (location.get() == null) {
            
            mountPoint = contextPath;
            String webXmlLocation = null;
            // A blank folder counts as not given, so it does not become a must-use candidate.
            if (configFolder != null && !configFolder.trim().isEmpty()) {
                webXmlLocation = configFolder;
            }
            
            // Make sure the given folder ends with a separator
            if (webXmlLocation != null && !(webXmlLocation.endsWith("/") || webXmlLocation.endsWith("\\"))) {
                // Adds a separator so the mount point becomes a subfolder, for example "/etc/cfg"
                // with "ords" gives "/etc/cfg/ords".
                webXmlLocation += '/';
            }
            
            String userHome = "${user.home}/";
            String tmpDir = "${java.io.tmpdir}/";
            if (webXmlLocation != null) {
                // Added first so it is checked first, and as must-use it wins unless an earlier
                // candidate already holds the defaults file.
                addCandidateLocation(webXmlLocation + mountPoint, Weight.MUST_USE);
            }
            addCandidateLocation(userHome + mountPoint, Weight.IF_FOLDER_EXISTS);
            addCandidateLocation(tmpDir + mountPoint, Weight.IF_FOLDER_EXISTS);
            // The bare home folder is used only if it already holds the defaults file.
            addCandidateLocation(userHome, Weight.IF_EXISTS);
            choose();
    
            // The canonical path is preferred in the log; if resolving it fails, the absolute path
            // is kept.
            String absPath = getFolder().getAbsolutePath(); 
            try {
                absPath = getFolder().getCanonicalPath();
            } catch (IOException e) {
                LOG.fine(e);
            }
            String msg = "Using configuration folder: " + absPath;
            if (LOG.isLoggable(Log.INFO)) {
                LOG.info(msg);
            } else {
                // The folder in use is always reported, on the console when info logging is off.
                LOG.console(msg);
            }
        }
    }

    /** Used essentially for unit tests, puts the state back to what it was. */
    public void teardown() {
        location.set(null);
        mountPoint = null;
        // Without clearing, a later setup would add its candidates after the old ones and could
        // pick a stale folder.
        candidateLocations.clear();
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApexConfigFile [location=");
        if (location.get() == null) {
            builder.append("not determined yet");
        } else {
            builder.append(location);
        }
        builder.append("]");
        return builder.toString();
    }
    
    /**
     * Called explicitly by unit tests to indicate a specific location to use
     * for testing 
     * 
     * @param unitTestLocation the test location, which must otherwise be unset
     *        for nothing to be done later during the choose phase.
     */
    public void unitTestLocation(File unitTestLocation) {
        this.unitTestLocation = unitTestLocation;
    }
    
    /* ---------------------------------------------------------------------
     * Package protected methods
     * ---------------------------------------------------------------------
     */
    
    /**
     * Adds the location as a candidate to use for the application.
     * 
     * @param location
     * @param weighting
     */
    ConfigurationFolder addCandidateLocation(String location, Weight weighting) {
        if (location != null) {
            candidateLocations.add(Pair.pair(location, weighting));
        }
        return this;
    }
    
    /**
     * Call after all of the candidate locations have been added. A candidate already
     * holding the defaults file is preferred; otherwise one is chosen by its weighting,
     * falling back to the default home.
     */
    synchronized void choose() {
        File location = null;
        if (unitTestLocation == null) {
            // The system property overrides every candidate, and its folder is taken without
            // checking that it exists.
            String systemHome = System.getProperty(HOME_PROP);
            if (systemHome != null) {
                location = Files.file(systemHome);
            } else {
                location = chooseExistingFile();
                if (location == null) {
                    location = chooseNewFileLocation();
                }
            }
        } else {
            location = unitTestLocation;
        }
        this.location.set(location);
    }
    
    /** @return true if the folder has been determined. */
    boolean setup() {
        return location.get() != null;
    }
    
    /**
     * Loop through all of the options and figure this one out.
     * 
     * @return the folder holding the defaults file, or null if none does.
     */
    private File chooseExistingFile() {
        File location = null;
        for (Pair<String, Weight> candidate : candidateLocations) {
            String folder = candidate.first();
            File f = Files.file(folder, FILE_NAME);
            if (f.exists()) {
                // The first candidate in order holding the file wins, whatever its weighting.
                location = f.getParentFile();
                break;
            }
        }
        return location;
    }
    
    private File chooseNewFileLocation() {
        File location = null;
        for (Pair<String, Weight> candidate : candidateLocations) {
            String folder = candidate.first();
            Weight weight = candidate.second();
            File f = Files.file(folder);
            switch (weight) {
            case MUST_USE:
                // A must-use folder is created if missing, and the scan stops there.
                Files.mkdirs(f);
                location = f;
                break;
            case IF_FOLDER_EXISTS:
                if (f.exists()) {
                    location = f;
                }
                break;
            default: // Do nothing, such candidates are only used when they already hold the defaults file
            }
            if (location != null) break;
        }

        if (location == null) {
            // When no candidate applies, the configuration goes to an apex folder in the temporary
            // directory.
            location = defaultHome();
        }
        return location;
    }

    /**
     * @return the default location to use if no file has been found
     */
    static File defaultHome() {
        return Files.file(DEFAULT_HOME);
    }

    /**
     * Weightings, weakest first: used only when the defaults file exists, used when the folder
     * exists, or always used.
     */
    enum Weight {
        IF_EXISTS,
        IF_FOLDER_EXISTS,
        MUST_USE;
    }
    
    /* ---------------------------------------------------------------------
     * Private fields that follow. 
     * ---------------------------------------------------------------------
     */
   
    /** Only one instance of the provider can ever exist. */
    private ConfigurationFolder() {}
    
    /** 
     * Candidate locations to check, in order, each with its weighting.
     */
    private final List<Pair<String, Weight>> candidateLocations = new ArrayList<Pair<String, Weight>>();
    
    /**
     * The location this class is holding, that itself must be retrieved through a
     * method call.
     */
    private final AtomicReference<File> location = new AtomicReference<File>();
    private String mountPoint;
    
    private File unitTestLocation;
    
    /* ---------------------------------------------------------------------
     * Constants that follow. 
     * ---------------------------------------------------------------------
     */
    
    /** System property that can be set to specify the location of the home directory. */
    public static final String HOME_PROP = "apex.home";
    /** Access to this class' one and only instance. */
    public static ConfigurationFolder INSTANCE = new ConfigurationFolder(); 
    /** The name given to the file being used using this discovery technique. */
    static final String FILE_NAME = "defaults.xml";
    /** The default home to use, when all other places failed. */
    private static final String DEFAULT_HOME = "${java.io.tmpdir}/apex";   
    /** Access the log. */
    private static final Log LOG = Log.get(ConfigurationFolder.class);
}
