package oracle.ide.ceditor.bookmarks;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.bookmarks.LineBookmark;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.LineNavigationPoint;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.navigation.NavigationManager;
import oracle.javatools.buffer.ExpiredTextBufferException;

/**
 * Bookmark on a line of text in a CodeEditor.
 */
final class CodeEditorBookmark extends LineBookmark {

  CodeEditorBookmark(URL url, int line) {
    super(url, line);
  }

  /*
   * Going to a code editor bookmark opens the code editor for the bookmark's URL
   * and navigates to the bookmarked line.
   */
  @Override
  public void gotoBookmark() {
    Workspace workspace = Ide.getActiveWorkspace();
    Project project = Ide.getActiveProject();

    // Built from the active workspace and project so the opened node belongs to the current
    // selection.
    Context context = new Context(workspace, project);
    try {
      // Reuses an existing node for the URL if one is known, so an already open file is not loaded
      // twice.
      Node node = NodeFactory.findOrCreate(getURL());
      context.setNode(node);
      OpenEditorOptions options = new OpenEditorOptions(context, CodeEditor.class);

      EditorManager editorManager = EditorManager.getEditorManager();
      Editor editor = editorManager.openEditor(options);
      // openEditor may return another editor type or null; line navigation only applies to a
      // CodeEditor.
      if (editor instanceof CodeEditor) {
        NavigationManager mgr = NavigationManager.getNavigationManager();

        // Uses the opened editor's context, not the one built above, so navigation targets that
        // view.
        Context viewCtx = editor.getContext();
        // Column 0 puts the caret at the start of the bookmarked line.
        LineNavigationPoint navPoint = new LineNavigationPoint(viewCtx, getLine(), 0, false);
        mgr.navigateTo(navPoint);
      }
    } catch (ExpiredTextBufferException e) {
      // The text buffer has expired; ignore
    } catch (Exception e) {
      // Any other failure is only printed, so a bad bookmark never propagates out of gotoBookmark.
      e.printStackTrace();
    }
  }

  @Override
  public int getLineFromContext(Context context) {
    // Returns -1 for any view that is not a CodeEditor, meaning no line can be bookmarked there.
    if (context.getView() instanceof CodeEditor) {
      return ((CodeEditor) context.getView()).getCaretLine();
    } else {
      return -1;   // Not applicable if not in the code editor
    }
  }
}
