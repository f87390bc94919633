package oracle.dbtools.util;

import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JTextArea;

/**
 * Printing of the tools' text output.
 */
public final class Utility {
    private Utility() {
    }

    /**
     * Prints text, headed by title, after the print dialog; false when the user cancels or the
     * printer fails.
     */
    public static boolean printText(String title, String text) {
        JTextArea area = new JTextArea(text == null ? "" : text); //$NON-NLS-1$
        area.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        try {
            String pattern = title == null ? null : title.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            if (pattern != null && (pattern.indexOf('{') >= 0 || pattern.indexOf('}') >= 0)) {
                pattern = "'" + pattern + "'"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            return area.print(pattern == null ? null : new MessageFormat(pattern), null);
        } catch (PrinterException e) {
            Logger.warn(Utility.class, e.getLocalizedMessage(), e);
            return false;
        }
    }
}
