/*
 * Previews the SQL that a prompt panel's inputs produce, in a read-only editor that refreshes
 * whenever this panel is shown or resized. update asks the ISqlPromptPanel for its SQL template,
 * dictionary, text values and values. It runs them through ActionSql, keeps the resulting bind map
 * and displays the substituted text. getSQL refreshes first and returns the text on one line.
 * getBinds returns the map from the last refresh, so it is null until update has run at least
 * once.
 */
package oracle.dbtools.raptor.timesten.dialogs.sql;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.controls.sqldialog.ActionSql;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

public class ActionSqlPanel extends JPanel implements ComponentListener
{	

private BasicEditorPane _sql;
private ISqlPromptPanel _sqlPanel;
private Map<String, Object> _binds;

//////////////////////////////////////////////////
//  Constructor
//////////////////////////////////////////////////
public ActionSqlPanel(ISqlPromptPanel sqlPanel)
{
	super(new BorderLayout());
	_sqlPanel = sqlPanel;
	init();
}

private void init()
{
    // The guard stops the repeated call from update from building a second editor or registering
    // the listener twice.
    if (_sql == null)
    {
	    _sql = EditorFactory.createIdeEditorPane();
	    _sql.setPreferredSize(new Dimension(300,200));
	    _sql.setText("");
		_sql.setDocument(new BasicDocument("foo.sql"));
		_sql.setEditable(false);
		
	    final JScrollPane scroll = new JScrollPane(_sql,
	                                               javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
	                                               javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	    scroll.setPreferredSize(_sql.getPreferredSize());
	    scroll.setSize(scroll.getPreferredSize());
	    
		add(scroll,BorderLayout.CENTER);
		
	    // Registering itself ties the preview to visibility and size, because componentShown and
	    // componentResized both call update.
	    addComponentListener(this);
    }
}

public void update() {
	init();
        ActionSql actionSql = new ActionSql(_sqlPanel.getSql(),_sqlPanel.getDictionary());
        actionSql.processSql(_sqlPanel.getTextValues(),_sqlPanel.getValues());
        _binds = actionSql.getBinds();
        String sql = actionSql.getSql();
        sql = ActionSql.manualSubstitute(sql,_sqlPanel.getDictionary());

        _sql.setPreferredSize(new Dimension(50,50));

        // The pane is editable only for the duration of setText and is locked again afterwards.
        _sql.setEditable(true);
        _sql.setText(sql);
        _sql.setEditable(false);
}

public String getSQL() {
	update();
	String sql = _sql.getText();
    // Each line break becomes one space, and a CRLF pair counts as one match: "select *\r\nfrom t"
    // becomes "select * from t".
    Matcher m = Pattern.compile("(\r\n|\r|\n|\n\r)").matcher(sql);
    if (m.find()){
    	sql = m.replaceAll(" ");
    }
    return sql;
}

public Map<String, Object> getBinds()
{ return _binds; }

public Map<String, Object> getDictionary()
{ return _sqlPanel.getDictionary(); }

public ISqlPromptPanel getPromptPanel()
{ return _sqlPanel; }

///////////////////////////////////////////////////////////
// Component Listener
///////////////////////////////////////////////////////////
public void componentResized(ComponentEvent e)
{ update(); }

public void componentMoved(ComponentEvent e)
{ ; }

public void componentShown(ComponentEvent e)
{ update(); }

public void componentHidden(ComponentEvent e)
{ ; }


}
