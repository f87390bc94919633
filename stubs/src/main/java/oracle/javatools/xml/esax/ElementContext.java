/* Stand-in for the IDE platform's esax context: values seen by the element and its descendants,
   and the handlers of its child elements. */
package oracle.javatools.xml.esax;

public interface ElementContext {
  void putValue(Key key, Object value);

  /** The value under the key here or in an enclosing element, or null. */
  Object getValue(Key key);

  void registerChildHandler(String namespaceURI, String localName, ElementHandler handler);
}
