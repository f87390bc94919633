package oracle.dbtools.raptor.schemabrowser.view;

/**
 * What the Schema Browser's panel shows: the reopen button (closed), a loading message, or the
 * objects (open).
 */
enum PanelState {
  CLOSED, OPEN, LOADING
}
