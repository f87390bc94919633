/*
 * Discovers bundle jars listed in bundles.info-style files and registers each with a
 * BundleLocator.Response, either as enabled or as autoload. search walks every configuration area
 * from ConfigurationAreaScanner. For each area it reads the main bundles.info path, then every
 * other file in that directory whose name ends in bundles.info, then cfu_bundles.info, then the
 * generated drop-in files, and last edt_bundles.info. Each entry yields a symbolic name and a jar
 * path, which processBundleJar filters through the exclusion set and the static enabled set. The
 * response stores entries by symbolic name, so a later registration of the same name replaces the
 * location of an earlier one.
 */
package com.oracle.jdeveloper.dynamicconfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.osgi.boot.OracleIdeLauncher;
import oracle.ide.osgi.boot.api.BundlesInfoUtil;
import oracle.ide.osgi.boot.api.ConfigurationAreaScanner;
import oracle.ide.osgi.boot.api.IdeBootProperties;

import org.netbeans.core.dynamicconfig.BundleLocator;

public class RegisterJDevBundles implements BundleLocator {

    private static final Logger LOG = Logger.getLogger(RegisterJDevBundles.class.getName());
    /**
     * Symbolic names registered as enabled rather than autoload; shared by all instances and
     * seeded only by the static block, so every other bundle is autoloaded.
     */
    private final static Set<String> enabledModules = new HashSet<>();
    
    private static final String DROPINS_SUPPORT_DIR = "dropins_support";
    private static final String EXCLUDED_MODULES = "excluded.modules";
    
    /**
     * Symbolic names skipped entirely, filled from the excluded.modules system property each time
     * search runs.
     */
    private final Set<String> excludedModules = new HashSet<>();


    static {
        // framework
        enabledModules.add("oracle.ide-osgi");
    }

