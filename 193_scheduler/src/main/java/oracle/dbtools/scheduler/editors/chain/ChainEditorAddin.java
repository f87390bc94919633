package oracle.dbtools.scheduler.editors.chain;

import oracle.dbtools.raptor.oviewer.base.ViewerEditorAddin;
import oracle.dbtools.scheduler.dbobjects.SCHChain;

/**
 * The chain's tab of a chain's object viewer: the chain's graph of steps and rules
 * ({@link ChainEditor}).
 */
public class ChainEditorAddin extends ViewerEditorAddin {
    public ChainEditorAddin() throws ClassNotFoundException {
        super(SCHChain.TYPE, ChainEditor.class.getName(), "Chain");
    }
}
