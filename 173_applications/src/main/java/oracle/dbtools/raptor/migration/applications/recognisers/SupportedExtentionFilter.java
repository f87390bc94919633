package oracle.dbtools.raptor.migration.applications.recognisers;

import java.io.File;
import java.io.FileFilter;

/**
 * The folders below the folder scanned and the files of a source type the rules know, or every
 * file where rule sets for any source are loaded (the files the scanner reads).
 */
public class SupportedExtentionFilter implements FileFilter {
    public boolean accept(File file) {
        return file.isDirectory() || !FileTypeRecognizerRegistry.ANY.equals(FileTypeRecognizerRegistry.getType(file))
            || FileTypeRecognizerRegistry.hasRulesForAnySource(); // the scanner reads such a file with the "any" rule sets
    }
}
