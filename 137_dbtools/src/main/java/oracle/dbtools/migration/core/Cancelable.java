package oracle.dbtools.migration.core;

/** A migration step that can be asked to stop; it checks shouldCancel as it goes. */
public interface Cancelable {
    void signalCancel();

    boolean shouldCancel();
}
