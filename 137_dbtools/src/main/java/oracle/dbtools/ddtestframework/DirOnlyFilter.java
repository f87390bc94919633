package oracle.dbtools.ddtestframework;

import java.io.File;
import java.io.FileFilter;

/**
 * The folders of a folder (its files left out).
 */
public class DirOnlyFilter implements FileFilter {
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
