package oracle.dbtools.listener.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.dbtools.common.util.SortedProperties;

/**
 * The class is responsible for creating a zip file. It maintains a list of entries
 * added to the zip file. A new entry can be added at any time and the corresponding
 * text should be written to the file. You can add to the file as file or text.
 * NOTE: You should always finish the creation of the file with a call to the
 * closeFile method.
 */
public class ListenerZipFileWriter
{
  
  /** Default encoding */
  private static final String DEFAULT_CHARSET = "UTF-8";
  
  /** Max buffer size to write the bytes */
  private static final int MAX_BUFFER_SIZE = 4096;
  
  
  /** Zip file obj */
  private ZipOutputStream _zipOut;
  
  /** The encoding type */
  private String _encoding;
  
  /** List of zip entries */
  private ArrayList<String> _entries;
  
  
  /**
   * Will open the zip file ready to allow entries to be added.
   * @param file - File object.
   * @throws IOException 
   */
  public void openFile(File file) throws IOException 
  {
    openFile(file.getAbsolutePath(), null);
  }
  
  
  /**
   * Will open the zip file ready to allow entries to be added.
   * @param fileName - Zip file name.
   * @param encoding - The encoding type
   * @throws IOException 
   */
  public void openFile(String fileName, String encoding) throws IOException 
  {
    // Opening resets the entry list and encoding, so anything recorded from a previous file is
    // discarded.
    _zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
    init(encoding);
  }
  
  
  /**
   * Will add an entry to the file.
   * @param entryName - Entry name.
   * @throws IOException 
   */
  public void addEntry(String entryName) throws IOException 
  {
    // Silently does nothing before openFile or writeFile; later writes are then also ignored.
    if(_zipOut != null) 
    {
      ZipEntry entry = new ZipEntry(entryName);
      // Starting a new entry implicitly closes the previous one, so text written afterwards goes
      // to this entry.
      _zipOut.putNextEntry(entry);
      
      _entries.add(entryName);
    }
  }
  
  
  /**
   * Will add a new entry and write the specified file to it.
   * @param entryName - Entry name.
   * @param file - File to add to the zip file.
   * @throws IOException 
   */
  public void addFile(String entryName, File file) throws IOException
  {
    addEntry(entryName);
    
    FileInputStream in = null;
    try 
    {
      in = new FileInputStream(file);
      byte[] buffer = new byte[MAX_BUFFER_SIZE];
      int len;
      // read returns 0 only for a zero-length buffer, so "> 0" ends the loop at end of file the
      // same as -1 would.
      while ((len = in.read(buffer)) > 0) 
      {
        _zipOut.write(buffer, 0, len);
      }
      
    } 
    finally
    {
      if(in != null)
      {
        in.close();
      }
    }
  }
  
  
  /**
   * Will write to current entry.
   * @throws IOException 
   */
  public void writeText(String text) throws IOException 
  {
    if(_zipOut != null) 
    {
      // Text is encoded with the chosen charset, UTF-8 when openFile got null.
      _zipOut.write(text.getBytes(_encoding));
    }
  }
  
  
  /**
   * Will write the properties, sorted, to the current entry.
   * @throws IOException 
   */
  public void write(Properties prop, String properties) throws IOException 
  {
    if(_zipOut != null) 
    {
      SortedProperties sortedProperties = new SortedProperties();
      // Only string keys and values are copied; SortedProperties presumably writes them in key
      // order so output is stable between exports.
      for (String key : prop.stringPropertyNames()) {
          sortedProperties.put(key, prop.getProperty(key));
      }
      
      // The second argument is written as the header comment line of the properties output.
      sortedProperties.store(_zipOut, properties);
    }
  }
  
  
  /**
   * Will create the specified zip file and copy all entries of the given zip stream into it.
   * @param fileName - Zip file name.
   * @param zip - Source zip stream.
   * @throws IOException 
   */
  public void writeFile(String fileName, ZipInputStream zip) throws IOException 
  {
    // The encoding is always reset to UTF-8 here, and a stream opened earlier is replaced without
    // being closed.
    init(null);
    _zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
    
    ZipEntry zipEntry;
    // Entries are copied by name only; timestamps and other entry metadata are not carried over.
    // The source stream is not closed here.
    while ((zipEntry = zip.getNextEntry()) != null) 
    {
      addEntry(zipEntry.getName());
      
      byte[] buf = new byte[MAX_BUFFER_SIZE];
      int len;
      while ((len = zip.read(buf)) != -1) 
      {
        _zipOut.write(buf, 0, len);
      }
    }
  }
  
  
  /** 
   * Will close the zip file opened by the obj.
   * @throws IOException 
   */
  public void closeFile() throws IOException
  {
    if(_zipOut != null)
    {
      // close() also finishes the archive's central directory; without it the file is not a
      // readable zip. The stream field is not cleared, so a second call closes again.
      _zipOut.flush();
      _zipOut.close();
    }
  }
  
  
  /**
   * Will assign the value of the parameter to the encoding variable.   
   * @param encoding - value.
   */
  public void setEncoding(String encoding) 
  {
    _encoding = encoding;
  }
  
  
  /**
   * @return The encoding value.
   */
  public String getEncoding() 
  {
    return _encoding;
  }
  
  
  /**
   * Returns all entries of zip file.
   * @return ArrayList<String>
   */
  public ArrayList<String> getEntries()
  {
    return _entries;
  }
  
  
  /**
   * Will init variables
   * @param encoding
   */
  private void init(String encoding) 
  {
    _entries = new ArrayList<String>();
    // A null encoding falls back to UTF-8.
    _encoding = encoding == null ? DEFAULT_CHARSET : encoding;
  }
  
}
