package oracle.dbtools.http.dispatch;

/**
 * A dispatch score that knows the metadata of the resource it scored.
 */
public interface HasDispatchMetadata {
    DispatchMetaData dispatchMetadata();
}
