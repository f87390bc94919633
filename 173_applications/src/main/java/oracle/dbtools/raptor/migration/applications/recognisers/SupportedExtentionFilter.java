package oracle.dbtools.raptor.migration.applications.recognisers;

import java.io.File;
import java.io.FileFilter;

/**
 * The folders below the folder scanned and the files of a source type the rules know, or every
 * file where rule sets for any source are loaded (the files the scanner reads), but the scan's own backups.
 */
public class SupportedExtentionFilter implements FileFilter {
    public boolean accept(File file) {
        // not the scan's own copy of a file it replaced in (FilePattern's backup: a second scan in place listed its SQL again and backed it up too)
        return file.isDirectory() || !file.getName().endsWith(".backup") && (!FileTypeRecognizerRegistry.ANY.equals(FileTypeRecognizerRegistry.getType(file))
            || FileTypeRecognizerRegistry.hasRulesForAnySource()); // the scanner reads such a file with the "any" rule sets
    }
}
