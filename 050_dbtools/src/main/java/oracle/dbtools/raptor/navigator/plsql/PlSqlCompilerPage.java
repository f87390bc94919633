/*
 * Shows PL/SQL compile messages and, when one is activated, moves the matching editor to its
 * position. getErrorLog creates one shared page lazily, and getFileStorageURL resolves files from
 * the URL stored under URL_KEY. activateObject reaches CompilerPage's private editor lookup and
 * the message's line and col fields by reflection. If the lookup fails or the editor is not a
 * GoToSrc, the default handling runs.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.log.LogPage;
import oracle.ide.model.Workspace;
import oracle.jdeveloper.compiler.CompilerPage;
import oracle.jdeveloper.compiler.IdeLog;
import oracle.jdeveloper.compiler.OutputStreamLogPage;
import oracle.ojc.interfaces.Storage;

public class PlSqlCompilerPage extends CompilerPage {
  
  private static LogPage s_log;
  public static final String URL_KEY = "PlSqlCompilerPage.URL";
  
  public static LogPage getErrorLog() {
    // Locking on the class gives concurrent callers one shared instance.
    synchronized (PlSqlCompilerPage.class) {
      if (s_log == null) {
        Ide.getIdeArgs();
        // Headless runs get a page that writes to standard error instead of a UI page.
        s_log = Ide.getIdeArgs().getCreateUI() ? (LogPage) new PlSqlCompilerPage() : (LogPage) new OutputStreamLogPage(System.err);
      }
    }
    return s_log;
  }
  
  @Override
  protected URL getFileStorageURL(Storage storage) {
    Object property = storage.getProperty(URL_KEY);
    // Storage without a URL value under URL_KEY falls back to the superclass lookup.
    return property instanceof URL ? (URL)property : super.getFileStorageURL(storage);
  }
  
  @Override
  protected void activateObject(Object object) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
    CompilerPage.MsgTreeNode root = (CompilerPage.MsgTreeNode) node.getUserObject();
    if (root.invokeActivateEvent()) {
      // The message handles the activate event
      return;
    }
    IdeLog.Message message = root.getMessage();
    Editor editor;
    
    try {
      Method getEditorFromTreeNode = CompilerPage.class.getDeclaredMethod("getEditorFromTreeNode", DefaultMutableTreeNode.class, Workspace.class, oracle.ide.model.Project.class);
      getEditorFromTreeNode.setAccessible(true);
      // The editor is looked up from the parent tree node, with the message's workspace and
      // project.
      editor = (Editor) getEditorFromTreeNode.invoke(this, node.getParent(), message.getWorkspace(), message.getProject());
    } catch(Exception e) {
      super.activateObject(object);
      return;
    }
    if(editor instanceof GoToSrc) {
      GoToSrc src = (GoToSrc)editor;
      try {
        Field lineField = message.getClass().getDeclaredField("line");
        lineField.setAccessible(true);
        int line = lineField.getInt(message);
        Field colField = message.getClass().getDeclaredField("col");
        colField.setAccessible(true);
        int col = colField.getInt(message);
        src.goTo(line + 1, col); // zero based (line)
      } catch (Exception e) {
        // If either field is missing or unreadable, activation does nothing and skips the default
        // fallback.
        return;
      }
    } else
      super.activateObject(object);
       
  }
  
}
