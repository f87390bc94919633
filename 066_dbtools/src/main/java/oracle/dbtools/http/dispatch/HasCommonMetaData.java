package oracle.dbtools.http.dispatch;

/**
 * Something that carries the metadata common to dispatchable resources (content types, CORS,
 * pagination, privilege, transport, ...).
 */
public interface HasCommonMetaData {
    CommonMetaData common();
}
