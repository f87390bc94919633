/* Stand-in for the IDE platform's CodeEditorGutter: the strip left of a code editor that draws
   the marks of its columns beside their lines and passes clicks to the column's listener. */
package oracle.ide.ceditor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.ide.Context;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.GutterColumn;
import oracle.javatools.editor.gutter.GutterColumnListener;
import oracle.javatools.editor.gutter.GutterMark;

public class CodeEditorGutter extends JComponent {
  private static final int WIDTH = 18;
  private final CodeEditor editor;
  private final Map<String, GutterColumn> columns = new LinkedHashMap<>();
  private int lineCount;

  CodeEditorGutter(CodeEditor editor) {
    this.editor = editor;
    BasicEditorPane pane = editor.getFocusedEditorPane();
    lineCount = pane.getDocument().getDefaultRootElement().getElementCount();
    pane.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { changed(e); }
      public void removeUpdate(DocumentEvent e) { changed(e); }
      public void changedUpdate(DocumentEvent e) { }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int line = lineAt(e.getY());
        for (GutterColumn c : new ArrayList<>(columns.values())) {
          for (GutterMark m : c.lookupGutterMarks(line)) {
            c.getListener().markClicked(m, line, e);
          }
        }
      }
    });
    setToolTipText("");
  }

  private void changed(DocumentEvent e) {
    int now = e.getDocument().getDefaultRootElement().getElementCount();
    if (now != lineCount) {
      int line = e.getDocument().getDefaultRootElement().getElementIndex(e.getOffset());
      if (e.getOffset() == e.getDocument().getDefaultRootElement().getElement(line).getStartOffset()) {
        line--; // at a line's start: that line's text moves (inserted before it) or the line itself goes (deleted whole)
      }
      for (GutterColumn c : columns.values()) {
        c.linesChanged(line, now - lineCount);
      }
      lineCount = now;
    }
    repaint();
  }

  public GutterColumn lookupGutterColumn(String name) {
    return columns.get(name);
  }

  public GutterColumn createGutterColumn(String name, GutterColumnListener l) {
    GutterColumn c = new GutterColumn(name, l);
    c.setChangeHandler(this::repaint);
    columns.put(name, c);
    return c;
  }

  /** The line a context's mouse event points at (a gutter click), or -1. */
  public static int getLineForContext(Context context) {
    EventObject e = context.getEvent();
    if (e instanceof MouseEvent && ((MouseEvent) e).getComponent() instanceof CodeEditorGutter) {
      return ((CodeEditorGutter) ((MouseEvent) e).getComponent()).lineAt(((MouseEvent) e).getY());
    }
    return context.getView() instanceof CodeEditor ? ((CodeEditor) context.getView()).getCaretLine() : -1;
  }

  int lineAt(int y) {
    BasicEditorPane pane = editor.getFocusedEditorPane();
    int offset = pane.viewToModel2D(new java.awt.Point(0, y));
    return pane.getDocument().getDefaultRootElement().getElementIndex(Math.max(0, offset));
  }

  public String getToolTipText(MouseEvent e) {
    int line = lineAt(e.getY());
    for (GutterColumn c : columns.values()) {
      for (GutterMark m : c.lookupGutterMarks(line)) {
        return c.getListener().getMarkToolTip(m, e);
      }
    }
    return null;
  }

  public Dimension getPreferredSize() {
    return new Dimension(WIDTH, editor.getFocusedEditorPane().getPreferredSize().height);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    BasicEditorPane pane = editor.getFocusedEditorPane();
    javax.swing.text.Element root = pane.getDocument().getDefaultRootElement();
    for (GutterColumn c : columns.values()) {
      for (GutterMark m : c.getGutterMarks()) {
        if (m.getLine() < root.getElementCount() && m.getIcon() != null) {
          try {
            Rectangle r = pane.modelToView2D(root.getElement(m.getLine()).getStartOffset()).getBounds();
            m.getIcon().paintIcon(this, g, 2, r.y);
          } catch (BadLocationException ex) {
            // the line went away while painting
          }
        }
      }
    }
  }
}
