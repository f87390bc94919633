/*
 * Supplies completion suggestions for a grid filter text field and applies the one the user picks.
 * getInsightData collects saved filters whose text contains what was typed, then column names
 * chosen by the word being typed, and completeInsight writes the chosen item into the document.
 * Items are told apart by type: saved filters are wrapped in PersistedFilter, and column names
 * stay plain strings. Both methods read the field's saved filters and column names on every call,
 * so nothing is cached except the renderer.
 */
package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.javatools.controls.completionfield.FieldInsightProvider;
import oracle.javatools.ui.search.SearchMatcher;

public class GridFilterInsightProvider implements FieldInsightProvider{
	private GridFilterField _field;
	
	/**
	 * This holds the persisted filters composed of non column reference name
	 */
	private static class PersistedFilter {
		private String filterText;
		
		public PersistedFilter(String filterText) {
			this.filterText = filterText;
		}
		
		/**
		 * This text is what the default renderer shows in the popup and what completeInsight
		 * writes into the field.
		 */
		public String toString() {
			return this.filterText;
		}
	}
	
	public GridFilterInsightProvider(GridFilterField field) {
		this._field = field;
	}
	
	public void completeInsight(Document document, int position, Object insight) {
		if (insight != null) {
			try {
				final String insightText = insight.toString();
				final String text = document.getText(0, position);
				
				// Saved filters, an empty prefix, or a prefix with no space after index 0 replace
				// the whole field, so a picked item never gets glued onto existing text.
				if (insight instanceof PersistedFilter || text.length() <=  0 || text.lastIndexOf(" ") <= 0) {
					document.remove(0, document.getLength());
					document.insertString(0, insightText, null);
				}
				else if (Character.isWhitespace(text.charAt(text.length() - 1))) {
					if (insightText.startsWith(text)) {
						document.remove(0, document.getLength());
						document.insertString(0, insightText, null);
					}
					else {
						document.insertString(position, insightText, null);
					}
				}
				else if ((position - 1) > -1) {
					// Replaces the last word: with "ENAME = 1 AND SA" the last space is at 13, so
					// index 14 to the end of the document is removed and the column name is
					// written from 14.
					document.remove(text.lastIndexOf(" ") + 1, document.getLength() - text.lastIndexOf(" ") - 1);
					document.insertString(text.lastIndexOf(" ") + 1, insightText, null);
				}
			}
			catch (BadLocationException e) {
				logger.log(Level.WARNING, "", e);
			}
		}
	}

	public ListCellRenderer getCellRenderer() {
		// One renderer is created on first use and reused; it shows each item's toString.
		if (_renderer == null) {
			_renderer = new DefaultListCellRenderer();
		}
		return _renderer;
	}

	public Object[] getInsightData(Document document, int length) {
		List<Object> result = new ArrayList<Object>();
		try {
			String text = document.getText(0, length);
			List<String> persistedFilters = this._field.getPersistedFilters();
			
			if (persistedFilters != null) {
				// Match persisted filters first
				for (String persistedFilter : persistedFilters) {
					// Saved filters are matched against the whole typed text, not just the last
					// word, and go into the list before the column names.
					if (SearchMatcher.getSubstringMatcher(text, true).matches(persistedFilter)) {
						result.add(new PersistedFilter(persistedFilter));
					}
				}
			}
			
			List<String> columnNames = this._field.getColumnNames();
			if (columnNames != null) {
				for (String columnName : columnNames) {
					// When no word is being typed, every column is offered, and prefix matches are
					// moved to the front (ahead of saved filters), each new match before the
					// previous one.
					if (text.length() == 0 || Character.isWhitespace(text.charAt(text.length() - 1))) {
						if (SearchMatcher.getPrefixMatcher(text, true, true).matches(columnName)) {
							result.add(0, columnName);
						}
						else {
							result.add(columnName);
						}
					}
					else {
						int lastIndexOfSpace = text.lastIndexOf(" ");
						if (text.lastIndexOf(" ") > 0 && text.lastIndexOf(" ") < text.length()) {
							lastIndexOfSpace = text.lastIndexOf(" ");
						}
						// Only the text after the last space is matched, so "A = 1 AND NA" checks
						// columns against "NA", and columns that do not match are left out.
						if (SearchMatcher.getSubstringMatcher(text.substring(lastIndexOfSpace + 1, text.length()), true).matches(columnName)) {
							result.add(columnName);
						}
					}
				}
			}
			
			
		}
		catch (BadLocationException e) {
			// A bad offset is only logged, and the items gathered before it are still returned.
			logger.log(Level.WARNING, "", e);
		}
		return result.toArray();
	}

	public boolean handlesInsight(Document document, int position) {
		// Always true, so the field asks for suggestions at any caret position.
		return true;
	}

	public boolean isAutoPopupChar(char ch) {
		// No typed character opens the popup by itself.
		return false;
	}
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private DefaultListCellRenderer _renderer;
}
