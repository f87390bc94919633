/*
 * IDE add-in whose initialize creates four code-editor highlight styles, for SPARQL errors,
 * warnings, fatal problems and comments. It registers the first three as overview-margin mark
 * colors under category strings equal to SPARQLErrorInfo's type constants. The styles sit in
 * static fields read through static getters. The getters return null until initialize has run, and
 * a later initialize replaces the styles for every caller.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.Color;

import oracle.ide.Addin;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.FileOverviewMargin;
import oracle.javatools.editor.highlight.HighlightStyle;

public class SPARQLHighlightAddin implements Addin {

	private static HighlightStyle _errorHighlightStyle;
	private static HighlightStyle _warningHighlightStyle;
	private static HighlightStyle _fatalHighlightStyle;
	private static HighlightStyle _commentHighlightStyle;

	/**
	 * Category keys passed to FileOverviewMargin.setMarkColor; they equal SPARQLErrorInfo's error
	 * type constants.
	 */
	static final String ERROR_CATEGORY = "COMPILED_WITH_ERROR";// COMPILED_WITH_ERROR
	static final String WARNING_CATEGORY = "COMPILED_WITH_WARNING";
	static final String FATAL_CATEGORY = "UNABLE_TO_COMPILE";// UNABLE_TO_COMPILE
	static final String COMMENT_CATEGORY = "UNABLE_TO_COMPILE";

	@Override
	public void initialize() {
		// Error highlights are magenta, warnings orange, fatal problems red and comments light
		// gray.
		_errorHighlightStyle = CodeEditor.createHighlightStyle(
				"sparql-error-highlight-style", "SPARQL_ERROR_HIGHLIGHT_LABEL",
				50, null, null, 0, 4,
				Color.MAGENTA);
		
		_warningHighlightStyle = CodeEditor.createHighlightStyle(
				"sparql-warning-highlight-style", "SPARQL_WARNING_HIGHLIGHT_STYLE", 
				50, null,  null, 0, 3, Color.ORANGE);
		
		_fatalHighlightStyle = CodeEditor.createHighlightStyle(
				"sparql-fatal-highlight-style", "SPARQL_FATAL_HIGHLIGHT_STYLE", 
				50, null,  null, 0, 3, Color.RED);
		
		_commentHighlightStyle = CodeEditor.createHighlightStyle(
				"sparql-comment-style", "SPARQL_FATAL_HIGHLIGHT_STYLE", 
				50, null,  null, 0, 0, Color.LIGHT_GRAY);

		// Each category is tied to its style, so overview-margin marks of that category use the
		// style's color.
		FileOverviewMargin.setMarkColor(ERROR_CATEGORY, _errorHighlightStyle);
		FileOverviewMargin
				.setMarkColor(WARNING_CATEGORY, _warningHighlightStyle);
		FileOverviewMargin.setMarkColor(FATAL_CATEGORY, _fatalHighlightStyle);
	}

	public static HighlightStyle getErrorHighlightStyle() {
		return _errorHighlightStyle;
	}

	public static HighlightStyle getWarningHighlightStyle() {
		return _warningHighlightStyle;
	}

	public static HighlightStyle getFatalHighlightStyle() {
		return _fatalHighlightStyle;
	}

	public static HighlightStyle getCommentHighlightStyle() {
		return _commentHighlightStyle;
	}

}
