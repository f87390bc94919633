package oracle.dbtools.listener.icap;

/**
 * The virus scanning server found an uploaded file infected.
 */
public class InfectedFileException extends ICAPException {
  private static final long serialVersionUID = 1L;

  private InfectedFileException() {
    super("File infected");
  }

  public static InfectedFileException fileInfected() {
    return new InfectedFileException();
  }
}
