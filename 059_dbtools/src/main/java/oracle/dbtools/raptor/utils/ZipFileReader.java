package oracle.dbtools.raptor.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.util.Resource;

/*
 * Expects a zip file as input and will extract that zip to a temp directory.
 * That directory is then returned.
 */
public class ZipFileReader
{
  public static File expandZip (String fileName) throws IOException {
    final File inputFile = new File(fileName);
    return expandZip(inputFile);
  }
  
  /**
   * deleteOnExit removes the folder only if it is empty at exit, so the extracted files remain.
   */
  public static File expandZip (File inputFile) throws IOException {
    final byte[] buffer = new byte[4096];
    int read = 0;
    File outputDir = null;
    
    // Create a temp folder to unzip to, and delete it on exit
    outputDir = Files.createTempDirectory(Resource.RAPTOR_USER_TEMP.toPath(), "cloudConfig").toFile();
    outputDir.deleteOnExit();
    try (final ZipInputStream zipstream = new ZipInputStream(new FileInputStream(inputFile)))
    {
      // now iterate through each item in the stream. The get next
      // entry call will return a ZipEntry for each file in the
      // stream
      for (ZipEntry entry = zipstream.getNextEntry(); entry != null; entry = zipstream.getNextEntry())
      {
        final File outFile = new File(outputDir, entry.getName());
        // Reject entries that would resolve outside the output directory
        if (!outFile.getCanonicalFile().toPath().startsWith(outputDir.getCanonicalFile().toPath()))
        {
          throw new IOException("Zip entry outside of target directory: " + entry.getName());
        }

        if (entry.isDirectory())
        {
          // Parent folders are not created. A file entry listed before its folder entry fails to
          // open.
          outFile.mkdir();
        }
        else
        {
          // Process and extract the file
          try (final FileOutputStream fos = new FileOutputStream(outFile);
               final OutputStream out = new BufferedOutputStream(fos);)
          {
            // Reading stops at the end of the current entry, because read returns -1 there rather
            // than at the end of the stream.
            while ((read = zipstream.read(buffer, 0, buffer.length)) > 0)
            {
              out.write(buffer, 0, read);
            }
          }
        }

        zipstream.closeEntry();
      }
      return outputDir;
    }  
  }
}
