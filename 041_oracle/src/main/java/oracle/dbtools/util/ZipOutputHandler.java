package oracle.dbtools.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes one ZIP archive through _out and records every entry name added, so a controlling file
 * can list them and new names can avoid clashes. openZip must be called first.
 */
public class ZipOutputHandler {
  ZipOutputStream _out;
  ZipEntry _entry;
  FileOutputStream _fout;
  ZipOutputStream _zout;
  OutputStreamWriter _stringWriter;
  String _encoding;
  String _fileName;
  boolean _entryOpened = false;
  private ArrayList<String> _createdEntries;

  public void openZip(String s) throws FileNotFoundException {
    _out = new ZipOutputStream(new FileOutputStream(s));
    _createdEntries = new ArrayList<String>();
  }

  public void closeZip() throws IOException {
    this._out.close();
  }

  public void setEncoding(String encoding) {
    this._encoding = encoding;
  }

  /**
   * Remember the entry name; the entry itself is created on the first write.
   */
  public void openEntry(String tablename) throws IOException {
    _fileName = tablename;
    _entryOpened = false;
  }
  /**
   * Records the name before putNextEntry, so a failed put still leaves the name in
   * _createdEntries. A duplicate name makes putNextEntry throw.
   */
  public void openEntry() throws IOException {
    ZipEntry ze = new ZipEntry(_fileName);
    _createdEntries.add(_fileName.toString());
    _out.putNextEntry(ze);
    _entryOpened = true;
  }

  public void writeEntryText(String text) throws IOException {
    if (!_entryOpened) {
      openEntry();
    }
    InputStream instream =
      new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8")));
    // copy the string to the zip output stream
    byte[] buf = new byte[4096];
    int len;
    while ((len = instream.read(buf)) != -1) {
      _out.write(buf, 0, len);
    }
  }

  public void writeEntryBinaryStream(InputStream instream) throws IOException {
    if (!_entryOpened) {
      openEntry();
    }
    // copy the binarystream to the zip output stream
    byte[] buf = new byte[4096];
    int len;
    while ((len = instream.read(buf)) != -1) {
      _out.write(buf, 0, len);
    }
  }

  public void writeEntryCharStream(Reader reader) throws IOException {
    if (!_entryOpened) {
      openEntry();
    }
    // copy the character stream to the zip output stream as UTF-8
    char[] buf = new char[4096];
    int len;
    byte[] temp = null;
    byte[] bytes = new byte[buf.length];
    int off = 0;
    while ((len = reader.read(buf, off, buf.length - off)) != -1) {
      // Each chunk is encoded on its own; a trailing high surrogate is held back and joined with
      // the next read so a surrogate pair is never split.
      len += off;
      off = (len > 0 && Character.isHighSurrogate(buf[len - 1])) ? 1 : 0;
      temp = new String(buf, 0, len - off).getBytes(Charset.forName("UTF-8"));
      _out.write(temp, 0, temp.length);
      if (off == 1) {
        buf[0] = buf[len - 1];
      }
    }
    if (off == 1) {
      temp = new String(buf, 0, 1).getBytes(Charset.forName("UTF-8"));
      _out.write(temp, 0, temp.length);
    }
  }

  public void writeFileEntry(String tempfile) throws IOException {
    writeFileEntry(tempfile, true);
  }

  public void writeFileEntry(String tempfile,
                             boolean skipIfEmpty) throws IOException {
    writeFileEntry(new File(tempfile).toURI().toURL(), skipIfEmpty);
  }

  public void writeFileEntry(URL tempfile) throws IOException {
    writeFileEntry(tempfile, true);
  }

  /**
   * A file of length zero is skipped when skipIfEmpty is true, and the entry takes only the
   * file's name, so two files with the same name in different folders clash.
   */
  public void writeFileEntry(URL urlfile,
                             boolean skipIfEmpty) throws IOException {
    File tempfile = null;
    try {
      tempfile = new File(urlfile.toURI());
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
    // skip empty files
    if (skipIfEmpty && tempfile.length() == 0) {
      return;
    }
    // ignore subdirectories when creating a ZIP archive
    if (tempfile.isDirectory()) {
      return;
    }

    // The input stream is closed once copying ends, whether or not it succeeded.
    FileInputStream fis = new FileInputStream(tempfile);
    try {
    ZipEntry ze =
      new ZipEntry(tempfile.getName()); // file is the File to be added

    _out.putNextEntry(ze);
    _createdEntries.add(tempfile.getName());
    // copy the binarystream to the zip output stream
    byte[] buf = new byte[4096];
    int len;
    while ((len = fis.read(buf)) != -1) {
      _out.write(buf, 0, len);
    }

    } finally {
      // Close the input stream
      fis.close();
    }

  }

  /**
   * Stores the file under containedFile rather than its own name, so a path inside the archive can
   * be chosen.
   */
  public void writeFileEntry(String tempfile, String containedFile,
                             boolean skipIfEmpty) throws IOException {

    FileInputStream fis = null;
    File f = new File(tempfile);
    if (skipIfEmpty && f.length() == 0) {
      return;
    }
    if (f.isDirectory()) {
      return;
    }
    fis = new FileInputStream(f);
    try {
    ZipEntry ze = new ZipEntry(containedFile);

    _out.putNextEntry(ze);
    _createdEntries.add(containedFile);

    // copy the binarystream to the zip output stream
    byte[] buf = new byte[4096];
    int len;
    while ((len = fis.read(buf)) != -1) {
      _out.write(buf, 0, len);
    }

    } finally {
      // Close the input stream
      fis.close();
    }

  }

  public void flush() throws IOException {

  }

  public void closeEntry() throws IOException {
    _out.closeEntry();
  }

  /**
   * Write list of the files to the file name passed the entryName
   * 
   * @param entryName
   * @param text
   * @param sqlStyle if true, list entries as "@" lines (non-sql entries
   * commented out); otherwise as "SQL" and "LDR" lines
   * @throws IOException
   */
  public void addSQLControllingFile(String entryName, String text, 
                                    boolean sqlStyle) 
    throws IOException {
    openEntry(entryName);
    // write control lines
    if (text != null) {
      writeEntryText(text);
    }
    // With null text no write has opened the entry yet, so it is opened here before the list is
    // written.
    if (!_entryOpened) {
      openEntry();
    }
    // loop over entries added so far, leaving out this controlling file
    _createdEntries.remove(_createdEntries.size() - 1);
    if (sqlStyle) {
      for (String entry : _createdEntries) {
        // In SQL style, entries not ending in ".sql" are written commented out with "--@"; in the
        // other style they are left out unless they end in ".ctl".
        if (entry.endsWith(".sql")) {
          writeEntryText("@" + entry + "\n");
        } else {
          writeEntryText("--@" + entry + "\n");
        }
      }
    } else {
      for (String entry : _createdEntries) {
        if (entry.endsWith(".sql")) {
          writeEntryText("SQL " + entry + "\n");
        } else if (entry.endsWith(".ctl")) {
          writeEntryText("LDR " + entry + "\n");
        }
      }
    }
    closeEntry();
  }

  /**
   * generate an entry name not yet used, inserting an _N counter before
   * the suffix if needed
   * 
   */
  public String getUniqueEntryName(String base, String suffix) {
    // For base "t" and suffix ".sql" with "t.sql" and "t_1.sql" taken, this returns "t_2.sql". The
    // name is not recorded until an entry is opened with it.
    String fname = base + suffix;
    int count = 0;
    while (true) {

      if (_createdEntries.contains(fname)) {
        fname = base + "_" + ++count + suffix;
      } else {
        return fname;
      }
    }
  }

}
