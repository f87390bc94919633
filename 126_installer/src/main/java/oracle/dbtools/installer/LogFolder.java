package oracle.dbtools.installer;

import java.io.File;
import java.io.IOException;

import oracle.dbtools.common.util.NullOrEmpty;

/*
 * The log folder will be set in the following order:
 * - ords war file's parent log folder
 * - user.home folder
 * 
 * A log folder will be set if it exists and can write to the folder.
 */
public class LogFolder {

    /**
     * Tries <war dir>/logs first and then user.home; neither is created here.
     */
    static String getLogFolder(File war) throws Exception {
        String folder = war.getParent() + File.separator + "logs";
        if (canWriteFolder(folder)) {
            return folder;
        }
        folder =  System.getProperty("user.home");
        if (canWriteFolder(folder)) {
            return folder;
        }
        // The error names the last folder tried, which is user.home.
        throw new IOException(InstallerMessages.format("ERRORWRITELOGFILE", folder));
    }
    
    /**
     * Unlike the war-based overload, this creates the folder when it is missing; an existing
     * folder must be a writable directory.
     */
    static String getLogFolder(String folder) throws Exception{
        File LogDirFile = new File(folder);
        if (LogDirFile.exists()) {
            if (canWriteFolder(folder)) {
                return folder;
            }
            throw new IOException(InstallerMessages.format("ERRORWRITELOGFILE", folder));
        }
        if ( !LogDirFile.mkdirs() ) {
            throw new IOException(InstallerMessages.format("ERRORLOGDIR", LogDirFile.getPath() ));
        }
        return folder;
    }
    
    /**
     * Null or empty names and plain files give false.
     */
    static boolean canWriteFolder(final String folder) {
        if (!NullOrEmpty.nullOrEmpty(folder)) {
            File dir = new File(folder);
            if (dir.isDirectory() && dir.canWrite()) {
                return true;
            }
        }
        return false;
    }
    
}
