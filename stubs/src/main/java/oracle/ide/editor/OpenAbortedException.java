/* Stand-in for the IDE platform's OpenAbortedException: an editor's open() gave up (unchecked
   here, so that editors that do not declare it stay overrides of open()). */
package oracle.ide.editor;

public class OpenAbortedException extends RuntimeException {
  public OpenAbortedException() {
  }

  public OpenAbortedException(String message) {
    super(message);
  }
}
