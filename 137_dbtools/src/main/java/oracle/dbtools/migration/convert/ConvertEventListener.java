package oracle.dbtools.migration.convert;

/** Told of the events of a conversion. */
public interface ConvertEventListener {
    void raiseEvent(ConvertEvent event);
}
