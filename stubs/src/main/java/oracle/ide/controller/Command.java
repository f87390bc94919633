/* Stand-in for the IDE platform's Command: an undoable piece of work run by the CommandProcessor. */
package oracle.ide.controller;

import oracle.ide.Context;

/**
 * Base of commands: subclasses work in doit, while undo here does nothing and returns OK.
 */
public abstract class Command {
  public static final int OK = 0;
  public static final int CANCEL = 1;
  public static final int NORMAL = 0;
  public static final int NO_CHANGE = 1;
  private final int id;
  private final int type;
  protected Context context;

  protected Command(int id) {
    this(id, NORMAL);
  }

  protected Command(int id, int type) {
    this.id = id;
    this.type = type;
  }

  public int getId() { return id; }
  public int getType() { return type; }
  public Context getContext() { return context; }
  public void setContext(Context c) { context = c; }
  public String getName() { return getClass().getSimpleName(); }

  public abstract int doit() throws Exception;

  public int undo() throws Exception {
    return OK;
  }
}
