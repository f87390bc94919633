package oracle.jdevimpl.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.annotations.Concealed;
import oracle.jdeveloper.db.adapter.ConnectionCreator;
import oracle.jdeveloper.db.adapter.DatabaseProvider;
import oracle.security.misc.Checksum;

/**
 * A helper class for <code>DatabaseProvider</code> and related classes not meant
 * to be consumed by any outside clients.
 * 
 * @hidden Do not add to or change in any way, contents are API.
 */
@Concealed
public final class DatabaseProviderHelper
{  
  /**
   * Internal key.
   * 
   * @hidden
   */
  @Concealed
  public static final String STRINGS_TO_FILE = "INTERNAL_STRINGS_TO_FILE";
    
  private DatabaseProviderHelper()
  {
    super();
  }
  
  /**
   * This logger is for fine-level debugging messages, mostly for IDE usage.
   * 
   * @return Logger with package name.
   */
  public static Logger getLogger()
  {
    return Logger.getLogger("oracle.jdeveloper.db.adapter");
  }
  
  //~ Mode stuff
  
  // what mode we are in
  private static final int DEFAULT = 0;
  /**
   * TOFILE is entered only through setDefaultWorker and is never left, which blocks setUTMode from
   * then on.
   */
  private static final int TOFILE = 1;
  private static final int UNIT_TEST = 2;
  
  private static int s_mode = DEFAULT;
  
  private static PasswordPrompter s_pp;
  
  private static String s_progName;
  
  private static ReferenceWorker s_worker;
  
  /**
   * This is not published API, loosen up if needed, but only for UTs.
   * 
   * @param progName The program name
   */
  public static void setProgramName(String progName)
  {
    s_progName = progName;
  }
  
  /**
   * This is not published API, loosen up if needed, but only for UTs.
   */
  public static String getProgramName()
  {
    return s_progName;
  }
  
  /**
   * Switches unit-test mode on or off, unless a default worker has been set.
   * Turning it on creates a default worker if there is none.
   * @param utMode 
   */
  public static void setUTMode(boolean utMode)
  {
    // Once a real default worker exists, unit-test mode cannot change the mode.
    if (s_mode != TOFILE)
    {
      s_mode = utMode ? UNIT_TEST : DEFAULT;
      
      if (utMode && s_worker == null)
      {
        // A random key gives each test run its own throwaway worker.
        s_worker = ReferenceWorker.createDefaultWorker(UUID.randomUUID().toString());
      }
    }
  }
  
  /**
   * Whether unit-test mode is active.
   * 
   * @hidden
   */
  public static boolean useMe()
  {
    return s_mode == UNIT_TEST;
  }
  
  /**
   * Get the default worker for encryption.
   * @return null In default mode or if no default worker exists
   */
  public static ReferenceWorker getDefaultWorker()
  {
    return getDefaultWorker(true);
  }
  
  /**
   * Return the default worker.
   * 
   * @param encrypt
   * @return The default, <code>null</code> if this is an encrypt and
   * the mode is still the default one.
   */
  static ReferenceWorker getDefaultWorker(boolean encrypt)
  {
    // In default mode no encrypt worker is handed out, so properties are stored unencrypted, while
    // decryption may still use s_worker.
    return encrypt && s_mode == DEFAULT ? null : s_worker;
  }
  
  /**
   * Sets the default worker if none is set yet; later calls are ignored.
   * 
   * @param worker The default worker
   */
  public static void setDefaultWorker(ReferenceWorker worker)
  {
    // once set, cannot be changed
    if (s_worker == null && worker != null)
    {
      // Setting a worker switches to file mode permanently.
      s_worker = worker;
      s_mode = TOFILE;
    }
  }

  public static void setPasswordPrompter(PasswordPrompter pp)
  {
    DatabaseProviderHelper.s_pp = pp;
  }
  
  /**
   * @deprecated use {@link #setPasswordPrompter(DatabaseProviderHelper.PasswordPrompter)}
   */
  @Deprecated
  public static void setPasswordPrompter(oracle.jdevimpl.db.adapter.PasswordPrompter pp)
  {
    // ignored
  }
  
  public static PasswordPrompter getPasswordPrompter()
  {
    return DatabaseProviderHelper.s_pp;
  }
  
  /**
   * Enumerate the interfaces implemented by the specified class.
   * 
   * @param clazz The class to be checked for interfaces it implements
   * @return An array of the superinterfaces implemented by clazz and 
   *  its superclasses
   */
  public static Class<?>[] getAllInterfaces(Class<?> clazz)
  {
    Collection<Class<?>> clazzes = new LinkedHashSet<Class<?>>();
    
    while (clazz != null)
    {
      // Interfaces are gathered from the class and its superclasses, in that order; the
      // LinkedHashSet drops duplicates and keeps the first position, but superinterfaces are not
      // followed.
      clazzes.addAll(Arrays.asList(clazz.getInterfaces()));
      clazz = clazz.getSuperclass();
    }
    
    return clazzes.toArray(new Class<?>[clazzes.size()]);
  }

