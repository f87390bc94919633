package oracle.dbtools.raptor.phighlight;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Highlights the SQL and PL/SQL of an editor pane: its reserved words, string literals and
 * comments, as the lexer splits the text; kept up to date as the text or the document changes.
 */
public class HighlightEditorPlugin implements EditorPlugin, DocumentListener {
  static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
      "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CHECK", "CLOSE",
      "COMMIT", "CONSTANT", "CREATE", "CURSOR", "DECLARE", "DEFAULT", "DELETE", "DESC", "DISTINCT",
      "DROP", "ELSE", "ELSIF", "END", "EXCEPTION", "EXISTS", "EXIT", "FETCH", "FOR", "FROM",
      "FUNCTION", "GRANT", "GROUP", "HAVING", "IF", "IN", "INSERT", "INTO", "IS", "LIKE", "LOOP",
      "MERGE", "NOT", "NULL", "OF", "ON", "OPEN", "OR", "ORDER", "OUT", "PACKAGE", "PROCEDURE",
      "RAISE", "REPLACE", "RETURN", "RETURNING", "ROLLBACK", "SELECT", "SET", "TABLE", "THEN",
      "TYPE", "UNION", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE", "WHILE", "WITH"));

  static final Highlighter.HighlightPainter KEYWORD = new DefaultHighlighter.DefaultHighlightPainter(new Color(225, 232, 255));
  static final Highlighter.HighlightPainter STRING = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 240, 210));
  static final Highlighter.HighlightPainter COMMENT = new DefaultHighlighter.DefaultHighlightPainter(new Color(225, 245, 225));

  private BasicEditorPane pane;
  private Document document;
  private final List<Object> tags = new ArrayList<Object>();

  public void install(BasicEditorPane pane) {
    this.pane = pane;
    pane.addPropertyChangeListener("document", this);
    listen(pane.getDocument());
  }

  public void deinstall(BasicEditorPane pane) {
    pane.removePropertyChangeListener("document", this);
    listen(null);
    this.pane = null;
  }

  /** A new document of the pane is highlighted in place of the old one. */
  public void propertyChange(PropertyChangeEvent e) {
    listen(pane.getDocument());
  }

  private void listen(Document d) {
    if (document != null) {
      document.removeDocumentListener(this);
    }
    document = d;
    if (d != null) {
      d.addDocumentListener(this);
    }
    refresh();
  }

  public void insertUpdate(DocumentEvent e) { refresh(); }
  public void removeUpdate(DocumentEvent e) { refresh(); }
  public void changedUpdate(DocumentEvent e) { }

  private void refresh() {
    if (pane == null) {
      return;
    }
    Highlighter h = pane.getHighlighter();
    for (Object tag : tags) {
      h.removeHighlight(tag);
    }
    tags.clear();
    if (document == null) {
      return;
    }
    try {
      for (LexerToken t : LexerToken.parse(document.getText(0, document.getLength()), true)) {
        Highlighter.HighlightPainter p = painter(t);
        if (p != null) {
          tags.add(h.addHighlight(t.begin, t.end, p));
        }
      }
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Highlighter.HighlightPainter painter(LexerToken t) {
    if (t.type == Token.COMMENT || t.type == Token.LINE_COMMENT) {
      return COMMENT;
    }
    if (t.type == Token.QUOTED_STRING) {
      return STRING;
    }
    if (t.type == Token.IDENTIFIER && KEYWORDS.contains(t.content.toUpperCase())) {
      return KEYWORD;
    }
    return null;
  }
}
