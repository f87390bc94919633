/*
 * Creates empty temporary files whose names carry a ten-character random tag. createTmpFile
 * appends the tag from getRandomPrefix to the caller's prefix and asks File.createTempFile,
 * reached by reflection, to make the file in the given directory. If that call fails with anything
 * but an IOException, createTmpFileJDK118 builds the name itself from the prefix, the logger's
 * timestamp and a per-tenant counter, then creates the file by opening and closing a stream on it.
 */
package oracle.dss.util.xdo.common.tmp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.adf.share.mt.util.MultiTenantStorage;
import oracle.dss.util.xdo.common.log.Logger;

public class TmpFile
{
  public static final String RCS_ID = "$Header: dsstools/modules/dvt-utils/src/oracle/dss/util/xdo/common/tmp/TmpFile.java /st_jdevadf_pt-14.1.2.0.0/1 2023/05/30 17:34:49 devuser Exp $";
  /**
   * Each tenant gets its own counter, starting at 0 through initialValue.
   */
  private static MultiTenantStorage<AtomicInteger> mUniqueId =
    new MultiTenantStorage<AtomicInteger>() {
      @Override
      protected AtomicInteger initialValue() {
        return new AtomicInteger(0);
      }
    };

  private static String getRandomPrefix()
  {
    // Ten characters are drawn from these 62.
    String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    StringBuffer prefix = new StringBuffer();

    try {
      Class c = Class.forName("java.security.SecureRandom");
      Method m = c.getMethod("getInstance", String.class);
      Object sr = m.invoke(null, "SHA1PRNG");
      for (int i = 0; i < 10; i++) {
        m = c.getMethod("nextInt", int.class);
        Integer pos = (Integer)
          m.invoke(sr, chars.length());
        char ch = chars.charAt(pos);
        prefix.append(ch);
      }
    } catch (Exception e) {
      // SecureRandom not available: fall back to Math.random
      for (int i = 0; i < 10; i++) {
        // Math.random()*100 gives 0..99, folded onto the 62 characters: 0.75 gives 75, and 75 % 62
        // = 13, which picks 'd'.
        int pos = (int) (Math.random() * 100) % chars.length();
        char ch = chars.charAt(pos);
        prefix.append(ch);
      }
    }

    return prefix.toString();
  }
  
  public static File createTmpFile(String prefix, String suffix, String dir) throws IOException
  {
    File f = null;

    prefix += getRandomPrefix();
    try {
      Class c = Class.forName("java.io.File");
      Method m = c.getMethod("createTempFile", String.class,
        String.class, File.class);
      f = (File)
          m.invoke(null, prefix, suffix, new File(dir));
    } catch (Exception e) {
      // An IOException is passed to the caller; any other failure leads to manual creation.
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      // File.createTempFile not usable: create the file manually
      f = createTmpFileJDK118(prefix, suffix, dir);
    }

    return f;

  }

  private static synchronized File createTmpFileJDK118(String prefix, String suffix, String dir) throws IOException
  {
    if (suffix == null) {
      suffix = ".tmp";
    }

    // dir must not be null here, and a trailing separator is added so the name is joined as a
    // child of the directory.
    if (!dir.endsWith(File.separator)) {
      dir = dir + File.separator;
    }

    // The counter keeps two files made within the same timestamp millisecond apart, as in dir +
    // "rpt" + tag + stamp + "0" + ".tmp".
    int id = mUniqueId.get().getAndIncrement();
    String path = dir + prefix + Logger.getTimeStampStr() + id +
        suffix;

    File f = new File(path);
    FileOutputStream out = null;
    out = new FileOutputStream(f);
    out.close();
    return f;
  }

}// TmpFile
