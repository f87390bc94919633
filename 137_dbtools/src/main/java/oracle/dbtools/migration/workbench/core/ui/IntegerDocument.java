package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** The text of a precision or scale field: digits only; any other text typed or pasted is refused. */
public class IntegerDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text != null && text.chars().allMatch(Character::isDigit)) {
            super.insertString(offset, text, attributes);
        }
    }
}
