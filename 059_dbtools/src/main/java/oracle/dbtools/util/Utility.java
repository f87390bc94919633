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
            return area.print(title == null ? null : new MessageFormat(title.replace("'", "''")), null); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (PrinterException e) {
            Logger.warn(Utility.class, e.getLocalizedMessage(), e);
            return false;
        }
    }
}
