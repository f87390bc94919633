package oracle.ewt.util;

import oracle.bali.ewt.util.FocusUtils;
import java.awt.AWTPermission;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

/**
 * Utilities for accessing clipboards such as getSystemClipboard()
 *
 * This class should be used in place of Toolkit.getSystemClipboard().
 */
public class ClipboardProxy
{
    /**
     * Returns the system clipboard.  If "accessClipboard" permission is
     * not allowed, a non-system clipboard will be returned.
     *
     * @return java.awt.datatransfer.Clipboard
     */
    public static Clipboard getSystemClipboard()
    {
        // The first call picks the clipboard and caches it for every later call.
        if (_sClipboard == null)
        {
            SecurityManager security = System.getSecurityManager();
            try
            {
                if (security != null)
                {
                    try
                    {
                        // Without "accessClipboard" permission this throws, and a private
                        // clipboard is used instead.
                        security.checkPermission(new AWTPermission("accessClipboard"));
                        _sClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    }
                    catch (SecurityException e)
                    {
                        _sClipboard = _getPrivateClipboard();
                    }
                }
                else
                {
                    _sClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                }
            }
            catch(Exception e)
            {
                // Any other failure while reaching the system clipboard also falls back to the
                // private clipboard.
                _sClipboard = _getPrivateClipboard();
            }
        }
        return _sClipboard;
    }
  
    /**
     * Helper method which indicates whether the specified Clipboard
     * is the System clipboard
     *
     * @param clipboard  the Clipboard to check
     * @return true if the specified Clipboard is the System Clipboard
     */
    public static boolean isSystemClipboard(Clipboard clipboard)
    {
        // A private clipboard, once created, makes this return false even for the cached
        // clipboard.
        return ((clipboard == getSystemClipboard()) && (_sPrivateClipboard == null));
    }
   
    // Find the system selection
    public static Clipboard getSystemSelection(Toolkit t)
    {
        Clipboard selection;
        // The system selection is looked up by reflection only when the newer APIs are available;
        // otherwise, or on any failure, null is returned.
        if (FocusUtils.areNewFocusAPIsAvailable())
        {
            try
            {
                java.lang.reflect.Method m =
                    Toolkit.class.getMethod("getSystemSelection", (Class[])null);
                
                selection = (Clipboard)m.invoke(t, (Object[])null);
            }
            catch (Exception nsme)
            {
                selection = null;
            }
        }
        else {
            selection = null;
        }
        return selection;
    }

    // Not instantiable
    private ClipboardProxy()
    {
    }
  
    private static Clipboard _getPrivateClipboard()
    {
        // Created once and shared, so every fallback returns the same clipboard.
        if (_sPrivateClipboard == null)
        {
            _sPrivateClipboard = new Clipboard(EWT_CLIPBOARD_NAME);
        }

        return _sPrivateClipboard;
    }

    private static final String EWT_CLIPBOARD_NAME     = "EWT non-System";
    private static Clipboard    _sClipboard            = null;
    private static Clipboard    _sPrivateClipboard = null;
}
