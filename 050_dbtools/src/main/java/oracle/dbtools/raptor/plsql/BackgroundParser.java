package oracle.dbtools.raptor.plsql;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Parses an editor's text in the background for the PL/SQL insight, folding and code lookup; the
 * worksheet hands its parser to the actions through the worksheet context. A short while after the
 * text stops changing it is split into tokens ({@link #src}) and parsed by the lazy parser
 * ({@link #output}); then the listeners are told.
 */
public class BackgroundParser implements EditorPlugin, DocumentListener {
    private static final int DELAY = 400;

    /** The text last parsed. */
    public String text;
    /** Its tokens. */
    public List<LexerToken> src;
    /** Its parse tree (statements and blocks). */
    public LazyNode output;

    private BasicEditorPane m_pane;
    private Document m_document;
    private final List<ParserEventListener> m_listeners = new CopyOnWriteArrayList<ParserEventListener>();
    private ParserEventListener m_highlighter;
    private final Timer m_timer = new Timer(DELAY, e -> parseNow());

    public BackgroundParser() {
        m_timer.setRepeats(false);
    }

    public void install(BasicEditorPane pane) {
        m_pane = pane;
        pane.addPropertyChangeListener("document", this); //$NON-NLS-1$
        listen(pane.getDocument());
    }

    public void deinstall(BasicEditorPane pane) {
        pane.removePropertyChangeListener("document", this); //$NON-NLS-1$
        listen(null);
        m_timer.stop();
        m_pane = null;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (m_pane != null) {
            listen(m_pane.getDocument());
        }
    }

    private void listen(Document doc) {
        if (m_document != null) {
            m_document.removeDocumentListener(this);
        }
        m_document = doc;
        if (doc != null) {
            doc.addDocumentListener(this);
            m_timer.restart();
        }
    }

    public void insertUpdate(DocumentEvent e) { m_timer.restart(); }
    public void removeUpdate(DocumentEvent e) { m_timer.restart(); }
    public void changedUpdate(DocumentEvent e) { }

    public void addParserEventListener(ParserEventListener l) {
        m_listeners.add(l);
    }

    public void removeParserEventListener(ParserEventListener l) {
        m_listeners.remove(l);
    }

    /** Puts a highlighter in place of the one listening before. */
    public void replaceHighlighter(ParserEventListener highlighter) {
        if (m_highlighter != null) {
            m_listeners.remove(m_highlighter);
        }
        for (ParserEventListener l : m_listeners) {
            if (l.getClass() == highlighter.getClass()) {
                m_listeners.remove(l);
            }
        }
        m_highlighter = highlighter;
        m_listeners.add(highlighter);
    }

    /** The offset in the text last parsed of an offset of the editor now (the same while no edit is pending). */
    public int recalculatePosition(int position) {
        return text == null ? position : Math.min(position, text.length());
    }

    /** Parses the editor's text now and tells the listeners. */
    public void parseNow() {
        Document doc = m_document;
        if (doc == null) {
            return;
        }
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return;
        }
        List<LexerToken> tokens = LexerToken.parse(text);
        List<LexerToken> significant = new ArrayList<LexerToken>();
        for (LexerToken t : tokens) {
            if (t.type != oracle.dbtools.parser.Token.WS && t.type != oracle.dbtools.parser.Token.COMMENT
                && t.type != oracle.dbtools.parser.Token.LINE_COMMENT) {
                significant.add(t);
            }
        }
        src = significant;
        try {
            output = StackParser.getInstance().parse(significant);
        } catch (RuntimeException e) {
            output = null;
        }
        for (ParserEventListener l : m_listeners) {
            l.stateChanged(this);
        }
    }
}
