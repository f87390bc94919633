/*
 * Hooks module startup and shutdown into the NetBeans window system. A static block registers a
 * look-and-feel customizer under a UI defaults key. restored adds a one-shot window system
 * listener: before the layout loads, it sets the custom background flag for the default theme,
 * passes the active role to the window manager and notifies an NbDockStation; after loading, it
 * notifies the station again and unregisters itself. closing asks the IDE to quit and reports
 * whether shutdown may proceed.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.plaf.OracleLFCustoms;

import java.awt.GraphicsEnvironment;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.controller.IdeActions;
import oracle.ide.docking.DockStation;
import oracle.ide.extension.RoleManager;

import org.openide.modules.ModuleInstall;
import org.openide.util.Lookup;
import org.openide.windows.WindowManager;
import org.openide.windows.WindowSystemEvent;
import org.openide.windows.WindowSystemListener;

/**
 * Manages module lifecycle.
 */
public class Installer extends ModuleInstall {

    static {
        // ActiveValue builds a new OracleLFCustoms each time the key is looked up, rather than
        // once at class load.
        UIManager.put("Nb.Oracle2LFCustoms", new UIDefaults.ActiveValue() {
            @Override
            public Object createValue(UIDefaults table) {
                return new OracleLFCustoms();
            }
        });
    }

    @Override
    public void restored() {
        WindowManager.getDefault().addWindowSystemListener(new WindowSystemListener(){
            public void beforeLoad(WindowSystemEvent wse) {
                if(OracleLFCustoms.isDefaultTheme()) {
                    UIManager.put( "NbMainWindow.showCustomBackground", Boolean.TRUE );
                }
                
                RoleManager rm = ExtensionRegistry.getExtensionRegistry().getRoleManager();
                String role = rm.getActiveRole().getId();
                // The role id "Default" is passed to the window manager as null.
                if("Default".equals(role)){
                    role = null;
                }
                WindowManager.getDefault().setRole(role);
                
                DockStation ds = DockStation.getDockStation();
                if(ds instanceof NbDockStation){
                    ((NbDockStation)ds).beforeWindowSystemLoad();
                }
            }
            public void afterLoad(WindowSystemEvent wse) {
                // Removing the listener here means the dock station hooks run for the first load
                // only.
                WindowManager.getDefault().removeWindowSystemListener(this);
                
                DockStation ds = DockStation.getDockStation();
                if(ds instanceof NbDockStation){
                    ((NbDockStation)ds).afterWindowSystemLoad();
                }
            }
            public void beforeSave(WindowSystemEvent wse) {
            }
            public void afterSave(WindowSystemEvent wse) {
            }
        });
    }

    public boolean closing(){
        // No quit prompt is raised when the IDE is already quitting or has no display; shutdown
        // then proceeds.
        if(!Ide.isQuitting() && !GraphicsEnvironment.isHeadless()){
            NbMainWindow mw = (NbMainWindow)Lookup.getDefault().lookup(NbMainWindow.class);
            if(mw != null){
                final Context context = mw.getIdeMainWindowView().getContext();
                int res = Ide.quit(IdeActions.getFileExitAction(), context);
                // quitting was vetoed
                if(res == 1){
                    return false;
                }
            }
        }
        return true;
    }
}
