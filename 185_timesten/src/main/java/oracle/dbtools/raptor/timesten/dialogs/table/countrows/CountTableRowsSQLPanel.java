/*
 * Holds an SQL-highlighting editor that shows the count query. setSQLText loads text while leaving
 * the editor read-only, and getSQLText returns whatever text the editor currently holds.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.countrows;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

public class CountTableRowsSQLPanel extends JPanel {
	private BasicEditorPane _editor;
	public CountTableRowsSQLPanel() {
		super();
		setLayout(new BorderLayout());
		_editor = EditorFactory.createIdeEditorPane();
		((BasicDocument)_editor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
		_editor.setPreferredSize(new Dimension(300, 100));
		add(new JScrollPane(_editor), BorderLayout.CENTER);
	}
	
	/**
	 * Editing is switched on only for the setText call and then off again, so users cannot change
	 * the text afterwards.
	 */
	public void setSQLText(String text) {
		_editor.setEditable(true);
		_editor.setText(text);
		_editor.setEditable(false);
	}
	
	public String getSQLText() {
		return _editor.getText();
	}
}
