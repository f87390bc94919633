/*
 * Addin whose startup step makes the IDE's File Save As action run this package's SaveAsCommand.
 */
package oracle.dbtools.raptor.navigator.xmlschema;

import javax.ide.util.MetaClass;

import oracle.ide.Addin;
import oracle.ide.controller.IdeActions;

public class XmlSchemaAddin implements Addin {

    public void initialize() {
        // register our File Save As action
        IdeActions.getFileSaveAsAction().setCommand(MetaClass.newMetaClass(SaveAsCommand.class));
    }
}
