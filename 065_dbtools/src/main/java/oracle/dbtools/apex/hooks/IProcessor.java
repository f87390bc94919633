package oracle.dbtools.apex.hooks;

/**
 * A hook of the PL/SQL gateway, registered with {@link ProcessorRegistry}: it may act on a request
 * before its procedure runs, on the page the procedure produced, or on an uploaded file.
 */
public interface IProcessor {
  /**
   * What a hook did: {@code DECLINED} (left it to the others), {@code HANDLED} (the response is
   * done; no other hook runs), {@code MODIFIED} (changed it, the others still run), {@code CLEAN}
   * (nothing to do).
   */
  enum STATUS {
    DECLINED, HANDLED, MODIFIED, CLEAN
  }
}
