/*
 * Static helpers that reach into the Swing component tree of the main window and into its menubar.
 * addListenerToNbFileListButton walks every container under the main window and keeps one
 * TabControlButton whose class name ends with the drop-down button's name. It stores that button
 * weakly so showDropDownList can later fire its action as if it were pressed. It must run first,
 * or showDropDownList does nothing. installViewMenuListener refreshes the toolbar file system each
 * time the View menu opens.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import com.oracle.jdeveloper.nbwindowsystem.NbToolbarsFS;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import oracle.ide.Ide;
import oracle.ide.controller.Menubar;

import org.netbeans.swing.tabcontrol.plaf.TabControlButton;
import org.openide.util.Lookup;

/**
 * Util class for hiding behaviors.
 */
public final class ActionsUtils {

    /**
     * Held weakly so a discarded button can still be collected. It stays null until a matching
     * button has been found.
     */
    private static WeakReference<TabControlButton> buttonFileListDropDown;

    private ActionsUtils() {
        // NOP
    }

    /**
     * Get the file list drop down button to be able to show it programmatically.
     */
    public static void addListenerToNbFileListButton() {
        Collection<TabControlButton> buttons = findAllComponentsByType(Ide.getMainWindow(), TabControlButton.class);
        // The button is matched by a class name suffix because its type is not referenced
        // directly. If several buttons match, the one returned depends on HashSet iteration order.
        TabControlButton button = findObjectByClassName(buttons, "TabControlButtonFactory$DropDownButton");
        if (button != null) {
            buttonFileListDropDown = new WeakReference(button);
        }
    }

    /**
     * Install listener on the menu View to update the windows.
     */
    public static void installViewMenuListener() {
        // The menubar is fetched before the View menu is looked up by name; its return value is
        // not used.
        Ide.getMenubar();
        JMenu viewMenu = Menubar.getJMenu("View");
        if (viewMenu == null) {
          // If the menu does not exist yet, no listener is installed and the method must be called
          // again later.
          Logger.getAnonymousLogger().severe("The view menu not ready yet!");
          return;
        }

        viewMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                NbToolbarsFS fs = Lookup.getDefault().lookup(NbToolbarsFS.class);
                fs.refresh(true);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
                // nop
            }

            @Override
            public void menuCanceled(MenuEvent e) {
                // nop
            }
        });

    }
    
    /**
     * Showing drop down list programmatically. 
     */
    public static void showDropDownList() {
        if( buttonFileListDropDown == null ) {
            return;
        }
        TabControlButton buttonFileList = buttonFileListDropDown.get();
        if (buttonFileList != null) {
            // Fires the button's action directly with a synthetic ACTION_PERFORMED event whose
            // source is the button, so no real click is needed.
            buttonFileList.getAction()
                    .actionPerformed( new ActionEvent(buttonFileList, ActionEvent.ACTION_PERFORMED, "pressed"));
        }
    }

    private static <T> T findObjectByClassName(Collection<T> objects, String className) {
        for (T o : objects) {
            if (o != null && o.getClass().getName().endsWith(className)) {
                return o;
            }
        }
        return null;
    }

    private static <T> Collection<T> findAllComponentsByType(
            Container root, Class searchType) {
        Collection<T> components = new HashSet<>();
        searchForAllComponentsByType(root, components, searchType);
        return components;
    }

    private static <T> void searchForAllComponentsByType(
            Container root, Collection<T> allComponents, Class searchType) {
        // The root itself is tested as well, then each child Container recursively. Children that
        // are not Containers are skipped.
        if (searchType.isInstance(root)) {
            allComponents.add((T) root);
        }
        for (Component c : root.getComponents()) {
            if (c instanceof Container) {
                searchForAllComponentsByType((Container) c, allComponents, searchType);
            }
        }
    }

}
