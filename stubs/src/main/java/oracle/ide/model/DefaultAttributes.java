/* Stand-in for the IDE platform's DefaultAttributes: a set of element flags; EMPTY_ATTRIBUTES has
   none and keeps none. */
package oracle.ide.model;

public class DefaultAttributes extends ElementAttributes {
  public static final Attributes EMPTY_ATTRIBUTES = new Attributes() {
    public boolean isSet(int flag) { return false; }
    public void set(int flag) { }
    public void unset(int flag) { }
  };
}
