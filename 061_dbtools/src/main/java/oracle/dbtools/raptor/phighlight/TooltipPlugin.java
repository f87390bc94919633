package oracle.dbtools.raptor.phighlight;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.LexerToken;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.ToolTipProvider;

/**
 * The tool tips of a SQL editor: over a reserved word the highlighters know, the word's kind.
 * Its {@link #provider} is added to the pane; the plugin itself listens to the pane's properties.
 */
public class TooltipPlugin implements PropertyChangeListener {
    private final List<HighlightEditorPlugin> highlighters = new CopyOnWriteArrayList<HighlightEditorPlugin>();

    /** The tool tips of the pane. */
    public final ToolTipProvider provider = new ToolTipProvider() {
        public String getToolTipText(BasicEditorPane pane, MouseEvent e) {
            if (highlighters.isEmpty()) {
                return null;
            }
            int offset = pane.viewToModel2D(e.getPoint());
            try {
                String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                for (LexerToken t : LexerToken.parse(text)) {
                    if (t.begin <= offset && offset < t.end && HighlightEditorPlugin.KEYWORDS.contains(t.content.toUpperCase())) {
                        return t.content.toUpperCase();
                    }
                }
            } catch (BadLocationException ex) {
                return null;
            }
            return null;
        }
    };

    /** A highlighter whose words the tool tips tell. */
    public void addTooltip(HighlightEditorPlugin highlighter) {
        highlighters.add(highlighter);
    }

    public void propertyChange(PropertyChangeEvent e) {
    }
}
