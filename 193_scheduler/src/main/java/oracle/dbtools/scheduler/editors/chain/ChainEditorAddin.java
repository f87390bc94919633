package oracle.dbtools.scheduler.editors.chain;

import oracle.dbtools.raptor.oviewer.base.ViewerEditorAddin;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.dbobjects.SCHChain;

/**
 * The chain's tab of a chain's object viewer: its steps (the viewer definition "Chain" of
 * SCHCHAIN objects, 177's viewers.xml).
 */
public class ChainEditorAddin extends ViewerEditorAddin {
    public ChainEditorAddin() throws ClassNotFoundException {
        super(SCHChain.TYPE, XMLBasedEditor.class.getName(), "Chain");
    }
}
