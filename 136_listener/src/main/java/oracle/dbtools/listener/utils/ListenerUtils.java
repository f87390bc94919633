package oracle.dbtools.listener.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.ide.ExtensionRegistry;

public class ListenerUtils {

  private static final String CONFIG_DIR = "config";
  private static final String ORDS = "ords";

  /**
   * The copy buffer for unzipping is 4096 bytes per read.
   */
  private static final int MAX_BUFFER_SIZE = 4096;

  public ListenerUtils() {
    super();
  }

  /**
   * Unzip zipFile to the dir destinationDir
   * 
   * @param zipFile - file to unzip.
   * @param destinationDir - unzip directory path.
   * @return true if unzipped successfully.
   * @throws IOException
   */
  public static boolean unzip(File zipFile, File destinationDir) throws IOException {

    String destinationName = null;
    String fileName = null;
    if (!destinationDir.exists()) { // if doesn't exist, create the path.
      if (!destinationDir.mkdirs()) {
        throw new IOException("Cannot make directory folder: " + destinationDir.getPath());
      }
    }
    // Backslashes are turned into forward slashes so entry paths are built the same way on every
    // platform.
    destinationName = destinationDir.getPath().replace('\\', '/');
    String canonicalDestination = destinationDir.getCanonicalPath();

    ZipEntry ze = null;
    ZipInputStream zin = null;
    BufferedOutputStream bos = null;
    try {
      zin = new ZipInputStream(new FileInputStream(zipFile));
      while ((ze = zin.getNextEntry()) != null) {
        fileName = ze.getName().replace('\\', '/');

        String filePath = destinationName + "/" + fileName;
        File fileDir = new File(filePath);
        // reject entries that would resolve outside the destination directory
        String canonicalPath = fileDir.getCanonicalPath();
        if (!canonicalPath.equals(canonicalDestination)
            && !canonicalPath.startsWith(canonicalDestination + File.separator)) {
          throw new IOException("Zip entry is outside of the target directory: " + fileName);
        }
        // Some archives mark directories only by a trailing slash in the name, so both checks are
        // needed.
        if (ze.isDirectory() || fileName.endsWith("/")) { // it is a directory
          fileDir.mkdirs();
        } else {
          fileDir.getParentFile().mkdirs(); // create the path, if dne
          try {
            bos = new BufferedOutputStream(new FileOutputStream(fileDir));
            byte[] buf = new byte[MAX_BUFFER_SIZE];
            int n;
            // read returns data only up to the end of the current entry, so each file gets exactly
            // its own bytes.
            while ((n = zin.read(buf)) != -1) {
              bos.write(buf, 0, n);
            }
          } finally {
            if (bos != null) {
              bos.close();
            }
          }
        }
        zin.closeEntry();
      }
      // Only returns true; every failure is thrown as an IOException instead.
      return true;
    } finally {
      // clean up.
      if (zin != null) {
        zin.close();
      }
    }
  }

  /**
   * Create a config/ords_yyyymmdd_hhmmss_mmm and return the File for that name.
   * 
   * Create a config/ords_yyyymmdd_hhmmss_mmm and return the File for that name.
   * 
   * @return the File that was created.
   * 
   * @throws IOException - if the path could not be created.
   */
  public static File createConfigTempDir() throws IOException {
    URL url =
        ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.listener");

    // get the current date and time
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
    Calendar calobj = Calendar.getInstance();
    String datetime = df.format(calobj.getTime());
    String parent = url.getPath().replace('\\', '/');
    String name = CONFIG_DIR + File.separator + ORDS + "_" + datetime;
    File file = new File(parent, name);

    // mkdirs returns false if the directory already exists, so a name clash is also reported as a
    // failure.
    if (file.mkdirs()) {
      return file;
    } else {
      // return the path name as the error.
      throw new IOException("Cannot create config directories: " + name);
    }
  }

  /**
   * Copy the source path to the destination path
   * 
   * Copy the source path to the destination path
   * 
   * @param source - path to copy
   * @param destination - destination path to copy to.
   * @throws IOException
   */
  public static void copy(File source, File destination) throws IOException {
    if (source.exists()) {
      if (source.isDirectory()) { // recursively call for dirs.
        destination.mkdirs();
        File[] files = source.listFiles();
        // listFiles returns null if the directory cannot be read, which makes this loop throw a
        // NullPointerException.
        for (File file : files) {
          copy(file, new File(destination, file.getName()));
        }
      } else { // if a file, copy to destination
        destination.getParentFile().mkdirs();

        FileInputStream in = new FileInputStream(source);
        try {
          FileOutputStream out = new FileOutputStream(destination);
          try {
            byte[] buffer = new byte[1024];
            int len;
            // Stops on a read of 0 or -1; for a FileInputStream with a non-empty buffer, 0 does
            // not happen before end of file.
            while ((len = in.read(buffer)) > 0) {
              out.write(buffer, 0, len);
            }
          } finally {
            out.close();
          }
        } finally {
          in.close();
        }
      }
    }
  }

  /**
   * Delete a file or a directory.
   * 
   * Delete a file or a directory
   * 
   * @param source - the path to delete
   * @throws IOException
   */
  public static void delete(File source) throws IOException {

    if (source.exists()) {
      if (source.isDirectory()) {
        File[] files = source.listFiles();
        // Contents are deleted first because File.delete fails on a directory that is not empty.
        for (File file : files) {
          delete(file);
        }
      }
      // The boolean result is ignored, so a failed delete is silent even though the method
      // declares IOException.
      source.delete();
    }
  }
}
