package oracle.bali.ewt.olaf;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches sun.awt.shell.ShellFolder only by reflection, so this class still loads and works when
 * that internal class is absent.
 */
final class ShellUtils
{
  /**
   * Determines if sun.awt.shell.ShellFolder is available at runtime.
   * @return true or false
   */
  public static final boolean isShellFolderAvailable()
  {
    return _sShellFolderAvailable;
  }

  /**
   * Retrieves the File roots detected by sun.awt.shell.ShellFolder.
   * Returns null if there are none, or if sun.awt.shell.ShellFolder is not
   * available at runtime.
   */
  public static final File[] getRoots()
  {
    File[]  roots = null;

    if (isShellFolderAvailable())
    {
      try
      {
        Class[] partypes = new Class[1];
        partypes[0] = Class.forName("java.lang.String");
        Method  m = _c.getMethod("get", partypes);
        Object[] arglist = new Object[1];
        arglist[0] = new String("fileChooserComboBoxFolders");
        // The receiver argument is ignored for a static method. Any failure, including a wrong
        // result type, leaves roots null.
        roots = (File[]) m.invoke(Component.class, arglist);
      }
      catch (Exception e) {}
    }

    return roots;

  } // end getRoots()

  /**
   * An implementation helper method to retrieve shell special folders.
   * Returns the corresponding <code>sun.awt.shell.ShellFolder</code> for
   * the specified file.
   */
  public static final File getShellFolder(File canonical)
  {
    File  sf = null;        // ShellFolder.

    if (isShellFolderAvailable())
    {
      try
      {
        Class[] partypes = new Class[1];
        partypes[0] = Class.forName("java.io.File");
        Method  m = _c.getMethod("getShellFolder", partypes);
        Object[] arglist = new Object[1];
        arglist[0] = canonical;
        // Unlike getRoots, a ClassCastException or other runtime exception here is not caught and
        // reaches the caller.
        Object  retobj = m.invoke(Component.class, arglist);
        sf = (File) retobj;
      }
      catch (ClassNotFoundException ie)
      {
        // sun.awt.shell.ShellFolder is not available at runtime.
        sf = null;
      }
      catch (NoSuchMethodException ie)
      {
        // The "getShellFolder" method could not be found.
        sf = null;
      }
      catch (IllegalAccessException ie)
      {
        // This means that there was some sort of access restriction that
        // kept us from retrieving the shell special folder.
        sf = null;
      }
      catch (InvocationTargetException ie)
      {
        // The invoked method threw an exception.
        sf = null;
      }
    }

    return sf;

  } // end getShellFolder(File)

  private static Class _c;

  /**
   * ThreadDeath is rethrown so the thread can still be stopped; any other Throwable, such as a
   * linkage error, just marks the class unavailable.
   */
  static
  {
    _sShellFolderAvailable = false;
    try
    {
      // Let's see if we can load the ShellFolder at all...
      _c = Class.forName("sun.awt.shell.ShellFolder");
      _sShellFolderAvailable = true;
    }
    catch (ThreadDeath td)
    {
      throw td;
    }
    catch (Throwable ce)
    {
      // ShellFolder is not available.
    }
  }

  private static boolean _sShellFolderAvailable;

} // end class ShellUtils
