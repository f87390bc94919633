/*
 * Locates and persists a serialized map of cached entries using only static state. init records a
 * directory, resolves the temp-file folder (that directory or the default under the temp dir) and
 * fixes the map file at config folder/cache/apex-cache.ser. Until init has run, reloadCacheMap
 * returns null and saveCacheMap returns false. Both reload and save move any existing map file
 * aside, so a given file is read at most once.
 */
package oracle.dbtools.apex.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;

public class CacheFile {
    
    // Default cache directory is ${java.io.tmpdir} / configuration folder mount point / cache
    public static File defaultCacheLocation() {
        return Files.file(Files.file(Files.file("${java.io.tmpdir}"), ConfigurationFolder.INSTANCE.getMountPoint()), "cache");
    }
    
    /**
     * Returns only the directory last passed in, not the resolved default, so it is null when init
     * got null.
     */
    public static String getCacheDirectory() {
        return _cacheDir;
    }
    
    /**
     * Creates the file inside CACHE_FILE_LOC with prefix "apex" and suffix ".cache", so
     * setFileLocation must have run first.
     */
    public static String getCacheTempFileName() throws IOException {
        File dir = Files.file(CACHE_FILE_LOC);
        return Files.createTempFile("apex", ".cache", dir).getAbsolutePath();
    }

    public static void init(String cacheDir) {
        _cacheDir = cacheDir;
        
        // The temp folder and the map file path are set separately; the map file ignores cacheDir
        // and always sits under the configuration folder.
        setFileLocation();
        setCacheFileName();
    }

    /**
     * Returns null when there is no file or the read fails in any caught way; the caller gets no
     * exception.
     */
    public static Map<String,CacheInfo> reloadCacheMap(boolean isDeleteFile) {
        Map<String,CacheInfo> cacheMap = null;
        
        if(_cacheFile != null  && fileExists(_cacheFile)) {
            File file = Files.file(_cacheFile);
            
            InputStream fis = null;
            ObjectInputStream ois = null;
            
            try {
                fis = Files.inputStream(file);
                ois = new ObjectInputStream(fis);
                cacheMap = (Map<String, CacheInfo>) ois.readObject();
            } catch (InvalidClassException e) {
                // This could happen if the APEX library has been upgraded and the serialVersionUID
                // has been incremented (current is in CacheInfo - serialVersionUID)
                LOG.info("Previous version of cache file found.  Creating new cache file.");
            } catch(FileNotFoundException fnfe) {
                LOG.warning(fnfe);
            } catch (IOException e) {
                LOG.warning(e);
            } catch (ClassNotFoundException e) {
                // A missing class is logged as severe, while I/O problems are only warnings.
                LOG.severe(e);
            } finally {
                Closeables.close(ois, fis);
                // Runs even after a failed read, so a corrupt or outdated file is deleted or
                // renamed to "apex-cache.ser.<millis>" and never read again.
                if (file.exists()) {
                    if (isDeleteFile)
                        Files.delete(file);
                    else
                        file.renameTo(Files.file(file.getAbsoluteFile() + "." + System.currentTimeMillis()));
                }
            }
        } 
        return cacheMap;
    }
    
    /**
     * Returns false only when no file path is set; a write that fails with an IOException is
     * logged and still returns true.
     */
    public static boolean saveCacheMap(Map<String,CacheInfo> cacheMap) {
        if(_cacheFile == null)
            return false;
        File file = Files.file(_cacheFile);
        // The previous file is kept under a millisecond suffix before the new write; the result of
        // renameTo is not checked.
        if(file.exists()) {
            file.renameTo(Files.file(file.getAbsoluteFile() + "." + System.currentTimeMillis()));
        }
        OutputStream out = null;
        ObjectOutputStream oos = null;
        
        try {
            out = Files.outputStream(file);
            oos = new ObjectOutputStream(out);
            oos.writeObject(cacheMap);
        }  catch(FileNotFoundException fnfe) {
            LOG.warning(fnfe);
        } catch(IOException e) {
            LOG.warning(e);
        } finally {
            // Closes the object stream before the underlying stream so buffered serialized data is
            // flushed first.
            Closeables.close(oos, out);
        }
        return true;
    }
    
    /**
     * Changes only the temp-file folder; the map file path from init stays as it was.
     */
    public static void setFileLocation(String dir) {
        _cacheDir = dir;
        setFileLocation();
    }
    
    /*********************** PRIVATE ***************************/ 
    
    private static boolean fileExists(String filename) {
        return Files.file(filename).exists();
    }
    
    private static void setCacheFileName() {
        synchronized (LOCK) {
            File configFolder = ConfigurationFolder.INSTANCE.getFolder();
            File cacheFolder = Files.file(configFolder,CACHE_FOLDER) ;
            File cacheFile = Files.file(cacheFolder,CACHE_FILE);
            _cacheFile = cacheFile.getAbsolutePath();
        }
    }
    
    /**
     * Creates missing directories, but the mkdirs result is ignored, so a failure shows up later
     * when a file is created there.
     */
    private static void setFileLocation() {
        synchronized(LOCK) {
            File cacheDir = null;
            if(_cacheDir != null) {
                cacheDir = Files.file(_cacheDir);
            } else {
                cacheDir = defaultCacheLocation();
            }
            if(!cacheDir.exists())
                cacheDir.mkdirs();
            CACHE_FILE_LOC = cacheDir.getAbsolutePath();
        }
    }
    
    private static String _cacheDir = null;
    private static String _cacheFile = null;
    private static final String CACHE_FILE = "apex-cache.ser";
    private static String CACHE_FILE_LOC = null;
    private static final String CACHE_FOLDER = "cache";
    /**
     * Serializes the two private setters that assign _cacheFile and CACHE_FILE_LOC.
     */
    private final static Object LOCK = new Object();
    private static final Log LOG = Log.get(CacheFile.class);
}
