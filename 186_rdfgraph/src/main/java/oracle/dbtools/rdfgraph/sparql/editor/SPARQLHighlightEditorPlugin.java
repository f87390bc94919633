/*
 * Highlights SPARQL error ranges in an editor pane, marks them in the editor's overview gutter and
 * shows them as tooltips. install stores the pane, queues a repaint and removes any status-editor
 * plugin from the pane. updateHighlight runs later on the Swing event thread: it clears the
 * highlight layer and both mark groups, paints each entry of the shared _errors list, then paints
 * each lexical error found by rerunning the SPARQL lexer over the buffer. getToolTipText reads the
 * same list directly, so a list passed to setErrors affects tooltips at once but highlights only
 * after the next updateHighlight.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.phighlight.TooltipMessage;
import oracle.dbtools.rdfgraph.sparql.language.SPARQLLexer;
import oracle.dbtools.rdfgraph.sparql.language.SPARQLLexicalError;
import oracle.ide.model.NodeListener;
import oracle.ide.status.editor.StatusEditorPlugin;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorOverviewMark;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.ui.overview.OverviewStatus;

public class SPARQLHighlightEditorPlugin implements EditorPlugin,TooltipMessage {

	/**
	 * Returns the first line of the message of the first error whose range contains offset. A
	 * message with more lines gets "..." appended. It returns null when the pane has no lines, no
	 * list is set or no range matches. Both ends are inclusive, so an error spanning 10 to 15
	 * answers offsets 10 through 15.
	 */
	@Override
	public String getToolTipText(int offset) {
		
		int size = _editorPane.getLineCount();
		if (size == 0) return null;
		if (_errors == null) return null;
		
		if (0 < _errors.size()){
			
			for(SPARQLErrorInfo errInfo:_errors){

				int line = errInfo.getLineNumber()-1;
				if(line<0) line=0; else if(line>=size) line = size -1;
				int errLoc = _editorPane.getLineStartOffset(line);
				errLoc =  errInfo.getAbsolulteOffsetBegin();
				int errLoc2 = errInfo.getAbsolulteOffsetEnd();


				if (offset >= errLoc && offset <= errLoc2){
					// For example, a message "Syntax error\nExpected }" becomes the tooltip
					// "Syntax error...".
					String[] arrIndivStrs = errInfo.getErrorMessage().split("\n");
					String tooltip=arrIndivStrs[0];		 
					if (arrIndivStrs.length>1) tooltip+="...";
					return tooltip;
				}
			}
	
		}
				
		return null;


	}

	private Logger logger                           = Logger.getLogger(SPARQLHighlightEditorPlugin.class.getName());
	private BasicEditorPane _editorPane;
	private NodeListener _nodeListener;
	private HighlightLayer _highlightLayer;
	/**
	 * Shared by the tooltip lookup and the repaint task; setErrors replaces the whole list, and
	 * each repaint reassigns it from getErrors.
	 */
	private List<SPARQLErrorInfo>  _errors                   = new ArrayList<SPARQLErrorInfo>();
	/**
	 * Gutter overview given by the creator. Marks go under the group names "audit-errors" and
	 * "audit-warnings", so each repaint can remove exactly its own marks.
	 */
	private BasicEditorOverview overview;
	public SPARQLHighlightEditorPlugin(BasicEditorOverview overview){
		super();
		this.overview = overview;
	}
	
	@Override
	public void install(BasicEditorPane editorPane) {
		// The pane must be stored first, because deinstallStatusEditorPlugin uses it immediately
		// and the queued repaint uses it later.
		_editorPane = editorPane;
		updateHighlight();
		deinstallStatusEditorPlugin();
	}
	
	@Override
	public void deinstall(BasicEditorPane editorPane) {
		// Dropping the layer makes a later install create a fresh one through getHighlightLayer.
		_highlightLayer = null;
		_editorPane = null;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	} 
	
	/** returns or creates a highlight layer */
	public HighlightLayer getHighlightLayer() {
		// Creates the layer lazily on first use; with no pane installed it returns null, which the
		// repaint treats as nothing to paint.
		if (_highlightLayer == null && _editorPane != null) {
			_highlightLayer = _editorPane.createHighlightLayer();
		}
		return _highlightLayer;
	}
	
	/** if Status EditorPlugin is installed, de-install it. */
	private void deinstallStatusEditorPlugin() {
		try {
			// Reads the pane's private "pluginList" field by reflection and deinstalls each entry
			// that is a StatusEditorPlugin.
			Field field=    BasicEditorPane.class.getDeclaredField("pluginList");
			field.setAccessible(true);
			ArrayList pluginList = (ArrayList)field.get(_editorPane);
			for (int i=0;i<pluginList.size();i++) {
				Object o = pluginList.get(i);
				if (o instanceof StatusEditorPlugin)
				{
					EditorPlugin plugin = (EditorPlugin) o;
					_editorPane.deinstallPlugin(plugin);
				}
			}
		} 
		catch( Exception ee ) {
			System.err.println(ee.getMessage());
		}
	}
	

	/**
	 * highlight errors 
	 */
	public void updateHighlight() {
		
		// Posting to the event thread lets callers on any thread return at once; the repaint
		// happens afterwards.
		SwingUtilities.invokeLater( ()-> {
			_errors = getErrors();
			HighlightLayer highlightLayer = getHighlightLayer();
			if (highlightLayer == null) return;
			// Clearing first stops ranges from an earlier repaint from staying on screen.
			highlightLayer.removeAllHighlights();
			HighlightStyle errorStyle = SPARQLHighlightAddin.getErrorHighlightStyle();
			HighlightStyle warningStyle = SPARQLHighlightAddin.getWarningHighlightStyle();
			HighlightStyle fatalStyle = SPARQLHighlightAddin.getFatalHighlightStyle();
			HighlightStyle commentStyle = SPARQLHighlightAddin.getCommentHighlightStyle();
			String riskMarkErrorName = "audit-errors";
			String riskMarkWarningName = "audit-warnings";
			overview.removeMarks(riskMarkErrorName);
			overview.removeMarks(riskMarkWarningName);
			
			int size = _editorPane.getLineCount();
			// An empty buffer stops here after clearing, so the overview status color is left as
			// it was.
			if (size == 0) return;
				for(SPARQLErrorInfo errInfo:_errors){

					int line = errInfo.getLineNumber()-1;
					if(line<0) line=0; else if(line>=size) line = size -1;

					HighlightStyle style;
					String mark;
					Color indicatorColor;
					// A non-warning, non-fatal entry uses the error style, and a fatal non-warning
					// entry uses the fatal style; both go in the error group with the ERROR color.
					// Any warning, even one also flagged fatal, uses the warning style, group and
					// color.
					if (!errInfo.isWarning() && !errInfo.isFatal()) {
						mark = riskMarkErrorName;
						style = errorStyle;
						indicatorColor = OverviewStatus.ERROR;
					} else if (!errInfo.isWarning() && errInfo.isFatal()) {
						mark = riskMarkErrorName;
						style = fatalStyle;
						indicatorColor = OverviewStatus.ERROR;
					} else {
						mark = riskMarkWarningName;
						style = warningStyle;
						indicatorColor = OverviewStatus.WARNING;
					}
					// A failure on one entry is logged, and the loop goes on with the rest.
					try {
						highlightLayer.addHighlight(style, errInfo.getAbsolulteOffsetBegin(), errInfo.getAbsolulteOffsetEnd());
						overview.addMark(new BasicEditorOverviewMark(_editorPane,errInfo.getAbsolulteOffsetBegin(), errInfo.getAbsolulteOffsetEnd(), 2.0f, indicatorColor), mark);
					} catch (Exception e) {
						System.out.println(e.getMessage());
						logger.log(Level.SEVERE, "Could not highlight", e);
					}
				}
			
			// A fresh lexer scans the whole buffer until lex returns 0. Its lexical errors get the
			// fatal style but a WARNING-colored mark in the error group.
			SPARQLLexer lexer = new SPARQLLexer();
		
			lexer.setTextBuffer(_editorPane.getTextBuffer());
			// run the lexer over the whole buffer to collect lexical errors
			while (lexer.lex(null) != 0) {
				// do nothing
			}
			List<SPARQLLexicalError> errorList = lexer.getLexical_errors();
			for(SPARQLLexicalError error:errorList) {
				highlightLayer.addHighlight(fatalStyle, error.getStartOffset(), error.getEndOffset());
				overview.addMark(new BasicEditorOverviewMark(_editorPane,error.getStartOffset(), error.getEndOffset(), 2.0f, OverviewStatus.WARNING), riskMarkErrorName);
			}
			// The color depends only on _errors, so a buffer whose only problems are lexical
			// errors still shows OK.
			OverviewStatus status =overview.getStatus();
			if(status!=null) {
				if (0 < _errors.size()){
					status.setColor(OverviewStatus.ERROR);
				} else {
					status.setColor(OverviewStatus.OK);
				}
			}
		} );
	}

	public List<SPARQLErrorInfo> getErrors() {
		return _errors;
	}

	public void setErrors(List<SPARQLErrorInfo> _errors) {
		this._errors = _errors;
	}
}
