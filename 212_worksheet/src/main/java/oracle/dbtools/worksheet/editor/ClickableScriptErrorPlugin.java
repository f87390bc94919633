package oracle.dbtools.worksheet.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import oracle.dbtools.util.Logger;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPrompts;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.BraceProvider;
import oracle.javatools.editor.language.DocumentRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.language.SmartIndentProvider;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.editor.language.WordLocator;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Editor plugin for the script result pane. Lines starting with a known error prefix, written
 * after the last mark, are styled as clickable. A click moves the caret to the reported line and
 * column in the SQL editor or in the named file.
 */
public class ClickableScriptErrorPlugin implements EditorPlugin {
	public final String TOP_SQL_EDITOR = "worksheet.topcomponent";

	private final String COMP_STYLE_INT_NAME;
	private final String COMP_STYLE_EXT_NAME;
	private PLSQLDocRendererWithClickableErrorSupport _plsqlDocRenderWithClickSupport;
	private BaseStyle _clickableComponentStyle;
	private LanguageSupport _clickableErrorLangSupport;
	private BasicEditorPane _scriptResultPane;
	// Length of the result pane document when it was last marked
	private int _lastResultPaneOffset;
	
	// Record the length of TOP_EDITOR document as  last committed offset
	private int _lastSqlEditorPaneOffset;

	/**
	 * Caches the positions of error lines, keyed by line number: one cache for
	 * the SQL editor and one cache per referenced file.
	 */

	private HashMap<Integer, Position> _defaultLinePosCache;
	/**
	 * Outer key is the file name taken from the error line. Inner maps start empty
	 * here and are filled in processErrorLineClick.
	 */
	private HashMap<String, HashMap<Integer, Position>> _fileCache;
	private BasicEditorPane _topEditor;
	private MouseAdapter _resultPaneMouseListener;
	private LanguageSupport _origResultLangSupport;

	private static String ERROR_LINE_MARKER;
	private static String ERROR_LINE_COL_MARKER;

	static {
		// prefix of LINE_COMMAND_ERR up to its first placeholder
		String lineErr = GuiPrompts.getString("LINE_COMMAND_ERR");
		// LINE_COMMAND_ERR must contain "{"; otherwise substring(0, -1) throws and the class fails
		// to initialise. The marker is the text before the first "{", cut again at a ":" if there
		// is one.
		ERROR_LINE_MARKER = lineErr.substring(0, lineErr.indexOf("{"));
		if (ERROR_LINE_MARKER.indexOf(":") == -1) {
			ERROR_LINE_MARKER = ERROR_LINE_MARKER.trim();
		} else {
			ERROR_LINE_MARKER = ERROR_LINE_MARKER.substring(0, ERROR_LINE_MARKER.indexOf(":")).trim();
		}
		// line, col, err aware
		lineErr = GuiPrompts.getString("LINE_COL_COMMAND_ERR");
		// LINE_COL_COMMAND_ERR must have at least three lines, or nextToken throws during class
		// initialisation. The third line, cut at its first ":", becomes the marker.
		StringTokenizer lineErrST = new StringTokenizer(lineErr, "\n");
		// skip the first 2 lines
		for (int i = 0; i < 2; i++) {
			lineErrST.nextToken();
		}
		ERROR_LINE_COL_MARKER = lineErrST.nextToken();
		if (ERROR_LINE_COL_MARKER.indexOf(":") == -1) {
			ERROR_LINE_COL_MARKER = ERROR_LINE_COL_MARKER.trim();
		} else {
			ERROR_LINE_COL_MARKER = ERROR_LINE_COL_MARKER.substring(0, ERROR_LINE_COL_MARKER.indexOf(":")).trim();
		}

	}

