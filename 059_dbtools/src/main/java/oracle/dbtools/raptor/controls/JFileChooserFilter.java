package oracle.dbtools.raptor.controls;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser's filter of one extension: folders and the files whose names end with it.
 */
public class JFileChooserFilter extends FileFilter {
    private final String _description;
    private final String _extension;

    /** @param extension the ending, with its dot ({@code ".xml"}) */
    public JFileChooserFilter(String description, String extension) {
        _description = description;
        _extension = extension.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase(Locale.ROOT).endsWith(_extension);
    }

    @Override
    public String getDescription() {
        return _description;
    }
}
