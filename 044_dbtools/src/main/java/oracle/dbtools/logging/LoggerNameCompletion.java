/*
 * Offers logger-name completion to a completion field. It lists the names the JVM's LogManager
 * knows that start with the document's text up to the caret, sorted, and when one is chosen it
 * replaces the whole document text with that name. Typing a dot opens the list on its own.
 */
package oracle.dbtools.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.LogManager;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Completes a logger name in a text field: the names of the known loggers that start with the text
 * typed so far; choosing one replaces the text.
 */
public class LoggerNameCompletion implements oracle.javatools.controls.completionfield.FieldInsightProvider {

    @Override
    public boolean handlesInsight(Document document, int position) {
        return true;
    }

    @Override
    public Object[] getInsightData(Document document, int position) {
        String typed;
        try {
            // Only the text before the caret is the prefix, and text after it is ignored. A bad
            // position falls back to the empty prefix, which matches every logger name.
            typed = document.getText(0, position);
        } catch (BadLocationException e) {
            typed = "";
        }
        List<String> names = new ArrayList<String>();
        for (Enumeration<String> e = LogManager.getLogManager().getLoggerNames(); e.hasMoreElements();) {
            String name = e.nextElement();
            if (name.startsWith(typed)) {
                names.add(name);
            }
        }
        // The names are sorted alphabetically, so typing "oracle.db" lists "oracle.dbtools" before
        // "oracle.dbtools.raptor".
        Collections.sort(names);
        return names.toArray();
    }

    @Override
    public void completeInsight(Document document, int position, Object insight) {
        try {
            document.remove(0, document.getLength());
            document.insertString(0, String.valueOf(insight), null);
        } catch (BadLocationException e) {
            // the text stays as typed
        }
    }

    @Override
    public ListCellRenderer getCellRenderer() {
        return new DefaultListCellRenderer();
    }

    @Override
    public boolean isAutoPopupChar(char ch) {
        return ch == '.';
    }
}
