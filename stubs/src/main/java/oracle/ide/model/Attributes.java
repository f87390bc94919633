/* Stand-in for the IDE platform's Attributes: the flags of an element (see ElementAttributes). */
package oracle.ide.model;

public interface Attributes {
  boolean isSet(int flag);

  void set(int flag);

  void unset(int flag);
}
