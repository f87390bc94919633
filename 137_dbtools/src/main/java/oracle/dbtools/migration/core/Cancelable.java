package oracle.dbtools.migration.core;

/** A migration step that can be asked to stop; each step checks, as it goes, whether it was asked. */
public interface Cancelable {
    void signalCancel();
}
