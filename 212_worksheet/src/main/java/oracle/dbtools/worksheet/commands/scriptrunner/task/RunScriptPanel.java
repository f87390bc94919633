package oracle.dbtools.worksheet.commands.scriptrunner.task;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.backgroundTask.ui.IImageRegistry;
import oracle.dbtools.worksheet.AbstractWorksheetTaskResultPanel;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.ide.Ide;
import oracle.ide.db.util.IconWithSmallOverlay;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;

/**
 * A script's output: the text the script runner writes, in a read-only editor pane, with Clear
 * and Save on the tool bar.
 */
@SuppressWarnings("serial")
public class RunScriptPanel extends AbstractWorksheetTaskResultPanel {
    private final String m_id;
    private String m_tabName;
    private final BasicEditorPane m_text = new BasicEditorPane(new BasicDocument());
    private final Icon m_ranOk = OracleIcons.getIcon("run_script.png");
    private final Icon m_running = new IconWithSmallOverlay(OracleIcons.getIcon("throbber.gif"), m_ranOk);
    private final Icon m_waiting = new IconWithSmallOverlay(m_ranOk, IImageRegistry.LIGHT_YELLOW);
    private final Icon m_problem = new IconWithSmallOverlay(m_ranOk, OracleIcons.getIcon("exception.png"));
    private Icon m_tabIcon = m_waiting;

    public RunScriptPanel(String id, WorksheetContext context) {
        m_id = id;
        m_tabName = id;
        setContext(context);
        m_text.setEditable(false);
        _toolbar.add(getStatusPanel());
        _resultsPanel.add(new JScrollPane(m_text), fill(0));
        _mainPanel.add(_resultsPanel, fill(1));
    }

    /** The pane the output shows in. */
    public BasicEditorPane getTextPane() {
        return m_text;
    }

    @Override
    public void clear() {
        ((BasicDocument) m_text.getDocument()).getTextBuffer().setText("");
    }

    @Override
    public String getOutputText() {
        return m_text.getText();
    }

    @Override
    protected void save() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(Ide.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            try {
                Files.write(f.toPath(), getOutputText().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(),
                        Messages.getString("AbstractWorksheetTaskResultPanel.save"), null);
            }
        }
    }

    public String getID() {
        return m_id;
    }

    public String getTabLabel() {
        return m_tabName;
    }

    public void setTabLabel(String label) {
        m_tabName = label;
    }

    public Icon getTabIcon() {
        return m_tabIcon;
    }

    public void setTabIcon(Icon icon) {
        m_tabIcon = icon;
    }

    public Icon getRunningIcon() {
        return m_running;
    }

    public Icon getWaitingIcon() {
        return m_waiting;
    }

    public Icon getRanOKIcon() {
        return m_ranOk;
    }

    public Icon getProblemIcon() {
        return m_problem;
    }
}
