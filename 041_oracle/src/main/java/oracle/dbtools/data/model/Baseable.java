package oracle.dbtools.data.model;

/** A model object that rests on a table's description. */
public interface Baseable {
    Table getTable();
}
