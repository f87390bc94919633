package oracle.dbtools.unit_test.startup;

import java.awt.Component;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.unit_test.codehook.CodeHook;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;

/**
 * Stands for a startup whose code hook class cannot be made: it keeps the saved XML as it was, and
 * the runner skips it.
 */
public class NullStartup extends CodeHook implements IStartup {
    private String _xml;

    public void performWork(Connection conn) {
    }

    public String getTitle() {
        return getHookName();
    }

    public String getHookName() {
        return "Startup";
    }

    public String getDescription() {
        return "";
    }

    public String getXml() {
        return _xml;
    }

    public void loadFromXml(String xml) {
        _xml = xml;
    }

    protected Component createComponent() {
        return new JPanel();
    }

    public UtLibraryRef[] getCandidateLibraryRefs() {
        return new UtLibraryRef[0];
    }

    public List<String> getHookSubtypeNames() {
        return Collections.emptyList();
    }

    public ICodeHook getInstanceFor(String subtype) {
        return null;
    }
}
