/*
 * Source worksheet for the SQL object view. It listens to its editor document through
 * m_textListener and adds only a save action, bound to itself, to its translate action providers.
 */
package oracle.dbtools.migration.gui;

import java.util.ArrayList;

import oracle.dbtools.worksheet.ActionProvider;

public final class SQLObjSourceWorksheet extends SourceWorksheet {
	public SQLObjSourceWorksheet(ArrayList<ActionProvider> providers,ParserSetting scom) {
		super(providers,scom);
	    getFocusedEditorPane().getDocument().addDocumentListener(m_textListener);
	}

	protected void initActions() {
		// no actions set up here; only the save action is added in addExtraActions
	}

	@Override
	protected void addExtraActions() {
		m_saveActionProvider = new SQLObjSaveProvider(this);
		m_translateActionProviders.add(m_saveActionProvider);
		// Registers the whole provider list, which now holds the save provider.
		addActionProvider(m_translateActionProviders);
	}

    private SQLObjSaveProvider m_saveActionProvider = null;

}
