/*
 * Points MacOSSupport at the java.awt.desktop handler interfaces. It uses Desktop.getDesktop() as
 * the object whose setter methods receive the handler proxies.
 */
package oracle.dbtools.raptor.macos;

import java.awt.Desktop;

public class JDK9Support extends MacOSSupport {

    @Override
    protected String getPreferencesHandlerClassname() {
        return "java.awt.desktop.PreferencesHandler";
    }

    @Override
    protected String getAboutHandlerClassname() {
        return "java.awt.desktop.AboutHandler";
    }

    @Override
    protected String getQuitHandlerClassname() {
        return "java.awt.desktop.QuitHandler";
    }

    @Override
    protected Object getOSIntegrationManager() {
        return Desktop.getDesktop();
    }

    @Override
    protected String getQuitResponseClassname() {
        return "java.awt.desktop.QuitResponse";
    }

}
