// Stand-in for the maker's XML parser element class (oracle.xml.parser.v2), which no registry
// serves: only the member the project calls beyond org.w3c.dom.Element.
package oracle.xml.parser.v2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLElement implements Element
{
    /**
     * @return the direct child elements named name (unlike getElementsByTagName, not deeper ones)
     */
    public NodeList getChildrenByTagName(String name)
    {
        java.util.List<Node> found = new java.util.ArrayList<>();
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                found.add(n);
        return new NodeList()
        {
            public Node item(int index)
            {
                return index >= 0 && index < found.size() ? found.get(index) : null;
            }

            public int getLength()
            {
                return found.size();
            }
        };
    }
}
