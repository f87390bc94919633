package oracle.dbtools.raptor.timesten.grid;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * An OutputStream which collects output line by line and publishes each
 * completed line as a "message" property change of a SwingWorker.
 */

public class TTGridOutputStream extends OutputStream {
    static Logger                 logger = Logger.getLogger(TTGridOutputStream.class.getName());
    private StringBuilder         buffer;
    private SwingWorker<Void, Void> worker;

    public TTGridOutputStream(SwingWorker<Void, Void> worker) {
        this.worker = worker;
        buffer = new StringBuilder();
    }

    /**
     * Each byte is cast to a char on its own, so a multi-byte character arrives as separate chars.
     * The buffer is touched only on the event thread. A line is published without its "\n", and
     * bytes after the last newline wait for the next one.
     */
    @Override
    public void write(final int value) throws IOException {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    buffer.append(Character.toString((char)value));
                    if (Character.toString((char)value).equalsIgnoreCase("\n")) {
                        worker.firePropertyChange("message", null, buffer.substring(0, buffer.length() - 1)); 
                        buffer.delete(0, buffer.length());
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // A failure is only logged, and write returns normally; an interruption is reported to the caller.
            logger.log(Level.SEVERE, e.getMessage());
        } catch (InterruptedException e) {
            logger.log(Level.SEVERE, e.getMessage());
            Thread.currentThread().interrupt();
            InterruptedIOException ioe = new InterruptedIOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }
}
