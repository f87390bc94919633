/*
 * Keeps one LayoutGroup per layout object, creating it on first request with preferences under a
 * "task" or "editor" node and setting its layout before loading it. list merges cached groups of
 * one kind with groups found only in preferences. Those extra groups are loaded without a layout
 * and are not cached, so each call builds them anew. Both methods lock on the cache.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import oracle.ide.layout.Layout;

import org.openide.util.Exceptions;

/**
 * Manages the Layouts and their LayoutGroups.
 */
class LayoutGroupManager {
    private final Preferences prefs;
    private final Map<Layout,LayoutGroup> cache = new HashMap<>(5);

    public LayoutGroupManager(Preferences prefsRoot) {
        prefs = prefsRoot;
    }

    /**
     * Returns existing or creates new LayoutGroup for a Oracle's Layout.
     */
    LayoutGroup getLayout(Layout layout) {
        boolean isTaskLayout = NbDockStation.isTaskLayout(layout);
        synchronized (cache) {
            LayoutGroup res = cache.get(layout);
            if (null == res) {
                String layoutName = layout.getName();
                // The group derives its own child node from the layout name below this kind node.
                Preferences layoutPrefs = prefs.node(isTaskLayout ? "task" : "editor");//NOI18N
                res = new LayoutGroup(layoutName, layoutPrefs, isTaskLayout);
                // setLayout must come before load, which relies on the layout when nothing was
                // saved.
                res.setLayout(layout);
                res.load();
                cache.put(layout, res);
            }
            return res;
        }
    }

    /**
     * List all groups of Layouts.
     */
    Collection<LayoutGroup> list(boolean taskLayoutsOnly) {
        synchronized (cache) {
            Preferences layoutPrefs = prefs.node(taskLayoutsOnly ? "task" : "editor");//NOI18N
            Map<String, LayoutGroup> res = new HashMap<>(10);
            for (LayoutGroup lg : cache.values()) {
                if (lg.isTaskLayout() == taskLayoutsOnly) {
                    res.put(lg.getName(), lg);
                }
            }
            try {
                for (String nodeName : layoutPrefs.childrenNames()) {
                    Preferences child = layoutPrefs.node(nodeName);
                    String layoutName = child.get("layout-name", null);//NOI18N
                    // A cached group wins over a stored one with the same layout name, and nodes
                    // without the marker are ignored.
                    if (null != layoutName && null == res.get(layoutName)) {
                        LayoutGroup lg = new LayoutGroup(layoutName, layoutPrefs, taskLayoutsOnly);
                        lg.load();
                        res.put(layoutName, lg);
                    }
                }
            } catch (BackingStoreException bsE) {
                Exceptions.printStackTrace(bsE);
            }
            return res.values();
        }
    }
}
