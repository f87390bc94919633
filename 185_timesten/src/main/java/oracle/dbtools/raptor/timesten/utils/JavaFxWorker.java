package oracle.dbtools.raptor.timesten.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

/**
 * Work for a JavaFX pane: {@link #doInBackground()} runs on a thread of its own, then
 * {@link #done()} on the JavaFX application thread (so it may touch the scene).
 */
public abstract class JavaFxWorker {
    public abstract void doInBackground();

    public abstract void done();

    public void execute() {
        Thread t = new Thread(() -> {
            try {
                doInBackground();
            } catch (RuntimeException e) {
                Logger.getLogger(JavaFxWorker.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
            Platform.runLater(this::done);
        }, "JavaFxWorker"); //$NON-NLS-1$
        t.setDaemon(true);
        t.start();
    }
}
