/* Stand-in for the IDE platform's IdeAction: a Swing action bound to a command id that, when
   performed, asks its controllers (newest first, then the active view's controller) to handle it. */
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.Ide;

public class IdeAction extends AbstractAction {
  public static final String CATEGORY = "Category";
  private static final Map<Integer, IdeAction> ACTIONS = new HashMap<>();

  private final int commandId;
  private final List<Controller> controllers = new ArrayList<>();
  private MetaClass commandClass;

  protected IdeAction(int commandId, String name, Icon icon) {
    super(name, icon);
    this.commandId = commandId;
  }

  /**
   * The action registered under the command named name, or null; the platform's own commands
   * (named oracle.ide.*) and the code editor's (names without a dot, such as block-indent) always
   * have one.
   */
  public static IdeAction find(String name) {
    if (name != null && (name.startsWith("oracle.ide.") || name.indexOf('.') < 0)) {
      return get(Ide.findOrCreateCmdID(name));
    }
    int id = Ide.findCmdID(name);
    return id < 0 ? null : find(id);
  }

  /** The action registered under this id, or null. */
  public static synchronized IdeAction find(int commandId) {
    return ACTIONS.get(commandId);
  }

  public static synchronized IdeAction get(int commandId) {
    IdeAction a = ACTIONS.get(commandId);
    if (a == null) {
      a = new IdeAction(commandId, Ide.findCmdName(commandId), null);
      ACTIONS.put(commandId, a);
    }
    return a;
  }

  /** The action of the command, named name, with the mnemonic key code. */
  public static IdeAction get(int commandId, String name, Integer mnemonic) {
    IdeAction a = get(commandId, name, (Icon) null);
    if (mnemonic != null) {
      a.putValue(MNEMONIC_KEY, mnemonic);
    }
    return a;
  }

  public static IdeAction get(int commandId, String name, Icon icon) {
    IdeAction a = get(commandId);
    if (name != null) {
      a.putValue(NAME, name);
    }
    if (icon != null) {
      a.putValue(SMALL_ICON, icon);
    }
    return a;
  }

  public static IdeAction get(int commandId, KeyStroke accelerator, String name, String category, Integer mnemonic,
      Icon icon, Icon selectedIcon, boolean big) {
    // a name that marks the mnemonic given with it ("&Compare") is shown without the marker
    IdeAction a = get(commandId, mnemonic != null ? oracle.bali.share.nls.StringUtils.stripMnemonic(name) : name, icon);
    if (accelerator != null) {
      a.putValue(ACCELERATOR_KEY, accelerator);
    }
    a.putValue(CATEGORY, category);
    if (mnemonic != null) {
      a.putValue(MNEMONIC_KEY, mnemonic);
    }
    return a;
  }

  /** As the eight argument form, where the accelerator, mnemonic and selected icon are given untyped (null: none). */
  public static IdeAction get(int commandId, Object accelerator, String name, String category, Object mnemonic,
      Icon icon, Object selectedIcon, boolean big) {
    return get(commandId, (KeyStroke) accelerator, name, category, (Integer) null, icon, (Icon) null, big);
  }

  /** Adds c to the controllers of the action under commandId. */
  public static void addController(int commandId, Controller c) {
    get(commandId).addController(c);
  }

  public static void removeController(int commandId, Controller c) {
    get(commandId).removeController(c);
  }

  public void setName(String name) {
    putValue(NAME, name);
  }

  /** As the eight argument form; data is kept as the action's "Data" value. */
  public static IdeAction get(int commandId, KeyStroke accelerator, String name, String category, Integer mnemonic,
      Icon icon, Icon selectedIcon, Object data, boolean big) {
    IdeAction a = get(commandId, accelerator, name, category, mnemonic, icon, selectedIcon, big);
    if (data != null) {
      a.putValue("Data", data);
    }
    return a;
  }

