/* Stand-in for the IDE platform's esax ElementHandler: told when its element starts and ends. */
package oracle.javatools.xml.esax;

public abstract class ElementHandler {
  public void handleStart(ElementStartContext context) {
  }

  public void handleEnd(ElementEndContext context) {
  }
}
