package oracle.dbtools.os;

import java.nio.file.Path;

/**
 * Contract for locating, checking and creating the OS log directory, for injection.
 */
public interface OSDirsI {
    boolean validDir(String path);
    String trailingSlashDir(String path);
    boolean isFolderWritable(Path path );
    void createDirectory(Path path);
    String getSafeLogPath();
}
