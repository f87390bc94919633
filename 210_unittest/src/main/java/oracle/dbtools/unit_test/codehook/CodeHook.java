/*
 * Holds the state that code hook subtypes share: listeners, a component built once, an editability
 * flag, the library reference and the owner id. A subtype supplies createComponent and may
 * override onChangeEditability to follow setEditable. It calls fireChangeListeners when its
 * content changes; setLibraryRef fires it itself. getXmlElement parses the subtype's getXml into a
 * DOM root element.
 */
package oracle.dbtools.unit_test.codehook;

import java.awt.Component;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.xml.sax.InputSource;

/**
 * Base of the code hooks: the owner and library reference, editability, change listeners and the
 * editing component, made once by the subtype.
 */
public abstract class CodeHook implements ICodeHook {
    /**
     * Kept in the order added; duplicates are allowed, and remove drops only the first match.
     */
    private final List<ChangeListener> _listeners = new ArrayList<ChangeListener>();
    private Component _component;
    private boolean _editable = true;
    private UtLibraryRef _libraryRef;
    private String _ownerId;

    protected abstract Component createComponent();

    /** Called when editability changes, for the subtype to follow it in its component. */
    protected void onChangeEditability() {
    }

    /**
     * The defaults are not passed to createComponent, and later calls return the first component
     * whatever defaults they pass.
     */
    public Component getComponent(CodeHookDefaults defaults) {
        if (_component == null) {
            _component = createComponent();
        }
        return _component;
    }

    public boolean isEditable() {
        return _editable;
    }

    public void setEditable(boolean editable) {
        // Guards against repeated values, so calling setEditable(true) on an editable hook does
        // not run onChangeEditability.
        if (_editable != editable) {
            _editable = editable;
            onChangeEditability();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        _listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _listeners.remove(listener);
    }

    protected void fireChangeListeners() {
        ChangeEvent event = new ChangeEvent(this);
        // Loops over a copy, so a listener can add or remove listeners while being notified
        // without a ConcurrentModificationException.
        for (ChangeListener listener : new ArrayList<ChangeListener>(_listeners)) {
            listener.stateChanged(event);
        }
    }

    public UtLibraryRef getLibraryRef() {
        return _libraryRef;
    }

    public void setLibraryRef(UtLibraryRef libraryRef) {
        _libraryRef = libraryRef;
        // Notifies even when the reference is unchanged or null. setOwnerId, by contrast, notifies
        // no one.
        fireChangeListeners();
    }

    public String getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(String ownerId) {
        _ownerId = ownerId;
    }

    public String getDisplayName() {
        // Falls back to getHookName when there is no library reference or its name is null.
        return _libraryRef != null && _libraryRef.getName() != null ? _libraryRef.getName() : getHookName();
    }

    public XMLElement getXmlElement() {
        String xml = getXml();
        if (xml == null) {
            return null;
        }
        try {
            DOMParser parser = new DOMParser();
            parser.parse(new InputSource(new StringReader(xml)));
            return (XMLElement) parser.getDocument().getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isEnablable() {
        // By default a hook cannot be switched on and off; a subtype overrides this to allow it.
        return false;
    }
}
