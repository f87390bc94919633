/* Stand-in for the IDE platform compiler's OutputStreamLogPage: a log page that prints to a stream
   (where the IDE shows no windows). */
package oracle.jdeveloper.compiler;

import java.io.PrintStream;

import oracle.ide.log.LogPage;

public class OutputStreamLogPage implements LogPage {
  private final PrintStream out;

  public OutputStreamLogPage(PrintStream out) {
    this.out = out;
  }

  public String getTitle() {
    return "Compiler";
  }

  public void show() {
  }

  void println(String s) {
    out.println(s);
  }
}
