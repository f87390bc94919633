package oracle.dbtools.util.credential;

/**
 * A graphical editor (the scheduler's graphical view of a schema's objects).
 */
public interface GraphicalEditorInterface {
}
