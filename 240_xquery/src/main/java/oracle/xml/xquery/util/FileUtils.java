package oracle.xml.xquery.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream;

public class FileUtils {

  /**
   * Same as slurpFile, but assumes the filename you supply is accessible as
   * a resource (as through a classloaders getResourceAsStream) call.
   * 
   * @param resourcePath The resource path.
   * @return The contents of the file as a String.
   * @throws IOException If an I/O error occurs
   */
  public static String slurpResourceFile(String resourcePath)
      throws IOException {
    // The path is looked up through the class loader, so it is classpath-relative and takes no
    // leading slash. A null encoding below decodes with the platform default charset.
    InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(
        resourcePath);
    if (null == in)
      throw new IOException("Resource file " + resourcePath + " does not exist");
    return slurpInputStream(in,null);
  }

  /**
   * Returns the specified string with all occurrences of XML-sensitive 
   * characters (<, &) escaped.
   * @param str A String
   * @return The escaped String.
   */
  public static String escapeString(String str){
    String toReturn;
    
    // Empty input is returned as is. The tokenizer returns each delimiter as its own token, so
    // "a<b&c" becomes "a&lt;b&amp;c". Only < and & are escaped; > and quotes pass through.
    if(str.length() == 0)
      return str;
    toReturn = null;
    StringBuilder strB = new StringBuilder();
    StringTokenizer tok = new StringTokenizer(str,"<&",true);
    while(tok.hasMoreTokens()){
      String tokStr = tok.nextToken();
      if(tokStr.equals("<")){
        strB.append("&lt;");
        continue;
      } else
        if(tokStr.equals("&")){
          strB.append("&amp;");
          continue;
        } else{
          strB.append(tokStr);
        }
    }
    toReturn = strB.toString();
    return toReturn;
  }

  /**
   * Reads a file from disk, assumes the encoding to be UTF-8
   * 
   * @param file The file.
   * @return The contents of the file as a string.
   * @throws IOException If an I/O error occurs.
   */
  public static String slurpFile(File file) throws IOException {
    String result = null;
    try {
      result = slurpFile(file, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return result;
  }

  /**
   * Reads a file from disk, using the encoding you specify.
   * 
   * @param file The file.
   * @param encoding The encoding to use
   * @return The contents of the file as a string.
   * @throws IOException If an I/O error occurs.
   */
  public static String slurpFile(File file, String encoding)
      throws IOException,UnsupportedEncodingException {
    // A missing file yields "" rather than an exception, so callers cannot tell a missing file
    // from an empty one. The same holds in slurpXqFile and slurpAndEscapeFile.
    if(!file.exists())
      return("");

    FileInputStream fick = new FileInputStream(file);
    byte buffer[] = new byte[(int) file.length()];
    try {
      fick.read(buffer);
    } finally {
      fick.close();
    }
    // A null encoding decodes with the platform default charset.
    if(encoding == null)
      return new String(buffer);
    return new String(buffer, encoding);
  }

  /**
   * Reads a file from disk.
   */
  public static String slurpFile(String inputFile) throws IOException {
    return slurpFile(new File(inputFile));
  }

  public static String slurpFile(String inputFile, String encoding)
      throws IOException, UnsupportedEncodingException {
    return slurpFile(new File(inputFile), encoding);
  }

  /**
   * Reads an XQuery file from disk, using the encoding you specify.
   * 
   * @param file The file.
   * @param encoding The encoding to use
   * @return The contents of the file as a string.
   * @throws IOException If an I/O error occurs.
   */
  public static String slurpXqFile(File file, String encoding)
      throws IOException {
    if(!file.exists())
      return("");
    InputStream in = new BufferedInputStream(new FileInputStream(file));
    // The text is decoded with the encoding the sniffing stream reports, which need not be the one
    // passed in.
    SniffedXQueryInputStream sin;
    try {
      sin = new SniffedXQueryInputStream(in,encoding);
    } catch (IOException e) {
      in.close();
      throw e;
    }
    return slurpInputStream(sin,sin.getEncoding());
  }

  public static String slurpXqFile(String inputFile, String encoding)
      throws IOException {
    return slurpXqFile(new File(inputFile), encoding);
  }

  public static String slurpXqFile(String inputFile) throws IOException {
    return slurpXqFile(new File(inputFile));
  }
  
  public static String slurpXqFile(File f) throws IOException {
    // With no encoding given, UTF-8 is passed to the sniffer.
    return slurpXqFile(f, "UTF-8");
  }

  public static String slurpAndEscapeFile(String inputFile) throws IOException {
    File file = new File(inputFile);
    if(!file.exists())
      return("");
    InputStream in = new FileInputStream(file);
    try {
      BufferedReader breader =
          new BufferedReader(new InputStreamReader(in, "UTF-8"));
      String line = null;
      String remaining = null;
      StringBuilder sb = new StringBuilder();
      while((line = breader.readLine()) != null) {
        // split long lines into chunks of at most 80 characters
        do {
          remaining = null;
          // Lines are split by character count before escaping. A 200-character line becomes chunks
          // of 80, 80 and 40, each escaped separately and ended with "\n". This means an entity is
          // never cut, but an escaped chunk can be longer than 80.
          if(line.length() > 80) {
            remaining = line.substring(80);
            line = line.substring(0, 80);
          }
          line = escapeString(line);
          sb.append(line);
          sb.append("\n");
          line = remaining;
        } while (line != null);
      }
      return sb.toString();
    } finally {
      in.close();
    }
  }
  
  public static String slurpInputStream(InputStream in, String enc) throws IOException{
    try{
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int len = 0;
      // All bytes are collected first and decoded once, so a multi-byte character split across two
      // 4096-byte reads still decodes correctly.
      while((len=in.read(buf)) != -1){
        bout.write(buf,0,len);
      }
      if(enc == null)
        return bout.toString();
      else
        return bout.toString(enc);
    } finally{
      // The stream is always closed, also on error; callers must not reuse it.
      IOTools.closeQuietly(in);
    }
  }

  public static String slurpReader(Reader in) throws IOException{
    try{
      StringWriter sout = new StringWriter();
      char[] buf = new char[4096];
      int len = 0;
      while((len=in.read(buf)) != -1){
        sout.write(buf,0,len);
      }
      return sout.toString();
    }
    finally{
      // The reader is always closed, also on error.
      IOTools.closeQuietly(in);
    }
  }
}
