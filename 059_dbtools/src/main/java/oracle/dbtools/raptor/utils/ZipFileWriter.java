package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip file of files, each under its entry name (files.get(i) as entries.get(i)).
 */
public class ZipFileWriter {
    /**
     * Writes the zip; an existing file of that name is replaced only when overwrite is true
     * (otherwise it is an error).
     */
    public void createZipFile(String zipName, List<String> files, List<String> entries, boolean overwrite) throws IOException {
        File zip = new File(zipName);
        if (zip.exists() && !overwrite) {
            throw new IOException(zipName + " exists"); //$NON-NLS-1$
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; files != null && i < files.size(); i++) {
                out.putNextEntry(new ZipEntry(entries.get(i).replace(File.separatorChar, '/')));
                try (InputStream in = new FileInputStream(files.get(i))) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
    }
}
