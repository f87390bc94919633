package oracle.dbtools.raptor.navigator.net.editor;

/** Told the value of a popup editor whose text was broken out into an editor of its own and saved there. */
public interface BreakoutEditorListener {
    void save(Object value);
}
