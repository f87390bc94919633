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
        // the IDE's Undo and Redo (ids 5 and 6) go to the worksheet holding the focus, as the REST handler editor routes them to its own
        java.util.List<oracle.ide.controller.IdeAction> undos = java.util.List.of(oracle.ide.controller.IdeAction.find(5), oracle.ide.controller.IdeAction.find(6));
        oracle.dbtools.raptor.controls.UIUtils.addChildViewController(m_gui.getSourceWS(), undos);
        oracle.dbtools.raptor.controls.UIUtils.addChildViewController(m_gui.getTargetWS(), undos);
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
