/*
 * Renders each snippet in the list by its name and shows its description as a word-wrapped
 * multi-line tooltip.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JToolTip;

import oracle.bali.ewt.text.MultiLineToolTip;
import oracle.bali.ewt.text.WordWrapper;

public class SnippetRenderer extends DefaultListCellRenderer {
    private Snippet _snippet;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The value being rendered is kept because JList prepares the renderer for the cell under
        // the mouse before it asks for that cell's tooltip.
        _snippet = (Snippet)value;

        // The name is passed instead of the Snippet, so the label shows the name rather than the
        // object's string form.
        return super.getListCellRendererComponent(list, _snippet.getName(), index, isSelected, cellHasFocus);

    }

    public String getToolTipText() {
        return _snippet.getDescription();
    }

    public JToolTip createToolTip() {
        MultiLineToolTip tip = new MultiLineToolTip();
        tip.setTextWrapper(WordWrapper.getTextWrapper()); 
        return tip;
    }
}
