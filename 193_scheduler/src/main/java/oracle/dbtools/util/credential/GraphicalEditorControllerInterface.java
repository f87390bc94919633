package oracle.dbtools.util.credential;

/**
 * The controller of a graphical editor (the scheduler's graphical view of a schema's objects).
 */
public interface GraphicalEditorControllerInterface {
}
