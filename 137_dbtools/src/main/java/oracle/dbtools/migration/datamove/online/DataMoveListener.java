package oracle.dbtools.migration.datamove.online;

/** Told of the events of a data move. */
public interface DataMoveListener {
    void raiseEvent(DataMoveEvent event);
}
