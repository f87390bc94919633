package oracle.dbtools.raptor.scriptrunner.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;

/**
 * A thread that reads a script's output from a stream (the reading end of the pipe its executor
 * writes into) and appends it to a document as it comes, keeping the text component scrolled to
 * its end. It ends when the stream ends.
 */
public class OutputRedirector extends Thread {
    private static final Logger LOGGER = Logger.getLogger(OutputRedirector.class.getName());
    private final InputStream m_in;
    private final Document m_doc;
    private final JTextComponent m_text;

    public OutputRedirector(InputStream in, Document doc, JTextComponent text) {
        m_in = in;
        m_doc = doc;
        m_text = text;
        setDaemon(true);
    }

    @Override
    public void run() {
        char[] buf = new char[4096];
        String marker = " " + ScriptRunner.FORCE_PRINT + "\n";
        String held = "";
        try (Reader r = new InputStreamReader(m_in, Charset.defaultCharset())) {
            int n;
            while ((n = read(r, buf)) != -1) {
                // less the marker the runner writes after each command's output, as the worksheet's reader drops it; a read
                // may end inside one (the pipe passes its buffer's worth), so a marker's start at the end waits for the next
                String s = (held + new String(buf, 0, n)).replace(marker, "");
                int keep = marker.length() - 1;
                while (keep > 0 && !s.endsWith(marker.substring(0, keep))) {
                    keep--;
                }
                held = s.substring(s.length() - keep);
                append(s.substring(0, s.length() - keep));
            }
        } catch (IOException e) {
            // The writing end closed without ending the stream: the output stops there.
            LOGGER.log(Level.FINE, e.getMessage(), e);
        }
        append(held);
    }

    private void append(final String s) {
        SwingUtilities.invokeLater(() -> {
            try {
                m_doc.insertString(m_doc.getLength(), s, null);
                if (m_text != null) {
                    m_text.setCaretPosition(m_doc.getLength());
                }
            } catch (BadLocationException e) {
                LOGGER.log(Level.FINE, e.getMessage(), e);
            }
        });
    }

    /** Reads on, waiting while the pipe is not yet connected: 185's dialogs start this thread before they connect it. */
    private static int read(Reader r, char[] buf) throws IOException {
        while (true) {
            try {
                return r.read(buf);
            } catch (IOException e) {
                if (!"Pipe not connected".equals(e.getMessage())) {
                    throw e;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
    }
}
