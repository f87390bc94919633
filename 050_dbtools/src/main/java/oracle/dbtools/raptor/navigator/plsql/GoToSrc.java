package oracle.dbtools.raptor.navigator.plsql;

// Used in PlSqlCompilerPage.java

public interface GoToSrc {
  /**
   * Called with a one-based line, since the compiler page adds one to the zero-based line stored
   * in the message.
   */
  public void goTo(int line, int col);
}
