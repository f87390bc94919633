package oracle.dbtools.raptor.ui.actions;

/** What an action dialog's action is run with (its doAction); the script processor's context is one. */
public interface ActionContext {
}
