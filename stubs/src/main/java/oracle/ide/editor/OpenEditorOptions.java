/* Stand-in for the IDE platform's OpenEditorOptions: what to open (the context's node) and in
   which kind of editor. */
package oracle.ide.editor;

import oracle.ide.Context;

public class OpenEditorOptions {
  private final Context context;
  private final Class<?> editorClass;

  public OpenEditorOptions(Context context) {
    this(context, null);
  }

  public OpenEditorOptions(Context context, Class<?> editorClass) {
    this.context = context;
    this.editorClass = editorClass;
  }

  private int flags;

  /** Flags of how to open (kept; the host opens every editor in its own tab). */
  public void setFlags(int flags) { this.flags = flags; }

  public Context getContext() { return context; }
  public Class<?> getEditorClass() { return editorClass; }
}
