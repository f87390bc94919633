package oracle.dbtools.raptor.editors;

import java.net.URL;

import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * An editor plugin of the database tools: it learns the editor's line gutter, the URL of the
 * node edited and the connection the editor works on (again each time it changes).
 */
public interface RaptorEditorPlugin extends EditorPlugin {
    void setLineGutter(LineGutterPlugin gutter);

    void setNodeURL(URL url);

    void setConnection(String connName);
}
