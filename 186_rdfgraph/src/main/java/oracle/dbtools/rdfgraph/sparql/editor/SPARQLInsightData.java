/*
 * Supplies the SPARQL insight popup with a fixed list of keyword and function entries, built in
 * the constructor and copied once into a list model. Filtering takes the run of letters just
 * before the caret in the owning SPARQLInsightPlugin's document, upper-cases it, and keeps entries
 * whose upper-cased name starts with it. complete inserts the rest of the chosen entry at the
 * caret. Until setInsight is called the typed word is empty, so every entry matches.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.insight.ListInsightData;

/**
 * Provides Insights into currently just the SPARQL keywords
 *
 */
public class SPARQLInsightData implements ListInsightData {
	/**
	 * Entries in popup order; getDefault returns the first one.
	 */
	ArrayList<SPARQLListDataItem> keywords = new ArrayList<SPARQLListDataItem>(5);
    /**
     * Built once from keywords in the constructor and never refiltered; filtering is done by
     * getMatchingData instead.
     */
    private DefaultListModel listModel;

    BasicEditorPane editor;

	/**
	 * Owning plugin that supplies the caret and document; null until setInsight runs.
	 */
	SPARQLInsightPlugin insight;
	JList jl;

	public SPARQLInsightData() {

		//Add all the SPARQL keywords
		keywords.add(new SPARQLListDataItem("BASE"));
		keywords.add(new SPARQLListDataItem("PREFIX"));
		keywords.add(new SPARQLListDataItem("SELECT"));
		keywords.add(new SPARQLListDataItem("CONSTRUCT"));
		keywords.add(new SPARQLListDataItem("DESCRIBE"));
		keywords.add(new SPARQLListDataItem("ASK"));
		keywords.add(new SPARQLListDataItem("ORDER BY"));
		keywords.add(new SPARQLListDataItem("LIMIT"));
		keywords.add(new SPARQLListDataItem("OFFSET"));
		keywords.add(new SPARQLListDataItem("DISTINCT"));
		keywords.add(new SPARQLListDataItem("REDUCED"));

		keywords.add(new SPARQLListDataItem("FROM"));
		keywords.add(new SPARQLListDataItem("FROM NAMED"));
		keywords.add(new SPARQLListDataItem("NAMED"));
		keywords.add(new SPARQLListDataItem("WHERE"));
		keywords.add(new SPARQLListDataItem("GRAPH"));
		
		keywords.add(new SPARQLListDataItem("GROUP BY"));
		keywords.add(new SPARQLListDataItem("OPTIONAL"));
		keywords.add(new SPARQLListDataItem("UNION"));
		
		keywords.add(new SPARQLListDataItem("FILTER(  )"));

		
		keywords.add(new SPARQLListDataItem("STR"));
		keywords.add(new SPARQLListDataItem("LANG"));
		keywords.add(new SPARQLListDataItem("LANGMATCHES"));
		keywords.add(new SPARQLListDataItem("DATATYPE"));
		keywords.add(new SPARQLListDataItem("BOUND"));
		keywords.add(new SPARQLListDataItem("sameTERM"));

		// Entries with placeholders are inserted as written: typing "isU" and choosing "isURI(?x)"
		// inserts "RI(?x)".
		keywords.add(new SPARQLListDataItem("isURI(?x)"));
		keywords.add(new SPARQLListDataItem("isIRI(?x)"));
		keywords.add(new SPARQLListDataItem("isLITERAL(?x)"));
		
		keywords.add(new SPARQLListDataItem("REGEX"));
		keywords.add(new SPARQLListDataItem("true"));
		keywords.add(new SPARQLListDataItem("false"));
		keywords.add(new SPARQLListDataItem("COUNT"));
		
		keywords.add(new SPARQLListDataItem("ABS(<rdf_term>)"));
		keywords.add(new SPARQLListDataItem("BNODE()"));
		keywords.add(new SPARQLListDataItem("BNODE(<literal>)"));
		keywords.add(new SPARQLListDataItem("BOUND(<var>)"));
		keywords.add(new SPARQLListDataItem("CEIL(<var>)"));
		keywords.add(new SPARQLListDataItem("CONCAT(<rdf_term_1>, <rdf_term2>, ...)"));
		keywords.add(new SPARQLListDataItem("CONTAINS(<literal>, \"pattern\")"));
		keywords.add(new SPARQLListDataItem("DATATYPE(<literal>)"));
		keywords.add(new SPARQLListDataItem("DAY(<argument>)"));
		keywords.add(new SPARQLListDataItem("ENCODE_FOR_URI(<literal>)"));
		keywords.add(new SPARQLListDataItem("EXISTS({<pattern>})"));
		keywords.add(new SPARQLListDataItem("FLOOR(<rdf_term>)"));

		listModel = new DefaultListModel();
		for(SPARQLListDataItem c: keywords) {
			listModel.addElement(c);	
		}
	}

