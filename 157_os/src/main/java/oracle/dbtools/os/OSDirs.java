/*
 * Static helpers that resolve the OS log directory from global configuration, check its path
 * syntax and create it when missing. getSafeLogPath is the entry point: it reads os.logs (default
 * /tmp), rejects bad syntax, appends a slash, and if the result is not a writable folder tries to
 * create it, throwing when it still is not writable.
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

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.FilePathSyntax;
import oracle.dbtools.common.util.Log;

/**
 * check and creates ORDS_OS directories
 */
public class OSDirs {
    public static boolean validDir(String path){
        return FilePathSyntax.isValid(path, false);
    }

    public static String trailingSlashDir(String path){
        // Only '/' is checked: "/tmp" becomes "/tmp/", while "/tmp/" is unchanged.
        String separator = (path.endsWith("/")) ? "" : "/";
        return path+separator;
    }

    private static Path createPath(String folder){
        return Paths.get(folder);
    }

    public static boolean isFolderWritable(Path path ){
        // False for a missing path, a regular file, or a directory this process cannot write.
        if(Files.isDirectory(path) && Files.isWritable(path)) {
            return true;
        }
        return false;
    }

    public static void createDirectory(Path path){
        // Owner gets full access, group and others read-only; the process umask can narrow these
        // further.
        Set<PosixFilePermission> perms =
                PosixFilePermissions.fromString("rwxr--r--");
        FileAttribute<Set<PosixFilePermission>> attr =
                PosixFilePermissions.asFileAttribute(perms);

        try {
            Files.createDirectory(path, attr);
        } catch (IOException e) {
            LOG.console("Failed to create OS LOG directory");
        }
    }

    public static String getSafeLogPath(){
        String safeLogPath = GlobalConfiguration.globalConfiguration().get(OSConstants.OS_LOG_LOC, "/tmp");

        //check valid directory syntax
        if(!validDir(safeLogPath)){
            LOG.console("Invalid os.logs directoy syntax.");
            throw new RuntimeException("Invalid log directory");
        }

        String dirPath = trailingSlashDir(safeLogPath);

        Path path = createPath(dirPath);
        if(!isFolderWritable(path)){
            createDirectory(path);
            // This second check catches both a failed creation and a directory created without
            // write access for this process.
            if(!isFolderWritable(path)){
                LOG.console("Failed to create the OS LOG directory"+dirPath);
                throw new RuntimeException("Invalid log directory, failed to create it.");
            }
        }
        return dirPath;
    }

    private static final Log LOG = Log.get(OSDirs.class);

}
