/* Stand-in for the IDE platform's BraceMatchingPlugin: with the caret next to a bracket, the
   bracket and its match are highlighted; the match is the one the brace provider of the document's
   language support finds, where it has one, else the bracket's by their characters. */
package oracle.javatools.editor.plugins;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import oracle.javatools.editor.BasicEditorPane;

/**
 * On each caret move, clears highlights and marks the bracket before, else after, the caret and
 * its match: the language's brace provider decides when present, else a depth count scans forward
 * from an opening bracket or backward from a closing one.
 */
public class BraceMatchingPlugin implements EditorPlugin {
  private static final Highlighter.HighlightPainter PAINTER = new DefaultHighlighter.DefaultHighlightPainter(new Color(0xc8, 0xe6, 0xc8));
  private BasicEditorPane pane;
  private final Object[] tags = new Object[2];
  private final CaretListener caretListener = e -> update();

  public void install(BasicEditorPane pane) {
    this.pane = pane;
    pane.addCaretListener(caretListener);
  }

  public void deinstall(BasicEditorPane pane) {
    pane.removeCaretListener(caretListener);
    clear();
    this.pane = null;
  }

  public void propertyChange(PropertyChangeEvent e) {
  }

  private void clear() {
    for (int i = 0; i < tags.length; i++) {
      if (tags[i] != null && pane != null) {
        pane.getHighlighter().removeHighlight(tags[i]);
      }
      tags[i] = null;
    }
  }

  private void update() {
    clear();
    String text = pane.getText();
    int at = pane.getCaretPosition();
    int pos = at > 0 && "()[]{}".indexOf(text.charAt(at - 1)) >= 0 ? at - 1
        : at < text.length() && "()[]{}".indexOf(text.charAt(at)) >= 0 ? at : -1;
    if (pos < 0) {
      return;
    }
    oracle.javatools.editor.language.LanguageSupport language = pane.getDocument() instanceof oracle.javatools.editor.BasicDocument
        ? ((oracle.javatools.editor.BasicDocument) pane.getDocument()).getLanguageSupport() : null;
    if (language != null && language.getBraceProvider() != null) {
      highlight(pos, language.getBraceProvider().findMatchingBrace(pos));
      return;
    }
    int kind = "()[]{}".indexOf(text.charAt(pos));
    char open = "([{".charAt(kind / 2);
    char close = ")]}".charAt(kind / 2);
    int step = kind % 2 == 0 ? 1 : -1;
    int depth = 0;
    for (int i = pos; i >= 0 && i < text.length(); i += step) {
      char c = text.charAt(i);
      depth += c == open ? step : c == close ? -step : 0;
      if (depth == 0) {
        highlight(pos, i);
        return;
      }
    }
  }

  private void highlight(int pos, int match) {
    try {
      if (match >= 0) {
        tags[0] = pane.getHighlighter().addHighlight(pos, pos + 1, PAINTER);
        tags[1] = pane.getHighlighter().addHighlight(match, match + 1, PAINTER);
      }
    } catch (BadLocationException e) {
      clear();
    }
  }
}
