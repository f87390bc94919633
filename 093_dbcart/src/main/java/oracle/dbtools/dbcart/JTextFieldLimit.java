package oracle.dbtools.dbcart;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field's document that takes no more than a number of characters (of a longer text, what fits). */
public class JTextFieldLimit extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private final int _limit;

	public JTextFieldLimit(int limit) {
		_limit = limit;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text != null && getLength() < _limit) {
			super.insertString(offset, text.substring(0, Math.min(text.length(), _limit - getLength())), attributes);
		}
	}
}
