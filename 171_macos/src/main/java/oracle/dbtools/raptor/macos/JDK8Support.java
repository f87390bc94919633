/*
 * Obtains the com.apple.eawt Application object by reflection and supplies the names of that
 * package's handler and response types. MacOSSupport uses these to register Preferences, About and
 * Quit handlers without a compile-time dependency on the com.apple.eawt API.
 */
package oracle.dbtools.raptor.macos;

import java.lang.reflect.InvocationTargetException;

public class JDK8Support extends MacOSSupport {

    @Override
    protected Object getOSIntegrationManager() {
        try {
            // Application.getApplication is a static method, so it is invoked with a null target.
            // If anything fails, the stack trace is printed and null is returned, which makes
            // MacOSSupport skip registering the handler.
            return Class.forName("com.apple.eawt.Application").getDeclaredMethod("getApplication").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getQuitResponseClassname() {
        return "com.apple.eawt.QuitResponse";
    }

    @Override
    protected String getPreferencesHandlerClassname() {
        return "com.apple.eawt.PreferencesHandler";
    }

    @Override
    protected String getAboutHandlerClassname() {
        return "com.apple.eawt.AboutHandler";
    }

    @Override
    protected String getQuitHandlerClassname() {
        return "com.apple.eawt.QuitHandler";
    }


}
