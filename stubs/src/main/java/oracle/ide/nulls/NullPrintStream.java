/* Stand-in for the IDE platform's NullPrintStream: a print stream that drops what is written to it. */
package oracle.ide.nulls;

import java.io.OutputStream;
import java.io.PrintStream;

public class NullPrintStream extends PrintStream {
  public NullPrintStream() {
    super(OutputStream.nullOutputStream());
  }
}