  /** The action under this id, named name, enabled. */
  public static IdeAction getEnabled(int commandId, String name) {
    IdeAction a = get(commandId, name, (Icon) null);
    a.setEnabled(true);
    return a;
  }

  /** The action under this id; a new one runs the given command class when performed. */
  public void setCommand(MetaClass commandClass) {
    this.commandClass = commandClass;
  }

  public static IdeAction findOrCreate(int commandId, MetaClass commandClass, String name) {
    IdeAction a = find(commandId) == null ? get(commandId, name, (Icon) null) : get(commandId); // a new one takes the name
    if (a.commandClass == null) {
      a.commandClass = commandClass;
    }
    return a;
  }

  public static IdeAction findOrCreate(int commandId, KeyStroke accelerator, String name, String category,
      Integer mnemonic, Icon icon, Icon selectedIcon, boolean big) {
    return get(commandId, accelerator, name, category, mnemonic, icon, selectedIcon, big);
  }

  /**
   * An action under this id that runs a new command of the class (a MetaClass) when performed;
   * typed Object so that callers passing a null key stroke keep the overloads above.
   */
  public static IdeAction findOrCreate(int commandId, Object commandClass, String name, String category,
      Integer mnemonic, Icon icon, Object data, boolean enabled) {
    IdeAction a = findOrCreate(commandId, (KeyStroke) null, name, category, mnemonic, icon, data, enabled);
    if (a.commandClass == null) {
      a.commandClass = (MetaClass) commandClass;
    }
    return a;
  }

  /** As above, with the action's data (kept under "Data") in place of a selected icon. */
  public static IdeAction findOrCreate(int commandId, KeyStroke accelerator, String name, String category,
      Integer mnemonic, Icon icon, Object data, boolean enabled) {
    IdeAction a = get(commandId, accelerator, name, category, mnemonic, icon, null, false);
    a.putValue("Data", data);
    a.setEnabled(enabled);
    return a;
  }

  /**
   * An action of its own with this action's command, name and icon, for one view: its controllers
   * are asked first, then this action's.
   */
  public IdeAction newLocalAction(Object view) {
    IdeAction local = new IdeAction(commandId, (String) getValue(NAME), (Icon) getValue(SMALL_ICON));
    for (Object key : getKeys()) {
      local.putValue((String) key, getValue((String) key));
    }
    local.commandClass = commandClass;
    local.shared = this;
    local.view = view;
    return local;
  }

  public static IdeAction newLocalAction(int commandId, Object view) {
    return get(commandId).newLocalAction(view);
  }

  private IdeAction shared;
  /** The view a local action was made for: it runs in that view's context. */
  private Object view;
  private boolean state;
  public static final String STATE = "State";

  /** The on/off state of a toggle action. */
  public boolean getState() {
    return state;
  }

  public void setState(boolean state) {
    boolean old = this.state;
    this.state = state;
    firePropertyChange(STATE, old, state);
  }

  /** The action's command name. */
  public String getCommand() {
    return Ide.findCmdName(commandId);
  }

  /** Adds a controller asked after the others. */
  public synchronized void addControllerLast(Controller c) {
    if (c != null && !controllers.contains(c)) {
      controllers.add(c);
    }
  }

  /** Updates the action for the active view's context. */
  public void updateAction() {
    updateAction(Context.newIdeContext());
  }

  public static synchronized java.util.List<IdeAction> getAllActions() {
    return new ArrayList<>(ACTIONS.values());
  }

  /** Sets a value without telling the action's listeners. */
  public void putValueDirectly(String key, Object value) {
    boolean was = changeSupport != null;
    if (was) {
      javax.swing.event.SwingPropertyChangeSupport keep = changeSupport;
      changeSupport = null;
      putValue(key, value);
      changeSupport = keep;
    } else {
      putValue(key, value);
    }
  }

  public int getCommandId() {
    return commandId;
  }

  public synchronized void addController(Controller c) {
    if (c != null && !controllers.contains(c)) {
      controllers.add(0, c);
    }
  }

