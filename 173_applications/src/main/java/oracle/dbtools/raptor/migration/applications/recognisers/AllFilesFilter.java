package oracle.dbtools.raptor.migration.applications.recognisers;

import java.io.File;
import java.io.FileFilter;

/**
 * Every file and folder below the folder scanned (to count the application's files).
 */
public class AllFilesFilter implements FileFilter {
    public boolean accept(File file) {
        return true;
    }
}
