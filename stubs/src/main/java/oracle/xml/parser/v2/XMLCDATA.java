// Stand-in for the maker's XML parser CDATA node class (oracle.xml.parser.v2), which no registry
// serves: the project only casts to it and reads org.w3c.dom.CDATASection members.
package oracle.xml.parser.v2;

import org.w3c.dom.CDATASection;

public abstract class XMLCDATA extends XMLText implements CDATASection
{
}
