package oracle.dbtools.raptor.scriptrunner;

import javax.swing.text.BadLocationException;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The script runner context of a worksheet (the script runs in the IDE, its output goes to the
 * worksheet's panels): it knows the worksheet's editor and which part of its text the run covers.
 */
public class GuiScriptRunnerContext extends ScriptRunnerContext {
    private BasicEditorPane m_editor;
    private int m_scriptStart = -1;
    private int m_scriptEnd = -1;

    @Override
    protected ScriptRunnerContext newContextForClone() {
        return new GuiScriptRunnerContext();
    }

    /** A copy of the context, for the same editor. */
    @Override
    public GuiScriptRunnerContext clone() {
        GuiScriptRunnerContext c = (GuiScriptRunnerContext) super.clone();
        c.m_editor = m_editor;
        return c;
    }

    /** The worksheet editor the script is read from. */
    public BasicEditorPane getEditorComponenet() {
        return m_editor;
    }

    public void setEditorComponenet(BasicEditorPane editor) {
        m_editor = editor;
    }

    /**
     * The part of the editor's text the run covers: the selection's offsets, or -1, -1 for the
     * whole text.
     */
    public void setScriptText(int start, int end) {
        m_scriptStart = start;
        m_scriptEnd = end;
    }

    /** The text the run covers, as the editor holds it now; "" without an editor. */
    public String getScriptText() {
        if (m_editor == null) {
            return "";
        }
        if (m_scriptStart < 0 || m_scriptEnd < m_scriptStart) {
            return m_editor.getText();
        }
        try {
            return m_editor.getDocument().getText(m_scriptStart, m_scriptEnd - m_scriptStart);
        } catch (BadLocationException e) {
            return m_editor.getText();
        }
    }
}
