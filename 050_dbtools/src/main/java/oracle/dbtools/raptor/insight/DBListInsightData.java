/*
 * Holds the suggestions for the code-insight list and puts the chosen one into the editor's
 * document. The list model, the matching data, the count and the default all read the same array
 * with no filtering. complete() looks at the text before the caret, walks back over the name being
 * typed and, when it matches, the qualifier before it. It then removes that span and inserts the
 * suggestion's text in its place.
 */
package oracle.dbtools.raptor.insight;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.javatools.editor.insight.Insight;
import oracle.javatools.editor.insight.ListInsightData;

/**
 * The suggestions code completion found at the caret; choosing one replaces the name typed at the
 * caret with it.
 */
public class DBListInsightData implements ListInsightData {
    private final Insight m_insight;
    /**
     * Never null, because setData replaces null with an empty array; the count and the default
     * therefore work before any data is set.
     */
    private Object[] m_data = new Object[0];

    public DBListInsightData(Insight insight) {
        m_insight = insight;
    }

    public void setData(Object[] data) {
        m_data = data == null ? new Object[0] : data;
    }

    public ListModel getListModel() {
        // Each call builds a new model from the current array.
        DefaultListModel m = new DefaultListModel();
        for (Object o : m_data) {
            m.addElement(o);
        }
        return m;
    }

    public Object[] getData() {
        return m_data;
    }

    public Object[] getMatchingData() {
        return m_data;
    }

    public int getMatchingDataCount() {
        return m_data.length;
    }

    public Object getDefault() {
        return m_data.length > 0 ? m_data[0] : null;
    }

    /** Replaces the name (qualified or not) that ends at the caret with the item's. */
    public boolean complete(Object selected) {
        // A selection that is not a SuggestedItem, or an editor with no document, leaves the text
        // alone and returns false.
        if (!(selected instanceof SuggestedItem) || m_insight.getDocument() == null) {
            return false;
        }
        String text = ((SuggestedItem) selected).toString();
        int caret = m_insight.getCaretPosition();
        try {
            String before = m_insight.getDocument().getText(0, caret);
            int start = caret;
            // The walk back covers identifier characters, '$', '#' and '"', so a quoted name such
            // as "My#Col is replaced as a whole.
            while (start > 0 && (Character.isJavaIdentifierPart(before.charAt(start - 1)) || before.charAt(start - 1) == '$'
                    || before.charAt(start - 1) == '#' || before.charAt(start - 1) == '"')) {
                start--;
            }
            // a qualified suggestion (alias.column) takes the place of the qualifier typed as well
            int dot = start - 1;
            // With "e.na" before the caret and the suggestion "E.NAME", the dot is at 1 and q
            // walks back to 0. "E." is a prefix of the suggestion, so all of "e.na" is replaced;
            // the suggestion "NAME" would replace only "na".
            if (dot > 0 && before.charAt(dot) == '.') {
                int q = dot;
                while (q > 0 && Character.isJavaIdentifierPart(before.charAt(q - 1))) {
                    q--;
                }
                if (text.toUpperCase().startsWith(before.substring(q, dot + 1).toUpperCase())) {
                    start = q;
                }
            }
            // The typed span is removed first, so the insert at start lands exactly where the name
            // began.
            m_insight.getDocument().remove(start, caret - start);
            m_insight.getDocument().insertString(start, text, null);
            return true;
        } catch (BadLocationException e) {
            return false;
        }
    }

    /**
     * Partial completion does nothing.
     */
    public void partialComplete() {
    }
}
