/*
 * Editor plugin that adds a profile button to the code editor's toolbar for PL/SQL objects opened
 * from a database. install checks the node's URL and object type, and addRunActions adds the
 * button only when the connection's database is an Oracle11g. The button wraps a local copy of the
 * shared profile action from PLSQLController, with its own icon and tooltip. It goes right after
 * the debug button, or at the end of the toolbar if there is none.
 */
package oracle.dbtools.raptor.profiler;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.TuningResources;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.db.Database;
import oracle.javatools.db.ora.Oracle11g;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public class PLSQLEditorToolbar implements EditorPlugin {
    
    @Override
    public void install(BasicEditorPane editor) {
        CodeEditor ce = CodeEditor.getCodeEditor(editor);
        Toolbar toolbar = ce.getToolbar();
        if (DBURLFormatHelper.isDBURL(ce.getContext().getNode().getURL())) {
            DBObject dbo = new DBObject(ce.getContext().getNode());
            String ot = dbo.getObjectType();
            // A null object type is skipped, and so are XML SCHEMA, TRIGGER, TYPE and PACKAGE BODY
            // objects; all other types get the button.
            if (ot != null && !"XML SCHEMA".equals(ot) && !"TRIGGER".equals(ot) && 
                !"TYPE".equals(ot) && !"PACKAGE BODY".equals(ot)) {
                addRunActions(ce, toolbar, dbo);
            }
        }
        // Toolbar actions are refreshed whether or not a button was added.
        View.updateToolbarActions(toolbar);
    }

    @Override
    public void deinstall(BasicEditorPane editor) {
    }
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }
    
    private void addRunActions(CodeEditor ce, Toolbar toolbar, DBObject node) {
        String connName = DBURLFormatHelper.getConnectionName(ce.getContext().getNode().getURL());
        try {
            Database db = Connections.getInstance().getDatabase(connName, true);
            // A database that is not an Oracle11g gets no button and install returns normally.
            if (!(db instanceof Oracle11g)) {
                return;
            }
         
            Icon profIcon = CommonArb.getIcon("AUTOTRACE_ICON");
           
            ToolButton tb2 = new ToolButton(createLocalAction(ce, profIcon,
                                                              TuningResources.getString("PLSQLEditorToolbar.1"),
                                                              PLSQLController.getProfileAction(), true));
            int count = toolbar.getComponentCount();
            // without a debug button the profile button goes to the end
            int starterIndex=count;
            // Looks for the button whose IdeAction is the debug command. With the debug button at
            // index 3 of 8 components, the profile button goes to 4, then filler 5, separator 6
            // and filler 7.
            for (int i = 0; i < count; i++ ) {
                Component comp = toolbar.getComponent(i);
                if (comp instanceof JButton) {
                    Action action = ((JButton)comp).getAction();
                    if ((action instanceof IdeAction) && (oracle.dbtools.raptor.plsql.PLSQLController.DEBUG_COMMAND == ((IdeAction)action).getCommandId())) {
                        starterIndex=++i;
                        break;
                    }
                }
            }
            toolbar.add(tb2, starterIndex);
            toolbar.add(toolbar.newFiller(), ++starterIndex);
            toolbar.add(toolbar.newSeparator(),  ++starterIndex);
            toolbar.add(toolbar.newFiller(), ++starterIndex);
        } catch (Exception e) {
          // Any failure, including a failed database lookup, is rethrown unchecked out of install.
          throw new RuntimeException(e);
        }
    }
    /**
     * Derives an action for this view from the master action and sets its icon, tooltip and
     * starting enabled state; here it always starts enabled.
     */
    private IdeAction createLocalAction(View ln, Icon icon, String tooltip, IdeAction masterIdeAction,
                                        boolean enabled) {
          IdeAction localIdeAction = masterIdeAction.newLocalAction(ln);
          localIdeAction.putValue(Action.SMALL_ICON, icon);
          localIdeAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
          localIdeAction.setEnabled(enabled);

          return localIdeAction;
       }
}
