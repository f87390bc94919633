/*
 * Lets the XML dock layout store and rebuild editor TabGroups. Saving hands the leaf properties to
 * the group's own saveLayout, and loading builds a fresh group from the same leaf.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import javax.swing.JComponent;

import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.controls.dockLayout.XMLDockLayoutPersistence;

/**
 * An XMLLayoutPersistence controller that adds some TabGroup specific support
 */
final class TabGroupXMLLayoutPersistence extends XMLDockLayoutPersistence{
    public boolean saveComponent(StructuredPropertyAccess leafBox, JComponent component) {
        TabGroup tabGroup = (TabGroup) component;
        boolean tg = tabGroup.saveLayout(leafBox);
        return tg;
    }

    public JComponent loadComponent(StructuredPropertyAccess leafBox) {
        TabGroup tabGroup = TabGroup.loadLayout(leafBox);
        return tabGroup;
    }
}
