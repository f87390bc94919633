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
 * comments, as the lexer splits the text; kept up to date as the text or the document changes
 * (installed as a plugin), or each time the pane's background parser parsed it (as that parser's
 * listener, made for a pane and its connection).
 */
public class HighlightEditorPlugin implements EditorPlugin, DocumentListener, oracle.dbtools.raptor.plsql.ParserEventListener {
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

  private static final String TAGS = "phighlight.tags"; //$NON-NLS-1$
  private String connName;

  public HighlightEditorPlugin() {
  }

  /** A highlighter of the pane for its connection, run by the pane's background parser. */
  public HighlightEditorPlugin(BasicEditorPane pane, String connName, Object owner) {
    this.pane = pane;
    this.connName = connName;
    this.document = pane.getDocument();
  }

  public String getConnectionName() {
    return connName;
  }

  /** The parser parsed the pane's text again. */
  public void stateChanged(oracle.dbtools.raptor.plsql.BackgroundParser parser) {
    javax.swing.SwingUtilities.invokeLater(() -> {
      if (pane != null) {
        document = pane.getDocument();
        refresh();
      }
    });
  }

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
    // the highlights of any highlighter of the pane go, so one replaced keeps none on the pane
    Object shown = pane.getClientProperty(TAGS);
    if (shown instanceof List) {
      for (Object tag : (List<?>) shown) {
        h.removeHighlight(tag);
      }
    }
    for (Object tag : tags) {
      h.removeHighlight(tag);
    }
    tags.clear();
    pane.putClientProperty(TAGS, tags);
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
