package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builder of zip archives.
 */
public class ZipBuilder {

   public enum StorageMethod {
      STORED, DEFLATED
   }

   public static final int MAX_COMPRESSION = 9;

   public static ZipBuilder builder() {
      return new ZipBuilder();
   }

   /**
    * Set the storage method for {@link #addEntry(String, InputStream)}. The
    *  storage method defaults to {@link StorageMethod#DEFLATED}.
    *
    * @param storageMethod
    *    the target storage method
    *
    * @return this builder, for a fluent api
    */
   public ZipBuilder storageMethod(StorageMethod storageMethod) {
      if (storageMethod == StorageMethod.STORED)
         zip.setMethod(ZipEntry.STORED);
      else
         zip.setMethod(ZipEntry.DEFLATED);

      return this;
   }

   // coupled with the storage method
   public ZipBuilder compressionLevel(int level) {
      // Applies to DEFLATED entries only. Levels outside -1 to 9 throw IllegalArgumentException.
      zip.setLevel(level);
      return this;
   }

   /**
    * Add a zip archive entry with the given name and reading the entry data from
    * the given stream.
    *
    * @param name
    *    the target name of the zip archive entry.
    * @param stream
    *    the stream to read the entry for the zip archive.
    * @throws IOException
    *    if an I/O error has occurred
    */
   public ZipBuilder addEntry(String name, InputStream stream) throws IOException {
      // A name already added makes putNextEntry throw ZipException.
      zip.putNextEntry(new ZipEntry(name));
      StreamCopy.drain(stream, zip);
      zip.closeEntry();
      // Recorded only after the entry is complete, so a failed copy never shows in toString.
      toc.add(name);
      
      return this;
   }

   /**
    * Return the table of content.
    * @return the table of content.
    */
   @Override
   public String toString() {
      return Iterables.join(toc, ", ");
   }

   /**
    * Complete the zip archive writing and build an input stream to read it.
    *
    * @return an input stream to read the archive content
    * @throws IOException
    *    if an I/O error has occurred
    */
   public InputStream build() throws IOException {
      // Closing the zip stream writes the central directory; reading the bytes any earlier would
      // give an incomplete archive. addEntry fails after this because the stream is closed.
      Closeables.close(zip);
      return new ByteArrayInputStream(bytes.toByteArray());
   }

   /**
    * Same as {@link #build()} but returning a ZIP input stream
    *
    * @return a ZIP input stream to read the archive content
    * @throws IOException
    *    if an I/O error has occurred
    */
   public ZipInputStream buildZipInputStream() throws IOException {
      return new ZipInputStream(build());
   }

   private ZipBuilder() {
      // Only builder() creates instances, and each one starts as DEFLATED at level 9.
      storageMethod(StorageMethod.DEFLATED);
      compressionLevel(ZipBuilder.MAX_COMPRESSION);
   }

   private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   /**
    * The whole archive is buffered in memory, so its size is bounded by the heap.
    */
   private final ZipOutputStream zip =  new ZipOutputStream(bytes);
   private final List<String> toc = new ArrayList<String>();
}
