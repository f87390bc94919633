/* Stand-in for the IDE platform's BasicEditorOverviewMark: a range of an editor's text marked on
   its overview strip, in a color. */
package oracle.javatools.editor;

import java.awt.Color;

public class BasicEditorOverviewMark {
  private final BasicEditorPane pane;
  private final int start;
  private final int end;
  private final float priority;
  private final Color color;
  private String description;

  public BasicEditorOverviewMark(BasicEditorPane pane, int start, int end, float priority, Color color) {
    this.pane = pane;
    this.start = start;
    this.end = end;
    this.priority = priority;
    this.color = color;
  }

  public BasicEditorPane getEditorPane() { return pane; }
  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }
  public float getPriority() { return priority; }
  public Color getColor() { return color; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
}