	@Override
	public ListModel getListModel() {
		return listModel;
	}

	@Override
	public Object[] getData() {
		return keywords.toArray();
	}
	
	/**
	 * Case-insensitive prefix match: typing "se" gives "SE", which matches only SELECT; an empty
	 * typed word matches every entry.
	 */
	@Override
	public Object[] getMatchingData() {
		// We'll find those keywords that start with the same characters as the name ending at the caret
		String typedWord = getTypedWord();
		//Return those with that as prefix
		return keywords.stream().filter(k -> k.getName().toUpperCase().startsWith(typedWord)).toArray();
	}
	
	/**
	 * Repeats the getMatchingData filter, so the count always equals that array's length.
	 */
	@Override
	public int getMatchingDataCount() {
		// We'll find those keywords that start with the same characters as the name ending at the caret
		String typedWord = getTypedWord();
		//Return those with that as prefix
		return keywords.stream().filter(k -> k.getName().toUpperCase().startsWith(typedWord)).toArray().length;
	}

	/**
	 * With the constructor's list this is the BASE entry.
	 */
	@Override
	public Object getDefault() {
		// Returns the first keyword itself, or null when there is none.
		return keywords.stream().findFirst().orElse(null);
	}

	@Override
	public boolean complete(Object selected) {
			// Inserts the entry text after the typed prefix, keeping the user's own letters: "sel"
			// plus SELECT inserts "ECT", giving "selECT". It returns false in every case.
			int caretPos = insight.getCaretPosition();
			SPARQLListDataItem item = (SPARQLListDataItem)selected;
			
			String typedWord = getTypedWord();
			String remaining = item.getDisplayText().substring(typedWord.length());
			
			try {
				//We'll insert the remaining text at the insertion point
				insight.getDocument().insertString(caretPos, remaining, null);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		return false;
	}

	@Override
	public void partialComplete() {
		
	}

	/**
	 * Find the word being typed before the current insertion point
	 */
	protected String getTypedWord() {
		// With no plugin or no pane there is no caret to read, so the word is empty.
		if (insight == null) return "";
		if (insight.getEditorPane() == null) return "";
		String text = null;
		
		int cursorPosition = insight.getCaretPosition();
		
		
		try {
			text = insight.getDocument().getText(0, cursorPosition);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// Walks back from the caret over letters only, so digits, spaces, "?" and "_" end the
		// word. With "SELECT ?x WH" and the caret at the end, the word is "WH".
		int pos = cursorPosition - 1;
		while (pos >= 0 && Character.isLetter(text.charAt(pos))) {
			pos--;
		}

		String currentTypedWord = text.substring(pos + 1).toUpperCase();
		return currentTypedWord;
	}
	
	/**
	 * Called from the SPARQLInsightPlugin constructor to link this data back to its plugin.
	 */
	void setInsight(SPARQLInsightPlugin insight) {
		this.insight = insight;
	}

}
