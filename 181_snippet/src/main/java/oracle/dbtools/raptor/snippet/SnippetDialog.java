/*
 * Swing panel for one snippet's category, name, description and code, used as a dialog body in
 * three ways. `saveSnippet` shows it with itself as the listener, so confirming saves through
 * `actionPerformed` into the given file. `editSnippet` returns a new `Snippet`, or null unless the
 * apply command was received. `SnippetController.canReplaceSnippet` embeds two disabled instances
 * side by side. `initDialog` must run before the setters, which write straight into the widgets;
 * the getters fall back to the stored values when the widgets are null.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.AddinManager;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class SnippetDialog extends JPanel implements ActionListener {
    private JTextField _nameField;
    private JTextField _tipField;

    private File _xmlFile;
    private String _snippet;

    private JComboBox _catField;
    private BasicEditorPane _snippetEditor;
    private String _name;
    private String _cat;
    private String _tip;
    /**
     * Starts true and is cleared only by the apply handler in `editSnippet`, so closing the dialog
     * any other way counts as cancel.
     */
    private boolean _cancel = true;

    /**
     * Passing the panel as its own listener means confirming the dialog runs `actionPerformed`,
     * which does the actual save.
     */
    public static void saveSnippet(String snippetValue, File snippetFile) {
        SnippetDialog pwd = new SnippetDialog();
    	pwd.initDialog();
        pwd.setXmlFile(snippetFile);
        pwd.setSnippet(snippetValue);
        HelpSystem.getHelpSystem().registerTopic(pwd, "f1_savesnippet_html");
        UIUtils.showPanelAsDialog(pwd, Messages.getString("SnippetDialog.2"),pwd); //$NON-NLS-1$
    }
    
    public static Snippet editSnippet(Snippet snippet) {
        final SnippetDialog dialog = new SnippetDialog();
    	dialog.initDialog();
        dialog.setName(snippet.getName());
        dialog.setCat(snippet.getCategory());
        dialog.setTip(snippet.getDescription());
        dialog.setSnippet(snippet.getCode());
        HelpSystem.getHelpSystem().registerTopic(dialog, "f1_savesnippet_html");
        UIUtils.showPanelAsDialog(dialog, Messages.getString("SnippetDialog.4"), //$NON-NLS-1$
        	new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
				// Only the apply command counts as acceptance; it clears the cancel flag and
				// closes the dialog.
				if(e.getActionCommand()=="apply"){
					dialog._cancel=false;
					if(e.getSource() instanceof JEWTDialog){
						((JEWTDialog)e.getSource()).closeDialog(true);
					}
				}
			}});
        // Values are read from the widgets after the dialog call returns, so edits made in the
        // dialog are what the new `Snippet` carries.
        return dialog.isCanceled()?null:new Snippet(dialog.getName(), dialog.getSnippet(), dialog.getTip(), dialog.getCat());
    }

    public boolean isCanceled() {
		return _cancel;
	}

    
    /**
     * Lays out label and field pairs for category, name and description in rows 0 to 2, the code
     * label in row 3, and the code editor in row 4. The editor spans both columns and takes all
     * extra space.
     */
    public void initDialog() {
    	Insets inset5In = new Insets(10, 5, 0, 0);

        setLayout(new java.awt.GridBagLayout());
		SnippetAddin plugin = (SnippetAddin) AddinManager.getAddinManager()
				.getAddin(SnippetAddin.class);
		// Categories come from the addin's PLSQL list and are sorted ignoring case; the combo is
		// editable, so a new category can be typed in.
		String[] cats = plugin.getCategories("PLSQL"); //$NON-NLS-1$
		Arrays.sort(cats,String.CASE_INSENSITIVE_ORDER);
		_catField = new JComboBox(cats);
		_catField.setEditable(true);
        JLabel label = new JLabel();
        ResourceUtils.resLabel(label, _catField, Messages.getString("SnippetDialog.6")); //$NON-NLS-1$ 
        add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,inset5In, 0, 0));
        
        add(_catField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,inset5In, 0, 0));
        label = new JLabel();
        _nameField = new JTextField(20);
        ResourceUtils.resLabel(label, _nameField, Messages.getString("SnippetDialog.7")); //$NON-NLS-1$
        add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,inset5In, 0, 0));
        add(_nameField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,inset5In, 0, 0));
        label = new JLabel();
        _tipField = new JTextField(20);
        ResourceUtils.resLabel(label, _tipField, Messages.getString("SnippetDialog.8")); //$NON-NLS-1$
        add(label, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,inset5In, 0, 0));
        add(_tipField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,inset5In, 0, 0));

        label = new JLabel();
        _snippetEditor = EditorFactory.createIdeEditorPane();

        ResourceUtils.resLabel(label, _snippetEditor, Messages.getString("SnippetDialog.9")); //$NON-NLS-1$
        add(label, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,inset5In, 0, 0));
        JScrollPane jScrollPane = new JScrollPane(_snippetEditor,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(jScrollPane, new GridBagConstraints(0, 4, 2, 1,1, 1.0,GridBagConstraints.WEST, GridBagConstraints.BOTH,inset5In, 0, 0));
        _snippetEditor.setMinimumSize(new Dimension(100, 100));
        // The preferred size equals the 100 by 100 minimum, and the grid weights let it grow from
        // there.
        _snippetEditor.setPreferredSize(_snippetEditor.getMinimumSize());
        _snippetEditor.setText(""); //$NON-NLS-1$
        _snippetEditor.setDocument(new BasicDocument("foo.plsql")); //$NON-NLS-1$
        _snippetEditor.installPlugin(new LineHighlightPlugin());
	}

	public void cancel() {
    	_cancel=true;	
    }

    /**
     * Saves as a non-fresh update using the combo model's current item, which includes typed text.
     * A null `_xmlFile` makes the controller use its default file.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    	SnippetController.getInstance().saveSnippet(_snippetEditor.getText(),
				_nameField.getText(), _tipField.getText(), _catField.getModel()
						.getSelectedItem().toString(), _xmlFile, false);
        ((JEWTDialog)e.getSource()).closeDialog(false);
    }

    public void setXmlFile(File xmlFile) {
        _xmlFile = xmlFile;
    }

    /**
     * Stores the value and mirrors it into the editor when one exists; `getSnippet` prefers the
     * editor's live text.
     */
    public void setSnippet(String data) {
        _snippet = data;
        if (_snippetEditor != null)
            _snippetEditor.setText(_snippet);
    }

    public String getSnippet() {
        if (_snippetEditor != null)
            return _snippetEditor.getText();
        else
            return _snippet;
    }

    /**
     * Requires `initDialog` first, because the name field is used without a null check.
     */
    public void setName(String name) {
        _name = name;
        _nameField.setText(_name);
    }

    public String getName() {
        if (_nameField != null)
            return _nameField.getText();
        return _name;
    }

    public void setCat(String cat) {
        _cat = cat;
        _catField.setSelectedItem(_cat);
    }

    public String getCat() {
        if (_catField != null)
            return (String)_catField.getSelectedItem();
        return _cat;
    }

    public void setTip(String tip) {
        _tip = tip;
        _tipField.setText(_tip);
    }

    public String getTip() {
        if (_tipField != null)
            return _tipField.getText();
        return _tip;
    }

    /**
     * Both loops run once, writing a single snippet named "0.0" with tip "Tip:0.0" in category
     * "Custom0" to a fixed path.
     */
    public static void main(String[] args) {
        SnippetDialog cg = new SnippetDialog();

        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < 1; j++) {
                SnippetController.getInstance().saveSnippet(
                        "select '<&xx>z" + i + "." + j + "' num from dual", //$NON-NLS-1$
                        i + "." + j, "Tip:" + i + "." + j, "Custom" + i, //$NON-NLS-1$
                        new File("C:\\test.xml"), false);
            }
        }
    }

	/**
	 * Toggles only the four input widgets, not the panel itself; it needs `initDialog` to have run
	 * first.
	 */
	@Override
	public void setEnabled(boolean b) {
		_nameField.setEnabled(b);
		_tipField.setEnabled(b);
		_catField.setEnabled(b);
		_snippetEditor.setEnabled(b);
	}
}
