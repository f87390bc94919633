/*
 * Shows SQL text in a read-only editor under a localized heading label, laid out with a grid bag.
 * The constructor puts the label in row 0 and a scrolled editor in row 1. Callers then push text
 * through updateSQL, which briefly unlocks the pane because it stays non-editable between calls.
 * They can also reach the pane directly through the public field or getSQLEditorPane.
 */
package oracle.dbtools.raptor.timesten.dialogs.profile;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class TTSqlProfilePanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	public BasicEditorPane _sql;
	
	public TTSqlProfilePanel()
	{
		super();
		setLayout(new GridBagLayout());
		JLabel label = new JLabel();
		// Right-to-left orientation applies only to the label; the label is still anchored at the
		// north-west corner of its cell.
		label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		label.setText(Messages.getString("TTCreateProfile.sqlpanel"));
		add(label,
		     new GridBagConstraints(0, 0, 1, 1, 0, 0,
		                             GridBagConstraints.NORTHWEST,
		                             GridBagConstraints.NONE,
		                             new Insets(10, 10, 5, 0),
		                             0, 0));
		
		_sql = EditorFactory.createIdeEditorPane();
        _sql.setPreferredSize(new Dimension(300,200));
        _sql.setText("");

        _sql.setDocument(new BasicDocument("foo.plsql"));
        _sql.installPlugin( new LineHighlightPlugin());
        // The pane is locked so the user can read but not change the SQL, which is why updateSQL
        // has to lift this flag to replace the text.
        _sql.setEditable(false);
        
	    final JScrollPane scroll = new JScrollPane(_sql,
						    	javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
						    	javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	    // The scroll pane copies the editor's 300 by 200 preferred size, so the layout starts from
	    // that footprint.
	    scroll.setPreferredSize(_sql.getPreferredSize());
	    scroll.setSize(scroll.getPreferredSize());
	    
	    // Row 1 gets weight 1 in both directions with BOTH fill, so the scrolled editor takes all
	    // spare space while the label row keeps its natural size.
	    add(scroll,
	        new GridBagConstraints(0, 1, 1, 1, 1,  1,
	                               GridBagConstraints.NORTHWEST,
	                               GridBagConstraints.BOTH,
	                               new Insets(0, 10, 10, 10),
	                               0, 0));	    
	}

	void updateSQL(String sql)
	{
   		_sql.setEditable(true);	    		
		_sql.setText(sql);
	    _sql.setEditable(false);
	}
	
	public BasicEditorPane getSQLEditorPane()
	{
		return _sql;
	}
}
