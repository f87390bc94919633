package oracle.dbtools.apex;

import oracle.dbtools.http.errors.ForbiddenException;

/**
 * The procedure a request of the PL/SQL gateway names may not be run from the web (403).
 */
public class ProcedureForbiddenException extends ForbiddenException {
  private static final long serialVersionUID = 1L;
  private final String procedure;

  public ProcedureForbiddenException(final String procedure) {
    this.procedure = procedure;
  }

  public String procedure() {
    return procedure;
  }
}
