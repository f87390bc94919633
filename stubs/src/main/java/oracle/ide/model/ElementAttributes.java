/* Stand-in for the IDE platform's ElementAttributes: flags of an element. */
package oracle.ide.model;

public class ElementAttributes implements Attributes {
  public static final int DELETEABLE = 1;
  public static final int RENAMEABLE = 2;
  public static final int READ_ONLY = 4;
  public static final int NON_EDITABLE = 8;
  /** The node can be saved under another name (File > Save As). */
  public static final int EDITOR_SAVEABLE_AS = 16;
  /** The node can be saved. */
  public static final int SAVEABLE = 32;
  /** The node's editor can be closed. */
  public static final int CLOSEABLE = 64;
  /** The element's children may be selected together. */
  public static final int SELECTION_CONTAINER = 128;
  /** The node can be printed. */
  public static final int PRINTABLE = 256;
  /** The node can be built (compiled). */
  public static final int BUILDABLE = 512;
  private int bits = DELETEABLE | RENAMEABLE;

  public boolean isSet(int flag) { return (bits & flag) != 0; }
  public void set(int flag) { bits |= flag; }
  public void unset(int flag) { bits &= ~flag; }
}
