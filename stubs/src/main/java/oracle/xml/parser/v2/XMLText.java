// Stand-in for the maker's XML parser text node class (oracle.xml.parser.v2), which no registry
// serves: the project only casts to it and reads org.w3c.dom.Text members.
package oracle.xml.parser.v2;

import org.w3c.dom.Text;

public abstract class XMLText implements Text
{
}
