package oracle.dbtools.worksheet.commands;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Ide;
import oracle.ide.view.View;

/**
 * SET WORKSHEETNAME name: shows name on the tab of the worksheet that runs the script.
 */
public class SetWorkSheetTab extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // set worksheetname <name>: the name is the rest of the line, without a closing ; or quotes.
        String[] words = cmd.getSql().trim().split("\\s+", 3);
        String name = words.length < 3 ? "" : words[2].trim();
        if (name.endsWith(";")) {
            name = name.substring(0, name.length() - 1).trim();
        }
        if (name.length() > 1 && (name.startsWith("\"") && name.endsWith("\"") || name.startsWith("'") && name.endsWith("'"))) {
            name = name.substring(1, name.length() - 1);
        }
        View view = Ide.getMainWindow() == null ? null : Ide.getMainWindow().getLastActiveView();
        if (view instanceof Worksheet && !name.isEmpty()) {
            final String title = name;
            final Component gui = view.getGUI();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setTabTitle(gui, title);
                }
            });
        }
        return true;
    }

    /** Sets the title of the tab that holds the component. */
    static void setTabTitle(Component gui, String title) {
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, gui);
        Component c = gui;
        while (tabs != null && c != null && c.getParent() != tabs) {
            c = c.getParent();
        }
        if (tabs != null && c != null) {
            tabs.setTitleAt(tabs.indexOfComponent(c), title);
        }
    }
}
