package oracle.dbtools.migration.gui;

import java.awt.Component;

import oracle.ide.editor.Editor;

/**
 * The translation scratch editor: a source worksheet beside its translation's target worksheet
 * (DoubleWorksheetGUI), opened on a ScratchNode.
 */
public class DoubleWorksheet extends Editor {
    private DoubleWorksheetGUI m_gui;

    public void open() {
        getDoubleWorksheetGUI();
    }

    public DoubleWorksheetGUI getDoubleWorksheetGUI() {
        if (m_gui == null) {
            m_gui = new DoubleWorksheetGUI();
        }
        return m_gui;
    }

    public Component getGUI() {
        return getDoubleWorksheetGUI();
    }

    /** Shows the editor's worksheets, the source focused. */
    public void activate() {
        super.activate();
        getDoubleWorksheetGUI().activate();
    }
}