  /**
   * Hex representation of MD5(s)
   */
  static String goingOut(String str)
  {
    String result = null;
    
    try
    {
      // Uses the platform default charset; any failure is logged at FINE and gives null.
      result = RepConversion.bArray2String(Checksum.MD5(str.getBytes(), null));
    }
    catch (Throwable t)
    {
      getLogger().log(Level.FINE, "Legacy encryption failed", t);
    }
    
    return result;
  }


  /**
   * 
   * @param str
   *          hex string
   * @return SHA digest of the decoded bytes as a string
   */
  public static String comingIn(String str)
  {
    String result = null;
    
    try
    {
      byte[] crypt = Checksum.SHA(RepConversion.convertHexStringToByte(str), null);
      // The digest bytes are decoded with the default charset, so the result is not hex text. Bad
      // input gives null.
      result = new String(crypt);
    }
    catch (Throwable t)
    {
      getLogger().log(Level.FINE, "Legacy decryption failed", t);
    }
    
    return result;
  }


  /**
   * Hex conversion helpers for the legacy encoding.
   */
  private static class RepConversion
  {
    private static byte nibbleToHex(byte nibble)
    {
      byte nibOnly = (byte)(nibble & 0xF);
      
      // For example, nibble 11 gives 'B'; the output is uppercase.
      return (byte)(nibOnly < 10 ? nibOnly + '0' : nibOnly - 10 + 'A');
    }

    private static String bArray2String(byte[] bArray)
    {
      StringBuffer responseString = new StringBuffer(2 * bArray.length);
      
      for (int i = 0; i < bArray.length; i++)
      {
        // Writes the high nibble first: 0x3C becomes "3C".
        responseString.append((char)nibbleToHex((byte)((bArray[i] & 0xF0) >> 4)));
        responseString.append((char)nibbleToHex((byte)(bArray[i] & 0xF)));
      }
      return responseString.toString();
    }

    private static int convertCharToInt(char nibChar)
    {
      // A character that is not hex maps to 48, which the callers mask down to nibble 0.
      int returnVal = 48;
      switch (nibChar)
      {
      case '0':
        return 0;
      case '1':
        return 1;
      case '2':
        return 2;
      case '3':
        return 3;
      case '4':
        return 4;
      case '5':
        return 5;
      case '6':
        return 6;
      case '7':
        return 7;
      case '8':
        return 8;
      case '9':
        return 9;
      case 'a':
        return 10;
      case 'A':
        return 10;
      case 'b':
        return 11;
      case 'B':
        return 11;
      case 'c':
        return 12;
      case 'C':
        return 12;
      case 'd':
        return 13;
      case 'D':
        return 13;
      case 'e':
        return 14;
      case 'E':
        return 14;
      case 'f':
        return 15;
      case 'F':
        return 15;
      }
      return returnVal;
    }

    private static byte[] convertHexStringToByte(String hexString)
    {
      // An odd-length string makes charAt(i + 1) throw for the final pair; the comingIn caller
      // catches it.
      byte[] response = new byte[hexString.length() / 2];
      for (int i = 0; i < hexString.length(); i = i + 2)
      {
        int nibble =
          convertCharToInt(hexString.charAt(i)); // convert the char to number
        // Masking with 0xF0 keeps only the low four bits of the nibble, so the fallback value 48
        // becomes 0.
        Integer newInt = new Integer(nibble << 4 & 0xF0);
        response[i / 2] = newInt.byteValue();
        nibble = convertCharToInt(hexString.charAt(i + 1));
        newInt = new Integer(nibble & 0x0F);
        response[i / 2] |= newInt.byteValue();
      }
      return response;
    }
  }


  //<editor-fold defaultstate="collapsed" desc="class PasswordPrompter">
  

  
  public static abstract class PasswordPrompter
  {    
    /**
     * @return A <code>Connection</code> if possible, <code>null</code> if 
     *  not possible and null credentials should be used, else throw
     *  <code>SQLException</code> if user cancelled.
     * @deprecated Please use the {@link PasswordPrompter#promptForPassword(DatabaseProvider)}.
     */
    @Deprecated
    public Connection promptForPassword(Properties props, String name, ConnectionCreator cc) throws SQLException
    {
      // Subclasses must override one of the two promptForPassword methods, otherwise this throws.
      throw new SQLFeatureNotSupportedException();
    }
    
    /**
     * Prompts for the password of the given provider.
     * 
     * @return A <code>Connection</code> if possible, <code>null</code> if 
     *  not possible and null credentials should be used, else throw
     *  <code>SQLException</code> if user cancelled.
     */
    public Connection promptForPassword(DatabaseProvider dp) throws SQLException 
    {        
      // The default bridges to the deprecated overload, so older subclasses keep working.
      return promptForPassword(dp.getProperties(), dp.getName(), DatabaseProvider.getCreator(dp));
    }
    
    public void disconnect(Properties props)
    {
      return;
    }
    
    /**
     * These are final and delegate to the Properties forms, which subclasses override.
     */
    public final void disconnect(DatabaseProvider dp)
    {
      disconnect(dp.getProperties());
    }
    
    public void cache(Properties props)
    {
      return;
    }
    
    public final void cache(DatabaseProvider dp)
    {
      cache(dp.getProperties());
    }
  }
   
  //</editor-fold>
}
