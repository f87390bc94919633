package oracle.dbtools.rdfgraph.ui;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;

/**
 * 
 * A DocumentListener which does auto completion of keywords on a
 * BasicEditorPane. Its {@link CommitAction} turns a shown completion into
 * permanent text.
 */
public class AutoCompleteListener implements DocumentListener {
	/**
	 * use this editor pane to interact with the user
	 */
	private BasicEditorPane textField;

	/**
	 * sorted list of keywords which can be auto completed
	 */
	private final List<String> keywords;


	/**
	 * Specifies in which {@link Mode} the AutoCompleteListener currently is.
	 */
	public static enum Mode {INSERT, COMPLETION}

	/**
	 * In which {@link Mode} are we
	 */
	private Mode mode = Mode.INSERT;

	/**
	 * Changes the current {@link Mode} of AutoCompletion
	 */
	public void setMode(Mode mode) { this.mode = mode; }

	/**
	 * The public access method to get the current {@link Mode} of AutoCompletion
	 */
	public Mode getMode() { return mode; }


	/**
	 * Construct an AutoCompleteListener with the given editor pane on
	 * which this listener registers and the given keywords which are used in
	 * auto completion.
	 * 
	 * @param textField
	 *            the editor pane this DocumentListener works on
	 * @param keywords
	 *            these keywords are used in auto completion; the list gets sorted
	 */
	public AutoCompleteListener(BasicEditorPane textField, List<String> keywords) {
		// The caller's list is kept and sorted in place, so a caller holding it sees the new
		// order; binarySearch in insertUpdate relies on that order.
		this.textField = textField;
		this.keywords = keywords;
		Collections.sort(keywords);
	}

	/**
	 * 
	 * Ignores these updates
	 * 
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent ev) {
	}

	/**
	 * 
	 * Ignores these updates
	 * 
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent ev) {
	}

	/**
	 * This method is responsible for the auto completion. Only inserts of a
	 * single character trigger it.
	 * 
	 * @param ev
	 *            fired event
	 * 
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent ev) {

		// inserts of more than one character: DO NOT DO AUTO COMPLETION
		if (ev.getLength() != 1) {
			return;
		}

		int pos = ev.getOffset();
		String content = null;
		try {
			// Reads only up to and including the inserted character, so the word scan ends at the
			// caret.
			content = textField.getDocument().getText(0, pos + 1);
		} catch (BadLocationException e) {
			// If this fails, content stays null and the scan below throws a NullPointerException.
			e.printStackTrace();
		}

		// Find where the word starts.
		int w;
		// Walks left over letters; w ends on the first non-letter or at -1 when the word starts
		// the document.
		for (w = pos; w >= 0; w--) {
			if (!Character.isLetter(content.charAt(w))) {
				break;
			}
		}

		// Too few chars - do nothing
		if (pos - w < 2) {
			return;
		}

		String prefix = content.substring(w + 1);
		// Search fails on a full match; in that case n is non-negative, the else branch runs and
		// the mode returns to INSERT.
		int n = Collections.binarySearch(keywords, prefix);
		// The insertion point -n-1 names the first keyword greater than the prefix; -n beyond the
		// size means no such keyword exists.
		if (n < 0 && -n <= keywords.size()) {
			String match = keywords.get(-n - 1);
			// With no matching keyword the mode is left as it was.
			if (match.startsWith(prefix)) {

				// A completion is found
				String completion = match.substring(pos - w);
				// We cannot modify Document from within notification,
				// so we submit a task that does the change later
				SwingUtilities.invokeLater(new CompletionTask(
						completion, pos + 1));
			}
		} else {
			// Nothing found
			mode = Mode.INSERT;
		}
	}

	/**
	 * This Action commits the text which is shown by an
	 * auto completion into permanent text, followed by a space.
	 * Outside of a completion it inserts a tab.
	 */
	public class CommitAction extends AbstractAction {
		/**
		 * 
		 * @param ev
		 *            fired action event
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent ev) {
			// Inserting a space at the end of the selection keeps the completed word and places
			// the caret after it.
			if (mode == Mode.COMPLETION) {
				int pos = textField.getSelectionEnd();
				StringBuffer sb = new StringBuffer(textField.getText());
				sb.insert(pos, " ");
				textField.setText(sb.toString());
				textField.setCaretPosition(pos + 1);
				mode = Mode.INSERT;
			} else {
				// Outside a completion, Tab replaces any selection with a tab character.
				textField.replaceSelection("\t");
			}
		}
	}

	/**
	 * A Runnable which inserts the given completion into the text field at the
	 * given position and selects it. It runs later on the Swing event thread.
	 * 
	 */
	private class CompletionTask implements Runnable {
		/**
		 * the real completion, which is added to the text in the text field
		 */
		private String completion;

		/**
		 * the position where the completion is inserted
		 */
		private int position;

		/**
		 * Construct a CompletionTask object.
		 * @param completion the String which is added
		 * @param position the position in the text where the completion is inserted
		 */
		CompletionTask(String completion, int position) {
			this.completion = completion;
			this.position = position;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			// Rebuilding the whole text with setText fires insertUpdate with a length above 1,
			// which that method ignores, so no new completion is started.
			StringBuffer sb = new StringBuffer(textField.getText());
						
			sb.insert(position, completion);
			textField.setText(sb.toString());
						
			// Caret at the end, then moved back to the start, leaves the completion selected so
			// that typing on replaces it.
			textField.setCaretPosition(position + completion.length());
			textField.moveCaretPosition(position);
			
			mode = Mode.COMPLETION;
		}
	}
}
