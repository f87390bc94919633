/* Stand-in for the IDE platform's KeyStrokes: a sequence of key strokes bound to a command. */
package oracle.ide.keyboard;

import java.util.Arrays;

import javax.swing.KeyStroke;

public final class KeyStrokes {
  private final KeyStroke[] strokes;

  public KeyStrokes(KeyStroke... strokes) {
    this.strokes = strokes.clone();
  }

  public KeyStroke getFirstKeyStroke() { return strokes.length > 0 ? strokes[0] : null; }
  public int size() { return strokes.length; }
  public int getLength() { return strokes.length; }
  public KeyStroke getKeyStroke(int i) { return strokes[i]; }

  /** True when these strokes begin with the other's. */
  public boolean startsWith(KeyStrokes other) {
    if (other.strokes.length > strokes.length) {
      return false;
    }
    return Arrays.equals(Arrays.copyOf(strokes, other.strokes.length), other.strokes);
  }

  public boolean equals(Object o) { return o instanceof KeyStrokes && Arrays.equals(strokes, ((KeyStrokes) o).strokes); }
  public int hashCode() { return Arrays.hashCode(strokes); }
  public String toString() { return Arrays.toString(strokes); }
}
