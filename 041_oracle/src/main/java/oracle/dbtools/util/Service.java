package oracle.dbtools.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Utility methods
 * 
 */
public class Service
{

  /**
   * Sample run of handleMixedCase on a plain name, a quoted name and a qualified quoted name.
   */
  public static void main(String[] args) throws Exception
  {
    System.out.println(handleMixedCase("emp"));
    System.out.println(handleMixedCase("\"DOT.DOt\""));
    System.out.println(handleMixedCase("\"HR\".\"DOT.DOT\""));
  }

  /**
   * The offset at which each line of the text starts (lines counted from zero) and, last, the
   * text's length.
   */
  public static int[] lineMap(String text) {
    int lines = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        lines++;
      }
    }
    int[] ret = new int[lines + 1];
    int line = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        ret[line++] = i + 1;
      }
    }
    ret[lines] = text.length();
    return ret;
  }

  /** The line (from zero) holding the offset. */
  public static int charPos2LineNo0(int[] lineMap, int pos) {
    int line = 0;
    while (line + 1 < lineMap.length - 1 && lineMap[line + 1] <= pos) {
      line++;
    }
    return line;
  }

  /** The line (from one) holding the offset. */
  public static int charPos2LineNo1(int[] lineMap, int pos) {
    return charPos2LineNo0(lineMap, pos) + 1;
  }

  /** The offset at which the line (from one) starts. */
  public static int lineNo2CharPos1(int[] lineMap, int lineNo) {
    return lineNo2CharPos0(lineMap, lineNo - 1);
  }

  /** The offset at which the line (from zero) starts; past the last line, the text's length. */
  public static int lineNo2CharPos0(int[] lineMap, int lineNo) {
    if (lineNo < 0) {
      return 0;
    }
    return lineMap[Math.min(lineNo, lineMap.length - 1)];
  }

  /**
   * Read a file to a string.<br>
   * Call {@link Service#readFile(java.io.InputStream)} to read the given path
   * 
   * @param caller
   * @param path to read
   * @return
   * @throws IOException
   */
  public static String readFile(Class<?> caller, String path) throws IOException
  {
    FileNotFoundException fnf;
    // The path is resolved through the caller's class loader, so a relative path is relative to
    // the caller's package.
    URL fileURL = caller.getResource(path);
    if (fileURL == null)
    {
      fnf = new FileNotFoundException(path);
      throw fnf;
    }

    return readFile(fileURL.openStream());
  }

  /**
   * Read a file to a string
   * 
   * @param path
   * @return
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static String readFile(String path) throws FileNotFoundException, IOException
  {
    return readFile(new FileInputStream(path));
  }

  /**
   * Read a inputStream to a string
   * 
   * @param in
   * @return
   * @throws IOException
   */
  public static String readFile(InputStream in) throws IOException
  {
    BufferedInputStream bis = null;
    byte[] buffer = new byte[4096];
    int inread = 0;
    java.io.ByteArrayOutputStream script = new java.io.ByteArrayOutputStream();
    try
    {
      bis = new BufferedInputStream(in);
      // Reads in chunks of up to 4096 bytes until read returns -1.
      inread = bis.read(buffer, 0, buffer.length);
      while (inread != -1)
      {
        // The bytes actually read are kept; the whole is decoded once with the platform default
        // charset.
        script.write(buffer, 0, inread);
        inread = bis.read(buffer, 0, buffer.length);
      }
    }
    finally
    {
      if (bis != null)
      {
        bis.close();
      }
    }
    return script.toString();
  }

  /**
   * Clean the fileName form restricted filename characters. <br>
   * And replaces them with "@"
   * 
   * @param fileName
   * @return
   * @see Service#cleanFileName(String, String)
   */
  public static String cleanFileName(String fileName)
  {
    return Service.cleanFileName(fileName, "@");
  }

  /**
   * Clean the fileName form restricted filename characters. <br>
   * And replaces them with the given replacement.
   * 
   * @param fileName
   * @param replacement
   * @return fileName
   */
  public static String cleanFileName(String fileName, String replacement)
  {
    // Within the character class, the set is < > : / \ | ? *.
    return fileName.replaceAll("[<>:/\\\\|?*]", replacement);
  }

  /**
   * Clean the filename from the restricted filename characters.<br>
   * that result in syntax errors when scripted.<br>
   * Character(s) replaced by an Underscore "_" sign
   * 
   * @param fileName
   * @return
   */
  public static String cleanScriptFileName(String fileName)
  {
    return Service.cleanScriptFileName(fileName, "_", "_");
  }

  /**
   * Clean the filename from the restricted filename characters.<br>
   * That result in syntax errors when scripted.
   * 
   * @param fileName
   * @param replacementChars to replace the restricted characters
   * @param replacementSpaces to replace the spaces " "
   * @return
   */
  public static String cleanScriptFileName(String fileName, String replacementChars,
    String replacementSpaces)
  {
    // Spaces are replaced in a second pass so they can take a replacement different from the other
    // characters.
    return fileName.replaceAll("[<>:/\\\\|?*()%&'$@^~/#]", replacementChars).replaceAll(" ",
      replacementSpaces);
  }

  /**
   * Clean the fileName by converting the non Ascii characters by their hash
   * 
   * @param dirName
   * @return
   */
  public static String convertNonAsciiFileName(String dirName)
  {
    Integer i;
    if (!Service.isAscii(dirName))
    {
      // The hash may be negative, giving a name such as "-12345"; different names can also share
      // one hash.
      i = dirName.hashCode();
      return i.toString();
    }
    return dirName;
  }


  /**
   * Returns false if any character is above 'z'.
   * 
   * @param dirname
   * @return
   */
  public static boolean isAscii(String dirname)
  {
    int size = dirname.length();
    for (int i = 0; i < size; i++)
    {
      // Only characters above 'z' count, so '{', '|', '}' and '~' also make the result false,
      // while all control characters pass.
      if (dirname.charAt(i) > 'z')
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Utility method used to copy a file.<br>
   * from the URL given to the local directory.
   * 
   * @param url
   * @param directory
   */
  public static void copy(URL url, String directory)
  {
    InputStream in = null;
    OutputStream out = null;
    JarFile jar = null;
    try
    {
      String fileName;
      // A URL such as "jar:file:/lib/x.jar!/res/a.txt" gives the jar path "/lib/x.jar" and the
      // entry "res/a.txt"; separator + 2 skips the "!/".
      if (url.toString().startsWith("jar:file:"))
      {
        // (<JAR> separate and save 'inside' here)
        int separator = url.toString().indexOf('!');
        String jarName = url.toString().substring("jar:file:".length(), separator);
        jar = new JarFile(jarName);
        JarEntry entry = jar.getJarEntry(url.toString().substring(separator + 2));
        in = jar.getInputStream(entry);

        String urlStringPath = entry.getName();
        fileName = (new File(urlStringPath)).getName();
      }
      else
      {
        String file = url.getPath();
        fileName = (new File(file)).getName();
        in = new FileInputStream(file);
      }

      // The file keeps its last name component only; any folders in the source path are not
      // recreated.
      out = new FileOutputStream(new File(directory + File.separator + fileName)); //$NON-NLS-1$

      byte[] buf = new byte[1024];

      int len;
      // Copies in 1024-byte blocks until read returns no bytes.
      while ((len = in.read(buf)) > 0)
      {
        out.write(buf, 0, len);
      }
    }
    catch (Exception e)
    {
      java.util.logging.Logger.getLogger(Service.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
        e);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Exception e)
        {
        }
      }
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (Exception e)
        {
        }
      }
      if (jar != null)
      {
        try
        {
          jar.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Copy the file containing strings encoded in the given encoding to the path
   * given with the given target encoding
   * 
   * @param pathFrom
   * @param encodingFrom
   * @param pathTo
   * @param encodingInTo
   */
  public static void copy(String pathFrom, String encodingFrom, String pathTo, String encodingInTo)
  {
    InputStreamReader in = null;
    OutputStreamWriter out = null;
    try
    {
      FileInputStream fisInputReport = new FileInputStream(pathFrom);
      BufferedInputStream bisInputReport = new BufferedInputStream(fisInputReport);

      if (encodingFrom == null)
      {
        in = new InputStreamReader(bisInputReport);
      }
      else
      {
        try
        {
          in = new InputStreamReader(bisInputReport, encodingFrom);
        }
        catch (IOException e)
        {
          bisInputReport.close();
          throw e;
        }
      }
      // Create the file an all necessary directories
      File fileTo = new File(pathTo);
      File parent = fileTo.getParentFile();
      // getParentFile returns null for a path with no folder component, which needs no folders
      // made.
      if (parent != null && !parent.isDirectory())
      {
        parent.mkdirs();
      }
      if (!fileTo.isFile())
      {
        fileTo.createNewFile();
      }
      // Creates the output stream
      FileOutputStream fisOutputReport = new FileOutputStream(pathTo);
      BufferedOutputStream bisOutputReport = new BufferedOutputStream(fisOutputReport);
      if (encodingInTo == null)
      {
        out = new OutputStreamWriter(bisOutputReport);
      }
      else
      {
        out = new OutputStreamWriter(bisOutputReport, encodingInTo);
      }

      int bytesRead = 0;
      char[] buffer = new char[1024];
      bytesRead = in.read(buffer, 0, buffer.length);
      // The loop stops on -1 at end of stream; characters are recoded from encodingFrom to
      // encodingInTo, with the platform default where either is null.
      while (bytesRead > 0)
      {
        out.write(buffer, 0, bytesRead);
        bytesRead = in.read(buffer, 0, buffer.length);
      }
    }
    catch (Exception e)
    {
      java.util.logging.Logger.getLogger(Service.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
        e);
    }
    finally
    {
      try
      {
        // in and out stay null if opening failed; the close call then throws, and that failure is
        // logged as a warning.
        in.close();
      }
      catch (Exception e)
      {
        java.util.logging.Logger.getLogger(Service.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
          e);
      }
      try
      {
        out.close();
      }
      catch (Exception e)
      {
        java.util.logging.Logger.getLogger(Service.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
          e);
      }
    }
  }

  /**
   * convenience method: returns null if the string is "";
   * 
   * @param string
   * @return
   */
  public static String toNull(String string)
  {
    // Only the empty string maps to null; null and blank strings pass through unchanged.
    return "".equals(string) ? null : string;
  }

  /**
   * Returns a string composed of "count" spaces (" ") + the given text
   * 
   * @param count
   * @param text
   * @return
   */
  public static String identln(int count, String text)
  {
    return Service.identln(count, text, " ");
  }

  /**
   * Returns a string composed of "count" factors + the given text
   * 
   * @param count
   * @param text
   * @param factor
   * @return
   */
  public static String identln(int count, String text, String factor)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < count; i++)
    {
      sb.append(factor);
    }
    sb.append(text);
    return sb.toString();
  }

  /**
   * returns a string composed of the given text completed with spaces (" ") up
   * to the given size.<br>
   * And completes with the given <code>text</code> content
   * 
   * @param text
   * @param size
   * @return
   */
  public static String padln(String text, int size)
  {
    StringBuffer sb = new StringBuffer(text);
    // Text already at or beyond size is returned as it is, never cut.
    for (int i = text.length(); i < size; i++)
    {
      sb.append(" ");
    }
    return sb.toString();
  }

  public static int pair(int a, int b)
  {
    // Packs two 16-bit values in one int, b high and a low: pair(3, 2) is 0x00020003. a must fit
    // in 16 bits, or it spills into b's half.
    return b << 16 | a;
  }

  public static int Y(int ba)
  {
    // Arithmetic shift, so a high half at or above 0x8000 reads back negative.
    return ba >> 16;
  }

  public static int X(int ba)
  {
    return ba & 0xffff;
  }

  /**
   * The URL of a resource in the source tree (a part's src/main/resources under the working
   * folder) when it is not on the class path; null when there is none.
   */
  public static java.net.URL fileNameGitResource(Class<?> c, String path) {
    java.io.File[] parts = new java.io.File(System.getProperty("user.dir")).listFiles(); //$NON-NLS-1$
    for (java.io.File part : parts == null ? new java.io.File[0] : parts) {
      java.io.File f = new java.io.File(part, "src/main/resources" + path); //$NON-NLS-1$
      if (f.isFile()) {
        try {
          return f.toURI().toURL();
        } catch (java.net.MalformedURLException e) {
          return null;
        }
      }
    }
    return null;
  }

  public static long lPair(int a, int b)
  {
    // a is widened with sign extension, so a negative a fills the upper 32 bits; only non-negative
    // a round-trips through lY.
    return (long) b << 32 | (long) a;
  }

  public static int lY(long ba)
  {
    return (int) (ba >> 32);
  }

  public static int lX(long ba)
  {
    return (int) ba;
  }

  public static int decrPair(int i)
  {
    // Subtracts one from both halves at once: 0x00020003 becomes 0x00010002, provided the low half
    // is above zero.
    return i - (1 << 16) - 1;
  }

  public static long addlX(long i, int j)
  {
    return j + i;
  }

  public static long addlY(long i, int j)
  {
    // Adds j to the high half only: addlY(lPair(5, 1), 2) gives high 3 and low 5.
    return ((long) j << 32) + i;
  }

  /**
   * Parse and encode upper case every character outside literal strings.
   * 
   * <li>emp becomes EMP
   * <li>"emp" becomes emp
   * <li/>und so weiter
   * 
   * @param source
   * @return encoded source
   */
  public static String handleMixedCase(String source)
  {
    // Tokens are re-joined without separators, so the whitespace kept by the lexer keeps the
    // spacing.
    final List<LexerToken> chunks = LexerToken.parse(source, true, true);
    final StringBuilder result = new StringBuilder();
    for (final LexerToken token : chunks)
    {
      String content = token.content;
      if (token.type == Token.DQUOTED_STRING)
      {
        // Strips the surrounding quotes, keeping the case inside; a token of one character is left
        // unchanged.
        if (1 < content.length())
        {
          content = content.substring(1, content.length() - 1);
        }
      }
      else if (!content.startsWith("'"))
      {
        // Everything outside quotes is upper-cased; single-quoted literals keep their case.
        content = content.toUpperCase();
      }
      result.append(content);
    }
    return result.toString();
  }

  public static String addDoubleQuote(String string)
  {
    return Service.quoteIdentifier(string, '"');
  }

  public static String quoteIdentifier(String identifier, char quote)
  {
    final String quoteStr = String.valueOf(quote);
    if (identifier == null)
    {
      return null;
    }
    boolean hasNonAlphaNums = false;
    final String validCharRanges = "$#_";
    char[] idChars;
    // Check if it starts with the quote string, in which case we can't simply
    // quote it.
    if (identifier.startsWith(quoteStr) || hasNonAlphaNums)
    {
      // do nothing
    }
    else
    {
      // We want to see if quoting was necessary, check illegal characters
      idChars = new char[identifier.length()];
      identifier.getChars(0, idChars.length, idChars, 0);
      // Identifiers must not start with a digit
      if (0 < idChars.length && '0' <= idChars[0] && idChars[0] <= '9')
      {
        hasNonAlphaNums = true;
      }
      else
      {
        for (final char c : idChars)
        {
          // Only upper-case letters, digits and $ # _ pass, so "EMP" stays bare while "emp"
          // becomes "\"emp\"".
          if (validCharRanges.indexOf(c) < 0 && (c < '0' || '9' < c && c < 'A' || 'Z' < c))
          {
            hasNonAlphaNums = true;
            break;
          }
        }
      }
    }
    // Leading _, $ or # forces quoting even when every character is allowed.
    if (identifier.startsWith("_") || identifier.startsWith("$") || identifier.startsWith("#"))
    {
      hasNonAlphaNums = true;
    }
    // The identifier is wrapped as it is; quote characters inside are not doubled.
    return hasNonAlphaNums ? MessageFormat.format("{0}{1}{0}", quoteStr, (identifier)) : identifier;
  }

  public static String into2chars(String string)
  {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < string.length(); ++i)
    {
      result.append(Service.into2chars(string.charAt(i)));
    }
    return result.toString();
  }

  public static String from2chars(String string)
  {
    if (string == null)
    {
      return null;
    }
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < string.length();)
    {
      char[] chars = new char[2];
      // Reads one pair per step; an odd length returns null instead of a partial result.
      chars[0] = string.charAt(i++);
      if (i >= string.length())
      {
        return null;
      }
      chars[1] = string.charAt(i++);
      result.append(Service.from2chars(chars));
    }
    // An empty input also returns null.
    return result.length() == 0 ? null : result.toString();
  }

  /**
   * Encodes the character as two chars: the remainder and the quotient by 16,
   * each offset by 70
   * 
   * @param c
   * @return
   */
  static char[] into2chars(char c)
  {
    char[] result = new char[2];

    // 'A' (65) gives 65 % 16 = 1 and 65 / 16 = 4, so the pair is 'G' (71) and 'J' (74).
    result[0] = (char) (Service.periodicRemainder((int) c, 16) + 70);
    result[1] = (char) (Service.periodicDivision((int) c, 16) + 70);
    return result;
  }

  static char from2chars(char[] chars)
  {
    // Reverses into2chars: (74 - 70) * 16 + (71 - 70) = 65, which is 'A'.
    return (char) ((chars[1] - 70) * 16 + (chars[0] - 70));
  }

  /**
   * Compute the periodic "mod"
   */
  static int periodicRemainder(int i, int j)
  {
    int m = i % j;
    // Keeps the result in 0..j-1 for a positive j: -1 mod 16 gives 15.
    return (m < 0) ? m + j : m;
  }

  /**
   * Compute the division, decremented by one when the quotient is negative
   */
  static int periodicDivision(int a, int b)
  {
    int m = a / b;
    // Java division truncates toward zero, so -17 / 16 gives -1, and this step turns it into -2.
    m = (m < 0) ? m - 1 : m;
    return m;
  }

  public static int[] toArray(Set<Integer> goodLines)
  {
    int[] a = new int[goodLines.size()];
    int i = 0;
    // Order follows the set's iterator, so sorting depends on the Set type passed.
    for (int n : goodLines)
    {
      a[i++] = n;
    }
    return a;
  }

  public static void profile(final int duration, final int granularity)
  {
    Service.profile(duration, granularity, 5);
  }

  static boolean isRunning = false;

  public static void profile(final int duration, final int granularity, final int stackDepth)
  {
    // A static flag, read and set without locking, lets only one sampler start.
    if (isRunning)
    {
      System.out.println("********fired more than once********");
      return;
    }
    isRunning = true;
    final String threadName = Thread.currentThread().getName();
    System.out.println("threadName=" + threadName);
    Thread t = new Thread()
    {
      @Override
      public void run()
      {
        String myName = Thread.currentThread().getName();
        long start = System.currentTimeMillis();
        // Samples every granularity milliseconds until duration milliseconds have passed.
        while (System.currentTimeMillis() < start + duration)
        {
          try
          {
            Thread.sleep(granularity);

            // Dumps every thread with its monitor and synchronizer data; the sampler thread skips
            // itself.
            ThreadInfo[] tis = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
            boolean separator = false;
            boolean first = false;
            for (ThreadInfo info : tis)
            {
              if (myName.equals(info.getThreadName()))
              {
                continue;
              }
              if (separator)
              {
                System.out.println("----------------");
              }
              separator = false;
              StackTraceElement[] stack = info.getStackTrace();
              int counter = 0;
              for (StackTraceElement ste : stack)
              {
                // A frame with one of these prefixes ends the listing for that thread, dropping
                // all deeper frames.
                if (ste.toString().startsWith("org")
                  || ste.toString().startsWith("oracle.dbtools.raptor.plsql.BackgroundParser")
                  || ste.toString().startsWith("oracle.ide.model.FacadeBufferReference$PollingThread")
                  || ste.toString().startsWith("oracle.ide.util.WeakDataReference$Cleaner")
                  || ste.toString().startsWith("oracle.ide.status.StatusExecutor")
                  || ste.toString().startsWith("oracle.ide.log.QueuedLoggingHandler")

                )
                {
                  break;
                }
                // Frames with these prefixes are skipped, and once stackDepth frames are printed
                // all remaining frames are skipped too.
                if (ste.toString().startsWith("java") || ste.toString().startsWith("sun")
                  || ste.toString().startsWith("oracle.net.ns")
                  || ste.toString().startsWith("oracle.jdbc")
                  || ste.toString().startsWith("oracle.dbtools.raptor.backgroundTask")

                  || ste.toString().startsWith("oracle.javatools.db.execute.QueryWrapper")
                  || ste.toString().startsWith("oracle.javatools.db.execute.ConnectionWrapper")
                  || counter >= stackDepth)
                {
                  continue;
                }
                System.out.println(ste.toString());
                separator = true;
                first = true;
                counter++;
              }
            }
            // The elapsed milliseconds are printed only after a sample that printed at least one
            // frame.
            if (first)
              System.out.println("=================" + (System.currentTimeMillis() - start));
          }
          catch (InterruptedException interruE)
          {
          }
        }
      }
    };
    t.start();
  }
}
