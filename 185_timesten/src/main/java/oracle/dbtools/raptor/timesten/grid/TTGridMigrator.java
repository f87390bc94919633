/*
 * Carries the ttgrids.xml file from an older product settings directory into the new one when the
 * IDE migrates settings. It offers a single category, 0, which is always selected. migrate copies
 * the file and reports any copy failure as a message.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.migration.Migrator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

/**
 * Migrate ttgrids.xml
 */
public class TTGridMigrator implements Migrator {
    public boolean canMigrate(int categoryId, File oldProductPath) {
        URL oldURL = URLFactory.newDirURL(oldProductPath);
        URL file = URLFactory.newURL(oldURL, "ttgrids.xml");
        return URLFileSystem.exists(file) && URLFileSystem.isRegularFile(file);
    }

    public String getDescription(int categoryId) {
        return null;
    }

    public int[] getMigrationCategories() {
        return new int[] { 0 };
    }

    public boolean isSelected(int categoryId) {
        return true;
    }

    public void setSelected(int categoryId, boolean selected) {
    }

    /**
     * Creates the target directory first so the copy has a place to land; returns an empty array
     * when the old file is absent or the copy succeeds.
     */
    public String[] migrate(File oldProductPath, File newProductPath) {
        List<String> errors = new ArrayList<String>();
        URL oldURL = URLFactory.newURL(URLFactory.newDirURL(oldProductPath), "ttgrids.xml");
        if (URLFileSystem.exists(oldURL)) {
            URL newURL = URLFactory.newDirURL(newProductPath);
            URLFileSystem.mkdirs(newURL);
            newURL = URLFactory.newURL(newURL, "ttgrids.xml");
            try {
                URLFileSystem.copy(oldURL, newURL);
            } catch (IOException e) {
                errors.add(e.getLocalizedMessage());
            }
        }
        return errors.toArray(new String[0]);
    }
}
