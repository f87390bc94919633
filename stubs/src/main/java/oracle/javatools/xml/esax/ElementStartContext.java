/* Stand-in for the IDE platform's esax ElementStartContext: the context at an element's start. */
package oracle.javatools.xml.esax;

public interface ElementStartContext extends ElementContext {
  String getAttributeValue(String name);
}
