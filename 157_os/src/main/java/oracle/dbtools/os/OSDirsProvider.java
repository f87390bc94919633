/*
 * Injectable instance version of the log directory helpers, reading os.logs from the injected
 * Configuration and logging failures through the injected Log at finer level. getSafeLogPath
 * validates the configured path and adds a trailing slash. When the result is not a writable
 * folder, it creates the directory with rwxr--r-- permissions and throws a RuntimeException if it
 * stays unusable.
 */
package oracle.dbtools.os;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.util.FilePathSyntax;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * check and creates ORDS_OS directories
 */
@Provides
public class OSDirsProvider implements OSDirsI {

    private final Configuration conf;
    private final Log LOG;
    @Inject
    public OSDirsProvider(Configuration conf, Log log) {
        this.conf = conf;
        this.LOG = log;
    }

    @Override
    public boolean validDir(String path){
        return FilePathSyntax.isValid(path, false);
    }

    @Override
    public String trailingSlashDir(String path){
        // Only '/' counts as a separator; for example "/tmp" becomes "/tmp/".
        String separator = (path.endsWith("/")) ? "" : "/";
        return path+separator;
    }

    private Path createPath(String folder){
        return Paths.get(folder);
    }

    @Override
    public boolean isFolderWritable(Path path ){
        if(Files.isDirectory(path) && Files.isWritable(path)) {
            return true;
        }
        return false;
    }

    @Override
    public void createDirectory(Path path){
        Set<PosixFilePermission> perms =
                PosixFilePermissions.fromString("rwxr--r--");
        FileAttribute<Set<PosixFilePermission>> attr =
                PosixFilePermissions.asFileAttribute(perms);

        try {
            Files.createDirectory(path, attr);
        } catch (IOException e) {
            // The error is logged only at finer level; getSafeLogPath's second writability check
            // is what turns it into an exception.
            LOG.finer("Failed to create OS LOG directory");
        }
    }

    @Override
    public String getSafeLogPath(){
        // The key is written literally and matches OSConstants.OS_LOG_LOC; the default is /tmp.
        String safeLogPath = conf.get("os.logs", "/tmp");

        //check valid directory syntax
        if(!validDir(safeLogPath)){
            LOG.finer("Invalid os.logs directoy syntax.");
            throw new RuntimeException("Invalid log directory");
        }

        String dirPath = trailingSlashDir(safeLogPath);

        Path path = createPath(dirPath);
        if(!isFolderWritable(path)){
            createDirectory(path);
            // Catches both a failed creation and a directory that exists but is not writable by
            // this process.
            if(!isFolderWritable(path)){
                LOG.finer("Failed to create the OS LOG directory"+dirPath);
                throw new RuntimeException("Invalid log directory, failed to create it.");
            }
        }
        return dirPath;
    }

}