    @Override
    public void search(Response response) {
        String dropInDirs = IdeBootProperties.getBundleSearchPath();
        final String bundlesInfoPath = IdeBootProperties.getSimpleConfiguratorPath();
        final String excludedMods = System.getProperty(EXCLUDED_MODULES);
        if (bundlesInfoPath == null) {
            throw new IllegalStateException("Missing bundles.info path!");
        }
        
        if (excludedMods != null) {
            // The property is split on the platform path separator, so "a.b:c.d" on Unix excludes
            // two names.
            excludedModules.addAll(Arrays.asList(excludedMods.split(File.pathSeparator)));
        }

        String configurationArea = null;
        for (String configurationAreaPath: ConfigurationAreaScanner.getScanner().getConfigurationAreas()) {
            configurationArea = configurationAreaPath;
            if(configurationArea == null)
                throw new IllegalStateException("Missing osgi.configuration.area");

            // Read first in each area; any later file in this loop that lists the same symbolic
            // name overrides the location registered here.
            processJDevJars(configurationArea, bundlesInfoPath, response);

            //find other files with bundles.info suffix in the configuration directory
            try {                
                String configurationAreaPathOnly = new URL(configurationArea).getPath();
                File configurationDirectory = new File(configurationAreaPathOnly);
                File[] otherBundleInfoFiles = configurationDirectory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Accepts names ending in bundles.info other than the three exact names
                        // handled by their own calls, e.g. foo_bundles.info but not bundles.info
                        // itself.
                        return  (!("bundles.info".equals(name)) && !("edt_bundles.info".equals(name)) && !("cfu_bundles.info".equals(name)) && name.endsWith("bundles.info"));
                    }
                });
                if (otherBundleInfoFiles != null) {
                    for (File packageBundlesInfo : otherBundleInfoFiles) {
                        // Only the bare file name is passed; processJDevJars cannot parse it as a
                        // URL, keeps it unchanged and resolves it against the configuration area
                        // path.
                        processJDevJars(configurationArea, packageBundlesInfo.getName(),response);
                    }
                } else {    
                    //we cannot list the files in the configuration directory. 
                    //This could be caused by the fact that the path was not a directory, did not exist
                    //or did not have read permissions.
		    LOG.log(Level.SEVERE, 
                        "Can't list the files in the configuration directory. Could be caused by the fact that " +
                        "paths was not a directory, did not exist, or did not have read permissions.\n Does it exist? " 
                        + configurationDirectory.exists()  + "\n Is it a  directory? " 
                        + configurationDirectory.isDirectory() 
                        + "\n Can it be read? " + configurationDirectory.canRead());
                }
            } catch (MalformedURLException e) {
                LOG.log(Level.SEVERE, "the path to the configuration directory " + configurationArea + " is malformed", e);
            }

            // URL parsing in processJDevJars removes the file: prefix, leaving cfu_bundles.info
            // relative to the configuration area; a missing file is skipped silently.
            processJDevJars(configurationArea, "file:"+"cfu_bundles.info",response);

            if(dropInDirs != null) {
                // Drop-in bundles.info files are looked up in the dropins_support folder of the
                // system directory, and only when a bundle search path is set.
                File systemDir = new File(IdeBootProperties.getSystemDirectory());
                File supportDir = new File(systemDir, DROPINS_SUPPORT_DIR);

                processDropIns(supportDir.getPath(), dropInDirs,response);
            }

            // Read last in each area, so its entries override any earlier registration of the same
            // symbolic name.
            processJDevJars(configurationArea, "file:edt_bundles.info",response);

        }
    }

    /**
     * Both path arguments may be URLs or plain paths; a value that fails URL parsing is kept
     * unchanged. A missing file returns without registering anything, and a FileNotFoundException
     * while opening becomes an IllegalStateException.
     */
    private void processJDevJars(String configurationAreaPath, String bundlesInfoPath , Response response) {
        try {
            configurationAreaPath = new URL(configurationAreaPath).getPath();
        } catch (MalformedURLException ex) {
        }
        try {
            bundlesInfoPath = new URL(bundlesInfoPath).getPath();
        } catch (MalformedURLException ex) {
        }
        File bundlesInfo = new File(configurationAreaPath, bundlesInfoPath);
        if(!bundlesInfo.exists())
            return;
        try {
            String configurationDirPath = IdeBootProperties.getProductHome() + File.separatorChar + "configuration";
            File configurationDir = new File(configurationDirPath);
            if (!configurationDir.exists()) {
                configurationDir.mkdir();
            }

            try (BufferedReader in = new BufferedReader(new FileReader(bundlesInfo))) {
            String line = in.readLine();
            while(line != null) {
                if(BundlesInfoUtil.isEntryValid(line)) {
                    // Entries are comma separated: the name is the text before the first comma,
                    // and the jar path lies between the second and third commas. For
                    // "a.b,1.0,../x/y.jar,4,false" this gives "a.b" and "../x/y.jar". The
                    // substring calls need at least three commas in the entry.
                    int index = line.indexOf(",", 0);
                    String symbolicName = line.substring(0, index).trim();

                    int secondElementIndex = line.indexOf(",", index+1);
                    index = line.indexOf(",", secondElementIndex+1);
                    String bundleJarFilePath = line.substring(secondElementIndex+1, index).trim();
                    File jarFile = new File(bundleJarFilePath);
                    if(jarFile.isAbsolute()) {
                        LOG.log(Level.FINE,"Registering {0} with absolute path {1}", new Object[] {symbolicName, bundleJarFilePath});
                        processBundleJar(jarFile.getPath(), symbolicName, response);
                    }
                    else {
                        // Relative jars are resolved relative to the Netbeans clusters (netbeans.dirs)
                        int nd = bundleJarFilePath.indexOf("../");
                        if(nd != -1) { // drop everything up to and including the first ../
                            // For "../x/y.jar" this leaves "x/y.jar"; for "lib/../z.jar" it leaves
                            // "z.jar".
                            bundleJarFilePath = bundleJarFilePath.substring(nd + "../".length()); 
                        }
                        LOG.log(Level.FINEST,"Processing {0} as {1} . The relative path will be resolved relative to the Netbeans clusters (netbeans.dirs) .", new Object[] {symbolicName, bundleJarFilePath});
                        processBundleJar(bundleJarFilePath, symbolicName, response);
                    }
                }
                else {
                    // Invalid lines are logged and skipped; reading continues with the next line.
                    LOG.log(Level.INFO,"Invalid entry in bundles.info file. Entry: \"{0}\"", line);
                }
                line = in.readLine();
            }
            }
        } catch(FileNotFoundException fnfe) {
            throw new IllegalStateException("Invalid path encountered while reading bundles.info! " + bundlesInfoPath.toString());
        } catch(IOException ioe) {
        }
    }
    



    /**
     * Reads each generated file in the order getDropInBundlesInfoPaths returns them. The jar path
     * is registered exactly as written, without the absolute or ../ handling of processJDevJars.
     */
    private void processDropIns(String supportDir, String dropInDirs, Response response) {
        String[] bundlesInfoPaths = getDropInBundlesInfoPaths(supportDir, dropInDirs);
        for(String path : bundlesInfoPaths) {
            File bundlesInfo = new File(path);
            try (BufferedReader in = new BufferedReader(new FileReader(bundlesInfo))) {
                String line = in.readLine();
                while(line != null) {
                    if(BundlesInfoUtil.isEntryValid(line)) {
                        int index = line.indexOf(",", 0);
                        String symbolicName = line.substring(0, index).trim();

                        int secondElementIndex = line.indexOf(",", index+1);
                        index = line.indexOf(",", secondElementIndex+1);
                        String relativePath = line.substring(secondElementIndex+1, index).trim();
                        
                        processBundleJar(relativePath, symbolicName, response);
                    }
                    else {
                        LOG.log(Level.WARNING,"Invalid entry in generated bundles.info file. File: \"{0}\". Entry: \"{1}\"", new Object[]{path, line});                    
                    }
                    line = in.readLine();
                }
            }
            catch(Exception e) {
                // A failure in one file is logged, and the loop moves on to the next file.
                LOG.log(Level.WARNING,"Exception processing " + path, e);
            }
        }
    }
    
    /**
     * Exclusion is checked first, so an excluded name is dropped even if it is in the enabled set.
     */
    private void processBundleJar(String relativePath, String symbolicName, Response response) {
        if(!excludedModules.contains(symbolicName)) {
            LOG.log(Level.FINEST,"Registering {0} as {1}", new Object[] {symbolicName, relativePath});
            if(enabledModules.contains(symbolicName))
                response.enabled(symbolicName, relativePath);    
            else
                response.autoload(symbolicName, relativePath);    
        }
        else {
            LOG.log(Level.FINEST,"Excluding {0} as {1}", new Object[] {symbolicName, relativePath});
        }
    }
    
    /**
     * Returns the generated bundles.info files that exist under supportDir, at most one per
     * drop-in directory; a null supportDir yields an empty array.
     */
    private String[] getDropInBundlesInfoPaths(String supportDir, String dropInsDirectories) {
        if(supportDir != null) {
            if(supportDir.startsWith("file:"))
                supportDir = supportDir.substring("file:".length());
            // where to find manifests for jars matching a drop in directory
            String[] dropIns = dropInsDirectories.split(File.pathSeparator);
            List<String> paths = new ArrayList<>();
            // drop-in directories are visited last to first
            for(int i=dropIns.length-1; i >= 0; i--) {
                // processDropIns registers in this order, so directories earlier in the list are
                // read later and win for a shared symbolic name.
                final String path = dropIns[i];
                // Forward slashes become the platform separator before the file name is computed.
                final String realPath = path.replace("/", File.separator);
                final String bundlesInfoPath = supportDir + File.separator + OracleIdeLauncher.computeBundlesInfoName(realPath);
        
                if(new File(bundlesInfoPath).exists()) {
                    paths.add(bundlesInfoPath);
                }
            }
            return paths.toArray(new String[paths.size()]);
        }
        else {
            return new String[0];
        }
    }

}
