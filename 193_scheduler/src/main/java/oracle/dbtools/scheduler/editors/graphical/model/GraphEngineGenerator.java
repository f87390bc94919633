package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * Loads objects of a model from the database.
 */
public interface GraphEngineGenerator {
}
