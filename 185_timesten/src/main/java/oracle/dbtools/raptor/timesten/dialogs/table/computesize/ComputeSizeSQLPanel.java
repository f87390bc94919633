/*
 * Holds a SQL-highlighted IDE editor in a scroll pane, used to show the statement the dialog will
 * run.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.computesize;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

public class ComputeSizeSQLPanel extends JPanel {
	private BasicEditorPane _editor;

	public ComputeSizeSQLPanel() {
		setLayout(new BorderLayout());
		_editor = EditorFactory.createIdeEditorPane();
		BasicDocument doc = (BasicDocument) _editor.getDocument();
		doc.setLanguageSupport(LanguageModule.createSupportForFileType(".sql")); //$NON-NLS-1$
		_editor.setPreferredSize(new Dimension(300, 100));
		add(new JScrollPane(_editor), BorderLayout.CENTER);

	}

	/**
	 * Editing is switched on only long enough to replace the text and then switched off. The
	 * editor is read-only only after the first call.
	 */
	public void setSQLText(String sql) {
		_editor.setEditable(true);
		_editor.setText(sql);
		_editor.setEditable(false);
	}

	public String getSQLText() {
		return _editor.getText();
	}
}
