/* Stand-in for the IDE platform's CommandProcessor: runs commands, and keeps each node's done ones
   for the IDE's Undo and Redo. */
package oracle.ide.controller;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  /** A node's commands done (the last first) and undone, which Undo takes back and Redo runs again. */
  private final java.util.Map<Object, java.util.Deque<Command>> done = new java.util.WeakHashMap<>(), undone = new java.util.WeakHashMap<>();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  /** A new command of the named class, on the context. */
  public static Command createCommand(String className, oracle.ide.Context context) throws Exception {
    Command c = (Command) Class.forName(className).getDeclaredConstructor().newInstance();
    c.setContext(context);
    return c;
  }

  public int invoke(Command c) throws Exception {
    int result = c.doit();
    Object node = c.getContext() == null ? null : c.getContext().getNode();
    if (result == Command.OK && c.getType() == Command.NORMAL && node != null) {
      synchronized (this) {
        done.computeIfAbsent(node, k -> new java.util.ArrayDeque<>()).push(c);
        undone.remove(node);
      }
      for (int id = 5; id <= 6; id++) { // the Undo and Redo items (and their keys) follow
        IdeAction a = IdeAction.find(id);
        if (a != null) {
          a.updateAction(c.getContext());
        }
      }
    }
    return result;
  }

  /** The context's node's last command done (undone, for redo), or null. */
  public synchronized Command last(oracle.ide.Context context, boolean redo) {
    java.util.Deque<Command> s = context == null || context.getNode() == null ? null : (redo ? undone : done).get(context.getNode());
    return s == null ? null : s.peek();
  }

  /** Undoes the context's node's last command, or runs its last undone one again (redo): false where there is none. */
  public boolean undo(oracle.ide.Context context, boolean redo) throws Exception {
    Command c;
    synchronized (this) {
      c = last(context, redo);
      if (c == null) {
        return false;
      }
      (redo ? undone : done).get(context.getNode()).pop();
      (redo ? done : undone).computeIfAbsent(context.getNode(), k -> new java.util.ArrayDeque<>()).push(c);
    }
    if (redo) {
      c.doit();
    } else {
      c.undo();
    }
    return true;
  }
}
