package oracle.dbtools.migration.generate;

/** Told of the events of a generation. */
public interface GenerateEventListener {
    void raiseEvent(GenerateEvent event);
}
