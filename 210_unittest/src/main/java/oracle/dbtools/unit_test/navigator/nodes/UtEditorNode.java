package oracle.dbtools.unit_test.navigator.nodes;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.unit_test.UtAddin;
import oracle.ide.model.Node;

/**
 * The node a unit test editor is opened on: it stands for one repository object (the navigator
 * element it views) at a "sqldev.unit_test" URL of the repository's connection, the kind and the
 * object's id.
 */
public abstract class UtEditorNode extends Node {
    private UtDefaultElement _element;

    protected UtEditorNode(UtDefaultElement element) {
        super(urlOf(element));
        _element = element;
    }

    /** The editor node of the element's kind, or null for an element no editor shows. */
    public static UtEditorNode createUtEditorNode(UtDefaultElement el) {
        if (el instanceof UtTestNode || el instanceof UtSuiteTestNode || el instanceof UtTestImplNode) {
            return new UtTestEditorNode(el);
        }
        if (el instanceof UtSuiteNode || el instanceof UtNestedSuiteNode) {
            return new UtSuiteEditorNode(el);
        }
        if (el instanceof UtStartupElement || el instanceof UtTeardownElement || el instanceof UtValidationElement
            || el instanceof UtDynamicValueQueryElement) {
            return new UtLibraryEditorNode(el);
        }
        if (el instanceof UtLookupNode) {
            return new UtLookupEditorNode(el);
        }
        return null;
    }

    private static URL urlOf(UtDefaultElement el) {
        try {
            return new URL("sqldev.unit_test", String.valueOf(UtAddin.getRepositoryConnectionName()), -1,
                           "/" + el.getClass().getSimpleName() + "/" + el.getId());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public UtDefaultElement getElement() {
        return _element;
    }

    /** The editor shows another object from now on (or the same one renamed): its views retitle. */
    public void setViewedObject(UtDefaultElement element) {
        _element = element;
        oracle.ide.model.UpdateMessage.fireObjectRenamed(this);
    }

    @Override
    public String getShortLabel() {
        return _element.getShortLabel();
    }

    @Override
    public Icon getIcon() {
        return _element.getIcon();
    }
}
