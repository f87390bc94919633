package oracle.dss.util.xml;

import oracle.dss.util.persistence.ObjectScope;

import org.w3c.dom.Node;

/**
 * An XML element that stands for one object: its properties become attributes or child elements.
 */
public class ObjectNode extends BaseObjectNode
{
    private static final long serialVersionUID = 1L;

    /**
     * Wraps an element read from a document.
     */
    ObjectNode(ObjectScope scope, Node node)
    {
        super(scope, node);
    }

    /**
     * Starts an element of the given name for writing.
     */
    public ObjectNode(String name)
    {
        super(name);
    }
}
