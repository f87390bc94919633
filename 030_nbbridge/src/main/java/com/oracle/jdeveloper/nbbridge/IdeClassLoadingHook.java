/*
 * Adds extra classpath entries to Equinox bundle class loaders while each bundle's classpath is
 * being built. addClassPathEntry reads a patch mapping from a system property on first use. It may
 * then put a patch jar, a built project classes directory on debug builds, and instrumented class
 * directories on coverage runs ahead of the existing entries. Marker subclasses of ClasspathEntry
 * let later calls see that an entry was already added. Failures to create bundle files are
 * published as framework error events rather than thrown.
 */
package com.oracle.jdeveloper.nbbridge;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleEntry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleFile;
import org.eclipse.osgi.baseadaptor.hooks.ClassLoadingHook;
import org.eclipse.osgi.baseadaptor.loader.BaseClassLoader;
import org.eclipse.osgi.baseadaptor.loader.ClasspathEntry;
import org.eclipse.osgi.baseadaptor.loader.ClasspathManager;
import org.eclipse.osgi.framework.adaptor.BundleProtectionDomain;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegate;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkEvent;

public class IdeClassLoadingHook implements ClassLoadingHook, HookConfigurator {
    private final static String APPLY_PATCHES_KEY =
        "oracle.ide.apply.patches";
    /**
     * Maps a bundle symbolic name to a patch jar path. parsePatches fills it, and it stays empty
     * when the property is unset.
     */
    private final Map<String,String> m_bundleId2PatchJarPath;
    /**
     * Set by parsePatches so the property is parsed only on the first addClassPathEntry call, even
     * when the property is unset.
     */
    private boolean m_applyPatchesProcessed = false;
    private final static String EMMA_PROPERTY = "ide.testcoverage.emma";
    private boolean m_emmaCoverageRun = false;
    /**
     * Project classes directories are added only when ide.debugbuild is exactly "true".
     */
    private boolean m_isDebugBuild = "true".equals(System.getProperty("ide.debugbuild"));
    /**
     * Base directory that each project classes tail is appended to.
     */
    private String m_oracleHome = System.getProperty("ORACLE_HOME");

    public IdeClassLoadingHook() {
        m_bundleId2PatchJarPath = new HashMap<String,String>();
        String coverage = System.getProperty(EMMA_PROPERTY);
        if ("true".equals(coverage)) {
            m_emmaCoverageRun = true;
        }
    }
    /**
     * Returning null leaves class bytes unchanged.
     */
    public byte[] processClass(String string, byte[] byteArr, ClasspathEntry classpathEntry,
                               BundleEntry bundleEntry, ClasspathManager classPathManager) {
        return null;
    }

    /**
     * Returns true if any entry was added, and modifies cpEntries in place. Each block inserts at
     * index 0, so entries from later blocks end up ahead of earlier ones: coverage directories
     * first, then project classes, then the patch jar, then the original entries.
     */
    public boolean addClassPathEntry(ArrayList cpEntries, String cp, ClasspathManager hostmanager,
                                     BaseData sourcedata, ProtectionDomain sourcedomain) {
        boolean entriesAdded = false;
        if(!m_applyPatchesProcessed) {
            parsePatches(System.getProperty(APPLY_PATCHES_KEY));
        }
        String bundleId = sourcedata.getSymbolicName();
        if(m_bundleId2PatchJarPath.containsKey(bundleId)) {
            // after the initial call for the bundle to be patched,
            // all future calls will have the contained PatchClassPathEntry
            boolean containPatchesEntry = false; 
            for(ClasspathEntry nextCPEntry : (ArrayList<ClasspathEntry>)cpEntries) {
                if(nextCPEntry instanceof PatchClassPathEntry) {
                    containPatchesEntry = true;
                    break;
                }
            }
            // The patch jar is added only when no earlier call already added it. If the bundle
            // file can't be created, nothing is added.
            if(!containPatchesEntry) {
                File patchesFile = new File(m_bundleId2PatchJarPath.get(bundleId));
                BundleFile bundlefile = createBundleFile(patchesFile, sourcedata);
                if (bundlefile != null) {
                    ClasspathEntry cpEntry = createClassPathEntry(bundlefile, sourcedomain)  ;
                    //add as the first entry in the classpath to allow overrides of this bundle to take effect
                    cpEntries.add(0, cpEntry);
                    entriesAdded = true;
                }
            }
        }
        
        if(m_isDebugBuild) {
            try {
                // see if this is one of our projects, and if so, check whether we should  
                // add a new entry to the CP for the built classes
                Dictionary<String, String> dictionary = sourcedata.getManifest();
                // A BundleException from reading the manifest is published as an error event and
                // skips only this block.
                String projectName = dictionary.get("Oracle-ProjectName");
                if(projectName != null) {
                    
                    String projectType = dictionary.get("Oracle-ProjectType");
                    // For project foo of type JUNIT this gives "/built/foo/junit-classes", and for
                    // any other type "/built/foo/classes".
                    String classesDirTail = "/built/"+projectName+
                              ("JUNIT".equals(projectType) ? "/junit-classes" : "/classes");
                    boolean addClassesDir = true;
                    // Nothing is added if this hook already added a project entry, or if an
                    // existing entry's base path already ends with the same tail. Backslashes are
                    // turned into slashes first so Windows paths compare the same way.
                    for(ClasspathEntry entry : (ArrayList<ClasspathEntry>)cpEntries) {
                        if(entry instanceof ProjectClassPathEntry) {
                            addClassesDir = false;
                            break;
                        }
                        BundleFile bf = entry.getBundleFile();
                        File baseFile = bf.getBaseFile();
                        String filepath = baseFile.getAbsolutePath();
                        filepath = filepath.replace('\\', '/');
                        if(filepath.endsWith(classesDirTail)) {
                            addClassesDir = false;
                            break;
                        }
                    }

                    if(addClassesDir) {
                        File classesDir = new File(m_oracleHome+classesDirTail);
                        if(classesDir.exists()) {
                            BundleFile bundleFile = createBundleFile(classesDir,sourcedata);
                            // Without a given domain, one is built for the classes directory with
                            // no certificates or permissions. If the URL is malformed, the domain
                            // stays null.
                            if(sourcedomain == null) {
                                try {
                                    sourcedomain = (new ProtectionDomain(new CodeSource(new URL("file:"+classesDir), 
                                        (Certificate[])null), null));
                                } catch (MalformedURLException e) {
                                    // do nothing, someone else will need to deal with this
                                }
                            }                            
                            if (bundleFile != null) {
                                ClasspathEntry newEntry = new ProjectClassPathEntry(bundleFile, sourcedomain);
                                cpEntries.add(0, newEntry);
                                entriesAdded = true;
                            }
                        }
                    }
                }
            } catch (BundleException ex) {
                sourcedata.getAdaptor().getEventPublisher().
                                    publishFrameworkEvent(FrameworkEvent.ERROR, sourcedata.getBundle(),ex);
            }

        }    

        if(m_emmaCoverageRun) {
            List<ClasspathEntry> additions = new ArrayList<ClasspathEntry>();
            // Each entry whose base path ends in "classes" gets a sibling ending in
            // "classes-instrumented". The 7 characters removed are "classes", so /p/junit-classes
            // becomes /p/junit-classes-instrumented.
            for(ClasspathEntry entry : (ArrayList<ClasspathEntry>)cpEntries) {
                BundleFile bf = entry.getBundleFile();
                File baseFile = bf.getBaseFile();
                String filepath = baseFile.getAbsolutePath();
                if(filepath.endsWith("classes")) {
                    String icpath = filepath.substring(0, filepath.length()-7);
                    icpath += "classes-instrumented";
                    File instrumentedDir = new File(icpath);
                    if(instrumentedDir.exists()) {
                        BundleFile instrumentedBundleFile = createBundleFile(instrumentedDir,sourcedata);
                        if (instrumentedBundleFile != null) {
                            ClasspathEntry newEntry = new ClasspathEntry(instrumentedBundleFile, sourcedomain);
                            additions.add(newEntry);
                            entriesAdded = true;
                        }
                    }
                }
            }
            // Additions are collected first because adding to cpEntries while looping over it
            // would break the loop. They keep their relative order, ahead of all other entries.
            cpEntries.addAll(0, additions);
        }    

        return entriesAdded;
    }

