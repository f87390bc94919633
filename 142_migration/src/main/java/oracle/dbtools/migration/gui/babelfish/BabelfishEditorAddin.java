/*
 * At IDE start, registers the plug-in's XML object-action package, using this class's loader so
 * that its resources resolve.
 */
package oracle.dbtools.migration.gui.babelfish;

import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.ide.Addin;

/**
 * Babelfish plugin
 * 
 */
public class BabelfishEditorAddin implements Addin {


	@Override
	public void initialize() {
		XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.gui.babelfish.xml",
				BabelfishEditorAddin.class.getClassLoader());

	}

}
