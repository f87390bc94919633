package oracle.dbtools.raptor.utils;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, named for what it does, then finished() on the
 * event dispatch thread.
 */
public abstract class NamedSwingWorker {
    private final Thread thread;

    public NamedSwingWorker(String name) {
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        }, name);
        thread.setDaemon(true);
    }

    /** The work, off the event dispatch thread */
    public abstract Object construct();

    /** Called on the event dispatch thread once construct() has returned. */
    public void finished() {
    }

    public void start() {
        thread.start();
    }
}
