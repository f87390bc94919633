/* Stand-in for the IDE platform's EditorPluginsFactory: makes the plugins (EditorPlugin) a code
   editor installs on its pane, for the editor's context; an empty list for editors it does not serve. */
package oracle.ide.ceditor;

import java.util.List;

import oracle.ide.Context;

public interface EditorPluginsFactory {
  List<?> createPlugins(Context context);
}
