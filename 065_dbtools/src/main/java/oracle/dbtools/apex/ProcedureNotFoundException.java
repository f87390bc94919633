package oracle.dbtools.apex;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * The procedure a request of the PL/SQL gateway names does not exist (404).
 */
public class ProcedureNotFoundException extends NotFoundException {
  private static final long serialVersionUID = 1L;
  private final String procedure;

  public ProcedureNotFoundException(final String procedure) {
    this.procedure = procedure;
  }

  public String procedure() {
    return procedure;
  }
}
