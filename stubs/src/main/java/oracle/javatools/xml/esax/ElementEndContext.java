/* Stand-in for the IDE platform's esax ElementEndContext: the context at an element's end, with
   the element's text. */
package oracle.javatools.xml.esax;

public interface ElementEndContext extends ElementContext {
  String getText();
}