    public String findLibrary(BaseData bd, String string) {
        return null;
    }

    public ClassLoader getBundleClassLoaderParent() {
        return null;
    }

    /**
     * Returning null leaves class loader creation to the framework's default.
     */
    public BaseClassLoader createClassLoader(ClassLoader parent, ClassLoaderDelegate delegate,
                                             BundleProtectionDomain domain, BaseData data,
                                             String[] bundleclasspath) {
        return null;
    }

    public void initializedClassLoader(BaseClassLoader baseClassLoader, BaseData baseData) {
    }
    
    /**
     * Registers this instance, so its patch map and flags persist across every classpath build it
     * takes part in.
     */
    public void addHooks(HookRegistry hookRegistry) {
        hookRegistry.addClassLoadingHook(this);
    }

    /**
     * Asks the adaptor to wrap a file or directory as a BundleFile. An IOException is published as
     * a framework error event and null is returned, and callers check for null before using the
     * result.
     */
    private static BundleFile createBundleFile(Object content, BaseData sourcedata) {
        try {
            return sourcedata.getAdaptor().createBundleFile(content, sourcedata);
        } catch (IOException e) {
            sourcedata.getAdaptor().getEventPublisher().
                                publishFrameworkEvent(FrameworkEvent.ERROR, sourcedata.getBundle(),e);
        }
        return null;
    }
    
    private ClasspathEntry createClassPathEntry(BundleFile bundlefile, ProtectionDomain cpDomain) {
        return new PatchClassPathEntry(bundlefile, cpDomain);
    }

    /**
     * Marker type: its presence in a bundle's classpath tells addClassPathEntry that the patch jar
     * was already added.
     */
    private static class PatchClassPathEntry extends ClasspathEntry {
        public PatchClassPathEntry(BundleFile bundlefile, ProtectionDomain domain) {
            super(bundlefile, domain);
        }
    }

    /**
     * Marker type: its presence tells the debug-build block that project classes were already
     * added.
     */
    private static class ProjectClassPathEntry extends ClasspathEntry {
        public ProjectClassPathEntry(BundleFile bundlefile, ProtectionDomain domain) {
            super(bundlefile, domain);
        }
    }

    /**
     * Parses "id,path;id,path" pairs, so "a.b,/p/x.jar;c,/q.jar" maps a.b to /p/x.jar and c to
     * /q.jar. Pieces without exactly one comma are ignored, and a repeated id keeps its last path.
     */
    private void parsePatches(String applyPatchesValue) {
        if((applyPatchesValue!=null)) {
            String[] patchInfos = applyPatchesValue.split(";");
            for(String patchInfo : patchInfos) {
                String[] tuple = patchInfo.split(",");
                if(tuple.length == 2) {
                    m_bundleId2PatchJarPath.put(tuple[0], tuple[1]);
                }
            }
        }
        m_applyPatchesProcessed = true;
    }
}
