/* Stand-in for the IDE platform's GutterColumn: one named column of line marks in an editor's
   gutter. */
package oracle.javatools.editor.gutter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class GutterColumn {
  private final String name;
  private final GutterColumnListener listener;
  private final List<GutterMark> marks = new ArrayList<>();
  private Runnable onChange = () -> { };

  public GutterColumn(String name, GutterColumnListener listener) {
    this.name = name;
    this.listener = listener;
  }

  public String getName() { return name; }
  public GutterColumnListener getListener() { return listener; }

  public void setChangeHandler(Runnable r) {
    onChange = r;
  }

  /** Adds a mark on the line (one per line and column: null when the line has one already). */
  public GutterMark addGutterMark(int line, Icon icon, String style, int priority, int order) {
    if (lookupGutterMarks(line).length > 0) {
      return null;
    }
    GutterMark m = new GutterMark(line, icon, style);
    marks.add(m);
    onChange.run();
    return m;
  }

  public GutterMark[] lookupGutterMarks(int line) {
    List<GutterMark> out = new ArrayList<>();
    for (GutterMark m : marks) {
      if (m.getLine() == line) {
        out.add(m);
      }
    }
    return out.toArray(new GutterMark[0]);
  }

  public List<GutterMark> getGutterMarks() {
    return new ArrayList<>(marks);
  }

  public void removeGutterMark(GutterMark m) {
    marks.remove(m);
    onChange.run();
  }

  /** Lines were inserted (count > 0) or deleted (count < 0) at line: marks below move along. */
  public void linesChanged(int line, int count) {
    for (GutterMark m : new ArrayList<>(marks)) {
      if (count < 0 && m.getLine() > line && m.getLine() <= line - count) {
        marks.remove(m);
        listener.markRemoved(m, m.getLine());
      } else if (m.getLine() > line) {
        int old = m.getLine();
        m.setLine(Math.max(line, old + count));
        listener.markMoved(m, old, m.getLine());
      }
    }
    onChange.run();
  }
}
