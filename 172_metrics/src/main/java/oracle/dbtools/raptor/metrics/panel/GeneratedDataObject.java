package oracle.dbtools.raptor.metrics.panel;

/**
 * String data object whose value comes from a generator.
 */
public interface GeneratedDataObject extends StringDataObject {

    // TODO: do we actually need getValue()?
    @Override
    String getValue();
    
}
