/*
 * Warms up the main window's menus once the UI is ready by alternating between a background thread
 * and the event thread. The first event-thread run only posts the task to the request processor.
 * Off the event thread it collects the menu bar's components and reflectively calls doInitialize
 * on each menu. Back on the event thread it walks the menus breadth-first, five components per
 * event, queuing submenu contents and reposting itself until the queue is empty.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;

import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * Attempt to refresh menu after we show the window.
 */
final class MenuWarmUpTask implements Runnable {

    private static final Logger LOG = Logger.getLogger(MenuWarmUpTask.class.getName());
    private NbMainWindow mw;
    /**
     * Work queue. It stays null until the background pass fills it, which is how the event-thread
     * branch tells a first run from a continuation.
     */
    private LinkedList<Component> comps;

    private MenuWarmUpTask(NbMainWindow mw) {
        LOG.log(Level.FINE, "MenuWarmUpTask created");
        this.mw = mw;
    }

    static void initialize(NbMainWindow mw) {
        WindowManager.getDefault().invokeWhenUIReady(new MenuWarmUpTask(mw));
        LOG.fine("MenuWarmUpTask initialized");
    }

    public void walk() {
        if (!EventQueue.isDispatchThread()) {
            comps = new LinkedList<Component>();
            LOG.fine("Computing menu elements to refresh");
            comps.addAll(Arrays.asList(mw.getJMenuBar().getComponents()));
            LOG.log(Level.FINE, "Menu elements computed: {0}", comps.size());

            for (Component c : comps) {
                if (c instanceof JMenu) {
                    JMenu m = (JMenu) c;
                    LOG.log(Level.FINE, "doInitialize for {0}", c);
                    try {
                        Class<?> cls = m.getClass();
                        // getDeclaredMethod looks only at the menu's own runtime class, so menus
                        // whose class does not declare it end in the catch and are skipped.
                        Method method = cls.getDeclaredMethod("doInitialize"); // NOI18N;
                        method.setAccessible(true);
                        method.invoke(m);
                    } catch (Exception e) {
                        // best effort only
                    }
                    LOG.log(Level.FINE, "doInitialize finished for {0}", c);
                }
            }

            EventQueue.invokeLater(this);
        } else {
            if (comps == null) {
                LOG.fine("Initial run, post to non EDT");
                RequestProcessor.getDefault().post(this);
                return;
            }
            LOG.fine("Doing the refresh");
            // Handling at most five components per event keeps each event-thread turn short; the
            // rest resumes in a later event.
            for (int i = 0; i < 5; i++) {
                LOG.log(Level.FINE, "Still remains {0} componenets", comps.size());
                if (comps.isEmpty()) {
                    LOG.fine("Refresh finished");
                    return;
                }
                Component c = comps.removeFirst();
                if (c instanceof JMenu) {
                    JMenu m = (JMenu) c;
                    comps.addAll(Arrays.asList(m.getMenuComponents()));
                }
            }
            LOG.fine("Pausing the refresh");
            EventQueue.invokeLater(this);
        }
    }

    @Override
    public void run() {
        walk();
    }
}