  public synchronized void removeController(Controller c) {
    controllers.remove(c);
  }

  public synchronized List<Controller> getControllers() {
    return new ArrayList<>(controllers);
  }

  /** Runs the action in its view's context, or the active view's, which carries the event (a menu item's: its label as command). */
  public void actionPerformed(ActionEvent e) {
    performAction(view instanceof oracle.ide.view.View ? ((oracle.ide.view.View) view).getContext(e) : activeContext(e));
  }

  public void performAction() {
    performAction(activeContext(null));
  }

  /** The active view's own context (its selection), which the main menu's actions work on. */
  private static Context activeContext(java.util.EventObject e) {
    oracle.ide.view.View v = Ide.getMainWindow() == null ? null : Ide.getMainWindow().getLastActiveView();
    return v == null ? Context.newIdeContext(null, e) : v.getContext(e);
  }

  /** Runs the action: the first controller that handles it wins; else the command class runs. */
  public boolean performAction(Context context) {
    for (Controller c : getControllers()) {
      if (c.handleEvent(this, context)) {
        return true;
      }
    }
    if (shared != null) {
      for (Controller c : shared.getControllers()) {
        if (c.handleEvent(this, context)) {
          return true;
        }
      }
    }
    if (context != null && context.getView() != null) {
      Controller vc = context.getView().getController();
      if (vc != null && vc.handleEvent(this, context)) {
        return true;
      }
    }
    if (commandClass != null) {
      try {
        Object cmd = commandClass.newInstance();
        if (cmd instanceof Runnable) {
          ((Runnable) cmd).run();
          return true;
        }
        if (cmd instanceof oracle.ide.wizard.Wizard) {
          oracle.ide.wizard.WizardManager.getInstance().invokeWizard((oracle.ide.wizard.Wizard) cmd, context, null, null);
          return true;
        }
        if (cmd instanceof Command) {
          ((Command) cmd).setContext(context);
          CommandProcessor.getInstance().invoke((Command) cmd);
          return true;
        }
        if (cmd instanceof oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction) { // a menu action of the database tools
          prepare((oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction) cmd, context);
          oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction action = (oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction) cmd;
          if (action.isEnabled(context)) { // asked first, as its item's enabling is
            action.launch();
            if (!action.isBlockOACRefresh() && action.getDBObject() != null) { // then the object action controller's reload of the object's views, unless the action does it itself
              oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.getPostProcessCallback(action.getObjectAction(), action.getDBObject()).run();
            }
          }
          return true;
        }
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    }
    return false;
  }

  /** Hands a menu action of the database tools its context, its action line's arguments and the object the menu was shown on. */
  private void prepare(oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction cmd, Context context) {
    cmd.setContext(context);
    if (getValue("args") != null) { // the arguments its action line names
      cmd.setArgs((String) getValue("args"));
    }
    if (context != null && context.getProperty("ObjectAction.DBOBJECT") instanceof oracle.dbtools.raptor.utils.DBObject) { // the object the menu was shown on
      cmd.setDBObject((oracle.dbtools.raptor.utils.DBObject) context.getProperty("ObjectAction.DBOBJECT"));
    }
  }

  /** Asks the controllers whether the action is enabled in this context, else a menu action of the database tools; true where one decided. */
  public boolean updateAction(Context context) {
    for (Controller c : getControllers()) {
      if (c.update(this, context)) {
        return true;
      }
    }
    if (shared != null) {
      for (Controller c : shared.getControllers()) {
        if (c.update(this, context)) {
          return true;
        }
      }
    }
    try { // a menu action's item is enabled as the action says, as the platform asks before it shows the menu
      if (commandClass != null && oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction.class.isAssignableFrom(commandClass.toClass())) {
        oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction cmd = (oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction) commandClass.newInstance();
        prepare(cmd, context);
        setEnabled(cmd.isEnabled(context));
        return true;
      }
    } catch (Exception | LinkageError ex) {
      return false;
    }
    return false;
  }
}
