/* Stand-in for the IDE platform's NumberRange: a range of numbers (lines, offsets), from start to end. */
package oracle.javatools.editor.language;

public class NumberRange {
  public int start;
  public int end;

  public NumberRange() {
    this(0, 0);
  }

  public NumberRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public void setRange(int start, int end) { this.start = start; this.end = end; }

  @Override
  public String toString() {
    return "[" + start + ", " + end + "]";
  }
}
