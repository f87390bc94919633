package oracle.dbtools.unit_test.codehook;

import java.awt.Component;
import java.util.List;

import javax.swing.event.ChangeListener;

import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.xml.parser.v2.XMLElement;

/**
 * A piece of work a test or suite carries out at a fixed point of its run (a startup, a
 * validation, a teardown). It saves itself as XML, edits itself in its own component, and may
 * instead be a subscription to a library entry of its kind.
 */
public interface ICodeHook {
    /** The kind of hook, as its editor is titled. */
    String getTitle();

    /** The name of this subtype of hook. */
    String getHookName();

    String getDescription();

    /** The name shown for the hook in reports: its library entry's name, else its subtype's. */
    String getDisplayName();

    String getXml();

    void loadFromXml(String xml);

    /** The XML as an element (its root), for placing in an export; null when it has none. */
    XMLElement getXmlElement();

    /** The component the hook is edited in, made once with the defaults of the first caller. */
    Component getComponent(CodeHookDefaults defaults);

    boolean isEditable();

    void setEditable(boolean editable);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /** The library entry the hook subscribes to, or null when it holds its own code. */
    UtLibraryRef getLibraryRef();

    void setLibraryRef(UtLibraryRef libraryRef);

    /** The library entries of this hook's subtype. */
    UtLibraryRef[] getCandidateLibraryRefs();

    /** The id of the startup, validation or teardown the hook belongs to (null when new). */
    String getOwnerId();

    void setOwnerId(String ownerId);

    /** The subtypes of this kind of hook, as listed to the user. */
    List<String> getHookSubtypeNames();

    /** A new hook of the named subtype. */
    ICodeHook getInstanceFor(String subtype);

    /** Whether the hook can be switched on and off. */
    boolean isEnablable();
}
