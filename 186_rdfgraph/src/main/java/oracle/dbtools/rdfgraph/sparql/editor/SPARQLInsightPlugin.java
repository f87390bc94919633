/*
 * Connects the SPARQL keyword list to the editor's insight popup. The plugin acts as its own
 * provider. The constructor links one SPARQLInsightData back to this plugin and places it in a
 * list view, and that same data and view are returned for every editor. Typing "?" opens the
 * popup.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.insight.AbstractInsight;
import oracle.javatools.editor.insight.InsightData;
import oracle.javatools.editor.insight.InsightProvider;
import oracle.javatools.editor.insight.InsightView;
import oracle.javatools.editor.insight.ListInsightView;

public class SPARQLInsightPlugin extends AbstractInsight implements InsightProvider {
	SPARQLInsightData tdata = new SPARQLInsightData();
	ListInsightView listView;

    public SPARQLInsightPlugin() {
        super();
		// Must run before any lookup so that the data can read this plugin's caret and document.
		tdata.setInsight(this);
		listView = new ListInsightView();
		listView.setData(tdata);
	}
	@Override
	protected InsightProvider createSmartInsightProvider() {
		return this;
	}
	
	@Override
	public void install(BasicEditorPane editor) {
		super.install(editor);
	}

	@Override
	public void characterTyped(BasicEditorPane editor, int offset, char c){
		super.characterTyped(editor,offset,c);
	}
	@Override
	protected InsightProvider createInsightProvider() {
		return this;
	}
	@Override
	public boolean isInsightTriggerChar(char c) {
		return c=='?';
	}

	@Override
	public InsightData getInsightData(BasicEditorPane editor) {
		return tdata;
	}

	/**
	 * Returns null rather than a new data object; the shared data refilters from the live caret
	 * each time it is asked.
	 */
	@Override
	public InsightData updateInsightData(BasicEditorPane editor, InsightData data) {

		return null;
	}

	@Override
	public InsightView getInsightView() {
		return listView;
	}

}