	public ClickableScriptErrorPlugin() {
		super();

		// The name includes the class name, so createStyles finds and reuses one registered style
		// across installs instead of creating it again.
		COMP_STYLE_INT_NAME = this.getClass() + "-COMP_STYLE";
		COMP_STYLE_EXT_NAME = "Clickable Component Style";
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

	@Override
	public void install(BasicEditorPane editorPane) {

		createStyles();

		BasicDocument doc         = (BasicDocument) editorPane.getDocument();
		DocumentRenderer docRender = doc.getDocumentRenderer();
		LanguageSupport langSupport = doc.getLanguageSupport();
		_origResultLangSupport = langSupport;

		_plsqlDocRenderWithClickSupport = new PLSQLDocRendererWithClickableErrorSupport(docRender,
				doc);
		_clickableErrorLangSupport = new LanguageSupportWithClickAction(langSupport,
				_plsqlDocRenderWithClickSupport);

		_scriptResultPane = editorPane;
		_lastResultPaneOffset = 0;
		_lastSqlEditorPaneOffset = 0;
		_resultPaneMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				Point p         = me.getPoint();
				int       docOffset = _scriptResultPane.viewToModel(p);
				int       docLine   = _scriptResultPane.getLineFromOffset(docOffset);
				int       startOff  = _scriptResultPane.getLineStartOffset(docLine);
				int       endOff    = _scriptResultPane.getLineEndOffset(docLine);

				try {
					String selLineStr = _scriptResultPane.getDocument().getText(startOff, endOff - startOff);
					processErrorLineClick(selLineStr);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		};
		_scriptResultPane.addMouseListener(_resultPaneMouseListener);

		// After this swap the document draws through the wrapping renderer returned by
		// LanguageSupportWithClickAction.
		doc.setLanguageSupport(_clickableErrorLangSupport);

		// This property must be set on the pane. markResultPaneEndOffset and the position cache
		// dereference _topEditor without a null check.
		_topEditor = (BasicEditorPane) editorPane
				.getProperty(TOP_SQL_EDITOR);

	}

	@Override
	public void deinstall(BasicEditorPane editorPane) {
		if (_resultPaneMouseListener != null) {
			editorPane.removeMouseListener(_resultPaneMouseListener);
			_resultPaneMouseListener = null;
		}
		BasicDocument doc = (BasicDocument) editorPane.getDocument();
		if (doc.getLanguageSupport() == _clickableErrorLangSupport) {
			doc.setLanguageSupport(_origResultLangSupport);
		}
	}

	 /**
	  * Result lines starting at or before this offset render plain, so only output written after
	  * the mark becomes clickable. Cached positions are dropped only when the SQL editor length
	  * changed since the last mark; an edit that keeps the same length keeps them.
	  */
	 public void markResultPaneEndOffset() {
		// Remember the current end of the result pane document
		_lastResultPaneOffset = _scriptResultPane.getDocument().getLength();
		if (_lastSqlEditorPaneOffset != _topEditor
				.getDocument().getLength()) {
			// Clear cache
			if (_defaultLinePosCache != null) {
				_defaultLinePosCache.clear();
			}
			if (_fileCache != null) {
				_fileCache.clear();
			}
			_lastSqlEditorPaneOffset = _topEditor
					.getDocument().getLength();
		}
	}

	private void createStyles() {

		// Create style for clickable error lines

		StyleRegistry styleRegistry = EditorProperties.getProperties().getStyleRegistry();
		_clickableComponentStyle = styleRegistry.lookupStyle(COMP_STYLE_INT_NAME);
		if (_clickableComponentStyle == null) {
// Create if needed
			_clickableComponentStyle = styleRegistry.createStyle(COMP_STYLE_INT_NAME, COMP_STYLE_EXT_NAME,
					"base-plain-style", Color.blue, Color.white, Font.PLAIN);
		}
	}

	private void processErrorLineClick(String errorLine) {

		ErrorDescriptor errDesc = new ErrorDescriptor(errorLine);

		if (!errDesc.hasError()) {
			return;
		}

		Editor targetEditor;
		BasicEditorPane editorPane;
		String fileName;
		int line, colNum;
		Position pos;

		editorPane       = _topEditor;
		targetEditor     = null;
		URL oracleURL = null;
		line     = errDesc.getLine();
		colNum   = errDesc.getColNo();
		fileName = errDesc.getFileName();

		if (fileName == null) {

// no filename - so assumed to be a sql statement in the sql editor
// jump to the position cached for that line
			editorPane.grabFocus();

			if (_defaultLinePosCache != null) {
				// A Position tracks later edits, so the caret still lands on the statement after
				// text above it has changed.
				pos = _defaultLinePosCache.get(line);
				if (pos != null) {
					editorPane.setCaretPosition(pos.getOffset());
				}
			}
			return;
		}
// assume it to be a file
		if (fileName != null) {
// remove any quotes
			fileName = fileName.replaceAll("\"", "");
// Check if its a url or file on local filesystem
			if (fileName.startsWith("http://") || fileName.startsWith("ftp://")) {
				try {
					oracleURL = new URL(fileName);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
// test for file
				File file = new File(fileName);
				if (file.exists()) {
					try {
						// Names that are neither http/ftp URLs nor existing local files leave
						// oracleURL null.
						oracleURL = file.toURI().toURL();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
		}
// open the file in an editor and move to the error position
		Object objEditor = EditorManager.getEditorManager().openDefaultEditorInFrame(oracleURL);
		if (objEditor instanceof Editor) {
			targetEditor = (Editor) objEditor;
		}

		// The caret is moved only when the opened editor is a Worksheet.
		if (targetEditor instanceof Worksheet) {
			WorksheetGUI worksheetGui = (WorksheetGUI) ((Worksheet) targetEditor).getGUI();

			editorPane = worksheetGui.getEditorPane();
			if (editorPane instanceof BasicEditorPane) {

				if (_fileCache == null) {
					_fileCache = new HashMap<String, HashMap<Integer, Position>>();
				}
				HashMap<Integer, Position> fileHash = _fileCache.get(fileName);
				if (fileHash == null) {
					fileHash = new HashMap<Integer, Position>();
					_fileCache.put(fileName, fileHash);
				}
				pos = fileHash.get(line);
				if (pos == null) {
					// Line and column are zero-based. For "line 5, column 3", _lineNo is 4 and
					// _colNo is 2, giving the start of line 4 plus 2. The Position is cached so
					// later clicks follow edits.
					int fileOff = editorPane.getLineStartOffset(line) + colNum;

					editorPane.setCaretPosition(fileOff);
					try {
						pos = editorPane.getDocument().createPosition(fileOff);
						fileHash.put(line, pos);

					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				} else {
					editorPane.setCaretPosition(pos.getOffset());
				}
			}
		}
	}

	/**
	 * Parses one result line. The text after "@" is the file name. The first token containing ":"
	 * gives the line number: the text after the colon, or the next token if the colon ends the
	 * token. On column-marker lines, the next such token gives the column.
	 */
	private class ErrorDescriptor {
		private int _lineNo;
		private int _colNo;
		private String _fileName;
		private boolean _hasError;

		ErrorDescriptor(String line) {
			_lineNo = 0;
			_colNo = 0;
			_fileName = null;

			int filenameIndx;
			int pos0 = -1;
			String lineNum;
			String colNum;

			lineNum = null;
			colNum = null;

// Check against the known error line prefixes
			if (line != null && !line.startsWith(ERROR_LINE_MARKER) && !line.startsWith(ERROR_LINE_COL_MARKER)) {
				// Lines starting with neither marker keep _hasError false and line and column at
				// 0.
				return;
			}
			_hasError = true;

// remove filename stuff first part - if it exists
			filenameIndx = line.indexOf("@");
			if (filenameIndx >= 0) {
// Separate the filename from the rest error text
				_fileName = line.substring(filenameIndx + 1).trim();
				line = line.substring(0, filenameIndx);
			}

			StringTokenizer tokenizer = new StringTokenizer(line);
			while (tokenizer != null && tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if ((pos0 = token.indexOf(":")) >= 0) {
					String str = token.substring(pos0 + 1);
					if (lineNum == null) {
						if ((str != null) && (str.length() > 0)) {
							lineNum = str;
						} else {
// the numbers - an issue only if tokenizer attached to ':' followed by space(s)
							lineNum = tokenizer.nextToken();
						}
					} else if (colNum == null) {
						// The column is read only for column-marker lines. Cutting at "@" keeps
						// the prefix, so this test still works.
						if (line.startsWith(ERROR_LINE_COL_MARKER)) {
							if ((str != null) && (str.length() > 0)) {
								colNum = str;
							} else {
// the numbers - an issue only if tokenizer attached to ':' followed by space(s)
								colNum = tokenizer.nextToken();
							}
							break;
						}
					}
				}
			}

			try {
				if (lineNum != null) {
					// Separators are removed, so "1,234." parses as 1234.
					lineNum = lineNum.replaceAll("[\\.\\,]", "");
				}
				// Numbers become zero-based: "3" gives 2. "0" gives -1, raised back to 0. A null
				// lineNum makes parseInt throw NumberFormatException, so the line stays 0.
				_lineNo = Integer.parseInt(lineNum) - 1;
// avoid going to - negative lines due to some error reported with err no column
// don't want to let line go negative due to 0 line parse ie no number at all
				if (_lineNo < 0) {
					_lineNo++;
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Internal Error: Bad lineNum is : " + lineNum);
			}
			if (colNum != null) {
				if (colNum.length() > 0) {
					try {
						_colNo = Integer.parseInt(colNum) - 1;
// avoid going to - negative columns due to some error reported with col 0
						if (_colNo < 0) {
							_colNo++;
						}
					} catch (NumberFormatException nfe) {
						System.out.println("Internal Error: Bad colNum is : " + colNum);
					}
				}
			}

		}

		public boolean hasError() {
			return _hasError;
		}

		int getLine() {
			return _lineNo;
		}

		int getColNo() {
			return _colNo;
		}

		String getFileName() {
			return _fileName;
		}

	}

	private class PLSQLDocRendererWithClickableErrorSupport implements DocumentRenderer {
		private DocumentRenderer _plsqlDocRenderer;
		private BasicDocument _doc;
		private HighlightLayer _highlightTopLayer;
		private HighlightLayer _highlightBottomLayer;
		private String clickableComponentStyle = null;

		PLSQLDocRendererWithClickableErrorSupport(DocumentRenderer plsqlDocRenderer,
				BasicDocument doc) {
			_doc = doc;
			_plsqlDocRenderer = plsqlDocRenderer;
		}

		/**
		 * Called by the EditorPane during the repainting process: returns a list of	
		 * fragments marking which portions of a given line or a set of lines have
		 * different styles. The styles are applied at display time as well as in the
		 * key event handling in BasicEditorPane.
		 * 
		 * @return StyledFragmentsList
		 */

		@Override
		public StyledFragmentsList renderLines(int startLine, int endLine) {
			StyledFragmentsList clickableErrorList;
			StyledFragmentsList plsqlDocList;

			plsqlDocList = _plsqlDocRenderer.renderLines(startLine, endLine);
			clickableErrorList = new StyledFragmentsList();

			String selLineStr;
			int startOff, endOff;

			// Only enough characters to match the longer prefix are read. The min keeps a short
			// last line from reading past the document end.
			int longestPrefixLen = Math.max(ERROR_LINE_MARKER.length(), ERROR_LINE_COL_MARKER.length());
			for (int line = startLine; line <= endLine; line++) {

				startOff = _scriptResultPane.getLineStartOffset(line);
				endOff = _scriptResultPane.getLineEndOffset(line);
				BasicDocument doc;
				try {
					doc = (BasicDocument) _scriptResultPane.getDocument();
					assert doc.getLength() >= startOff;
					// Only compare the 2 known error prefixes
					selLineStr = doc.getText(startOff, Math.min(longestPrefixLen, doc.getLength() - startOff));
					if (selLineStr.startsWith(ERROR_LINE_MARKER) || selLineStr.startsWith(ERROR_LINE_COL_MARKER)) {
// dont decorate lines if committed offset is >= startOff
						if (startOff > _lastResultPaneOffset) {
							clickableErrorList.add(COMP_STYLE_INT_NAME, startOff, endOff);
							// Positions are recorded when a line is first painted, against the SQL
							// editor text at that moment.
							updatePositionCache(doc.getText(startOff, (endOff - startOff)));
						} else {
							clickableErrorList.add("base-plain-style", startOff, endOff);
						}
					} else {
						clickableErrorList.add("base-plain-style", startOff, endOff);
					}
				} catch (Exception e1) {
					Logger.warn(this.getClass(), e1);
				}
			}
			// When any line produced fragments, the delegate's list is handed back for reuse, and
			// only these fragments are used for the painted lines.
			if (clickableErrorList.size() > 0) {
				_plsqlDocRenderer.recycleFragmentsList(plsqlDocList);
				return clickableErrorList;
			}

			// Reached only when the range was empty or every line threw.
			Logger.warn(this.getClass(),
					"Internal error: renderLines created an empty style list - returning _plsqlDocRenderer delegate's list");
			return plsqlDocList;
		}

		/*
		 * Caches the target position of an error line unless a Position is
		 * already cached for it
		 */
		private void updatePositionCache(String selLineStr) {
			int line, col;
			HashMap<Integer, Position> fileHash;
			Position pos;
			String fileName;

			// An existing entry is kept, so the first position recorded for a line wins. For file
			// names this only makes sure an empty per-file map exists.
			if (selLineStr == null || selLineStr.length() <= 0) {
				return;
			}

			ErrorDescriptor errorDesc = new ErrorDescriptor(selLineStr);
			line = errorDesc.getLine();
			col = errorDesc.getColNo();
			fileName = errorDesc.getFileName();

			try {

				if (fileName == null) {
					if (_defaultLinePosCache == null) {
						_defaultLinePosCache = new HashMap<Integer, Position>();
					}
					pos = _defaultLinePosCache.get(line);
					if (pos == null) {
						int fileOff = _topEditor.getLineStartOffset(line) +
								col;

						pos = _topEditor.getDocument().createPosition(fileOff);
						_defaultLinePosCache.put(line, pos);

					}

				} else {
					if (_fileCache == null) {
						_fileCache = new HashMap<String, HashMap<Integer, Position>>();
					}
					fileHash = _fileCache.get(fileName);
					if (fileHash == null) {
						fileHash = new HashMap<Integer, Position>();
						_fileCache.put(fileName, fileHash);

					}
				}

			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void calculateDamage(DocumentEvent docEvent, NumberRange linesRange) {
			_plsqlDocRenderer.calculateDamage(docEvent, linesRange);
		}

		@Override
		public void notifyUpdate(DocumentEvent docEvent) {
			_plsqlDocRenderer.notifyUpdate(docEvent);
		}

		@Override
		public void recycleFragmentsList(StyledFragmentsList fragsList) {
			_plsqlDocRenderer.recycleFragmentsList(fragsList);
		}
	}

	/**
	 * Delegates everything to the original language support except the renderer, which is replaced
	 * by the clickable-error renderer.
	 */
	private class LanguageSupportWithClickAction implements LanguageSupport {
		private LanguageSupport _origLangSupport;
		private DocumentRenderer _clickableErrRenderer;

		LanguageSupportWithClickAction(LanguageSupport origLangSupport,
				DocumentRenderer clickableErrRenderer) {
			_origLangSupport = origLangSupport;
			_clickableErrRenderer = clickableErrRenderer;
		}

		@Override
		public BasicDocument getDocument() {
			return _origLangSupport.getDocument();
		}

		@Override
		public Object getProperty(String key) {
			return _origLangSupport.getProperty(key);
		}

		@Override
		public void install(BasicDocument doc) {
			_origLangSupport.install(doc);
		}

		@Override
		public void deinstall() {
			_origLangSupport.deinstall();
		}

		public DocumentRenderer getDocumentRenderer() {
			return _clickableErrRenderer;
		}

		@Override
		public BraceProvider getBraceProvider() {
			return _origLangSupport.getBraceProvider();
		}

		@Override
		public WordLocator getWordLocator() {
			return _origLangSupport.getWordLocator();
		}

		@Override
		public SmartIndentProvider getSmartIndentProvider() {
			return _origLangSupport.getSmartIndentProvider();
		}
	}
}
