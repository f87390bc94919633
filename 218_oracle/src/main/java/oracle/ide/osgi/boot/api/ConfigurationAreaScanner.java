package oracle.ide.osgi.boot.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ConfigurationAreaScanner - finds configuration areas by scanning directories. It
 * uses the system directory/middleware home/product home to build the extension directory,
 * and the configuration areas are allocated under there.
 *
 * In addition, for FMW installations a list of directories that install bundles 
 * or have *bundle.info files that installation uses to find plugins are
 * scanned to find configuration areas. In order to not incur the cost of scanning
 * those directories unless necessary, a file is written out containing the directories
 * that have a plugin directory installed. If that file's timestamp is older than the
 * installation's, only then does scanning happen; otherwise the recorded directories
 * are used.
 *
 */
public class ConfigurationAreaScanner {
    private Logger LOG = Logger.getLogger("oracle.ide.osgi.boot");
    private String m_middlewareHome;
    private String m_productHome;
    private Collection<String> m_dynamicClusters = new ArrayList<String>();

    private static ConfigurationAreaScanner INSTANCE = null;

    /**
     * Lazily creates the shared scanner on first use, without locking, so two threads racing here
     * could each build and scan once.
     */
    public static ConfigurationAreaScanner getScanner() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigurationAreaScanner();
        }
        return INSTANCE;
    }

    /**
     * Scans eagerly with the given homes, skipping the timestamp cache and never writing the
     * products file; a null logger keeps the default one.
     */
    public ConfigurationAreaScanner(String mwHome, String productHome,
                                    Logger logger) {
        m_middlewareHome = mwHome;
        m_productHome = productHome;
        if (logger != null)
            LOG = logger;
        scanAndPopulateClusters(new File(m_middlewareHome),
                                new File(m_productHome), m_dynamicClusters);
    }

    /**
     * Decides between a full scan and reading the cached list in lastInstallation.txt. With
     * neither rescan nor a timestamp location set it returns early, leaving the cluster list
     * empty.
     */
    private ConfigurationAreaScanner() {
        m_middlewareHome = IdeBootProperties.getMiddlewareHome();
        m_productHome = IdeBootProperties.getProductHome();
        String rescanProperty = IdeBootProperties.getOracleInstallRescan();
        String installTimeStampLocation =
            IdeBootProperties.getOracleInstallTimestampLocation();
        if ((rescanProperty == null) && (installTimeStampLocation == null)) {
            LOG.fine("neither oracle.install.timestamp.location nor oracle.install.rescan were passed in. Oracle installation rescanning will not happen.");
            return;
        }
        LOG.fine("Will do installation rescanning. oracle.install.rescan = " +
                 rescanProperty + " , oracle.install.timestamp.location = " +
                 installTimeStampLocation);
        boolean toScan = false;
        File installArtifactsDirectory =
            new File(IdeBootProperties.getSystemDirectory(),
                     ".install-artifacts");
        String INSTALLED_PRODUCTS_FILE_NAME = "lastInstallation.txt";
        String LAST_INSTALL_TIMESTAMP_FILE_NAME = ".lastInstallation";
        String COMMENT_INSTALL_FILE =
            "# This file contains the list of directories that are contributing plugins";
        File lastRecordedInstallTimestampFile =
            new File(installArtifactsDirectory,
                     LAST_INSTALL_TIMESTAMP_FILE_NAME);
        File installedProductsFile =
            new File(installArtifactsDirectory, INSTALLED_PRODUCTS_FILE_NAME);

        // An explicit "true" or "false" rescan value decides on its own and skips every timestamp
        // check; any other value falls through to the timestamp comparison.
        if ("false".equalsIgnoreCase(rescanProperty))
            toScan = false;
        else if ("true".equalsIgnoreCase(rescanProperty))
            toScan = true;
        else {
            // Reached when the rescan value is absent or not a boolean, so the timestamp location
            // is the only remaining source of a decision.
            if (installTimeStampLocation == null) {
                LOG.fine("The install scanning values were invalid");
                return;
            }
            File installTimeStampLocationFile =
                new File(m_middlewareHome, installTimeStampLocation);
            // The marker is resolved against the middleware home; without it nothing is scanned
            // and the cluster list stays empty.
            if (!installTimeStampLocationFile.exists()) {
                LOG.log(Level.FINE,
                        installTimeStampLocationFile +
                        " did not exist. Will not scan. In a non-FMW environment, like SQLDev's, this is expected.");
                return;
            }
            long installLocationLastModified =
                installTimeStampLocationFile.lastModified();

            // If there is no existing last modified file, create it and set it to the same as the
            // installation's. This way we can do a future comparison
            if (!lastRecordedInstallTimestampFile.exists()) {
                try {
                    LOG.log(Level.FINE,
                            "Installation timestamp file did not exist, will create it and set its timestamp to the installation's last modified timestamp");
                    // The directory must exist before createNewFile, which would otherwise throw.
                    // Any failure here forces a scan so clusters are still found this run.
                    if (!(installArtifactsDirectory.isDirectory() || installArtifactsDirectory.mkdirs()) ||
                        !lastRecordedInstallTimestampFile.createNewFile()) {
                        LOG.log(Level.SEVERE,
                                "Failed to create a file to track the last-installed timestamps: " +
                                lastRecordedInstallTimestampFile.getAbsolutePath());
                        // We can't create the file, so we'll force a rescan.
                        toScan = true;
                    } else {
                        // Make the lastModified file be 1 ms before, so if any modifications occur in this 
                        // same millisecond window it will still be understood those were done after our own
                        // 'last installation timestamp'
                        lastRecordedInstallTimestampFile.setLastModified(installLocationLastModified -
                                                                         1);
                    }
                } catch (IOException e) {
                    LOG.log(Level.SEVERE,
                            "Failed to create a file to track the last-installed timestamps: " +
                            lastRecordedInstallTimestampFile.getAbsolutePath(),
                            e);
                    // We can't create the file, so we'll force a rescan.
                    toScan = true;
                }
            }
            // The three branches compare the install marker with the recorded copy: equal means no
            // rescan; recorded newer means the clock or files were disturbed, so both are reset to
            // now and a rescan follows; marker newer means an install happened.
            if (!toScan) {
                if (installLocationLastModified ==
                    lastRecordedInstallTimestampFile.lastModified()) {
                    LOG.log(Level.FINE,
                            "Installation timestamps are equal, will not rescan because of timestamps");
                } else if (installLocationLastModified <
                           lastRecordedInstallTimestampFile.lastModified()) {
                    LOG.log(Level.SEVERE,
                            "Recorded last-modified timestamp of " +
                            lastRecordedInstallTimestampFile + ", " +
                            new Date(lastRecordedInstallTimestampFile.lastModified()) +
                            ",  was greater than the installation's last modified: " +
                            new Date(installLocationLastModified).toString() +
                            " . Will rescan for new products and set both timestamps to the present.");
                    // We have to set the last installation time stamp to the present
                    Date now = new Date();
                    lastRecordedInstallTimestampFile.setLastModified(now.getTime());
                    installTimeStampLocationFile.setLastModified(now.getTime());
                    toScan = true;
                } else {
                    LOG.log(Level.FINE,
                            "Installation timestamp was greater than the recorded timestamps, so an installation must have happened. Will rescan because of timestamps, unless property oracle.install.rescan is set to false ");
                    // Recording the marker's own time makes the next run see equal stamps and skip
                    // the scan until the marker changes again.
                    lastRecordedInstallTimestampFile.setLastModified(installLocationLastModified);
                    toScan = true;
                }
            }
        }
        File mwHomeDir = new File(m_middlewareHome);
        File productHomeDir = new File(m_productHome);
        String consumingProductName = productHomeDir.getName();
        // A scan rewrites the cache from scratch; the else branch trusts the cache, so a stale
        // entry just logs and is skipped.
        if (toScan) {
            Collection<String> mwhPluginProviders =
                scanAndPopulateClusters(mwHomeDir, productHomeDir,
                                        m_dynamicClusters);

            PrintWriter out = null;
            try {
                // Passing false truncates, so the file lists only this scan's directory names, one
                // per line after a '#' header.
                out =
                        new PrintWriter(new FileOutputStream(installedProductsFile,
                                                             false));
                out.append(COMMENT_INSTALL_FILE + "\n");
                for (String pluginProvider : mwhPluginProviders) {
                    out.append(pluginProvider + "\n");
                }
                // Close sits only on the success path; a failure from the write calls is
                // reported through checkError.
                out.close();
                if (out.checkError()) {
                    LOG.severe("failed to write " + installedProductsFile);
                    lastRecordedInstallTimestampFile.delete();
                }
            } catch (FileNotFoundException e) {
                LOG.severe(lastRecordedInstallTimestampFile +
                           " not found although it was supposed to have been created!");
            }
        } else {
            // read in from the products cache what things are there
            try {
                List<File> pluginProviderDirs = new ArrayList<File>();
                BufferedReader br =
                    new BufferedReader(new FileReader(installedProductsFile));
                try {
                for (String nextLine = br.readLine(); nextLine != null;
                     nextLine = br.readLine()) {
                    // Lines starting with '#' are comments; the rest are trimmed names relative to
                    // the middleware home, e.g. "soa" becomes <mwh>/soa/plugins/<product>.
                    if (!nextLine.startsWith("#"))
                        pluginProviderDirs.add(new File(mwHomeDir,
                                                        nextLine.trim()));
                }
                } finally {
                    br.close();
                }

                for (File productDirectory : pluginProviderDirs) {
                    File clusterDirectory =
                        new File(productDirectory,
                                 "plugins" + File.separator + consumingProductName);
                    if (clusterDirectory.exists()) {
                        m_dynamicClusters.add(clusterDirectory.getAbsolutePath());
                    } else {
                        LOG.severe(clusterDirectory +
                                   " was recorded as a JDev cluster directory but the directory didn't exist");
                    }
                }

            } catch (FileNotFoundException e) {
                LOG.severe(lastRecordedInstallTimestampFile +
                           " not found although it was supposed to have been created. Some extensions may not be visible. Run with -J-Doracle.install.rescan=true to work around the issue");
            } catch (IOException e) {
                LOG.log(Level.SEVERE,
                        "failed to read from " + lastRecordedInstallTimestampFile,
                        e);
            }
        }
    }

    /**
     * Adds each <mwh>/<dir>/plugins/<product> that exists to dynamicClusters and returns just the
     * <dir> names for caching. The product name is the last path element of the product home.
     */
    private Collection<String> scanAndPopulateClusters(File mwHomeDir,
                                                       File productHomeDir,
                                                       Collection<String> dynamicClusters) {
        final String consumingProductName = productHomeDir.getName();
        // Go through main middleware home and find all product directories that have
        // plugins.
        Collection<String> mwhPluginProviders = new ArrayList<String>();
        final File[] directories = mwHomeDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() &&
                        new File(pathname,
                                 "plugins" + File.separator + consumingProductName).exists();
                }
            });
        if (directories == null) {
            return mwhPluginProviders;
        }
        // Now get the path to the plugins directory, combining the main 
        // middleware home + product + plugins
        for (File productDirectory : directories) {
            File clusterDirectory =
                new File(productDirectory,
                         "plugins" + File.separator + consumingProductName);
            dynamicClusters.add(clusterDirectory.getAbsolutePath());
            mwhPluginProviders.add(productDirectory.getName());
        }
        return mwhPluginProviders;
    }

    /**
     * Returns the live list, not a copy, so callers can change the scanner's state.
     */
    public Collection<String> getDynamicClusters() {
        return m_dynamicClusters;
    }

    /**
     * Returns the configuration area given by {@link IdeBootProperties#getOsgiConfigurationArea()},
     * i.e. the point where JDev's configuration area is kept, followed by the 'configuration'
     * directory of each scanned cluster that has one.
     * @return the configuration areas
     */
    public Collection<String> getConfigurationAreas() {
        // The OSGi area always comes first; cluster areas follow in scan order, each prefixed with
        // "file:" to form a URL-style location.
        Collection<String> configAreas = new ArrayList<String>();
        configAreas.add(IdeBootProperties.getOsgiConfigurationArea());
        for (String clusterDir : m_dynamicClusters) {
            File configurationDirectory =
                new File(clusterDir, "configuration");
            if (configurationDirectory.exists() &&
                configurationDirectory.isDirectory()) {
                configAreas.add("file:" +
                                configurationDirectory.getAbsolutePath());
            } else {
                LOG.fine(clusterDir +
                         " was discovered as an installation cluster, but did not contain a 'configuration' directory under it. If it is a directory not providing an OSGi bundles, this is a valid state, but if not sure the directory exists, and that it contains *bundles.info files in it, which advertise the jars that are to be included in this cluster");
            }
        }
        return configAreas;
    }
}
