/* Stand-in for the IDE platform's NumberRange: a range of numbers (lines, offsets), from start to end. */
package oracle.javatools.editor.language;

public class NumberRange {
  private int start;
  private int end;

  public NumberRange() {
    this(0, 0);
  }

  public NumberRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public int getStartNumber() { return start; }
  public int getEndNumber() { return end; }
  public void setRange(int start, int end) { this.start = start; this.end = end; }
  public boolean containsNumber(int n) { return n >= start && n <= end; }

  @Override
  public String toString() {
    return "[" + start + ", " + end + "]";
  }
}
