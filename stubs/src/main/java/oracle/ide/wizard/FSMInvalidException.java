/* Stand-in for the IDE platform's FSMInvalidException: a wizard's state graph names a state it
   doesn't declare, or has no start or no final state. */
package oracle.ide.wizard;

public class FSMInvalidException extends Exception {
  private static final long serialVersionUID = 1L;

  public FSMInvalidException(String message) {
    super(message);
  }
}
